package pandora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Checks GameScreen's key bit mask, in which each held key code sets one bit, and setKeyMapping,
 * which binds a key code to a bit. It uses a fresh GameScreen so the running game's keys do not
 * mix in, built after Host.started has the MIDlet running.
 */
public class KeysTest {

    @Test
    public void keyBitsFollowPressesReleasesAndMappings() {
        Host.started();
        GameScreen canvas = new GameScreen(128, 128, 20);
        canvas.keyPressed(Host.UP);
        assertEquals(1, canvas.keyState);
        canvas.keyPressed(Host.LEFT);
        // UP is bit 1 and LEFT is bit 4, so both held give 5; prevKeys reads 5 as well.
        assertEquals(5, canvas.keyState);
        assertEquals(5, canvas.prevKeys);
        canvas.keyReleased(Host.UP);
        assertEquals(4, canvas.keyState);
        canvas.keyReleased(Host.LEFT);
        canvas.keyPressed(Host.LEFT_SOFT);
        canvas.keyPressed(Host.RIGHT_SOFT);
        canvas.keyPressed(Host.FIRE);
        // The left soft key is 32, the right soft key 64 and FIRE 16; releasing one clears only
        // its bit.
        assertEquals(32 | 64 | 16, canvas.keyState);
        canvas.keyReleased(Host.RIGHT_SOFT);
        assertEquals(32 | 16, canvas.keyState);
        canvas.keyReleased(Host.LEFT_SOFT);
        canvas.keyReleased(Host.FIRE);
        // Key code 53, the '5' key, sets bit 128 without any mapping.
        canvas.keyPressed(53);
        assertEquals(128, canvas.keyState);
        canvas.keyReleased(53);
        assertEquals(0, canvas.keyState);

        // A mapping with two bits set, or with bit 0x200, is refused and returns false.
        assertFalse(canvas.setKeyMapping(50, 1 | 2));
        assertFalse(canvas.setKeyMapping(50, 0x200));
        assertTrue(canvas.setKeyMapping(55, 128));
        // Once 55 is mapped to 128, pressing 53 sets no bit at all.
        canvas.keyPressed(53);
        assertEquals(0, canvas.keyState);
        canvas.keyPressed(55);
        assertEquals(128, canvas.keyState);
    }
}
