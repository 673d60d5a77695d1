package pandora;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Opens the scores screen with three DOWN presses and FIRE from the main menu. The test checks
 * that the four scores shown equal records 1 to 4 of the princess store, and that LEFT returns to
 * the menu at once.
 */
public class HighScoresTest {

    @Test
    public void scoresEntryShowsStoredScoresAndAnyKeyGoesBack() throws Exception {
        GameScreen game = Host.title();
        Host.press(game, Host.LEFT_SOFT);
        Host.await("menu", () -> game.currentScreen == GameScreen.s_start);
        for (int i = 0; i < 3; i++) {
            Host.menuKey(game, Host.DOWN);
        }
        Host.menuKey(game, Host.FIRE);
        Host.await("scores", () -> game.currentScreen == GameScreen.s_score);
        for (int i = 0; i < 4; i++) {
            assertEquals(Host.record("princess", i + 1), game.scores[i]);
        }
        Host.press(game, Host.LEFT);
        assertEquals(GameScreen.s_start, game.currentScreen);
    }
}
