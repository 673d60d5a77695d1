package pandora;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Launches with the billing stub answering unpaid, and checks that the MIDlet ends before its game
 * canvas is ever built.
 */
public class LaunchCheckTest {

    @Test
    public void unpaidLaunchEndsTheMidletBeforeAnyScreen() {
        Host.launch(false);
        Host.await("MIDlet ended", () -> Princess.instance != null && MIDletBridge.getMIDletContext(Princess.instance) == null);
        assertNull(Princess.instance.canvas);
    }
}
