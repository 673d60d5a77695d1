package pandora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Loads a save from stage 3 with boss frame 12 and power 2, and checks the boss fight resumes with
 * the boss positioned, at rotation 2 and 1000 hit points.
 */
public class SavedBossTest {

    @Test
    public void loadingASaveFromABossFightResumesTheBoss() throws Exception {
        GameScreen game = Host.title();
        Host.save(3, 2, 5000, 1, 0, 12, 2);
        Host.mainMenu(game, 1);
        Host.await("loaded", () -> game.currentScreen == GameScreen.s_game);
        assertEquals(3, game.stage);
        assertTrue(game.bossStage);
        assertTrue(game.boss.positioned);
        assertEquals(2, game.boss.rotation);
        assertEquals(1000, game.boss.hp);
    }
}
