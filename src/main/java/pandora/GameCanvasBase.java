/*
 * GameCanvasBase is a full-screen canvas that runs a game loop on its own thread and turns key
 * events into a bit mask. start and stop manage the runner thread, and showNotify and hideNotify
 * call them as the canvas is shown or hidden. While running and updating are both true, run calls
 * the subclass's update and then sleeps frameDelay milliseconds. keyPressed and keyReleased set or
 * clear bits in keyState through keyMap, and dispatchKeys compares keyState with prevKeys to
 * report changes to onKeysDown and onKeysUp. Static helpers draw image regions, crop images and
 * close record stores.
 */
package pandora;

import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public abstract class GameCanvasBase extends FullCanvas implements Runnable {
    
    /**
     * Milliseconds that run sleeps after each update call.
     */
    public final int frameDelay;
    
    public static final int[] cornerX;
    public static final int[] cornerY;
    
    /**
     * Bit mask of keys held now: 0x1 up, 0x2 down, 0x4 left, 0x8 right, 0x10 fire, 0x20 and 0x40
     * slots 4 and 5, 0x80 and 0x100 slots 6 and 7, and 0x200 any of the keys 1, 3, 7, 9, 0, * or #
     * not caught by a slot.
     */
    public volatile int keyState;
    private volatile boolean running;
    /**
     * Snapshot of keyState taken at the end of the last dispatchKeys call.
     */
    public volatile int prevKeys;
    
    protected final int width;
    protected final int height;
    private int[] keyMap;
    Thread thread;
    /**
     * run only calls update while this and running are both true.
     */
    boolean updating;
    
    public Princess midlet;
    int frameCount;
    public Font font;
    public int fontHeight;
    public int sampleCharWidth;
    public int fontFace;
    public int fontStyle;
    public int fontSize;
    private Thread runner;

    static {
        final short[] sine = {
                0, 6, 12, 18, 25, 31, 37, 43, 49, 56, 62, 68, 74, 80, 86, 92, 97, 103, 109, 115, 120, 126,
                131, 136, 142, 147, 152, 157, 162, 167, 171, 176, 181, 185, 189, 193, 197, 201, 205, 209,
                212, 216, 219, 222, 225, 228, 231, 234, 236, 238, 241, 243, 244, 246, 248, 249, 251, 252,
                253, 254, 254, 255, 255, 255, 256
        };
        cornerX = new int[] { 0, 0, 0, 0 };
        cornerY = new int[] { 0, 0, 0, 0 };
        byte[] IEND = { 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 };
        String[][] stringInfo = {
            {
                "7", "53", "10", "14", "49", "15", "52", "47", "16", "51", "50", "11",
                "48", "43", "31", "35", "5", "33", "28", "27", "9", "44", "18", "29",
                "8", "34", "6", "19", "37", "30", "45", "13", "32", "38", "40", "41", "42",
                "4", "36", "39", "17", "2", "3", "1", "46", "25", "20", "23", "24",
                "21", "26", "22"
            }
        };
        int[][] numInfo = {
            {
                65, 55, 139, 103, 257, 129, 136, 455, 197, 543, 432, 270, 452, 180, 117, 185, 188, 184, 212,
                147, 50, 210, 237, 247, 114, 263, 200, 849, 196, 239, 296, 210, 267, 252, 256, 266, 335, 4189,
                192, 158, 439, 1273, 4197, 2059, 502, 499, 392, 431, 475, 626, 579, 407
            }
        };
    }
    
    public GameCanvasBase(final int width, final int height, final int frameDelay) {
        this.thread = null;
        this.updating = false;
        this.keyState = 0;
        this.running = false;
        this.prevKeys = 0;
        this.fontFace = 0;
        this.fontStyle = 0;
        this.fontSize = 8;
        // Face 0, style 0 and size 8 are Font.FACE_SYSTEM, STYLE_PLAIN and SIZE_SMALL.
        this.font = Font.getFont(this.fontFace, this.fontStyle, this.fontSize);
        this.fontHeight = this.font.getHeight();
        this.sampleCharWidth = this.font.charWidth('\u786e');
        this.width = width;
        this.height = height;
        this.frameDelay = frameDelay;
        // Nine slots, one for each bit that keyPressed can set from a mapping.
        this.keyMap = new int[9];
        this.initKeyMap();
        // These tables are static and shared, so each new canvas overwrites them. Afterwards
        // cornerX is {0, w, w, 0} and cornerY is {0, 0, h, h}. These are the corners clockwise from
        // top-left, e.g. (0,0), (128,0), (128,128), (0,128) for 128x128.
        GameCanvasBase.cornerX[1] = width;
        GameCanvasBase.cornerX[2] = width;
        GameCanvasBase.cornerY[2] = height;
        GameCanvasBase.cornerY[3] = height;
    }
    
    public final void fillBackground(final int color, final Graphics g) {
        g.setColor(color);
        g.fillRect(0, 0, this.width, this.height);
    }
    
    /**
     * Returns true when the store closed, and false when either exception was caught and printed.
     */
    public static boolean closeStore(final RecordStore rs) {
        try {
            rs.closeRecordStore();
            return true;
        }
        catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
            return false;
        }
        catch (RecordStoreException ex2) {
            ex2.printStackTrace();
            return false;
        }
    }
    
    /**
     * Draws the (srcX, srcY, width, height) region of an image at (x, y),
     * with the anchor 3 meaning centred and 17 meaning top-centred.
     */
    public static void drawAligned(final Image image, final int x, final int y, final int srcX, final int srcY, final int width, final int height, final int anchor, Graphics g) {
        // The caller's clip is saved so that it can be restored after the narrowed clip below.
        final int clipX = g.getClipX();
        final int clipY = g.getClipY();
        final int clipWidth = g.getClipWidth();
        final int clipHeight = g.getClipHeight();
        int drawX;
        int drawY;
        // Each case clips to the destination rectangle and shifts the whole image so the source
        // region lands inside it; e.g. anchor 3 at (64,64) with a 16x16 region from srcX 32 gives
        // drawX 64-32-8 = 24 and a clip from x 56 to 72, so source column 32 lands at 56. Any
        // anchor other than 3 or 17 is treated as top-left.
        switch (anchor) {
            case 3: {
                drawX = x - srcX - width / 2;
                drawY = y - srcY - height / 2;
                g.clipRect(x - width / 2, y - height / 2, width, height);
                break;
            }
            case 17: {
                drawX = x - srcX - width / 2;
                drawY = y - srcY;
                g.clipRect(x - width / 2, y, width, height);
                break;
            }
            default: {
                drawX = x - srcX;
                drawY = y - srcY;
                g.clipRect(x, y, width, height);
                break;
            }
        }
        // Anchor 20 is Graphics.TOP | Graphics.LEFT. clipRect intersects with the caller's clip,
        // so only the part inside both is drawn.
        g.drawImage(image, drawX, drawY, 20);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
    
    public static Image cropImage(final Image img, final int x, final int y, final int w, final int h) {
        // DirectUtils.createImage fills the new mutable image with ARGB 0, so it starts fully
        // transparent.
        final Image cropped = DirectUtils.createImage(w, h, 0);
        final Graphics g = cropped.getGraphics();
        // Drawing at (-x, -y) puts source pixel (x, y) at the new image's origin, and anything
        // beyond w by h is cut off.
        g.drawImage(img, -x, -y, 20);
        // Returns an immutable copy of the mutable buffer.
        return Image.createImage(cropped);
    }
    
    public final void hideNotify() {
        // Both masks are cleared so that no key still counts as held once the canvas is shown
        // again.
        this.keyState = (this.prevKeys = 0);
        if (this.running) {
            this.stop();
            this.onPause();
        }
    }
    
    public void onKeysDown(final int keys) {
    }
    
    private final void dispatchKeys() {
        // Keys set both before and now go to onKeysUp, and keys newly set go to onKeysDown; e.g.
        // prevKeys 0x1 and keyState 0x3 give onKeysUp(0x1) and onKeysDown(0x2). A key that was
        // just released appears in neither mask.
        final int held = this.prevKeys & this.keyState;
        if (held != 0) {
            this.onKeysUp(held);
        }
        final int newKeys = (this.prevKeys ^ this.keyState) & this.keyState;
        if (newKeys != 0) {
            this.onKeysDown(newKeys);
        }
        // Taking the snapshot last makes each new press be reported once. keyRepeated calls this
        // with no change in state, so it only repeats onKeysUp for the keys held.
        this.prevKeys = this.keyState;
    }
    
    public final void keyPressed(final int keyCode) {
        // Soft keys -6 and -7 are compared by raw code, and so are the key codes in slots 6 and 7;
        // every other key by its game action.
        final int ka = (keyCode == -6 || keyCode == -7) ? keyCode : this.getGameAction(keyCode);
        // The else-if chain sets at most one bit per event, from the first slot that matches.
        if (ka == this.keyMap[0]) {
            this.keyState |= 0x1;
        }
        else if (ka == this.keyMap[1]) {
            this.keyState |= 0x2;
        }
        else if (ka == this.keyMap[2]) {
            this.keyState |= 0x4;
        }
        else if (ka == this.keyMap[3]) {
            this.keyState |= 0x8;
        }
        else if (ka == this.keyMap[4]) {
            this.keyState |= 0x20;
        }
        else if (ka == this.keyMap[5]) {
            this.keyState |= 0x40;
        }
        else if (keyCode == this.keyMap[6]) {
            this.keyState |= 0x80;
        }
        else if (keyCode == this.keyMap[7]) {
            this.keyState |= 0x100;
        }
        else if (ka == this.keyMap[8]) {
            this.keyState |= 0x10;
        }
        else if ((keyCode == 49) || (keyCode == 51) || (keyCode == 55) || (keyCode == 57) || (keyCode == 48) || (keyCode == 42) || (keyCode == 35)) {
            this.keyState |= 0x200;
        }
        this.dispatchKeys();
    }
    
    public final void keyReleased(final int keyCode) {
        final int ka = (keyCode == -6 || keyCode == -7) ? keyCode : this.getGameAction(keyCode);
        if (ka == this.keyMap[0]) {
            // Each mask clears the single bit that the matching slot sets in keyPressed.
            this.keyState &= 0xFFFFFFFE;
        }
        else if (ka == this.keyMap[1]) {
            this.keyState &= 0xFFFFFFFD;
        }
        else if (ka == this.keyMap[2]) {
            this.keyState &= 0xFFFFFFFB;
        }
        else if (ka == this.keyMap[3]) {
            this.keyState &= 0xFFFFFFF7;
        }
        else if (ka == this.keyMap[4]) {
            this.keyState &= 0xFFFFFFDF;
        }
        else if (ka == this.keyMap[5]) {
            this.keyState &= 0xFFFFFFBF;
        }
        else if (ka == this.keyMap[5]) {
            this.keyState &= 0xFFFFFFDF;
        }
        else if (ka == this.keyMap[4]) {
            this.keyState &= 0xFFFFFFBF;
        }
        else if (keyCode == this.keyMap[6]) {
            this.keyState &= 0xFFFFFF7F;
        }
        else if (keyCode == this.keyMap[7]) {
            this.keyState &= 0xFFFFFEFF;
        }
        else if (ka == this.keyMap[8]) {
            this.keyState &= 0xFFFFFFEF;
        }
        else if ((keyCode == 49) || (keyCode == 51) || (keyCode == 55) || (keyCode == 57) || (keyCode == 48) || (keyCode == 42) || (keyCode == 35)) {
            this.keyState &= 0xFFFFFDFF;
        }
        this.dispatchKeys();
    }
    
    public void onKeysUp(final int keys) {
    }
    
    public final void keyRepeated(final int keyCode) {
        this.dispatchKeys();
    }
    
    public abstract void update();
    
    public abstract void onPause();
    
    /**
     * Slots 0-3 and 8 hold the Canvas game actions UP, DOWN, LEFT, RIGHT and FIRE. Slots 4 and 5
     * hold the soft key codes, slots 6 and 7 the key codes of * and #. Slot i drives the bit set in
     * keyPressed.
     */
    public final void initKeyMap() {
        this.keyMap[0] = 1;
        this.keyMap[1] = 6;
        this.keyMap[2] = 2;
        this.keyMap[3] = 5;
        this.keyMap[4] = -6;
        this.keyMap[5] = -7;
        this.keyMap[6] = 42;
        this.keyMap[7] = 35;
        this.keyMap[8] = 8;
    }
    
    public final void run() {
        try {
            final Thread t = Thread.currentThread();
            // The loop exits as soon as stop clears runner or start replaces it, since this
            // thread is then no longer the runner.
            while (t == this.runner) {
                if (this.running && this.updating) {
                    this.update();
                    synchronized (this) {
                        Thread.sleep(this.frameDelay);
                    }
                }
            }
        }
        catch (Exception ex) {
            // Any exception, including an interrupted sleep or one thrown by update, ends the loop
            // and with it the thread.
            ex.printStackTrace();
        }
    }
    
    /**
     * action is the keyState bit the key should set; e.g. 16 stores keyCode in slot 8, the fire
     * slot. Any other value leaves keyMap unchanged and returns false. Slots other than 6 and 7
     * are later compared with a pressed key's game action or soft key code, so keyCode there must
     * be one of those.
     */
    public final boolean setKeyMapping(final int keyCode, final int action) {
        boolean result;
        switch (action) {
            case 2: {
                result = true;
                this.keyMap[1] = keyCode;
                break;
            }
            case 1: {
                result = true;
                this.keyMap[0] = keyCode;
                break;
            }
            case 4: {
                result = true;
                this.keyMap[2] = keyCode;
                break;
            }
            case 8: {
                result = true;
                this.keyMap[3] = keyCode;
                break;
            }
            case 256: {
                result = true;
                this.keyMap[7] = keyCode;
                break;
            }
            case 128: {
                result = true;
                this.keyMap[6] = keyCode;
                break;
            }
            case 64: {
                result = true;
                this.keyMap[5] = keyCode;
                break;
            }
            case 32: {
                result = true;
                this.keyMap[4] = keyCode;
                break;
            }
            case 16: {
                result = true;
                this.keyMap[8] = keyCode;
                break;
            }
            default: {
                result = false;
                break;
            }
        }
        return result;
    }
    
    public final void showNotify() {
        if (!this.running) {
            this.start();
        }
    }
    
    /**
     * Blocks the calling thread; an interrupt is printed and ignored.
     */
    public final void sleep(final int ms) {
        try {
            Thread.sleep(ms);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * An existing runner is reused by only setting running. A new thread starts only after stop
     * has cleared runner.
     */
    public final void start() {
        if (this.runner == null) {
            this.runner = new Thread(this);
            this.running = true;
            this.runner.start();
        }
        else {
            this.running = true;
        }
    }
    
    public final void stop() {
        // Clearing runner is what ends run, since its loop compares the current thread with
        // runner. The old thread may still finish its current update and sleep.
        if (this.runner != null) {
            this.running = false;
            this.runner = null;
        }
    }
}
