package pandora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Plays until a bomb goes off with an enemy in view, then checks the bomb count, that enemy's
 * explosion, the bomb's sixteen-frame run and the score gain.
 */
public class BombTest {

    /**
     * Returns the first positioned enemy whose centre lies 10 pixels inside the 128-wide screen's
     * sides and between y 10 and 90, or null if there is none.
     */
    static Box enemyInView(GameScreen game) {
        for (int i = 0; i < game.enemyCount; i++) {
            Box e = game.enemies[i];
            if (e.positioned && e.getCenterY() > 10 && e.getCenterY() < 90 && e.getCenterX() > 10 && e.getCenterX() < 118) {
                return e;
            }
        }
        return null;
    }

    @Test
    public void bombRunsSixteenFramesAndExplodesEnemies() {
        GameScreen game = Host.title();
        Host.newGame(game);
        Host.pauseMenu(game, 2); // auto-fire off, so enemies live until the bomb
        Host.press(game, Host.RIGHT_SOFT);
        Box player = game.player;
        player.hp = 99; // hits don't end the game while the test waits
        // A one-element array so the lambda can hand back the enemy it found.
        Box[] enemy = new Box[1];
        int bombs = 0, points = 0;
        // A press may not start a bomb, so the loop tries again, each time taking bombs and points
        // just before the press so the checks compare against the press that worked.
        while (!game.bombActive) {
            Host.await("blink over and an enemy in view", () -> !player.blinking && player.positioned
                    && (enemy[0] = enemyInView(game)) != null);
            bombs = game.bombs;
            points = player.points;
            Host.press(game, Host.RIGHT_SOFT);
        }
        assertEquals(bombs - 1, game.bombs);
        Host.await("the enemy exploding in the bomb", () -> game.bombActive && !enemy[0].positioned && enemy[0].exploding);
        Host.await("bomb over", () -> !game.bombActive);
        assertEquals(16, game.bombTick);
        assertTrue(player.points > points);
    }
}
