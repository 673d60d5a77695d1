package pandora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * With no saved game, main-menu entry 1 starts stage 1 with no score. The test then sets score,
 * lives, bombs and power, saves from the pause menu into the princessProcess store, quits to the
 * title and loads. It checks that the values come back and that no boss fight resumes.
 */
public class SaveLoadTest {

    @Test
    public void savedProgressLoadsBackAndNoSaveStartsANewGame() throws Exception {
        GameScreen game = Host.title();
        Host.mainMenu(game, 1);
        Host.await("new game", () -> game.currentScreen == GameScreen.s_game);
        assertEquals(1, game.stage);
        assertEquals(0, game.player.points);

        Host.press(game, Host.LEFT_SOFT);
        Host.await("pause menu", () -> game.currentScreen == GameScreen.s_pause);
        game.player.points = 1234;
        game.player.hp = 7;
        game.bombs = 5;
        game.power = 4;
        // As after an earlier boss fight, boss is slot 0; only the last slot is live.
        game.boss = game.enemies[0];
        for (Box enemy : game.enemies) {
            enemy.positioned = false;
        }
        game.enemies[2].setCenter(30, 40);
        // The pause entry one below the top saves.
        Host.press(game, Host.DOWN);
        Host.press(game, Host.LEFT_SOFT);
        int[] saved = new int[7];
        for (int i = 0; i < 7; i++) {
            saved[i] = Host.record("princessProcess", i + 1);
        }
        // In Host.save's order: stage 1, enemy slot 2 as the only live enemy, and boss frame -1
        // because the boss slot 0 is not positioned.
        assertEquals(1, saved[0]);
        assertEquals(2, saved[4]);
        assertEquals(-1, saved[5]);

        // Four more steps down from the save entry reach the entry that quits to the title.
        for (int i = 0; i < 4; i++) {
            Host.press(game, Host.DOWN);
        }
        Host.press(game, Host.LEFT_SOFT);
        Host.await("title", () -> game.currentScreen == GameScreen.s_choice);
        Host.mainMenu(game, 1);
        Host.await("loaded", () -> game.currentScreen == GameScreen.s_game);
        assertEquals(1234, game.player.points);
        assertEquals(7, game.player.hp);
        assertEquals(5, game.bombs);
        assertEquals(4, game.power);
        // A save with boss frame -1 loads outside a boss fight.
        assertFalse(game.bossStage);
    }
}
