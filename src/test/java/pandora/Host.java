package pandora;

import com.sincetimes.billing.midp.TrialOnLaunches;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

/**
 * Starts pandora.Princess in MicroEmulator with no window, once per test JVM, and sends keys with
 * the codes the host sends.
 */
final class Host {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static void launch(boolean paid) {
        TrialOnLaunches.setPaid(paid);
        Headless.main(new String[] {"--appclassloader", "system", "pandora.Princess"});
    }

    static GameScreen started() {
        launch(true);
        await("game screen", () -> Princess.instance != null && Princess.instance.canvas != null);
        return Princess.instance.canvas;
    }

    /** Launches behind the launch check and waits for the title screen. */
    static GameScreen title() {
        GameScreen game = started();
        await("title", () -> game.currentScreen == GameScreen.s_choice);
        return game;
    }

    /** From the title: opens the main menu and selects entry. */
    static void mainMenu(GameScreen game, int entry) {
        press(game, LEFT_SOFT);
        await("menu", () -> game.currentScreen == GameScreen.s_start);
        for (int i = 0; i < entry; i++) {
            menuKey(game, DOWN);
        }
        menuKey(game, LEFT_SOFT);
    }

    /** Presses a key once the menu bar is fully up, when the menu takes keys. */
    static void menuKey(GameScreen game, int keyCode) {
        await("menu bar up", () -> tick(game) > 15 && tick(game) < 70);
        press(game, keyCode);
    }

    /** From the title: a new game, waiting until play starts. */
    static void newGame(GameScreen game) {
        mainMenu(game, 0);
        await("play", () -> game.currentScreen == GameScreen.s_game);
    }

    /** In play: opens the pause menu and selects entry. */
    static void pauseMenu(GameScreen game, int entry) {
        press(game, LEFT_SOFT);
        await("pause menu", () -> game.currentScreen == GameScreen.s_pause);
        for (int i = 0; i < entry; i++) {
            press(game, DOWN);
        }
        press(game, LEFT_SOFT);
    }

    static void press(GameScreen game, int keyCode) {
        game.keyPressed(keyCode);
        game.keyReleased(keyCode);
    }

    static int tick(GameScreen game) {
        try {
            Field tick = GameScreen.class.getDeclaredField("tick");
            tick.setAccessible(true);
            return tick.getInt(game);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static int record(String store, int id) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        byte[] v = rs.getRecord(id);
        rs.closeRecordStore();
        int n = 0;
        for (int i = 0; i < v.length; i++) {
            n = n << 8 | v[i] & 0xFF;
        }
        return n;
    }

    /** Writes a saved game: stage, lives, score, bombs, enemy slot, boss frame or -1, power. */
    static void save(int... data) throws Exception {
        RecordStore rs = RecordStore.openRecordStore("princessProcess", true);
        for (int i = 0; i < data.length; i++) {
            byte[] v = {(byte) (data[i] >>> 24), (byte) (data[i] >>> 16), (byte) (data[i] >>> 8), (byte) data[i]};
            rs.addRecord(v, 0, 4);
        }
        rs.closeRecordStore();
    }

    static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(5);
        }
    }

    static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
