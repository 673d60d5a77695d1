package pandora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BombTest {

    static Box enemyInView(GameScreen game) {
        for (int i = 0; i < game.enemyCount; i++) {
            Box e = game.components[i];
            if (e.positioned && e.getCenterY() > 30 && e.getCenterY() < 90 && e.getCenterX() > 30 && e.getCenterX() < 98) {
                return e;
            }
        }
        return null;
    }

    @Test
    public void bombRunsSixteenFramesAndExplodesEnemies() {
        GameScreen game = Host.title();
        Host.newGame(game);
        Box player = game.player;
        Box[] enemy = new Box[1];
        int bombs = 0, points = 0;
        while (!game.bombActive) {
            Host.await("blink over and an enemy in view", () -> !player.visible && player.positioned
                    && (enemy[0] = enemyInView(game)) != null);
            bombs = game.b_tag;
            points = player.points;
            Host.press(game, Host.RIGHT_SOFT);
        }
        assertEquals(bombs - 1, game.b_tag);
        Host.await("bomb over", () -> !game.bombActive);
        assertEquals(16, game.b_tick);
        assertFalse(enemy[0].positioned);
        assertTrue(player.points > points);
    }
}
