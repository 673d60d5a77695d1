package pandora;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Selects main-menu entry 5 and waits until MicroEmulator holds no context for the MIDlet, which
 * means it ended.
 */
public class ExitTest {

    @Test
    public void exitEntryEndsTheMidlet() {
        GameScreen game = Host.title();
        Host.mainMenu(game, 5);
        Host.await("MIDlet ended", () -> MIDletBridge.getMIDletContext(Princess.instance) == null);
    }
}
