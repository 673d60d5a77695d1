package pandora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Plain checks of Box geometry, with no emulator running.
 */
public class BoxTest {

    @Test
    public void boxesOverlapUpToTouchingEdgesOnly() {
        Box a = new Box(10, 10);
        Box b = new Box(10, 10);
        b.anchorX = 10;
        // Touching edges count as overlap: a 10-wide box at x 0 and one at x 10 overlap, while one
        // at x 11 does not.
        assertTrue(Box.overlaps(a, b));
        b.anchorX = 11;
        assertFalse(Box.overlaps(a, b));
        b.anchorX = 0;
        b.anchorY = -11;
        assertFalse(Box.overlaps(a, b));
    }

    @Test
    public void setCenterHalvesWithTruncation() {
        Box box = new Box(5, 7);
        box.setCenter(10, 10);
        // Half-sizes truncate, 5/2 to 2 and 7/2 to 3. So the anchor is 10-2=8 and 10-3=7, and
        // getCenter adds the same halves back to give 10.
        assertEquals(8, box.anchorX);
        assertEquals(7, box.anchorY);
        assertEquals(10, box.getCenterX());
        assertEquals(10, box.getCenterY());
        assertTrue(box.positioned);
    }
}
