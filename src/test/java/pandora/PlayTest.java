package pandora;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlayTest {

    static Box firstShot(GameScreen game) {
        for (Box shot : game.items) {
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
        Host.await("auto-fire", () -> firstShot(game) != null);
        Host.await("an enemy", () -> game.components[0].positioned || game.components[1].positioned);
        Host.await("a kill", () -> player.points > 0);

        int x = player.anchorX;
        game.keyPressed(Host.RIGHT);
        Host.await("moved right", () -> player.anchorX >= x + 15);
        game.keyReleased(Host.RIGHT);
        assertEquals(0, (player.anchorX - x) % 5);

        Host.pauseMenu(game, 2); // auto-fire off
        Host.press(game, Host.RIGHT_SOFT);
        Host.await("shots gone", () -> firstShot(game) == null);
        // The loop thread shares spriteTemp with the key handler, so a press can miss its shot.
        Host.await("key 5 shoots", () -> {
            Host.press(game, 53);
            return firstShot(game) != null;
        });
        Box shot = firstShot(game);
        int y = shot.anchorY;
        Host.await("shot climbs", () -> shot.anchorY <= y - 20);
        assertEquals(0, (y - shot.anchorY) % 10);
        Host.await("shots gone", () -> firstShot(game) == null);
        Host.await("fire shoots", () -> {
            Host.press(game, Host.FIRE);
            return firstShot(game) != null;
        });
    }
}
