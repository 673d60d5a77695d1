package pandora;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;

import org.junit.Test;

/**
 * Opens info screens from main-menu entry 2, from a later main-menu entry and from pause-menu
 * entry 4. It checks each title, and that going back brings the game canvas back in the state it
 * left.
 */
public class InfoScreenTest {

    /**
     * Waits for an InfoScreen to become current, checks its title and runs its back command
     * directly. The null arguments are fine because commandAction ignores both. It then waits for
     * the game canvas to return.
     */
    static void openAndGoBack(GameScreen game, String title, int returnScreen) {
        Display display = Display.getDisplay(Princess.instance);
        Host.await("info screen", () -> display.getCurrent() instanceof InfoScreen);
        InfoScreen info = (InfoScreen) display.getCurrent();
        assertEquals(title, info.getTitle());
        info.commandAction(null, info);
        Host.await("back to the game screen", () -> display.getCurrent() == game);
        assertEquals(returnScreen, game.currentScreen);
    }

    @Test
    public void helpAndAboutOpenInfoScreensThatReturnWhereTheyLeftOff() {
        GameScreen game = Host.title();
        Host.mainMenu(game, 2);
        openAndGoBack(game, "\u5e2e\u52a9", GameScreen.s_start);
        // Four steps down and a select open the second info screen; one more select after it
        // starts play.
        for (int i = 0; i < 4; i++) {
            Host.menuKey(game, Host.DOWN);
        }
        Host.menuKey(game, Host.LEFT_SOFT);
        openAndGoBack(game, "\u5173\u4e8e", GameScreen.s_start);
        Host.menuKey(game, Host.LEFT_SOFT);
        Host.await("play", () -> game.currentScreen == GameScreen.s_game);
        // Pause entry 4 also opens an info screen, and going back must land in the pause menu, not
        // in play.
        Host.pauseMenu(game, 4);
        openAndGoBack(game, "\u5e2e\u52a9", GameScreen.s_pause);
    }
}
