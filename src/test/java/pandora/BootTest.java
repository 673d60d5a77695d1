package pandora;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Starts the MIDlet and records each distinct screen it passes through until the title: loading,
 * two splash screens, then the title menu, on a 128-pixel-wide canvas. It then reads the six
 * records that the first boot writes to the princess store.
 */
public class BootTest {

    @Test
    public void bootsThroughLoadingAndBothSplashesToTitleAndCreatesTheStore() throws Exception {
        GameScreen game = Host.started();
        List<Integer> screens = new ArrayList<Integer>();
        Host.await("title", () -> {
            // Adds a screen only when it differs from the last one seen, so a screen held over
            // many polls counts once.
            if (screens.isEmpty() || screens.get(screens.size() - 1) != game.currentScreen) {
                screens.add(game.currentScreen);
            }
            return game.currentScreen == GameScreen.s_choice;
        });
        assertEquals(Arrays.asList(GameScreen.s_loading, GameScreen.s_welcome, GameScreen.s_info, GameScreen.s_choice),
                screens);
        assertEquals(128, game.width);
        int[] records = new int[6];
        for (int i = 0; i < 6; i++) {
            records[i] = Host.record("princess", i + 1);
        }
        // Records 1 to 4 are the four high scores, all 0; records 5 and 6 are the two pause-menu
        // settings, both stored as 1.
        assertEquals("[0, 0, 0, 0, 1, 1]", Arrays.toString(records));
    }
}
