package pandora;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Reads the Sound stub's state, which is 0 while playing. Opening the menu plays clip 1, and a
 * menu move plays clip 0 and stops clip 1. After pause entry 3, a move leaves clip 0 silent.
 */
public class SoundTest {

    @Test
    public void oneClipPlaysAtATimeAndNoneWithSoundOff() {
        GameScreen game = Host.title();
        assertEquals(6, game.sounds.length);
        Host.press(game, Host.LEFT_SOFT);
        assertEquals(0, game.sounds[1].getState());
        Host.menuKey(game, Host.DOWN);
        assertEquals(0, game.sounds[0].getState());
        assertEquals(1, game.sounds[1].getState());

        Host.menuKey(game, Host.UP);
        Host.menuKey(game, Host.LEFT_SOFT);
        Host.await("play", () -> game.currentScreen == GameScreen.s_game);
        Host.pauseMenu(game, 3);
        Host.press(game, Host.DOWN);
        assertEquals(1, game.sounds[0].getState());
    }
}
