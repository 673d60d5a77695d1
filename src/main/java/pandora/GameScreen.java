/*
 * Runs a vertical-scrolling shooter on a MIDP canvas. paint() both draws each frame and, on the
 * game screen, advances the game, switching on currentScreen, while onKeysDown and onKeysUp turn
 * key bitmasks into menu moves, shots and bombs. Screens change only through setScreen, which
 * resets tick and, for the loading screen, starts a thread that frees the ids of the previous
 * setResourceIds list, loads the current list into image_array and then switches to next_screen.
 * Sprites live in fixed pools of Box objects that are reused by their positioned flag, and the
 * boss takes enemy slot 0. Progress, high scores and the two options persist in two record stores
 * as 4-byte big-endian ints or 1-byte flags.
 */
package pandora;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class GameScreen extends GameCanvasBase {
    /**
     * Drawn in the banner that opens a boss fight; endText is drawn in the game-over banner, and
     * winText, thanksText, markText and yearText on the win screen.
     */
    final static String warningText = "\u5371\u9669";
    final static String winText = "\u606d\u559c\u901a\u5173";
    final static String endText = "\u6e38\u620f\u7ed3\u675f";
    final static String thanksText = "\u611f\u8c22\u60a8\u7684\u4f7f\u7528";
    final static String markText = "\u25ce";
    final static String yearText = "2005";

    /**
     * Maps stages 1 to 5 to a band of eight map columns in draw_rolling_sky. Stage 1 reads
     * stageOrder[0] = 2 and so draws columns 8 to 15.
     */
    public final static int[] stageOrder = new int[] {
        2, 4, 5, 3, 1
    };

    static {
        int[] skyColors = {8234969, 8623050, 8880573, 10585790, 12422335};
    }

    /**
     * Values for currentScreen and next_screen. paint and onKeysDown switch on them, and setScreen
     * runs a per-screen entry step for several of them.
     */
    final static int s_welcome = 1;
    final static int s_loading = 2;
    final static int s_choice = 3;
    final static int s_start = 4;
    final static int s_pause = 5;
    final static int s_game = 6;
    final static int s_gameOver = 7;
    final static int s_win = 8;
    final static int s_score = 10;
    final static int s_help = 9;
    final static int s_info = 13;
    final static int s_about = 20;

    /**
     * Resource ids double as indexes into image_array: GROUND_FRONT is the tile sheet
     * draw_rolling_sky uses and MENU_START the menu background.
     */
    final static int GROUND_FRONT = 4;
    final static int MENU_START = 3;

    /**
     * Image ids for the player sheet, the bomb blast quarter and the enemy bullet image.
     */
    final static int PLAYER = 10;
    final static int BOMB = 11;
    final static int BULLET = 13;

    /**
     * Image ids for the boss bullet sheet and the small explosion strip drawn for destroyed shots
     * and bullets.
     */
    final static int BOSS_BULLET = 18;
    final static int EXPLODE = 52;

    /**
     * Set on the first hit that costs hp and cleared only in initStage. While it is true, further
     * hits still explode the player and the bullet but take no hp.
     */
    public static boolean playerHurt = false;

    /**
     * A life is added when a kill moves player.points across a multiple of this value, for example
     * from 19800 to 20300.
     */
    int extralife = 20000;
    /**
     * Number of ticks the welcome and info images stay up before the next screen.
     */
    int introFrames = 60;

    /**
     * Persisted as record 5 of the settings store. When set, paint fires a shot every fourth frame
     * while neither fire bit is held.
     */
    private boolean g_autoFire;
    /**
     * Set by key 64 in onKeysDown and cleared by paint after the blast has run; a new bomb is
     * refused while it is set.
     */
    boolean bombActive;
    /**
     * True from createBoss until the next initStage.
     */
    boolean bossStage;
    /**
     * Set when the dying player has no hp left. paint then shows the game-over banner for 10
     * frames, saves the score and moves to s_gameOver.
     */
    boolean gameOver;
    /**
     * Persisted as record 6 of the settings store; playSound does nothing while it is false.
     */
    private boolean soundOn;

    /**
     * Player sprite. Its rotation holds the weapon type 0 to 3 taken from the last powerup, which
     * picks the shot sheet column and the stage where shots deal double damage.
     */
    Box player;
    /**
     * Pool of 18 player shots, reused by their positioned flag.
     */
    Box[] shots;
    /**
     * Refers to enemies[0] once createBoss has run.
     */
    Box boss;
    /**
     * Scratch references that the frame loops assign before each use.
     */
    Box spriteTemp;
    Box shotTemp;

    /**
     * Map tile coordinates read from /map.mpd, indexed [column][row]. Values are 1-based:
     * draw_rolling_sky subtracts 1 before scaling by the 25-pixel tile size.
     */
    private byte[][] tileX;
    private byte[][] tileY;

    /**
     * Pool of 13 enemies. Only the first enemyCount slots are updated, and slot 0 holds the boss
     * during a boss fight.
     */
    Box[] enemies;
    /**
     * Pool of 20 enemy and boss bullets; only the first bulletCount slots are used.
     */
    Box[] bullets;

    /**
     * Saved by setScreen on entering help or about, which replace stage with a random sky stage,
     * and restored when those screens return.
     */
    int prevStage;
    int prevScreen;

    /**
     * Ids the next loading pass loads, in order; loader indexes into it.
     */
    private int[] imageIds;
    /**
     * Image cache indexed by resource id 0 to 53. A null slot means not loaded, and several paint
     * branches null one slot before loading another so fewer images stay in memory at once.
     */
    private Image[] image_array;

    /**
     * The single dropped item. rotation 1 to 4 is a weapon type and 5 a bomb; velocityX is one of
     * four diagonal directions.
     */
    Box powerup;

    /**
     * Sky offset that counts down from 750, which is 30 map rows of 25 pixels, the full height of
     * one map loop.
     */
    int scroll;
    /**
     * Number of shot slots paint updates and draws, set to 18 when a game starts.
     */
    int shotCount;
    /**
     * Weapon level 1 to 6, raised by pickups and reset to 1 on respawn. Odd levels fire one shot
     * and even levels a pair, and the level sets shot size, damage and image.
     */
    int power;
    /**
     * Bombs in stock: 3 at game start and at each respawn, raised by pickups up to 9.
     */
    int bombs;
    /**
     * Frames elapsed in the current bomb blast.
     */
    int bombTick;
    /**
     * Index of the last sound started, which stopSound checks before the next one plays.
     */
    int g_soundId;
    /**
     * Frames since the stage, boss fight or game-over banner began. Values below 10 show the
     * banner, and values above stageTime let the boss arrive.
     */
    int fcount;
    /**
     * Index of the image the loading thread is reading; the progress bar reads it.
     */
    private int loader;
    /**
     * Screen the loading thread switches to when it finishes.
     */
    int next_screen;
    int currentScreen;
    /**
     * Selected item 0 to 5 in the start and pause menus, wrapping at both ends.
     */
    int menu_index;
    /**
     * Frames since the last setScreen, wrapping to 0 after 20000. It drives the menu slides,
     * blinking and screen timeouts.
     */
    private int tick;
    /**
     * Top four scores, highest first, mirrored in records 1 to 4 of the settings store.
     */
    int[] scores;
    /**
     * Current stage 1 to 5. Outside play it only picks the sky drawn behind the menu screens.
     */
    int stage;
    /**
     * Bullet slots in use this stage: 6 to 10 for enemies and 8 to 16 for a boss.
     */
    int bulletCount;
    /**
     * Frames in which enemies may spawn before the boss can arrive: 600 per stage, and 1 once
     * createBoss runs.
     */
    int stageTime;
    /**
     * Enemy slots in use, up to the 13 in enemies.
     */
    int enemyCount;

    /**
     * Ids from the previous setResourceIds call; the next loading pass frees them first.
     */
    private int releaseImages[];

    Random random;
    /**
     * Six sounds played by index: 0 menu move, 1 select, 2 pickup, 3 bomb, 4 player hit and 5
     * enemy hit.
     */
    Sound[] sounds;

    /**
     * Prepares settings, the map and sounds. The sprite pools stay null until setScreen(s_choice)
     * calls allocateSprites, so the game screens depend on the menu having been entered first.
     */
    public GameScreen(int width, int height, int frameDelay) {
        super(width, height, frameDelay);
        tick = 0;
        loader = 0;
        tileX = null;
        tileY = null;
        g_autoFire = true;
        soundOn = true;
        g_soundId = 2;
        super.setKeyMapping(53, 128);
        // image_array must exist before loadMap, which stores the tile sheet in it.
        image_array = new Image[54];
        loadMap();
        scroll = 750;
        bombTick = 0;
        scores = new int[4];
        player = null;
        enemies = null;
        shots = null;
        bullets = null;
        spriteTemp = null;
        shotTemp = null;
        powerup = null;
        random = new Random();
        // loadSettings replaces scores and reads autofire and sound from the store. On first run
        // it creates the store with the defaults set above.
        loadSettings();
        loadSounds();
    }

    /**
     * Stops the base loop before destroying the MIDlet. The loading thread also calls this when an
     * image fails to load.
     */
    public final void exitGame() {
        super.stop();
        Princess.instance.notifyDestroyed();
    }

    /**
     * Main menu actions for menu_index 0 to 5, in the order of the labels drawn on the start
     * screen.
     */
    private void menu_select() {
        switch (menu_index) {
        case 0:
            // The menu background is dropped before a game loads its own images.
            image_array[MENU_START] = null;
            System.gc();
            startNewGame();
            break;
        case 1:
            image_array[MENU_START] = null;
            System.gc();
            loadSavedGame();
            break;
        case 2:
            setScreen(s_help);
            break;
        case 3:
            // Slots 8 and 5 are cleared and listed again, so the score screen gets the digit strip
            // and icons read afresh. setResourceIds also queues the previous list to be freed by
            // the same pass.
            image_array[8] = null;
            image_array[5] = null;
            setResourceIds(new int[] {
                5, 8
            });
            next_screen = s_score;
            setScreen(s_loading);
            break;
        case 4:
            setScreen(s_about);
            break;
        case 5:
            exitGame();
            break;
        default:
            break;
        }
    }

    /**
     * Pause menu actions for menu_index 0 to 5.
     */
    private void pause_select() {
        switch (menu_index) {
        case 0:
            // Clearing keyState and prevKeys keeps the key that chose this item from acting in the
            // game.
            keyState = 0;
            prevKeys = 0;
            setScreen(s_game);
            break;
        case 1:
            // The screen stays on the pause menu after saving.
            saveGame();
            break;
        case 2:
            g_autoFire = !g_autoFire;
            // Both toggles are written to records 5 and 6 at once, so they survive without a
            // separate save.
            saveSettings();
            break;
        case 3:
            soundOn = !soundOn;
            saveSettings();
            break;
        case 4:
            setScreen(s_help);
            break;
        case 5:
            // Returning to the main menu reloads the icons, arrows and digits. Heading to s_choice
            // also makes the loading pass free the boss and bomb images.
            setResourceIds(new int[] {
                5, 53, 8
            });
            next_screen = s_choice;
            setScreen(s_loading);
            break;
        default:
            break;
        }
    }

    /**
     * Draws an 8-column grid of 25-pixel map tiles and scrolls it down one pixel per call. k =
     * (scroll - 1) / 25 is the bottom map row, and height / 25 + 2 rows are drawn upwards from it,
     * wrapping every 30 rows. With scroll 750, k is 29 and row j = 0 lands at y = height - 750 +
     * 725 = height - 25. Columns start 12 pixels left of x = 0 and step 25 pixels.
     */
    private void draw_rolling_sky(Graphics g) {
        int k = (scroll - 1) / 25;
        int r = height / 25 + 2;
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < r; j++) {
                Image img = image_array[GROUND_FRONT];
                // (stageOrder[stage - 1] - 1) << 3 selects the stage's band of eight map columns.
                // Stage 2 reads stageOrder[1] = 4, giving columns 24 to 31.
                int n = i + (stageOrder[stage - 1] - 1 << 3);
                // Map rows wrap modulo 30, while J stays unwrapped so screen y keeps stepping down
                // row by row.
                int I = (k - j + 30) % 30;
                int J = (k - j);
                int x = tileX[n][I] - 1;
                int y = tileY[n][I] - 1;
                // (v << 4) + (v << 3) + v is 25 * v, so screen and source positions step by whole
                // tiles. Tile values are 1-based, hence the - 1 on x and y above.
                drawAligned(img, (i << 4) + (i << 3) + i - 12, height
                        - scroll + (J << 4) + (J << 3) + J,
                        (x << 4) + (x << 3) + x, (y << 4) + (y << 3) + y,
                        25, 25, 20, g);
            }
        }
        // Reaching 0 restarts the loop at 750, where row 29 sits at the bottom again.
        scroll--;
        if (scroll <= 0) {
            scroll = 750;
        }
    }

    /**
     * Draws n as exactly max digits from the 7-pixel digit strip in image 8, 8 pixels apart, with
     * leading zeros; higher digits are dropped. For n = 345 and max = 3 the loop draws 3 at x, 4
     * at x + 8 and 5 at x + 16. With the strip not loaded it only logs.
     */
    private void drawNumber(int n, int x, int y, int max, Graphics g) {
        for (int i = max - 1; i >= 0; i--) {
            int bi = 1;
            for (int j = 0; j < i; j++) {
                bi *= 10;
            }
            if (image_array[8] == null) {
                System.out.println("number is null");
            } else {
                // bi is 10 to the power i, so this takes the decimal digit i places from the
                // right: 345 % 1000 / 100 = 3.
                int v = n % (10 * bi) / bi;
                drawAligned(image_array[8], x + (max - 1) * 8 - 8 * i, y, 7 * v, 0,
                        7, 7, 20, g);
            }
        }
    }

    // odd power levels fire a single shot, even levels a pair
    private void createBullet() {
        // A shot needs a free slot in shots; when all 18 are in flight nothing fires. velocityY
        // holds power, which later picks the shot sheet.
        if ((power == 1) || (power == 3) || (power == 5)) {
            // Single shot: the first free slot takes it, centred on the player, with velocityX 1
            // marking the centre shot.
            for (int i = 0; i < 18; i++) {
                spriteTemp = shots[i];
                if (!spriteTemp.positioned) {
                    spriteTemp.setSize(power, power + 2);
                    spriteTemp.velocityX = 1;
                    spriteTemp.velocityY = power;
                    // Copying player.rotation gives the shot the weapon's sheet column and decides
                    // the double-damage check below.
                    spriteTemp.rotation = player.rotation;
                    spriteTemp.setCenterHpDamage(player.getCenterX(),
                            player.getCenterY(), 0, power * 10);
                    // Damage, power * 10, doubles only when the weapon type matches the stage:
                    // type 1 on stage 1, 3 on stage 2, 0 on stage 3 and 2 on stage 4. Stage 5 has
                    // no match. Power 3 with type 3 on stage 2 deals 60.
                    if (((spriteTemp.rotation == 1) && (stage == 1))
                            || ((spriteTemp.rotation == 3) && (stage == 2))
                            || ((spriteTemp.rotation == 0) && (stage == 3))
                            || ((spriteTemp.rotation == 2) && (stage == 4))) {
                        spriteTemp.damage *= 2;
                    }
                    break;
                }
            }
        } else if ((power == 2) || (power == 4) || (power == 6)) {
            // i is declared outside the loop, so the right-hand shot's scan resumes at the left
            // shot's index rather than at 0. If the left scan found no free slot, i is 18 and
            // nothing fires.
            int i;
            for (i = 0; i < 18; i++) {
                spriteTemp = shots[i];
                if (!spriteTemp.positioned) {
                    spriteTemp.setSize(power, power + 2);
                    // The left shot sits power / 2 + 1 pixels left of centre, 3 pixels at power 4,
                    // and the right shot as far to the right.
                    spriteTemp.setCenterHpDamage(player.getCenterX()
                            - (power / 2 + 1), player.getCenterY(), 0,
                            power * 10);
                    spriteTemp.velocityX = 0;
                    spriteTemp.velocityY = power;
                    spriteTemp.rotation = player.rotation;
                    if (((spriteTemp.rotation == 1) && (stage == 1))
                            || ((spriteTemp.rotation == 3) && (stage == 2))
                            || ((spriteTemp.rotation == 0) && (stage == 3))
                            || ((spriteTemp.rotation == 2) && (stage == 4))) {
                        spriteTemp.damage *= 2;
                    }
                    break;
                }
            }
            for (; i < 18; i++) {
                spriteTemp = shots[i];
                if (!spriteTemp.positioned) {
                    spriteTemp.setSize(power, power + 2);
                    spriteTemp.setCenterHpDamage(player.getCenterX()
                            + (power / 2 + 1), player.getCenterY(), 0,
                            power * 10);
                    spriteTemp.velocityX = 2;
                    spriteTemp.velocityY = power;
                    spriteTemp.rotation = player.rotation;
                    if (((spriteTemp.rotation == 1) && (stage == 1))
                            || ((spriteTemp.rotation == 3) && (stage == 2))
                            || ((spriteTemp.rotation == 0) && (stage == 3))
                            || ((spriteTemp.rotation == 2) && (stage == 4))) {
                        spriteTemp.damage *= 2;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Reads one image from the packed /allpng archive by resource id, and returns null after
     * logging if reading or decoding fails. A cached bomb image is returned as it is; every other
     * id is read again, so callers check their slot first.
     */
    private Image loadImage(int resId) {
        Image img = null;
        if ((resId == BOMB) && (image_array[BOMB] != null)) return image_array[BOMB];
        try {
            // ids 11 and 12 share one archive entry. For example, id 13 reads entry 11 and id 3
            // reads entry 2.
            byte[] bytes = Princess.instance.loadChunk(
                    "/allpng", (short) ((resId < 12 ? resId : resId - 1) - 1));
            img = Image.createImage(bytes, 0, bytes.length);
            // The raw bytes are dropped and a collection runs at once, so only the decoded image
            // stays in memory.
            bytes = null;
            System.gc();
            return img;
        } catch (Exception e) {
            System.out.println("images: " + e.toString());
        }
        return img;
    }

    /**
     * Starts the boss fight. All enemy slots are cleared and slot 0 becomes the boss, with 1000 hp
     * and 3000 points. rotation picks one of three flight paths (stages 4 and 5 reuse paths 0 and
     * 1). bulletCount sets how many bullet slots the boss may use, from 8 at stage 1 up to 16.
     */
    private void createBoss() {
        bossStage = true;
        // Every enemy slot is cleared, so the fight updates slot 0 alone.
        for (int i = 0; i < 13; i++) {
            enemies[i].reset();
        }
        boss = enemies[0];
        boss.reset();
        if (stage == 1) {
            boss.rotation = 0;
            stageTime = 1;
            bulletCount = 8;
            enemyCount = 1;
            boss.hp = 1000;
            boss.points = 3000;
            // The boss starts centred on the top edge and moves in paint along the path its
            // rotation selects.
            boss.setCenter(width / 2, 0);
        } else if (stage == 2) {
            boss.rotation = 1;
            stageTime = 1;
            bulletCount = 10;
            enemyCount = 1;
            boss.hp = 1000;
            boss.points = 3000;
            boss.setCenter(width / 2, 0);
        } else if (stage == 3) {
            boss.rotation = 2;
            stageTime = 1;
            bulletCount = 12;
            enemyCount = 1;
            boss.hp = 1000;
            boss.points = 3000;
            boss.setCenter(width / 2, 0);
        } else if (stage == 4) {
            boss.rotation = 0;
            stageTime = 1;
            bulletCount = 14;
            enemyCount = 1;
            boss.hp = 1000;
            boss.points = 3000;
            boss.setCenter(width / 2, 0);
        } else {
            boss.rotation = 1;
            stageTime = 1;
            bulletCount = 16;
            enemyCount = 1;
            boss.hp = 1000;
            boss.points = 3000;
            boss.setCenter(width / 2, 0);
        }
        // Resetting fcount restarts the 10-frame banner in paint. In a boss fight the banner shows
        // the warning and explodes every live bullet each frame.
        fcount = 0;
    }

    /**
     * Sets up stage index 1 to 5. It frees the boss, bomb and image 12 slots, sets the per-stage
     * limits and the images to load, resets all pools and the player position, then goes through
     * the loading screen into the game. Any other index means the last stage was cleared: the
     * score is offered to the high-score table and the win screen shown, with the pools left as
     * they are.
     */
    private void initStage(int index) {
        // stage is set first because the loading thread crops the BULLET image at column (stage -
        // 1) * 18.
        stage = index;
        System.out.println("initStage:" + index);
        image_array[47] = null;
        image_array[48] = null;
        image_array[49] = null;
        image_array[50] = null;
        image_array[51] = null;
        image_array[BOMB] = null;
        image_array[12] = null;
        System.gc();
        // Per stage, bulletCount grows from 6 to 10 and enemyCount from 3 to 5, while stageTime
        // stays 600 frames of spawning before the boss may come.
        if (stage == 1) {
            bulletCount = 6;
            enemyCount = 3;
            stageTime = 600;
            // Each list loads the shared HUD images, the stage's explosion strip 22 + stage - 1
            // and its four enemy sheets 27 + (stage - 1) * 4 to that plus 3, the indexes paint
            // draws them from. Stage 3, for example, uses 24 and 35 to 38.
            int [] s = {8, 9, BULLET, 14, 6, 5, PLAYER, 22, 27, 28, 29, 30, EXPLODE, 7, 53};
            setResourceIds(s);
        } else if (stage == 2) {
            bulletCount = 7;
            enemyCount = 3;
            stageTime = 600;
            int [] s = {8, 9, BULLET, 14, 6, 5, PLAYER, 23, 31, 32, 33, 34, EXPLODE, 7, 53};
            setResourceIds(s);
        } else if (stage == 3) {
            bulletCount = 8;
            enemyCount = 4;
            stageTime = 600;
            int [] s = {8, 9, BULLET, 14, 6, 5, PLAYER, 24, 35, 36, 37, 38, EXPLODE, 7, 53};
            setResourceIds(s);
        } else if (stage == 4) {
            bulletCount = 9;
            enemyCount = 4;
            stageTime = 600;
            int [] s = {8, 9, BULLET, 14, 6, 5, PLAYER, 25, 39, 40, 41, 42, EXPLODE, 7, 53};
            setResourceIds(s);
        } else if (stage == 5) {
            bulletCount = 10;
            enemyCount = 5;
            stageTime = 600;
            int [] s = {8, 9, BULLET, 14, 6, 5, PLAYER, 26, 43, 44, 45, 46, EXPLODE, 7, 53};
            setResourceIds(s);
        } else {
            saveHighScore(player.points, false);
            setScreen(s_win);
            return;
        }
        // Shots start with damage 10; createBullet overwrites it when a shot fires.
        for (int i = 0; i < 18; i++) {
            shots[i].reset();
            shots[i].damage = 10;
        }
        for (int i = 0; i < 13; i++) {
            enemies[i].reset();
        }
        for (int i = 0; i < 20; i++) {
            bullets[i].reset();
        }
        // The player keeps hp, points, power and bombs across stages; only position, the respawn
        // blink and playerHurt are reset.
        player.setCenter(width / 2, height - 20);
        player.blinking = true;
        playerHurt = false;
        player.frame = 0;
        scroll = 750;
        bombActive = false;
        bossStage = false;
        powerup.reset();
        gameOver = false;
        // fcount 0 starts the 10-frame stage-number banner.
        fcount = 0;
        next_screen = s_game;
        setScreen(s_loading);
    }

    /**
     * Starts at stage 1 with 3 hp, contact damage 10, power 1 and 3 bombs.
     */
    private void startNewGame() {
        player.reset();
        player.setCenterHpDamage(width / 2, height - 20, 3, 10);
        power = 1;
        shotCount = 18;
        player.points = 0;
        bombs = 3;
        initStage(1);
        System.out.println("Load OKOK");
    }

    /**
     * Creates fresh sprite pools in the sizes the frame loops index: 18 shots, 13 enemies and 20
     * bullets. It runs on each entry to the main menu, so nothing from a previous game survives.
     */
    private void allocateSprites() {
        player = new Box(12, 14);
        player.rotation = 0;
        player.velocityX = 0;
        shots = new Box[18];
        for (int i = 0; i < 18; i++) {
            shots[i] = new Box(2, 2);
        }
        enemies = new Box[13];
        for (int i = 0; i < 13; i++) {
            enemies[i] = new Box(15, 15);
        }
        bullets = new Box[20];
        for (int i = 0; i < 20; i++) {
            bullets[i] = new Box(2, 2);
        }
        // boss stays null until the first createBoss; saveGame relies on this.
        boss = null;
        powerup = new Box(10, 10);
    }

    /**
     * Handles a key bitmask for the current screen. In play, 32 pauses, 16 fires while the player
     * has hp, 128 fires in any case and 64 drops a bomb. In the menus 1 and 2 move the cursor and
     * 32 or 16 selects.
     */
    public final void onKeysDown(int keys) {
        System.out.println("key" + keys);
        switch (currentScreen) {
        case s_welcome: {
            setScreen(s_choice);
            return;
        }
        case s_choice: {
            // Any key frees image 2 before leaving this screen.
            image_array[2] = null;
            tick = 0;
            // Only key 32 opens the start menu; other keys just reset tick.
            if ((keys & 32) != 0) {
                playSound(1, 1);
                setScreen(s_start);
                return;
            }
            break;
        }
        case s_start: {
            // Keys act only between ticks 16 and 74, while paint holds the menu fully raised.
            if ((tick > 15) && (tick < 75)) {
                if ((keys & 1) != 0) {
                    playSound(0, 1);
                    menu_index = menu_index > 0 ? menu_index - 1 : 5;
                }
                if ((keys & 2) != 0) {
                    playSound(0, 1);
                    menu_index = menu_index < 5 ? menu_index + 1 : 0;
                }
                if (((keys & 32) != 0) || ((keys & 16) != 0)) {
                    playSound(1, 1);
                    menu_select();
                    return;
                } else if ((keys & 64) != 0) {
                    setScreen(s_choice);
                    return;
                } else if (((keys & 64) != 0)
                        || ((keys & 16) != 0)) {
                    playSound(1, 1);
                    menu_select();
                    return;
                } else if ((keys & 32) != 0) {
                    setScreen(s_choice);
                    return;
                }
            }
            // Any key that gets here sets tick to 15. A press while the menu slides in or out
            // jumps it to fully raised, and a cursor move restarts the 60-tick hold before paint
            // lowers it.
            tick = 15;
            return;
        }
        case s_pause: {
            if ((keys & 1) != 0) {
                playSound(0, 1);
                menu_index = menu_index > 0 ? menu_index - 1 : 5;
            }
            if ((keys & 2) != 0) {
                playSound(0, 1);
                menu_index = menu_index < 5 ? menu_index + 1 : 0;
            }
            if (((keys & 32) != 0) || ((keys & 16) != 0)) {
                playSound(1, 1);
                pause_select();
            }
            // Key 64 resumes the game without the key-state clearing done by the resume item.
            if ((keys & 64) != 0) {
                setScreen(s_game);
                return;
            }
            break;
        }
        case s_game: {
            if ((keys & 32) != 0) {
                setScreen(s_pause);
                return;
            }
            // A press that fires returns before the bomb check, so a bomb needs a press without a
            // fire bit.
            if (((player.hp > 0) && (((keys & 16) != 0)))
                    || ((keys & 128) != 0)) {
                createBullet();
                return;
            } else if ((keys & 128) != 0) {
                return;
            }
            if ((keys & 64) != 0) {
                // A bomb needs a live player past the respawn blink, a bomb in stock and no bomb
                // already running.
                if (((player.positioned) && (player.hp > 0))
                        && ((!player.blinking) && (bombs > 0) && (!bombActive))) {
                    playSound(3, 1);
                    bombActive = true;
                    bombs--;
                    bombTick = 0;
                }
            }
            break;
        }
        case s_gameOver: {
            return;
        }
        case s_win: {
            // The win screen ignores keys for its first 20 ticks.
            if (tick > 20) {
                setResourceIds(new int[] {
                    MENU_START, 5, 53
                });
                next_screen = s_choice;
                playSound(1, 1);
                setScreen(s_loading);
                return;
            }
            break;
        }
        case s_help: {
            playSound(1, 1);
            // stage is restored because entering help replaced it with a random sky stage.
            stage = prevStage;
            setScreen(prevScreen);
            return;
        }
        case s_score: {
            playSound(1, 1);
            setScreen(s_start);
            return;
        }
        case s_info: {
            setScreen(s_choice);
            // Image 1 is freed once the info screen is left.
            image_array[1] = null;
            return;
        }
        case s_about: {
            playSound(1, 1);
            stage = prevStage;
            setScreen(prevScreen);
            return;
        }
        default:
            break;
        }
    }

    /**
     * Outside play, a release is handled exactly as a press. In play, releasing a fire bit fires
     * one more shot, so a tap of 16 by a player with hp fires once on press and once on release.
     */
    public final void onKeysUp(int keys) {
        if (currentScreen != s_game) {
            onKeysDown(keys);
            return;
        }
        if (((keys & 16) != 0) || ((keys & 128) != 0)) {
            createBullet();
        }
    }

    /**
     * Reads the settings store, where records 1 to 4 hold the high scores as 4-byte big-endian
     * ints and records 5 and 6 hold one byte each for autofire and sound. On first run it creates
     * the store with four zero scores and the current flags, so the setRecord calls in
     * saveHighScore and saveSettings find every record. Store errors return false and keep the
     * defaults.
     */
    private boolean loadSettings() {
        byte value[] = null;
        byte record[] = null;
        RecordStore store = null;
        scores = new int[4];
        try {
            store = RecordStore.openRecordStore("princess", false);
        } catch (RecordStoreNotFoundException x) {
            System.out.println("rms 1");
            try {
                store = RecordStore.openRecordStore("princess", true);
                value = new byte[4];
                value[0] = value[1] = value[2] = value[3] = 0;
                for (int i = 0; i < 4; i++) {
                    store.addRecord(value, 0, value.length);
                }
                value = new byte[] {
                    g_autoFire ? (byte) 1 : (byte) 0
                };
                record = new byte[] {
                    soundOn ? (byte) 1 : (byte) 0
                };

                store.addRecord(value, 0, value.length);
                store.addRecord(record, 0, record.length);
                closeStore(store);
                return true;
            } catch (RecordStoreException ex) {
                System.out.println("rms 2");
                return false;
            }
        } catch (RecordStoreException x) {
            System.out.println("rms 3");
            return false;
        }
        try {
            for (int i = 0; i < 4; i++) {
                value = store.getRecord(i + 1);
                // Bytes 00 00 4E 20 decode to 20000. Mixing | and + gives the same result because
                // the four shifted bytes never overlap.
                int d = ((value[0] & 0xFF) << 24) | ((value[1] & 0xFF) << 16)
                        | (((value[2] & 0xFF) << 8) + (value[3] & 0xFF));
                scores[i] = d;
            }
            value = store.getRecord(5);
            record = store.getRecord(6);
            g_autoFire = value[0] == 1;
            soundOn = record[0] == 1;
        } catch (Exception ex) {
            System.out.println("rms 4");
            closeStore(store);
            return false;
        }
        closeStore(store);
        System.out.println("rms 5");
        return true;
    }

    /**
     * Restores a game from the seven records of princessProcess: stage, hp, points, bombs, an
     * enemy count, the boss frame or -1, and power. With no such store it starts a new game and
     * still returns true; a read error returns false and leaves the current state as it was.
     */
    private boolean loadSavedGame() {
        byte value[] = null;
        RecordStore store = null;
        int data[] = new int[7];
        try {
            store = RecordStore.openRecordStore("princessProcess", false);
        } catch (RecordStoreNotFoundException x) {
            startNewGame();
            return true;
        } catch (RecordStoreException ex) {
            return false;
        }
        try {
            for (int i = 0; i < 7; i++) {
                value = store.getRecord(i + 1);
                int d = ((value[0] & 0xFF) << 24) | ((value[1] & 0xFF) << 16)
                        | (((value[2] & 0xFF) << 8) + (value[3] & 0xFF));
                data[i] = d;
            }
        } catch (Exception ex) {
            closeStore(store);
            return false;
        }
        closeStore(store);
        player.reset();
        player.setCenterHpDamage(width / 2, height - 20, 3, 10);
        power = data[6];
        shotCount = 18;
        player.points = data[2];
        bombs = data[3];
        // hp is applied after initStage, and createBoss runs after it, because initStage clears
        // bossStage and every enemy slot.
        initStage(data[0]);
        player.hp = data[1];
        if (data[5] != -1) {
            try {
                createBoss();
                boss.frame = data[5];
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            bossStage = true;
        } else {
            bossStage = false;
        }
        // Only the positioned flag of the first data[4] enemy slots is set; no position, hp or
        // type is restored for them.
        for (int i = 0; i < data[4]; i++) {
            enemies[i].positioned = true;
        }
        return true;
    }

    /**
     * Loads /sound/0.btt to /sound/5.btt into sounds in index order, which playSound later picks
     * by that index.
     */
    private void loadSounds() {
        sounds = new Sound[6];
        for (int i = 0; i < sounds.length; i++) {
            sounds[i] = new Sound(readResource("/sound/" + i
                    + ".btt"), 1);
        }
    }

    /**
     * Only requests a repaint; the frame logic runs in paint.
     */
    public final void update() {
        repaint();
    }

    /**
     * Draws one frame for currentScreen and, on the game screen, also advances the game, so game
     * speed follows the repaint rate. It ends by advancing tick, which every branch that returns
     * early skips.
     */
    public final void paint(Graphics g) {
        g.setClip(0, 0, width, height);
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        switch (currentScreen) {
        case s_welcome: {
            // Image 1 stays centred for introFrames ticks before the info screen.
            if (tick < introFrames) {
                fillBackground(0, g);
                g.drawImage(image_array[1], (width / 2),
                        (height / 2), 3);
                g.setColor(16777215);
                break;
            }
            setScreen(s_info);
            break;
        }
        case s_loading: {
            if (imageIds != null && imageIds.length != 0) {
                fillBackground(0, g);
                // The bar is 7/8 of the width and counts the image being loaded as done. With
                // width 128 and five ids, loader 2 gives (2 + 1) * 112 / 5 = 67 pixels; the clamp
                // stops it at 112 once loader reaches the list length.
                int barWidth = 7 * width / 8;
                int progress = (loader + 1) * barWidth / imageIds.length;
                if (progress > barWidth) {
                    progress = barWidth;
                }
                g.setColor(12632256);
                g.drawString("\u8bfb\u53d6\u4e2d\u8bf7\u7a0d\u5019...", (width - barWidth) / 2 - 2,
                        height / 2 - 6, 68);
                g.setColor(8900346);
                g.drawRect((width - barWidth) / 2 - 2, height / 2 - 4, barWidth + 3, 8);
                g.fillRect((width - barWidth) / 2, height / 2 - 2, progress, 5);
            }
            break;
        }
        case s_choice: {
            // The menu background is loaded on demand after the two intro images are freed, and
            // stays cached until a game or the loader frees it.
            if (image_array[MENU_START] == null) {
                image_array[1] = image_array[2] = null;
                System.gc();
                image_array[MENU_START] = loadImage(MENU_START);
            }
            g.drawImage(image_array[MENU_START], width / 2, height / 2, 3);
            drawAligned(image_array[5], 10, height - 10, 0,
                    0, 13, 13, 3, g);
            break;
        }
        case s_start: {
            if (image_array[MENU_START] == null) {
                image_array[1] = image_array[2] = null;
                System.gc();
                image_array[MENU_START] = loadImage(MENU_START);
            }
            g.drawImage(image_array[MENU_START], width / 2, height / 2, 3);
            // The panel drawn below is 90 pixels wide (140 less 25 on each side) and 20 high,
            // placed at offset, which moves with tick.
            int v_offset = 30;
            int gap = 140;
            int menu_height = 37;
            int xpoints[] = new int[] {
                0, 0, 0, 0, 0, 0
            };
            int ypoints[] = new int[] {
                0, 0, 0, 0, 0, 0
            };
            xpoints[0] = (width - gap) / 2;
            xpoints[1] = (width - gap + v_offset) / 2;
            xpoints[2] = (width + gap - v_offset) / 2;
            xpoints[3] = (width + gap) / 2;
            xpoints[4] = (width + gap - v_offset) / 2;
            xpoints[5] = (width - gap + v_offset) / 2;
            int offset = 0;
            // Ticks 0 to 14 slide the menu up, reaching height - 37 at tick 14 to match the held
            // offset height - 30 - 7. Ticks 75 to 89 slide it back down, and at tick 90 the screen
            // returns to s_choice. Tick 7, for example, gives height - 37 * 7 / 14 = height - 18.
            if (tick < 15) {
                offset = height - menu_height * tick / 14;
            } else if (tick < 75) {
                offset = height - v_offset - 7;
            } else if (tick < 90) {
                offset = height - (menu_height - menu_height * (tick - 75) / 14);
            } else {
                setScreen(s_choice);
                return;
            }
            ypoints[0] = offset + v_offset / 2;
            ypoints[1] = offset;
            ypoints[2] = offset;
            ypoints[3] = ypoints[0];
            ypoints[4] = offset + v_offset;
            ypoints[5] = ypoints[4];
            int aX[] = new int[] {
                0, 0, 0, 0
            };
            int aY[] = new int[] {
                0, 0, 0, 0
            };
            aX[0] = (width - gap) / 2 + 25;
            aX[1] = xpoints[0] + gap - 25;
            aX[2] = xpoints[0] + gap - 25;
            aX[3] = (width - gap) / 2 + 25;
            aY[0] = offset + v_offset / 2 - 7;
            aY[1] = offset + v_offset / 2 - 7;
            aY[2] = offset + 28;
            aY[3] = offset + 28;
            // DirectGraphics takes colors as ARGB ints, so these values carry an alpha byte and
            // the fill lies over the background.
            dg.drawPolygon(aX, 0, aY, 0, 4, -16777012);
            dg.fillPolygon(aX, 0, aY, 0, 4, -2013265665);
            if (image_array[53] == null) {
                image_array[53] = loadImage(53);
            }
            // Two arrows from sheet 53 sit 50 pixels either side of centre and bob outwards by
            // tick % 8 / 2, which is 0 to 3 pixels.
            drawAligned(image_array[53], (width / 2) - (50 + tick % 8 / 2),
                    offset + v_offset / 2, 9, 0, 9, 9, 3, g);
            drawAligned(image_array[53], (width / 2) + (50 + tick % 8 / 2),
                    offset + v_offset / 2, 0, 0, 9, 9, 3, g);
            g.setColor(16777215);
            // For ticks 15 to 19 the label shakes by tick % 3 - 1, one pixel up or down.
            if ((tick >= 15) && (tick < 20)) {
                offset += (tick % 3 - 1);
            }
            g.setFont(Font.getDefaultFont());
            int v = offset
                    + (v_offset + g.getFont().getHeight()) / 2;
            // Only the selected item's label is drawn; up and down swap it for the next one.
            switch (menu_index) {
            case 0:
                g.drawString("\u5f00\u59cb\u6e38\u620f", width / 2, v, 65);
                break;
            case 1:
                g.drawString("\u8bfb\u53d6\u8fdb\u5ea6", width / 2, v, 65);
                break;
            case 2:
                g.drawString("\u6e38\u620f\u5e2e\u52a9", width / 2, v, 65);
                break;
            case 3:
                g.drawString("\u6392\u884c\u699c", width / 2, v, 65);
                break;
            case 4:
                g.drawString("\u5173\u4e8e", width / 2, v, 65);
                break;
            case 5:
                g.drawString("\u9000\u51fa\u6e38\u620f", width / 2, v, 65);
                break;
            default:
                break;
            }
            break;
        }
        case s_pause: {
            draw_rolling_sky(g);
            // Up to three hp are shown as icons; more hp show one icon and a two-digit count.
            if (player.hp <= 3) {
                for (int i = 0; i < player.hp; i++) {
                    drawAligned(image_array[5], 10 + i * 13, 10,
                            39, 0, 13, 13, 3, g);
                }
            } else {
                drawAligned(image_array[5], 10, 10,
                        39, 0, 13, 13, 3, g);
                drawNumber(player.hp, 20, 8, 2, g);
            }
            g.drawImage(image_array[9], width - 5, 12, 10);
            drawNumber(player.points, width - 63, 9, 7, g);
            // Bombs follow the same rule at the bottom right.
            if (bombs <= 3) {
                for (int i = 0; i < bombs; i++) {
                    drawAligned(image_array[5], width - 35 + i
                            * 13, height - 10, 13, 0, 13, 13, 3, g);
                }
            } else {
                drawAligned(image_array[5], width - 35,
                        height - 10, 13, 0, 13, 13, 3, g);
                drawNumber(bombs, width - 25, height - 12, 2, g);
            }
            int gap = 110;
            int height0 = 96;
            int v_offset = 10;
            int aX[] = new int[] {
                0, 0, 0, 0
            };
            int aY[] = new int[] {
                0, 0, 0, 0
            };
            aX[0] = (width - gap) / 2;
            aX[1] = aX[0] + gap;
            aX[2] = aX[0] + gap;
            aX[3] = (width - gap) / 2;
            aY[0] = (height - height0) / 2 + v_offset - 6;
            aY[1] = aY[0];
            aY[2] = (height - height0) / 2 + height0;
            aY[3] = (height - height0) / 2 + height0;
            // For the first 10 ticks only the frozen play field and HUD are drawn; the menu panel
            // follows.
            if (tick < 10) {
                break;
            }
            dg.fillPolygon(aX, 0, aY, 0, 4, 1711276287);
            g.setFont(font);
            g.setColor(16753152);
            int x = (width - gap) / 2 + 20;
            int y = (height - height0) / 2 + v_offset + 5 - 10;
            int fh = fontHeight;
            g.drawString("\u8fd4\u56de\u6e38\u620f", x, y, 20);
            g.drawString("\u4fdd\u5b58\u8fdb\u5ea6", x, y + fh * 1, 20);
            g.drawString("\u81ea\u52a8\u5f00\u706b\uff1a", x, y + fh * 2, 20);
            g.drawString("\u97f3\u6548\uff1a", x, y + fh * 3, 20);
            g.drawString("\u5e2e\u52a9", x, y + fh * 4, 20);
            g.drawString("\u4e3b\u83dc\u5355", x, y + fh * 5, 20);
            // The cursor arrow alternates between two x positions over a 6-tick cycle. In the
            // third phase the selected label is also redrawn in a second color, so it flashes.
            if (tick % 6 / 2 == 0) {
                drawAligned(image_array[53], x - 10, y + fh * menu_index + 2, 9,
                        0, 9, 9, 17, g);
            } else if (tick % 6 / 2 == 1) {
                drawAligned(image_array[53], x - 12, y + fh * menu_index + 2, 9,
                        0, 9, 9, 17, g);
            } else {
                drawAligned(image_array[53], x - 12, y + fh * menu_index + 2, 9,
                        0, 9, 9, 17, g);
                g.setColor(3096576);
                switch (menu_index) {
                case 0:
                    g.drawString("\u8fd4\u56de\u6e38\u620f", x, y, 20);
                    break;
                case 1:
                    g.drawString("\u4fdd\u5b58\u8fdb\u5ea6", x, y + fh * 1, 20);
                    break;
                case 2:
                    g.drawString("\u81ea\u52a8\u5f00\u706b\uff1a", x, y + fh
                            * 2, 20);
                    break;
                case 3:
                    g.drawString("\u97f3\u6548\uff1a", x, y + fh * 3, 20);
                    break;
                case 4:
                    g.drawString("\u5e2e\u52a9", x, y + fh * 4, 20);
                    break;
                case 5:
                    g.drawString("\u4e3b\u83dc\u5355", x, y + fh * 5, 20);
                    break;
                default:
                    break;
                }
            }
            g.setColor(16777215);
            // The current values of the two toggles sit after their labels at x + 55 +
            // sampleCharWidth.
            if (g_autoFire) {
                g.drawString("\u5f00", x + 55 + sampleCharWidth, y + fh * 2, 20);
            } else {
                g.drawString("\u5173", x + 55 + sampleCharWidth, y + fh * 2, 20);
            }
            if (soundOn) {
                g.drawString("\u5f00", x + 55 + sampleCharWidth, y + fh * 3,
                        20);
            } else {
                g.drawString("\u5173", x + 55 + sampleCharWidth, y + fh * 3,
                        20);
            }
            break;
        }
        case s_game: {
            // Order within a frame: sky and HUD, bomb effect, movement and spawning, collisions,
            // pickups, then drawing of enemies or boss, shots, player, bullets and the blast, and
            // last the banner or stage checks.
            draw_rolling_sky(g);
            if (player.hp <= 3) {
                for (int i = 0; i < player.hp; i++) {
                    drawAligned(image_array[5], 10 + i * 13, 10,
                            39, 0, 13, 13, 3, g);
                }
            } else {
                drawAligned(image_array[5], 10, 10,
                        39, 0, 13, 13, 3, g);
                drawNumber(player.hp, 20, 8, 2, g);
            }
            g.drawImage(image_array[9], width - 5, 12, 10);

            drawNumber(player.points, width - 63, 9, 7, g);
            // The icon at the bottom left shows for 15 of every 20 ticks.
            if (tick % 20 < 15) {
                drawAligned(image_array[5], 10, height - 10,
                        0, 0, 13, 13, 3, g);
            }
            if (bombs <= 3) {
                for (int i = 0; i < bombs; i++) {
                    drawAligned(image_array[5], width - 35 + i * 13,
                            height - 10, 13, 0, 13, 13, 3, g);
                }
            } else {
                drawAligned(image_array[5], width - 35,
                        height - 10, 13, 0, 13, 13, 3, g);
                drawNumber(bombs, width - 25, height - 12, 2, g);
            }
            // A bomb lasts 16 frames: bombTick starts at 0 and the flag clears on the increment
            // that makes it 16. Each frame it explodes every live enemy bullet and enemy and adds
            // their points, or it takes 30 hp from the boss, up to 480 per bomb.
            if (bombActive) {
                for (int i = 0; i < 20; i++) {
                    if (bullets[i].positioned) {
                        bullets[i].explode();
                    }
                }
                if (bossStage == false) {
                    for (int i = 0; i < enemyCount; i++) {
                        spriteTemp = enemies[i];
                        if (spriteTemp.positioned) {
                            spriteTemp.explode();
                            player.points += spriteTemp.points;
                        }
                    }
                } else {
                    // The bomb takes hp from the boss but does not explode it; a later shot hit
                    // finds hp at 0 or below and destroys it.
                    if (boss.positioned) {
                        boss.hp -= 30;
                    }
                }
                bombTick++;
                if (bombTick > 15) {
                    bombActive = false;
                }
            }
            // Player shots rise 10 pixels a frame whatever their velocityX, and are freed on
            // leaving the top or either side.
            for (int i = 0; i < shotCount; i++) {
                spriteTemp = shots[i];
                if (spriteTemp.positioned) {
                    spriteTemp.anchorY -= 10;
                    if ((spriteTemp.getCenterY() < 0)
                            || (spriteTemp.getCenterX() < 0)
                            || (spriteTemp.getCenterX() > width)) {
                        spriteTemp.reset();
                    }
                }
            }
            // In a boss fight, boss.no counts frames along the path. Each moving range shifts the
            // boss 2 pixels a frame, and the last branch jumps back past the opening descent, so
            // the descent runs only once.
            if (bossStage) {
                if (boss.positioned) {
                    // the empty ranges below are pauses in the boss's path
                    if (boss.rotation == 0) {
                        if (boss.no < 5) {
                            boss.anchorY += 2;
                        } else if (boss.no < 15) {
                            boss.anchorX -= 2;
                        } else if (boss.no < 30) {
                            boss.anchorY += 2;
                        } else if (boss.no < 33) {
                        } else if (boss.no < 48) {
                            boss.anchorY -= 2;
                        } else if (boss.no < 58) {
                            boss.anchorX += 2;
                        } else if (boss.no < 73) {
                            boss.anchorY += 2;
                        } else if (boss.no < 76) {
                        } else if (boss.no < 91) {
                            boss.anchorY -= 2;
                        } else if (boss.no < 101) {
                            boss.anchorX += 2;
                        } else if (boss.no < 116) {
                            boss.anchorY += 2;
                        } else if (boss.no < 119) {
                        } else if (boss.no < 134) {
                            boss.anchorY -= 2;
                        } else if (boss.no < 144) {
                            boss.anchorX -= 2;
                        } else {
                            boss.no = 4;
                        }
                    } else if (boss.rotation == 1) {
                        if (boss.no < 10) {
                            boss.anchorY += 2;
                        } else if (boss.no < 22) {
                            boss.anchorX -= 2;
                        } else if (boss.no < 25) {
                        } else if (boss.no < 37) {
                            boss.anchorX += 2;
                        } else if (boss.no < 40) {
                        } else if (boss.no < 52) {
                            boss.anchorX += 2;
                        } else if (boss.no < 55) {
                        } else if (boss.no < 67) {
                            boss.anchorX -= 2;
                        } else {
                            boss.no = 9;
                        }
                    } else if (boss.rotation == 2) {
                        if (boss.no < 7) {
                            boss.anchorY += 2;
                        } else if (boss.no < 10) {
                        } else if (boss.no < 22) {
                            boss.anchorX -= 2;
                        } else if (boss.no < 25) {
                        } else if (boss.no < 37) {
                            boss.anchorX += 2;
                        } else if (boss.no < 40) {
                        } else if (boss.no < 52) {
                            boss.anchorX += 2;
                        } else if (boss.no < 55) {
                        } else if (boss.no < 67) {
                            boss.anchorX -= 2;
                        } else if (boss.no < 70) {
                        } else if (boss.no < 82) {
                            boss.anchorX -= 2;
                        } else if (boss.no < 102) {
                            boss.anchorY += 2;
                        } else if (boss.no < 105) {
                        } else if (boss.no < 129) {
                            boss.anchorX += 2;
                        } else if (boss.no < 132) {
                        } else if (boss.no < 152) {
                            boss.anchorY -= 2;
                        } else if (boss.no < 155) {
                        } else if (boss.no < 167) {
                            boss.anchorX -= 2;
                        } else {
                            boss.no = 6;
                        }
                    }
                    // no advances after every move, including the frame on which the reset branch
                    // ran.
                    boss.no++;
                    int current_part;
                    // About one frame in 20 the boss fires a volley into the free bullet slots
                    // below bulletCount.
                    if (((current_part = Math.abs(random.nextInt())) % 20) == 0) {
                        int j = 0;
                        for (int i = 0; i < bulletCount; i++) {
                            spriteTemp = bullets[i];
                            if (!spriteTemp.positioned) {
                                // velocityX holds the volley index j and velocityY the pattern
                                // (current_part / 20) % stage, which is always 0 on stage 1 and
                                // reaches up to stage - 1 later.
                                spriteTemp.velocityX = j;
                                spriteTemp.velocityY = (current_part / 20) % stage;
                                // Patterns 0 and 1 fire every bullet from the boss centre. Higher
                                // patterns place bullets 1 to 4 at -10, +10, -20 and +20 pixels,
                                // and any later ones at +20.
                                if ((spriteTemp.velocityY <= 1) || (j == 0)) {
                                    spriteTemp.setCenter(boss
                                            .getCenterX(), boss
                                            .getCenterY());
                                } else if (j == 1) {
                                    spriteTemp.setCenter(
                                            boss.getCenterX() - 10,
                                            boss.getCenterY());
                                } else if (j == 2) {
                                    spriteTemp.setCenter(
                                            boss.getCenterX() + 10,
                                            boss.getCenterY());
                                } else if (j == 3) {
                                    spriteTemp.setCenter(
                                            boss.getCenterX() - 20,
                                            boss.getCenterY());
                                } else {
                                    spriteTemp.setCenter(
                                            boss.getCenterX() + 20,
                                            boss.getCenterY());
                                }
                                j++;
                            }
                        }
                    }
                }
                // Boss bullets with velocityX 1 to 4 drift 1 or 2 pixels sideways; 0 and values
                // above 4 fly straight. Each falls 3 pixels, plus an extra from the switch, plus
                // velocityY. Pattern 3 with velocityX 3 falls 3 + 4 + 3 = 10 pixels and moves 2
                // left per frame.
                for (int i = 0; i < bulletCount; i++) {
                    spriteTemp = bullets[i];
                    if (spriteTemp.positioned) {
                        if (spriteTemp.velocityX == 1) {
                            spriteTemp.anchorX--;
                        } else if (spriteTemp.velocityX == 2) {
                            spriteTemp.anchorX++;
                        } else if (spriteTemp.velocityX == 3) {
                            spriteTemp.anchorX -= 2;
                        } else if (spriteTemp.velocityX == 4) {
                            spriteTemp.anchorX += 2;
                        }
                        spriteTemp.anchorY += 3;
                        switch (spriteTemp.velocityY) {
                        case 1: {
                            if (spriteTemp.velocityX == 0) {
                                spriteTemp.anchorY += 2;
                            } else if ((spriteTemp.velocityX == 1)
                                    || (spriteTemp.velocityX == 2)) {
                                spriteTemp.anchorY++;
                            }
                            break;
                        }
                        case 3: {
                            if (spriteTemp.velocityX == 3) {
                                spriteTemp.anchorY += 4;
                            } else if (spriteTemp.velocityX == 1) {
                                spriteTemp.anchorY += 3;
                            } else if (spriteTemp.velocityX == 0) {
                                spriteTemp.anchorY += 2;
                            } else if (spriteTemp.velocityX == 2) {
                                spriteTemp.anchorY += 1;
                            }
                            break;
                        }
                        case 4: {
                            if (spriteTemp.velocityX == 4) {
                                spriteTemp.anchorY += 4;
                            } else if (spriteTemp.velocityX == 2) {
                                spriteTemp.anchorY += 3;
                            } else if (spriteTemp.velocityX == 0) {
                                spriteTemp.anchorY += 2;
                            } else if (spriteTemp.velocityX == 1) {
                                spriteTemp.anchorY += 1;
                            }
                            break;
                        }
                        default:
                            break;
                        }
                        spriteTemp.anchorY += spriteTemp.velocityY;
                        if ((spriteTemp.getCenterY() > height)
                                || (spriteTemp.getCenterX() < 0)
                                || (spriteTemp.getCenterX() > width)) {
                            spriteTemp.reset();
                        }
                    }
                }
            } else {
                // For each of the first enemyCount slots, a live enemy either fires or moves, and
                // a free slot may spawn a new enemy while fcount is within stageTime.
                for (int i = 0; i < enemyCount; i++) {
                    spriteTemp = enemies[i];
                    int v;
                    if (spriteTemp.positioned) {
                        if (((v = Math.abs(random.nextInt())) % 20) == 0) {
                            // Firing replaces movement for this frame. Type 0 never fires, type 1
                            // fires one bullet, type 2 a pair and type 3 three. Each bullet takes
                            // the first free slot below bulletCount and is skipped when none is
                            // free.
                            switch (spriteTemp.rotation) {
                            case 1: {
                                for (int j = 0; j < bulletCount; j++) {
                                    shotTemp = bullets[j];
                                    if (!shotTemp.positioned) {
                                        shotTemp.setCenter(spriteTemp
                                                .getCenterX(), spriteTemp
                                                .getCenterY());
                                        // rotation 1 marks the centre bullet, and 0 and 2 the left
                                        // and right ones. velocityX keeps the enemy type, which
                                        // sets the fall speed in the bullet loop below.
                                        shotTemp.rotation = 1;
                                        shotTemp.velocityX = spriteTemp.rotation;
                                        break;
                                    }
                                }
                                break;
                            }
                            case 2: {
                                for (int j = 0; j < bulletCount; j++) {
                                    shotTemp = bullets[j];
                                    if (!shotTemp.positioned) {
                                        shotTemp.setCenter(
                                                spriteTemp.getCenterX() - 3,
                                                spriteTemp.getCenterY());
                                        shotTemp.rotation = 0;
                                        shotTemp.velocityX = spriteTemp.rotation;
                                        break;
                                    }
                                }
                                for (int j = 0; j < bulletCount; j++) {
                                    shotTemp = bullets[j];
                                    if (!shotTemp.positioned) {
                                        shotTemp.setCenter(
                                                spriteTemp.getCenterX() + 3,
                                                spriteTemp.getCenterY());
                                        shotTemp.rotation = 2;
                                        shotTemp.velocityX = spriteTemp.rotation;
                                        break;
                                    }
                                }
                                break;
                            }
                            case 3: {
                                for (int j = 0; j < bulletCount; j++) {
                                    shotTemp = bullets[j];
                                    if (!shotTemp.positioned) {
                                        shotTemp.setCenter(spriteTemp
                                                .getCenterX(), spriteTemp
                                                .getCenterY());
                                        shotTemp.rotation = 1;
                                        shotTemp.velocityX = spriteTemp.rotation;
                                        break;
                                    }
                                }
                                for (int j = 0; j < bulletCount; j++) {
                                    shotTemp = bullets[j];
                                    if (!shotTemp.positioned) {
                                        shotTemp.setCenter(
                                                spriteTemp.getCenterX() - 2,
                                                spriteTemp.getCenterY());
                                        shotTemp.rotation = 0;
                                        shotTemp.velocityX = spriteTemp.rotation;
                                        break;
                                    }
                                }
                                for (int j = 0; j < bulletCount; j++) {
                                    shotTemp = bullets[j];
                                    if (!shotTemp.positioned) {
                                        shotTemp.setCenter(
                                                spriteTemp.getCenterX() + 2,
                                                spriteTemp.getCenterY());
                                        shotTemp.rotation = 2;
                                        shotTemp.velocityX = spriteTemp.rotation;
                                        break;
                                    }
                                }
                                break;
                            }
                            default:
                                break;
                            }
                        } else {
                            // velocityX is the spawn point index chosen at spawn, so each entry
                            // point has its own path; no counts the frames this enemy has moved.
                            if (spriteTemp.velocityX == 0) {
                                // From the top-left: down for 10 frames, right for 25, then up
                                // until it leaves.
                                if (spriteTemp.no < 10) {
                                    spriteTemp.anchorY += 3;
                                } else if (spriteTemp.no < 35) {
                                    spriteTemp.anchorX += 3;
                                } else {
                                    spriteTemp.anchorY -= 3;
                                }
                            } else if (spriteTemp.velocityX == 1) {
                                // From the left edge: right for 30 frames, down for 4, then back
                                // left.
                                if (spriteTemp.no < 30) {
                                    spriteTemp.anchorX += 3;
                                } else if (spriteTemp.no < 34) {
                                    spriteTemp.anchorY += 3;
                                } else {
                                    spriteTemp.anchorX -= 3;
                                }
                            } else if (spriteTemp.velocityX == 2) {
                                // From the right edge, the mirror of the path above: left, down,
                                // then back right.
                                if (spriteTemp.no < 30) {
                                    spriteTemp.anchorX -= 3;
                                } else if (spriteTemp.no < 34) {
                                    spriteTemp.anchorY += 3;
                                } else {
                                    spriteTemp.anchorX += 3;
                                }
                            } else if (spriteTemp.velocityX == 3) {
                                // From the bottom-right: up for 10 frames, then up and to the
                                // left.
                                if (spriteTemp.no < 10) {
                                    spriteTemp.anchorY -= 3;
                                } else {
                                    spriteTemp.anchorX -= 2;
                                    spriteTemp.anchorY -= 3;
                                }
                            } else if (spriteTemp.velocityX == 4) {
                                // From the top-left: down for 10 frames, then down and to the
                                // right.
                                if (spriteTemp.no < 10) {
                                    spriteTemp.anchorY += 3;
                                } else {
                                    spriteTemp.anchorX += 2;
                                    spriteTemp.anchorY += 3;
                                }
                            } else if (spriteTemp.velocityX == 5) {
                                // From the top-right: down for 10 frames, then down and to the
                                // left.
                                if (spriteTemp.no < 10) {
                                    spriteTemp.anchorY += 3;
                                } else {
                                    spriteTemp.anchorX -= 2;
                                    spriteTemp.anchorY += 3;
                                }
                            } else if (spriteTemp.velocityX == 6) {
                                // From the top centre: down for 15 frames, still for 5, then back
                                // up.
                                if (spriteTemp.no < 15) {
                                    spriteTemp.anchorY += 3;
                                } else if (spriteTemp.no >= 20) {
                                    spriteTemp.anchorY -= 3;
                                }
                            } else if (spriteTemp.velocityX == 7) {
                                // From the bottom-left: up for 10 frames, then up and to the
                                // right.
                                if (spriteTemp.no < 10) {
                                    spriteTemp.anchorY -= 3;
                                } else {
                                    spriteTemp.anchorX += 2;
                                    spriteTemp.anchorY -= 3;
                                }
                            } else if (spriteTemp.velocityX == 8) {
                                // From a quarter of the width along the bottom: up 2 pixels a
                                // frame for 40 frames, then a dive down and to the right.
                                if (spriteTemp.no < 40) {
                                    spriteTemp.anchorY -= 2;
                                } else {
                                    spriteTemp.anchorY += 4;
                                    spriteTemp.anchorX += 3;
                                }
                            }
                            spriteTemp.no++;
                            // Every spawn point lies on an edge and every path first moves inward,
                            // so a new enemy passes this check; it is freed once it moves past any
                            // edge.
                            if ((spriteTemp.getCenterY() < 0)
                                    || (spriteTemp.getCenterY() > height)
                                    || (spriteTemp.getCenterX() < 0)
                                    || (spriteTemp.getCenterX() > width)) {
                                spriteTemp.reset();
                            }
                        }
                    } else {
                        // A free slot spawns with a 1 in 10 chance per frame, and only until
                        // fcount passes stageTime. After that the boss check at the end of paint
                        // waits for all slots to empty.
                        if ((fcount <= stageTime)
                                && (((v = Math.abs(random.nextInt())) % 10) == 0)) {
                            v = Math.abs(random.nextInt());
                            // The type, v % 4, sets hp and points: 10 and 50, 30 and 100, 50 and
                            // 300, or 100 and 500.
                            spriteTemp.rotation = v % 4;
                            switch (spriteTemp.rotation) {
                            case 0: {
                                spriteTemp.hp = 10;
                                spriteTemp.points = 50;
                                break;
                            }
                            case 1: {
                                spriteTemp.hp = 30;
                                spriteTemp.points = 100;
                                break;
                            }
                            case 2: {
                                spriteTemp.hp = 50;
                                spriteTemp.points = 300;
                                break;
                            }
                            case 3: {
                                spriteTemp.hp = 100;
                                spriteTemp.points = 500;
                                break;
                            }
                            default:
                                break;
                            }
                            int vx;
                            // v % 20 picks the drop: 14 or 15 give a bomb item (5), 16 to 19
                            // weapon types 1 to 4, and any other value nothing, so 6 of 20 spawns
                            // carry one. Type and drop come from the same v, so v % 20 = 16 always
                            // means type 0 with drop 1.
                            if (((vx = v % 20) == 15) || (vx == 14)) {
                                spriteTemp.velocityY = 5;
                            } else if (vx == 16) {
                                spriteTemp.velocityY = 1;
                            } else if (vx == 17) {
                                spriteTemp.velocityY = 2;
                            } else if (vx == 18) {
                                spriteTemp.velocityY = 3;
                            } else if (vx == 19) {
                                spriteTemp.velocityY = 4;
                            } else {
                                spriteTemp.velocityY = 0;
                            }
                            // A separate draw picks one of nine spawn points, and velocityX keeps
                            // that index to choose the movement path above. Points 0 and 4 share a
                            // position but not a path.
                            vx = Math.abs(random.nextInt()) % 9;
                            if (vx == 0) {
                                spriteTemp.setCenter(10, 0);
                            } else if (vx == 1) {
                                spriteTemp.setCenter(0, 10);
                            } else if (vx == 2) {
                                spriteTemp.setCenter(width, 10);
                            } else if (vx == 3) {
                                spriteTemp.setCenter(width - 10, height);
                            } else if (vx == 4) {
                                spriteTemp.setCenter(10, 0);
                            } else if (vx == 5) {
                                spriteTemp.setCenter(width - 10, 0);
                            } else if (vx == 6) {
                                spriteTemp.setCenter(width / 2, 0);
                            } else if (vx == 7) {
                                spriteTemp.setCenter(10, height);
                            } else if (vx == 8) {
                                spriteTemp.setCenter(width / 4, height);
                            }
                            spriteTemp.velocityX = vx;
                        }
                    }
                }
                // Enemy bullets fall 2 + velocityX pixels a frame, where velocityX is the firing
                // enemy's type 1 to 3; the outer bullets of a type-3 volley also drift 2 pixels
                // sideways. Bullets leaving the bottom or either side are freed.
                for (int i = 0; i < bulletCount; i++) {
                    spriteTemp = bullets[i];
                    if (!bossStage) {
                        if (spriteTemp.positioned) {
                            spriteTemp.anchorY += 2;
                            spriteTemp.anchorY += spriteTemp.velocityX;
                            if (spriteTemp.velocityX == 3) {
                                if (spriteTemp.rotation == 0) {
                                    spriteTemp.anchorX -= 2;
                                } else if (spriteTemp.rotation == 2) {
                                    spriteTemp.anchorX += 2;
                                }
                            }
                            if ((spriteTemp.getCenterY() <= height)
                                    && (spriteTemp.getCenterX() <= width)
                                    && (spriteTemp.getCenterX() >= 0)) {
                                continue;
                            }
                        } else {
                            continue;
                        }
                    }
                    spriteTemp.reset();
                }
            }
            // The item drifts 2 pixels a frame diagonally: velocityX 0 down-right, 1 up-right, 2
            // up-left, 3 down-left. For its first 100 frames it turns back at an edge; after that
            // it is freed on leaving the screen.
            if (powerup.positioned) {
                if (powerup.velocityX == 0) {
                    powerup.anchorX += 2;
                    powerup.anchorY += 2;
                } else if (powerup.velocityX == 1) {
                    powerup.anchorX += 2;
                    powerup.anchorY -= 2;
                } else if (powerup.velocityX == 2) {
                    powerup.anchorX -= 2;
                    powerup.anchorY -= 2;
                } else if (powerup.velocityX == 3) {
                    powerup.anchorX -= 2;
                    powerup.anchorY += 2;
                }
                if (powerup.no < 100) {
                    if (powerup.getCenterX() < 0) {
                        powerup.velocityX = 0;
                    } else if (powerup.getCenterY() < 0) {
                        powerup.velocityX = 3;
                    } else if (powerup.getCenterX() > width) {
                        powerup.velocityX = 2;
                    } else if (powerup.getCenterY() > height) {
                        powerup.velocityX = 1;
                    }
                } else {
                    if ((powerup.getCenterX() < 0)
                            || (powerup.getCenterX() > width)
                            || (powerup.getCenterY() < 0)
                            || (powerup.getCenterY() > height)) {
                        powerup.reset();
                    }
                }
                powerup.no++;
            }
            for (int i = 0; i < shotCount; i++) {
                spriteTemp = shots[i];
                if (spriteTemp.positioned) {
                    // A shot with velocityY 10 also destroys enemy bullets it touches and lasts
                    // until its hits count drops below 0; other shots explode on their first
                    // enemy.
                    if (spriteTemp.velocityY == 10) {
                        for (int j = 0; j < bulletCount; j++) {
                            shotTemp = bullets[j];
                            if ((shotTemp.positioned)
                                    && (Box.overlaps(spriteTemp, shotTemp))) {
                                shotTemp.explode();
                                spriteTemp.hits--;
                                if (spriteTemp.hits < 0) {
                                    spriteTemp.explode();
                                }
                            }
                        }
                    }
                    for (int j = 0; j < enemyCount; j++) {
                        shotTemp = enemies[j];
                        if (shotTemp.positioned && Box.overlaps(spriteTemp, shotTemp)) {
                            shotTemp.hp -= spriteTemp.damage;
                            playSound(5, 1);
                            if (spriteTemp.velocityY != 10) {
                                spriteTemp.explode();
                            } else {
                                spriteTemp.hits--;
                                if (spriteTemp.hits < 0) {
                                    spriteTemp.explode();
                                }
                            }
                            if (shotTemp.hp <= 0) {
                                shotTemp.explode();
                                // Extra life: points / extralife is compared before and after the
                                // kill. 19800 + 500 gives 0 and then 1, so one hp is added.
                                int pre_1up = player.points / extralife;
                                player.points += shotTemp.points;
                                int now_1up = player.points / extralife;
                                if ((now_1up - pre_1up) == 1) {
                                    player.hp++;
                                }
                                // An enemy with a drop leaves its item where it died, heading
                                // up-left, unless an item is already out.
                                if ((shotTemp.velocityY != 0)
                                        && (!powerup.positioned)) {
                                    powerup.setCenter(
                                            shotTemp.getCenterX(),
                                            shotTemp.getCenterY());
                                    powerup.rotation = shotTemp.velocityY;
                                    powerup.velocityX = 2;
                                    powerup.velocityY = 0;
                                }
                            }
                        } else if (spriteTemp.positioned && powerup.positioned
                                && Box.overlaps(spriteTemp, powerup)) {
                            // A shot that touches the item instead cycles its weapon type 1 to 2
                            // to 3 to 4 and back to 1; the bomb item (5) stays as it is.
                            spriteTemp.explode();
                            if ((powerup.rotation >= 1)
                                    && (powerup.rotation <= 4)) {
                                powerup.rotation++;
                                if (powerup.rotation > 4) {
                                    powerup.rotation = 1;
                                }
                            }
                        }
                    }
                }
            }
            // Hits on the player are checked only once the respawn blink has ended (blinking
            // false).
            if (!player.blinking && player.positioned) {
                for (int i = 0; i < bulletCount; i++) {
                    spriteTemp = bullets[i];
                    if (spriteTemp.positioned
                            && Box.overlaps(spriteTemp, player)) {
                        if (!playerHurt) {
                            // Only a hit while playerHurt is false costs hp; the bullet and the
                            // player still explode.
                            player.hp--;
                            playerHurt = true;
                        }
                        spriteTemp.explode();
                        player.explode();
                        playSound(4, 1);
                    }
                }
                for (int i = 0; i < enemyCount; i++) {
                    spriteTemp = enemies[i];
                    if (spriteTemp.positioned) {
                        if (Box.overlaps(spriteTemp, player)) {
                            if (!playerHurt) {
                                player.hp--;
                                playerHurt = true;
                            }
                            // Ramming also costs the enemy player.damage, 10 from startNewGame,
                            // and destroys it once its hp reaches 0.
                            spriteTemp.hp -= player.damage;
                            player.explode();
                            playSound(4, 1);
                            if (spriteTemp.hp <= 0) {
                                spriteTemp.explode();
                            }
                        }
                    }
                }
            }
            // On pickup, item 5 adds a bomb up to 9, and items 1 to 4 raise power up to 6 and set
            // the weapon type to item - 1. Item 0 is removed with no effect.
            if (player.positioned && powerup.positioned) {
                if (Box.overlaps(player, powerup)) {
                    if (powerup.rotation == 5) {
                        if (bombs < 9) {
                            bombs++;
                        }
                        playSound(2, 1);
                    } else if (powerup.rotation != 0) {
                        if (power < 6) {
                            power++;
                        }
                        playSound(2, 1);
                        player.rotation = powerup.rotation - 1;
                    }
                    powerup.reset();
                }
            }
            // fcount advances once per game frame; the banner and boss checks below read the new
            // value.
            fcount++;
            if (!bossStage) {
                for (int i = 0; i < enemyCount; i++) {
                    spriteTemp = enemies[i];
                    if (spriteTemp.positioned) {
                        // Enemy sheets hold two frames side by side, and tick % 8 / 4 switches
                        // between them every 4 ticks.
                        Image img = image_array[27
                                + (stage - 1) * 4 + spriteTemp.rotation];
                        int img_w = img.getWidth() / 2;
                        int img_h = img.getHeight();
                        drawAligned(img, spriteTemp.getCenterX(),
                                spriteTemp.getCenterY(), (tick % 8 / 4 * img_w),
                                0, img_w, img_h, 3, g);
                        img = null;
                    } else if (spriteTemp.exploding) {
                        // A destroyed enemy plays 6 frames, 40 pixels wide, from the stage's
                        // explosion strip, then frees its slot.
                        drawAligned(image_array[22 + stage - 1],
                                spriteTemp.getCenterX(), spriteTemp
                                        .getCenterY(), spriteTemp.frame * 40, 0,
                                40, 40, 3, g);
                        spriteTemp.frame++;
                        if (spriteTemp.frame >= 6) {
                            spriteTemp.reset();
                        }
                    }
                }
            } else {
                if (boss.positioned) {
                    switch (stage) {
                    case 1: {
                        // Each boss image loads once per fight, after the stage's enemy sheets are
                        // freed, and on every stage but 2 the bullet image as well.
                        if (image_array[47] == null) {
                            image_array[27] = image_array[28] = image_array[29] = image_array[30] = null;
                            image_array[BULLET] = null;
                            System.gc();
                            image_array[47] = loadImage(47);
                        }
                        drawAligned(image_array[47], boss.getCenterX(), boss
                                .getCenterY(), 0, 0, 41, 61, 3, g);
                        break;
                    }
                    case 2: {
                        if (image_array[48] == null) {
                            image_array[31] = image_array[32] = image_array[33] = image_array[34] = null;
                            System.gc();
                            image_array[48] = loadImage(48);
                        }
                        drawAligned(image_array[48], boss.getCenterX(), boss
                                .getCenterY(), 0, 0, 41, 61, 3, g);
                        break;
                    }
                    case 3: {
                        if (image_array[49] == null) {
                            image_array[35] = image_array[36] = image_array[37] = image_array[38] = null;
                            image_array[BULLET] = null;
                            System.gc();
                            image_array[49] = loadImage(49);
                        }
                        drawAligned(image_array[49], boss.getCenterX(), boss
                                .getCenterY(), 0, 0, 41, 61, 3, g);
                        break;
                    }
                    case 4: {
                        if (image_array[50] == null) {
                            image_array[39] = image_array[40] = image_array[41] = image_array[42] = null;
                            image_array[BULLET] = null;
                            System.gc();
                            image_array[50] = loadImage(50);
                        }
                        drawAligned(image_array[50], boss.getCenterX(), boss
                                .getCenterY(), 0, 0, 41, 61, 3, g);
                        break;
                    }
                    case 5: {
                        if (image_array[51] == null) {
                            image_array[43] = image_array[44] = image_array[45] = image_array[46] = null;
                            image_array[BULLET] = null;
                            System.gc();
                            image_array[51] = loadImage(51);
                        }
                        drawAligned(image_array[51], boss.getCenterX(), boss
                                .getCenterY(), 0, 0, 41, 61, 3, g);
                        break;
                    }
                    default:
                        break;
                    }
                } else if (boss.exploding) {
                    // While the boss explodes, every bullet slot is cleared. Frames 0 to 5 show
                    // the explosion and frames 6 to 39 the stage-clear panel.
                    for (int j = 0; j < bulletCount; j++) {
                        bullets[j].reset();
                    }
                    if (boss.frame < 6) {
                        drawAligned(image_array[22 + stage - 1],
                                boss.getCenterX(), boss.getCenterY(),
                                boss.frame * 40, 0, 40, 40, 3, g);
                    } else if (boss.frame < 40) {
                        int xpoints[] = new int[] {
                            20, 108, 108, 20
                        };
                        int ypoints[] = new int[] {
                            43, 43, 73, 73
                        };
                        dg.drawPolygon(xpoints, 0, ypoints, 0, 4, -16777012);
                        dg.fillPolygon(xpoints, 0, ypoints, 0, 4, -2013265665);
                        g.setColor(16777215);
                        g.setFont(Font.getDefaultFont());
                        g.drawString("\u7b2c " + stage + " \u5173\u901a\u8fc7", width / 2,
                                height / 2 - 2, 65);
                    }
                    boss.frame++;
                    // Frame 40 starts the next stage. Returning skips the rest of this frame and
                    // the tick increment.
                    if (boss.frame >= 40) {
                        boss.frame = 0;
                        initStage(stage + 1);
                        return;
                    }
                }
            }
            for (int i = 0; i < shotCount; i++) {
                spriteTemp = shots[i];
                if (spriteTemp.positioned) {
                    if ((spriteTemp.velocityY != 10)) {
                        Image img = null;
                        int x = 0, y = 0, w = 0, h = 0;
                        // The shot image follows the level: velocityY 1 or 2 uses image 14, 3 or 4
                        // image 15, and 5 or 6 image 16, with the column at weapon type times
                        // frame width. Loading one of these four shot images frees the other
                        // three.
                        switch ((spriteTemp.velocityY - 1) / 2) {
                        case 0: {
                            if (image_array[14] == null) {
                                image_array[15] = image_array[16] = image_array[17] = null;
                                image_array[14] = loadImage(14);
                            }
                            img = image_array[14];
                            x = spriteTemp.getCenterX();
                            y = spriteTemp.getCenterY();
                            w = spriteTemp.rotation * 5;
                            h = 0;
                            drawAligned(img, x, y, w, h, 5,
                                    11, 3, g);
                            continue;
                        }
                        case 1: {
                            if (image_array[15] == null) {
                                image_array[14] = image_array[16] = image_array[17] = null;
                                image_array[15] = loadImage(15);
                            }
                            img = image_array[15];
                            x = spriteTemp.getCenterX();
                            y = spriteTemp.getCenterY();
                            w = spriteTemp.rotation * 8;
                            h = 0;
                            drawAligned(img, x, y, w, h, 8,
                                    13, 3, g);
                            continue;
                        }
                        case 2: {
                            if (image_array[16] == null) {
                                image_array[14] = image_array[15] = image_array[17] = null;
                                image_array[16] = loadImage(16);
                            }
                            img = image_array[16];
                            x = spriteTemp.getCenterX();
                            y = spriteTemp.getCenterY();
                            w = spriteTemp.rotation * 11;
                            h = 0;
                            drawAligned(img, x, y, w, h, 11,
                                    16, 3, g);
                            continue;
                        }
                        default:
                            continue;
                        }
                    } else {
                        if (image_array[17] == null) {
                            image_array[14] = null;
                            image_array[16] = null;
                            image_array[15] = null;
                            image_array[17] = loadImage(17);
                        }
                        drawAligned(image_array[17], spriteTemp
                                .getCenterX(), spriteTemp.getCenterY(),
                                spriteTemp.rotation * 28, 0, 28, 26, 3, g);
                    }
                } else if (spriteTemp.exploding) {
                    // A destroyed shot shows three 12-pixel frames of the small explosion strip,
                    // then frees its slot.
                    drawAligned(image_array[EXPLODE], spriteTemp
                            .getCenterX(), spriteTemp.getCenterY(),
                            spriteTemp.frame * 12, 0, 12, 11, 3, g);
                    spriteTemp.frame++;
                    if (spriteTemp.frame >= 3) {
                        spriteTemp.reset();
                    }
                }
            }
            int joystate = keyState;
            if (player.positioned) {
                // Autofire adds a shot every fourth frame, only while neither fire bit is held.
                if (((fcount % 4) == 0)
                        && ((joystate & 16) == 0)
                        && ((joystate & 128) == 0)
                        && g_autoFire) {
                    createBullet();
                }
                // Each axis moves 5 pixels only when exactly one of its two bits is set, and only
                // while the centre is more than 5 pixels from that edge before the move.
                if (((joystate & 4) != 0)
                        && ((joystate & 8) == 0)
                        && (player.getCenterX() > 5)) {
                    player.anchorX -= 5;
                }
                if (((joystate & 8) != 0)
                        && ((joystate & 4) == 0)
                        && (player.getCenterX() < width - 5)) {
                    player.anchorX += 5;
                }
                if (((joystate & 1) != 0)
                        && ((joystate & 2) == 0)
                        && (player.getCenterY() > 5)) {
                    player.anchorY -= 5;
                }
                if (((joystate & 2) != 0)
                        && ((joystate & 1) == 0)
                        && (player.getCenterY() < height - 5)) {
                    player.anchorY += 5;
                }
                // blinking marks the respawn blink. The player is drawn on even frames for 31
                // frames, then can be hit again.
                if (player.blinking) {
                    if (player.frame % 2 == 0) {
                        drawAligned(image_array[PLAYER], player
                                .getCenterX(), player.getCenterY(), 0, 0, 18,
                                23, 3, g);
                    }
                    player.frame++;
                    if (player.frame > 30) {
                        player.frame = 0;
                        player.blinking = false;
                    }
                } else {
                    drawAligned(image_array[PLAYER], player
                            .getCenterX(), player.getCenterY(), 0, 0, 18, 23, 3,
                            g);
                }
                player.no = (player.no > 6) ? 0 : player.no + 1;
            } else if (player.exploding) {
                // The death explosion sheet is loaded on first use; the check below drops it on
                // the first frame the player is not exploding.
                if (image_array[21] == null) {
                    image_array[21] = loadImage(21);
                }
                drawAligned(image_array[21], player
                        .getCenterX(), player.getCenterY(), player.frame * 40, 0,
                        40, 40, 3, g);
                player.frame++;
                // After the 6-frame death explosion: with no hp left, the game-over banner runs
                // (gameOver). Otherwise the player respawns with power, weapon and bombs back at
                // their starting values.
                if (player.frame >= 6) {
                    if (player.hp <= 0) {
                        player.reset();
                        gameOver = true;
                        fcount = 0;
                        return;
                    }
                    player.setCenter(width / 2, height - 20);
                    player.blinking = true;
                    player.frame = 0;
                    power = 1;
                    player.rotation = 0;
                    bombs = 3;
                }
            }
            // Outside the death animation the explosion sheet is released, and a collection runs
            // on each such frame.
            if (!player.exploding) {
                image_array[21] = null;
                System.gc();
            }
            // Bullets draw from image 13 outside boss fights and from the boss bullet sheet in
            // them; switching frees the other image. Boss bullets use column (stage - 1) * 13.
            for (int i = 0; i < bulletCount; i++) {
                spriteTemp = bullets[i];
                if (spriteTemp.positioned) {
                    if (!bossStage) {
                        if (image_array[BULLET] == null) {
                            image_array[BOSS_BULLET] = null;
                            image_array[BULLET] = loadImage(BULLET);
                            System.gc();
                        }
                        if (spriteTemp.rotation == 1) {
                            drawAligned(image_array[BULLET], spriteTemp
                                    .getCenterX(), spriteTemp.getCenterY(), 0, 0,
                                    9, 9, 3, g);
                        } else {
                            drawAligned(image_array[BULLET], spriteTemp
                                    .getCenterX(), spriteTemp.getCenterY(), 0, 0,
                                    9, 9, 3, g);
                        }
                    } else {
                        if (image_array[BOSS_BULLET] == null) {
                            image_array[BULLET] = null;
                            image_array[BOSS_BULLET] = loadImage(BOSS_BULLET);
                            System.gc();
                        }
                        drawAligned(image_array[BOSS_BULLET], spriteTemp.getCenterX(),
                                spriteTemp.getCenterY(), (stage - 1) * 13, 0, 13,
                                15, 3, g);
                    }
                } else if (spriteTemp.exploding) {
                    drawAligned(image_array[EXPLODE], spriteTemp.getCenterX(),
                            spriteTemp.getCenterY(), spriteTemp.frame * 12, 0,
                            12, 11, 3, g);
                    spriteTemp.frame++;
                    if (spriteTemp.frame >= 3) {
                        spriteTemp.reset();
                    }
                }
            }
            if (bombActive) {
                if (image_array[BOMB] == null) {
                    image_array[BOMB] = loadImage(BOMB);
                }
                // one quarter image drawn four times, mirrored into a full blast
                dg.drawImage(image_array[BOMB], (width / 2)
                        - image_array[BOMB].getWidth(), (height / 2)
                        - image_array[BOMB].getHeight(), 20, 0);
                // 8192, 16384 and 180 are the DirectGraphics FLIP_HORIZONTAL, FLIP_VERTICAL and
                // ROTATE_180 transforms, so the four quarters meet at the screen centre.
                dg.drawImage(image_array[BOMB], width / 2,
                        (height / 2) - image_array[BOMB].getHeight(), 20,
                        8192);
                dg.drawImage(image_array[BOMB], (width / 2)
                        - image_array[BOMB].getWidth(), height / 2, 20,
                        16384);
                dg.drawImage(image_array[BOMB], width / 2, height / 2, 20,
                        180);
            } else {
                // The blast image is released on every frame without a bomb.
                if (image_array[BOMB] != null) {
                    image_array[BOMB] = null;
                }
                System.gc();
            }
            if ((powerup.positioned) && (powerup.rotation != 0)) {
                drawAligned(image_array[6], powerup.getCenterX(), powerup
                        .getCenterY(), (powerup.rotation - 1) * 15, 0, 15, 13,
                        3, g);
            }
            // The first 10 frames after fcount is reset show a banner: game over, the boss
            // warning, or the stage number.
            if (fcount < 10) {
                if (gameOver) {
                    // The game-over box uses fixed coordinates for a 128-pixel area rather than
                    // width and height.
                    g.setColor(227, 238, 255);
                    g.fillRect(19, (128 - fontHeight * 2 - 6) / 2, 90,
                            fontHeight * 2 + 6);
                    g.setColor(172, 187, 213);
                    g.drawRect(19, (128 - fontHeight * 2 - 6) / 2, 90,
                            fontHeight * 2 + 6);
                    g.setFont(font);
                    g.setColor(64, 64, 64);
                    g.drawString(endText, 64, (128 - fontHeight) / 2, 17);
                    break;
                } else {
                    if (bossStage) {
                        // During the warning every live bullet is exploded each frame, so the
                        // fight starts with no bullets in play.
                        for (int i = 0; i < 20; i++) {
                            if (bullets[i].positioned) {
                                bullets[i].explode();
                            }
                        }
                        int xpoints[] = new int[] {
                            34, 94, 94, 34
                        };
                        int ypoints[] = new int[] {
                            33, 33, 63, 63
                        };
                        dg.drawPolygon(xpoints, 0, ypoints, 0, 4, -16777012);
                        dg.fillPolygon(xpoints, 0, ypoints, 0, 4, -2013265665);
                        g.setColor(16777215);
                        g.setFont(Font.getDefaultFont());
                        g.drawString(warningText, width / 2, height / 2 - 10, 65);
                        break;
                    } else {
                        int xpoints[] = new int[] {
                            34, 94, 94, 34
                        };
                        int ypoints[] = new int[] {
                            43, 43, 73, 73
                        };
                        dg.drawPolygon(xpoints, 0, ypoints, 0, 4, -16777012);
                        dg.fillPolygon(xpoints, 0, ypoints, 0, 4, -2013265665);
                        g.setColor(16777215);
                        g.setFont(Font.getDefaultFont());
                        g.drawString("\u7b2c " + stage + " \u5173", width / 2, height / 2, 65);
                    }
                }
                break;
            } else {
                // After the banner, a game over saves the score and leaves. Otherwise the boss
                // arrives once fcount is past stageTime and no enemy slot is live.
                if (gameOver) {
                    saveHighScore(player.points, false);
                    setScreen(s_gameOver);
                    return;
                }
                if ((fcount > stageTime) && (!bossStage)) {
                    int i;
                    for (i = 0; i < enemyCount; i++) {
                        if (enemies[i].positioned) {
                            break;
                        }
                    }
                    // i equals enemyCount only if the scan found no positioned enemy.
                    if (i == enemyCount) {
                        createBoss();
                    }
                }
                break;
            }
        }
        case s_gameOver: {
            // Game over lasts one frame: it queues the menu images and goes through loading back
            // to the choice screen.
            int[] ids = new int[] {
                5, 53, 8
            };
            System.out.println("game Over:" + releaseImages.length + "," + imageIds.length);
            System.gc();
            setResourceIds(ids);
            next_screen = s_choice;
            setScreen(s_loading);
            break;
        }
        case s_win: {
            // About once in 250 frames the sky switches to a random stage.
            if (Math.abs(random.nextInt()) % 250 == 0) {
                stage = Math.abs(random.nextInt()) % 5 + 1;
            }
            draw_rolling_sky(g);
            g.setColor(16777215);
            g.drawString(winText, width / 2, 50, 65);
            g.drawString(thanksText, width / 2, 80, 65);
            g.drawString(markText, width / 2, 100, 65);
            g.drawString(yearText, width / 2, 120, 65);
            // After 100 ticks the win screen returns to the menu without a key press.
            if (tick > 100) {
                setResourceIds(new int[] {
                    5, 53
                });
                next_screen = s_choice;
                setScreen(s_loading);
            }
            break;
        }
        case s_score: {
            int w = 81, h = 80;
            if (Math.abs(random.nextInt()) % 250 == 0) {
                stage = Math.abs(random.nextInt()) % 5 + 1;
            }
            draw_rolling_sky(g);
            int x = (width - w) / 2;
            int y = (height - h) / 2;
            // Each row draws a score icon and a 7-digit score, 20 pixels below the last.
            for (int i = 0; i < 4; i++) {
                drawAligned(image_array[5], x, y + 20 * i, 26, 0, 13, 13,
                        20, g);
                drawNumber(scores[i], x + 25, y + 20 * i + 3, 7, g);
            }

            break;
        }
        case s_info: {
            // The info screen shows image 2 for introFrames ticks, then the menu background for 10
            // more ticks, then moves to the choice screen.
            if (tick < introFrames) {
                fillBackground(16777215, g);
                g.drawImage(image_array[2], width / 2, height / 2, 3);
                break;
            }
            if (tick < introFrames + 10) {
                if (image_array[MENU_START] == null) {
                    image_array[1] = image_array[2] = null;
                    System.gc();
                    image_array[MENU_START] = loadImage(MENU_START);
                }
                g.drawImage(image_array[MENU_START], (width / 2), (height / 2), 3);
            } else {
                setScreen(s_choice);
            }
            break;
        }
        case s_help: {
            // Help hands the display to an InfoScreen that returns to this canvas, and at once
            // restores the screen and stage that were in place before help.
            InfoScreen info = new InfoScreen(
                    "\u5e2e\u52a9",
                       "\u5929\u9f99\u5feb\u4e50\u7684\u751f\u6d3b\u5728\u5929\u4e4b\u56fd\u5ea6\u4e2d\uff0c\u76f4\u5230\u6709\u4e00\u5929\uff0c\u9b54\u738b\u5e26\u9886\u624b\u4e0b\u7684\u722a\u7259\u51b2\u7834\u4e86\u7ed3\u754c\uff0c\u6765\u5230\u8fd9\u7247\u548c\u5e73\u7684\u4e50\u571f\u3002\u5371\u6025\u65f6\u523b\uff0c\u5929\u9f99\u6bc5\u7136\u627f\u62c5\u8d77\u4fdd\u536b\u5929\u4e4b\u56fd\u5ea6\u7684\u8d23\u4efb\uff0c\u594b\u52c7\u51fa\u51fb\u3002\u4e0e\u9b54\u738b\u5728\u5929\u4e4b\u56fd\u5ea6\u8fb9\u7f18\u5c55\u5f00\u4e86\u4e00\u573a\u60ca\u5fc3\u52a8\u9b44\u7684\u6218\u6597\u3002\u4f60\u613f\u610f\u5e2e\u52a9\u5929\u9f99\u6d88\u706d\u4e0d\u53ef\u4e00\u4e16\u7684\u9b54\u738b\u5417\uff1f\u76f8\u4fe1\u4f60\u6709\u8fd9\u4e2a\u672c\u9886\u3002\u52aa\u529b\u5427\uff01\u64cd\u4f5c\u65b9\u6cd5\uff1a\n\uff08\u5bfc\u822a\u952e\u4e0a/\u6570\u5b57\u952e2\uff09--\u4e0a\u79fb\n\uff08\u5bfc\u822a\u952e\u4e0b/\u6570\u5b57\u952e8\uff09--\u4e0b\u79fb\n\uff08\u5bfc\u822a\u952e\u5de6/\u6570\u5b57\u952e4\uff09--\u5de6\u79fb\n\uff08\u5bfc\u822a\u952e\u53f3/\u6570\u5b57\u952e6\uff09--\u53f3\u79fb\n\uff08\u5bfc\u822a\u952e\u4e2d/\u6570\u5b57\u952e5\uff09--\u786e\u5b9a\u9009\u9879\n\u83dc\u5355\u952e/\u786e\u8ba4\u952e\uff1a\u624b\u673a\u5de6\u8f6f\u952e\n\u8fd4\u56de\u952e\uff1a\u624b\u673a\u53f3\u8f6f\u952e");
            info.midlet = midlet;
            info.returnTo = this;
            Display.getDisplay(midlet).setCurrent(info);
            stage = prevStage;
            setScreen(prevScreen);
            System.gc();
            break;
        }
        case s_about: {
            // About works the same way as help, with its own title and text.
            InfoScreen info = new InfoScreen("\u5173\u4e8e",
                    "\u5173\u4e8e:\n\u793a\u4f8b\u516c\u53f8(Example Co)\n\u7f51\u7ad9:\nwww.studio.example\n\u5ba2\u670d\u7535\u8bdd:\n000-00000000\n\u5ba2\u670dE-MAIL:\nservice@studio.example\n\u5185\u5bb9\u63d0\u4f9b:\n\u793a\u4f8b\u5de5\u4f5c\u5ba4");
            info.midlet = midlet;
            info.returnTo = this;
            Display.getDisplay(midlet).setCurrent(info);
            stage = prevStage;
            setScreen(prevScreen);
            System.gc();
            break;
        }
        default:
            break;
        }
        // tick wraps from 20000 to 0, which keeps the modulo timings running.
        tick = tick < 20000 ? tick + 1 : 0;
    }

    /**
     * Switches a running game to the pause menu; other screens are left as they are.
     */
    public final void onPause() {
        if (currentScreen == s_game) {
            setScreen(s_pause);
        }
    }

    /**
     * Stops the last sound and plays sounds[id] with loopCount, only while sound is on. Any
     * failure is ignored, so play continues without sound.
     */
    private void playSound(int id, int loopCount) {
        try {
            if (soundOn) {
                stopSound();
                g_soundId = id;
                sounds[g_soundId].play(loopCount);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Reads a whole classpath resource into a byte array one byte at a time, and returns null
     * after an IOException.
     */
    private byte[] readResource(String name) {
        byte[] data = null;
        try {
            InputStream in = this.getClass().getResourceAsStream(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                out.write(b);
            }
            data = out.toByteArray();
            in.close();
            in = null;
            out.close();
            out = null;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return data;
    }

    /**
     * Loads the sky tile sheet and /map.mpd. The file starts with width and height in tiles as two
     * ints, and after the header come height rows of width (x, y) byte pairs, stored here as
     * [column][row]. Errors are logged and leave whatever was read.
     */
    private void loadMap() {
        // Returns at once when the map has already been loaded.
        if ((tileX != null) && ((tileY != null) || (image_array[GROUND_FRONT] != null))) {
            return;
        }
        DataInputStream in = null;
        try {
            // Archive entry GROUND_FRONT - 1, the same mapping loadImage uses for ids below 12.
            byte[] bytes = Princess.instance.loadChunk(
                    "/allpng", (short) (GROUND_FRONT - 1));
            image_array[GROUND_FRONT] = Image.createImage(bytes, 0, bytes.length);
            bytes = null;
            System.gc();
            in = new DataInputStream(this.getClass().getResourceAsStream(
                    "/map.mpd"));
            int w = in.readInt();
            int h = in.readInt();
            // two header bytes are skipped
            in.read();
            in.read();
            tileX = new byte[w][h];
            tileY = new byte[w][h];
            for (int i = 0; i < h; i++) {
                for (int j = 0; j < w; j++) {
                    tileX[j][i] = in.readByte();
                    tileY[j][i] = in.readByte();
                }
            }
            in.close();
            in = null;
        } catch (Exception ex) {
            System.out.println("Load Res Error " + ex.toString());
        }
    }

    /**
     * Writes stage, hp, points, bombs, the index of the first live enemy, the boss frame or -1,
     * and power as records 1 to 7 of princessProcess, each a 4-byte big-endian int, then rewrites
     * the high scores. The first save creates the store and adds the records in order, so their
     * ids run from 1 to 7; later saves overwrite them by id.
     */
    private boolean saveGame() {
        byte value[] = new byte[4];
        int data[] = new int[7];
        RecordStore store = null;
        boolean opened = true;
        int i = 0;
        data[0] = stage;
        data[1] = player.hp;
        data[2] = player.points;
        data[3] = bombs;
        // i stops at the first positioned enemy, or equals enemyCount when none is positioned.
        for (i = 0; i < enemyCount; i++) {
            if (enemies[i].positioned) {
                break;
            }
        }
        data[4] = i;
        try {
            // boss is null before the first createBoss, so reading its frame throws and -1 is
            // stored.
            data[5] = boss.frame;
        } catch (Exception ex) {
            data[5] = -1;
        }
        // The frame is kept only in a boss fight with the boss still live in slot 0.
        if ((i + 1 != enemyCount) || !bossStage) {
            data[5] = -1;
        }
        data[6] = power;
        try {
            store = RecordStore.openRecordStore("princessProcess", false);
        } catch (RecordStoreNotFoundException x) {
            opened = false;
            try {
                store = RecordStore.openRecordStore("princessProcess", true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
            return false;
        }
        for (int k = 0; k < 7; k++) {
            // 20000 becomes the bytes 00 00 4E 20, the layout loadSavedGame decodes.
            value[0] = (byte) (0xFF & (data[k] >>> 24));
            value[1] = (byte) (0xFF & (data[k] >>> 16));
            value[2] = (byte) (0xFF & (data[k] >>> 8));
            value[3] = (byte) (0xFF & data[k]);
            try {
                if (opened) {
                    store.setRecord(k + 1, value, 0, value.length);
                } else {
                    store.addRecord(value, 0, value.length);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }
        // Score 0 enters the table only if an entry is below 0, but saveAlways writes the current
        // table to the store anyway.
        saveHighScore(0, true);
        closeStore(store);
        return true;
    }

    /**
     * Inserts score into the descending top-four table, shifting lower entries down, and writes
     * the table to records 1 to 4 when it changed or saveAlways is set. A score equal to an entry
     * goes below it. With 500, 300, 200, 100 and a score of 250, 200 moves down, 100 drops out and
     * 250 takes the third place. Returns false when nothing is written or the settings store is
     * missing.
     */
    private boolean saveHighScore(int score, boolean saveAlways) {
        boolean newRecord = false;
        RecordStore store = null;
        byte[] value = new byte[4];
        for (int i = 0; i < 4; i++) {
            if (scores[i] >= score) {
                continue;
            }
            for (int j = 3; j > i; j--) {
                scores[j] = scores[j - 1];
            }
            scores[i] = score;
            newRecord = true;
            break;
        }
        if ((!newRecord) && (!saveAlways)) {
            return false;
        }
        try {
            store = RecordStore.openRecordStore("princess", false);
        } catch (RecordStoreNotFoundException x) {
            return false;
        } catch (RecordStoreException x) {
            return false;
        }
        for (int i = 0; i < 4; i++) {
            value[0] = (byte) (0xFF & (scores[i] >>> 24));
            value[1] = (byte) (0xFF & (scores[i] >>> 16));
            value[2] = (byte) (0xFF & (scores[i] >>> 8));
            value[3] = (byte) (0xFF & scores[i]);
            try {
                store.setRecord(i + 1, value, 0, value.length);
            } catch (Exception ex) {
                closeStore(store);
                return false;
            }
        }
        closeStore(store);
        return true;
    }

    /**
     * Writes the autofire and sound flags to records 5 and 6 of the settings store that
     * loadSettings creates. Write errors are ignored; only a missing or unopenable store returns
     * false.
     */
    private boolean saveSettings() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("princess", false);
        } catch (RecordStoreNotFoundException x) {
            return false;
        } catch (RecordStoreException ex) {
            return false;
        }
        byte[] autofire = new byte[] {
            g_autoFire ? (byte) 1 : (byte) 0
        };
        byte[] sound = new byte[] {
            soundOn ? (byte) 1 : (byte) 0
        };
        try {
            store.setRecord(5, autofire, 0, autofire.length);
            store.setRecord(6, sound, 0, sound.length);
        } catch (RecordStoreNotOpenException x) {
        } catch (RecordStoreException x) {
        }
        closeStore(store);
        return true;
    }

    /**
     * Makes ids the next list to load and turns the current list into the one the loading pass
     * frees first. Two calls before a pass leave the first list out of the release.
     */
    private void setResourceIds(int[] ids) {
        releaseImages = imageIds;
        imageIds = ids;
    }

    /**
     * Switches screens. It resets tick, runs the target's entry step and sets currentScreen last,
     * so help and about can record the screen being left. For s_loading it starts a thread that
     * frees releaseImages, also frees the boss, bomb and image 12 slots when heading to the menu,
     * loads each id of imageIds in order and then calls setScreen(next_screen) itself.
     */
    public final void setScreen(int screen) {
        tick = 0;
        if ((thread != null) && (updating)) {
            thread = null;
        }
        switch (screen) {
        case s_loading: {
            loader = 0;
            thread = null;
            thread = new Thread() {
                public final void run() {
                    try {
                        // updating stays false while the images load and is set true again just
                        // before the thread switches screen.
                        updating = false;
                        if (releaseImages != null) {
                            for (int i = 0; i < releaseImages.length; i++) {
                                int resId = releaseImages[i];
                                image_array[resId] = null;
                            }
                            System.gc();
                        }
                        if (next_screen == s_choice) {
                            image_array[47] = null;
                            image_array[48] = null;
                            image_array[49] = null;
                            image_array[50] = null;
                            image_array[51] = null;
                            image_array[BOMB] = null;
                            image_array[12] = null;
                            System.gc();
                        }
                        if (imageIds != null) {
                            while (loader < imageIds.length) {
                                int resId = imageIds[loader];
                                // An id that is already loaded is dropped and read again, so every
                                // listed image is read afresh.
                                if (image_array[resId] != null) {
                                    image_array[resId] = null;
                                    System.gc();
                                }
                                Image src = null;
                                byte[] bytes = Princess.instance.loadChunk(
                                        "/allpng", (short) ((resId < 12 ? resId : resId - 1) - 1));
                                src = Image.createImage(bytes, 0, bytes.length);
                                bytes = null;
                                System.gc();
                                // Some sheets are cropped to their first frame. BULLET keeps only
                                // the 18-pixel column for the current stage, so stage must be set
                                // before loading.
                                if (resId == PLAYER) {
                                    image_array[resId] = cropImage(src, 0, 0, 22, 29);
                                } else if (resId == 47) {
                                    image_array[resId] = cropImage(src, 0,
                                            0, 41, 61);
                                } else if (resId == 48) {
                                    image_array[resId] = cropImage(src, 0,
                                            0, 46, 50);
                                } else if (resId == 49) {
                                    image_array[resId] = cropImage(src, 0,
                                            0, 31, 41);
                                } else if (resId == 50) {
                                    image_array[resId] = cropImage(src, 0,
                                            0, 45, 50);
                                } else if (resId == 51) {
                                    image_array[resId] = cropImage(src, 0,
                                            0, 45, 47);
                                } else if (resId == BULLET) {
                                    image_array[resId] = cropImage(src,
                                            (stage - 1) * 18, 0, 18, 9);
                                } else if (resId == 12) {
                                    image_array[resId] = cropImage(src, 0,
                                            0, 64, 32);
                                } else {
                                    image_array[resId] = src;
                                }
                                System.gc();
                                loader++;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any load failure ends the application.
                        exitGame();
                    }
                    GameScreen.this.sleep(100);
                    updating = true;
                    setScreen(next_screen);
                }
            };
            if (thread != null)
                thread.start();
            break;
        }
        case s_choice:
            // Each entry to the menu rebuilds the sprite pools.
            allocateSprites();
            break;
        case s_start:
            menu_index = 0;
            break;
        case s_pause:
            menu_index = 0;
            break;
        case s_gameOver:
            // Game over, win and score screens pick a random stage for their sky.
            stage = Math.abs(random.nextInt()) % 5 + 1;
            break;
        case s_win:
            stage = Math.abs(random.nextInt()) % 5 + 1;
            break;
        case s_help:
            // The screen and stage being left are saved so the key handler can return to them.
            prevScreen = currentScreen;
            prevStage = stage;
            stage = Math.abs(random.nextInt()) % 5 + 1;
            break;
        case s_score:
            stage = Math.abs(random.nextInt()) % 5 + 1;
            break;
        case s_about:
            prevScreen = currentScreen;
            prevStage = stage;
            stage = Math.abs(random.nextInt()) % 5 + 1;
            break;
        default:
            break;
        }
        currentScreen = screen;
    }

    /**
     * Queues the intro images, HUD icons, arrows and digits, shows the welcome screen once they
     * have loaded and starts the base loop.
     */
    public final void begin() {
        setResourceIds(new int[] {
            1, 2, 5, 53, 8
        });
        next_screen = s_welcome;
        setScreen(s_loading);
        start();
    }

    /**
     * Stops the sound at g_soundId before playSound starts another; an empty slot is skipped.
     */
    private void stopSound() {
        if (sounds[g_soundId] == null) return;
        // state 0: still playing
        if (sounds[g_soundId].getState() == 0)
            sounds[g_soundId].stop();
    }

}
