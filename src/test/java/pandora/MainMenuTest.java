package pandora;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Checks the main menu bar. UP from entry 0 wraps to 5 and DOWN wraps back to 0, and the right
 * soft key returns to the title. When no key is pressed, the bar slides away to the title on its
 * own.
 */
public class MainMenuTest {

    @Test
    public void menuBarCyclesWithWrapGoesBackAndSlidesAwayWhenIdle() {
        GameScreen game = Host.title();
        Host.press(game, Host.LEFT_SOFT);
        Host.await("menu", () -> game.currentScreen == GameScreen.s_start);
        Host.menuKey(game, Host.UP);
        assertEquals(5, game.menu_index);
        Host.menuKey(game, Host.DOWN);
        assertEquals(0, game.menu_index);
        Host.menuKey(game, Host.RIGHT_SOFT);
        assertEquals(GameScreen.s_choice, game.currentScreen);

        Host.press(game, Host.LEFT_SOFT);
        Host.await("menu", () -> game.currentScreen == GameScreen.s_start);
        Host.await("bar slid away", () -> game.currentScreen == GameScreen.s_choice);
    }
}
