package pandora;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * Ends games with the player down to one life and waits for the title. The test checks how the
 * final score is placed in the top four, both in game.scores and in records 1 to 4 of the princess
 * store.
 */
public class ScoresTest {

    /**
     * Plays a new game through to game over with the given score, checks that the stored list
     * matches game.scores, and returns it as text.
     */
    static String gameOver(GameScreen game, int score) throws Exception {
        Host.newGame(game);
        game.player.points = score;
        game.player.hp = 1;
        Host.await("title", () -> game.currentScreen == GameScreen.s_choice);
        int[] stored = new int[4];
        for (int i = 0; i < 4; i++) {
            stored[i] = Host.record("princess", i + 1);
        }
        assertEquals(Arrays.toString(game.scores), Arrays.toString(stored));
        return Arrays.toString(stored);
    }

    @Test
    public void gameOverInsertsIntoTheTopFour() throws Exception {
        GameScreen game = Host.title();
        Host.newGame(game);
        Host.pauseMenu(game, 2); // auto-fire off, so no kill changes the score
        Host.press(game, Host.RIGHT_SOFT);
        Host.await("shots gone", () -> PlayTest.firstShot(game) == null);
        game.scores = new int[] {900, 500, 300, 100};
        game.player.points = 400;
        game.player.hp = 1;
        Host.await("title", () -> game.currentScreen == GameScreen.s_choice);
        // 400 goes in below 500 and pushes 100 out. A second 500 then goes below the existing 500,
        // and 50 ranks below every entry, so nothing changes.
        assertEquals("[900, 500, 400, 300]", Arrays.toString(game.scores));
        assertEquals("[900, 500, 500, 400]", gameOver(game, 500));
        assertEquals("[900, 500, 500, 400]", gameOver(game, 50));
    }
}
