/*
 * Checks that Princess.loadChunk pulls numbered chunks out of a packed resource file. It covers
 * the bundled image archive and an archive the test writes itself next to the compiled test
 * classes. Host.started runs once first so that Princess.instance exists.
 */
package pandora;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class ArchiveTest {

    @BeforeClass
    public static void start() {
        Host.started();
    }

    @Test
    public void imageChunksComeOutOfThePackedArchive() {
        byte[] first = Princess.instance.loadChunk("/allpng", (short) 0);
        // 0x89 then 'P' open the PNG signature, so chunk 0 of /allpng comes back as the bytes of a
        // PNG image.
        assertEquals((byte) 0x89, first[0]);
        assertEquals('P', first[1]);
    }

    @Test
    public void firstMiddleAndLastChunkOfAMadeArchive() throws Exception {
        // Written into the root of the test classes so that the resource path /made finds it.
        File file = new File(new File(ArchiveTest.class.getResource("/").toURI()), "made");
        FileOutputStream out = new FileOutputStream(file);
        // Thirteen bytes: a seven-byte header, then the data of three chunks of two, three and one
        // bytes; each chunk comes back with one zero byte added.
        out.write(new byte[] {3, 0, 2, 0, 3, 0, 1, 10, 11, 20, 21, 22, 30});
        out.close();
        assertArrayEquals(new byte[] {10, 11, 0}, Princess.instance.loadChunk("/made", (short) 0));
        assertArrayEquals(new byte[] {20, 21, 22, 0}, Princess.instance.loadChunk("/made", (short) 1));
        assertArrayEquals(new byte[] {30, 0}, Princess.instance.loadChunk("/made", (short) 2));
    }
}
