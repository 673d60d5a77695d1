package pandora;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Lets enemies hit the player and checks what respawn resets: power to 1, bombs to 3 and rotation
 * to 0. It then checks that game over stores the score in game.scores and in record 1 of the
 * princess store.
 */
public class DeathTest {

    @Test
    public void hitsCostLivesRespawnResetsAndGameOverRecordsTheScore() throws Exception {
        GameScreen game = Host.title();
        Host.newGame(game);
        Box player = game.player;
        game.power = 3;
        game.bombs = 1;
        player.rotation = 2;
        Host.await("hit", () -> player.hp == 2);
        Host.await("respawn", () -> player.positioned && player.blinking);
        assertEquals(1, game.power);
        assertEquals(3, game.bombs);
        assertEquals(0, player.rotation);
        player.points = 4321;
        Host.await("game over banner", () -> game.gameOver);
        Host.await("title", () -> game.currentScreen == GameScreen.s_choice);
        assertEquals(player.points, game.scores[0]);
        assertEquals(player.points, Host.record("princess", 1));
    }
}
