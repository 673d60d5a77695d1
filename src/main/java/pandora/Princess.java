/*
 * Princess is the MIDlet entry point. On its first start it runs a launch billing check and quits
 * if that fails. It then creates one 128x128 GameScreen with a 20 ms frame delay, shows it and
 * calls begin. pauseApp forwards to the canvas's onPause, and loadChunk reads one sized block out
 * of a packed resource.
 */
package pandora;

import com.sincetimes.billing.midp.TrialOnLaunches;

import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Princess extends MIDlet {
    
    public GameScreen canvas;
    
    public static Princess instance;
    /**
     * The flag is static, so the launch check runs once per loaded class and not on every resume
     * through startApp.
     */
    private static boolean isMasTrialStarted;


    static {
        isMasTrialStarted = false;
    }

    protected void startApp () throws MIDletStateChangeException {
		if (!isMasTrialStarted) {
            if (!TrialOnLaunches.checkOnLaunchesBilling(this)){
                this.notifyDestroyed();
                return;
            }
            isMasTrialStarted = true;
		}
        startGame();
    }

    protected final void startGame() {
        Display display = Display.getDisplay(this);
        Displayable current = display.getCurrent();
        // Only the first call builds the canvas; later calls do nothing, and so does any call made
        // while the display already shows something.
        if (this.canvas == null && current == null) {
            this.canvas = new GameScreen(128, 128, 20);
            this.canvas.midlet = this;
            // The display is looked up through instance, which the constructor set to this.
            Display.getDisplay(instance).setCurrent(this.canvas);
            this.canvas.begin();
        }
    }

    protected final void pauseApp() {
        if (this.canvas != null) {
            this.canvas.onPause();
        }
    }

    protected final void destroyApp(boolean unconditional) {
        instance = null;
    }

    /**
     * Reads one chunk from a resource laid out as a count byte, a table of
     * chunk sizes (shorts) and then the chunk data.
     */
    public final byte[] loadChunk(String name, short index) {
        short count;
        int jump = 0;
        short size = 0;
        short i = 0;
        byte[] chunk = null;
        try {
            try {
                DataInputStream input = new DataInputStream(this.getClass().getResourceAsStream(name));
                count = (short)input.readUnsignedByte();
                // An index at or past count throws; the catch below prints it, and null is
                // returned.
                if (index >= count) {
                    throw new IllegalStateException("Index Error " + count);
                }
                while (i < count) {
                    short chunkSize = input.readShort();
                    if (i == index) {
                        size = chunkSize;
                        break;
                    }
                    jump += chunkSize;
                    ++i;
                }
                // Example: count 3, sizes 10, 20, 30 and index 1 read sizes 10 and 20, leaving
                // jump 10 and size 20. skip(10 + 2*1) then passes the unread third size and chunk
                // 0, and 20 bytes are read. The array keeps one spare trailing byte at 0.
                chunk = new byte[size + 1];
                input.skip(jump + 2 * (count - index - 1));
                input.readFully(chunk, 0, size);
                input.close();
                System.gc();
                return chunk;
            }
            catch (Exception ex) {
                System.out.println("LoadImage: " + ex.toString());
            }
        }
        catch (Throwable tr) {
        }
        return chunk;
    }

    public Princess() {
        this.canvas = null;
        instance = this;
    }

}
