package pandora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Loads a save set at stage 5 and plays the boss fight through to the win screen. The test checks
 * that the boss moves and fires, that it falls to repeated bombs, and that the final score goes to
 * the top of the high scores before the title returns.
 */
public class BossTest {

    @Test
    public void lastStageBossIsBeatenThenWinScreenScoreAndTitle() throws Exception {
        GameScreen game = Host.title();
        // In Host.save's order: stage 5, 99 lives, score 0, 9 bombs, enemy slot 0, boss frame -1
        // and power 6.
        Host.save(5, 99, 0, 9, 0, -1, 6);
        Host.mainMenu(game, 1);
        Host.await("play", () -> game.currentScreen == GameScreen.s_game);
        assertEquals(5, game.stage);
        Host.await("boss", () -> game.bossStage);
        Box boss = game.boss;
        int x = boss.anchorX, y = boss.anchorY;
        Host.await("boss flies", () -> boss.anchorX != x && boss.anchorY != y);
        Host.await("boss volley", () -> {
            for (int i = 0; i < game.bulletCount; i++) {
                if (game.bullets[i].positioned) {
                    return true;
                }
            }
            return false;
        });
        Host.await("boss beaten", () -> {
            // Presses the bomb key only while the boss is up, no bomb is running and the player is
            // on screen past the respawn blink.
            if (boss.positioned && !game.bombActive && game.player.positioned && !game.player.blinking) {
                Host.press(game, Host.RIGHT_SOFT);
            }
            return !boss.positioned && boss.exploding;
        });
        Host.await("win screen", () -> game.currentScreen == GameScreen.s_win);
        assertTrue(game.player.points >= 3000);
        assertEquals(game.player.points, game.scores[0]);
        Host.await("title", () -> game.currentScreen == GameScreen.s_choice);
    }
}
