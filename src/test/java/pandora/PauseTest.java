package pandora;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * Toggles both pause-menu settings and checks that each is written to the princess store. It then
 * checks that pauseApp and hideNotify both pause play and that FIRE resumes it. Last, a new
 * GameScreen must start with both settings off, as just stored.
 */
public class PauseTest {

    @Test
    public void pauseMenuTogglesSettingsIntoStoreAndResumes() throws Exception {
        GameScreen game = Host.title();
        Host.newGame(game);
        Host.pauseMenu(game, 2);
        // Entry 2 writes record 5 and the entry below it writes record 6; both were 1 after boot.
        assertEquals(0, Host.record("princess", 5));
        Host.press(game, Host.DOWN);
        Host.press(game, Host.LEFT_SOFT);
        assertEquals(0, Host.record("princess", 6));
        Host.press(game, Host.RIGHT_SOFT);
        assertEquals(GameScreen.s_game, game.currentScreen);

        Princess.instance.pauseApp();
        assertEquals(GameScreen.s_pause, game.currentScreen);
        Host.press(game, Host.FIRE);
        assertEquals(GameScreen.s_game, game.currentScreen);
        game.hideNotify();
        assertEquals(GameScreen.s_pause, game.currentScreen);

        GameScreen next = new GameScreen(128, 128, 20);
        for (String name : new String[] {"g_autoFire", "soundOn"}) {
            Field f = GameScreen.class.getDeclaredField(name);
            f.setAccessible(true);
            assertEquals(name, false, f.getBoolean(next));
        }
    }
}
