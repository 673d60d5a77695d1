package pandora;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlayTest {

    static Box firstShot(GameScreen game) {
        for (Box shot : game.shots) {
            if (shot.positioned) {
                return shot;
            }
        }
        return null;
    }

    @Test
    public void newGamePlaysStageOne() {
        GameScreen game = Host.title();
        Host.newGame(game);
        assertEquals(1, game.stage);
        Box player = game.player;
        // A long respawn blink keeps the player from being hit until a kill.
        player.frame = -100000;
        player.blinking = true;
        Host.await("auto-fire", () -> firstShot(game) != null);
        Host.await("an enemy", () -> game.enemies[0].positioned || game.enemies[1].positioned);
        Host.await("a kill", () -> player.points > 0);

        int x = player.anchorX;
        game.keyPressed(Host.RIGHT);
        Host.await("moved right", () -> player.anchorX >= x + 15);
        game.keyReleased(Host.RIGHT);
        assertEquals(0, (player.anchorX - x) % 5);

        Host.pauseMenu(game, 2); // auto-fire off
        Host.press(game, Host.RIGHT_SOFT);
        Host.await("shots gone", () -> firstShot(game) == null);
        // A press can miss its shot (the loop thread shares spriteTemp with the key handler), and
        // a shot can hit an enemy before it has climbed: then key 5 is pressed again.
        Box[] shot = new Box[1];
        int[] y = new int[1];
        Host.await("a key 5 shot climbs", () -> {
            if (shot[0] == null || !shot[0].positioned) {
                Host.press(game, 53);
                shot[0] = firstShot(game);
                y[0] = shot[0] == null ? 0 : shot[0].anchorY;
            }
            return shot[0] != null && shot[0].anchorY <= y[0] - 20;
        });
        assertEquals(0, (y[0] - shot[0].anchorY) % 10);
        Host.await("shots gone", () -> firstShot(game) == null);
        Host.await("fire shoots", () -> {
            Host.press(game, Host.FIRE);
            return firstShot(game) != null;
        });
    }
}
