package pandora;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tests pickups, a shot hitting a drop and the extra-life rule in one shared game. The game is set
 * up once, with auto-fire off and the player kept in a long blink. Each test places objects by
 * hand and waits for the game loop to act on them.
 */
public class PlayRulesTest {

    static GameScreen game;

    @BeforeClass
    public static void play() {
        game = Host.title();
        Host.newGame(game);
        Host.pauseMenu(game, 2); // auto-fire off
        Host.press(game, Host.RIGHT_SOFT);
        // A long respawn blink keeps the player from being hit.
        game.player.frame = -100000;
        game.player.blinking = true;
    }

    /**
     * Sets the drop's kind, stops its sideways drift and centres it on the player, then waits
     * until it is gone.
     */
    static void drop(int kind) {
        Box drop = game.powerup;
        drop.rotation = kind;
        drop.velocityX = 0;
        drop.setCenter(game.player.getCenterX(), game.player.getCenterY());
        Host.await("picked up", () -> !drop.positioned);
    }

    @Test
    public void dropsAddABombOrRaisePowerAndSetTheWeapon() {
        int bombs = game.bombs;
        // Kind 5 adds one bomb.
        drop(5);
        assertEquals(bombs + 1, game.bombs);
        game.power = 5;
        // Kind 3 at power 5 gives power 6 and rotation 2; kind 1 then leaves power at 6 and sets
        // rotation 0.
        drop(3);
        assertEquals(6, game.power);
        assertEquals(2, game.player.rotation);
        drop(1);
        assertEquals(6, game.power);
        assertEquals(0, game.player.rotation);
    }

    @Test
    public void aShotAdvancesTheDropKindOnce() {
        // Old shots are waited out and every enemy is removed, so only the placed shot can hit the
        // drop.
        Host.await("shots gone", () -> PlayTest.firstShot(game) == null);
        for (Box enemy : game.enemies) {
            enemy.positioned = false;
        }
        Box drop = game.powerup;
        drop.rotation = 1;
        drop.velocityX = 1;
        drop.setCenter(30, 50);
        // Shot slot 17 is placed 10 pixels below the drop's centre with damage 10 and velocityY 1.
        Box shot = game.shots[17];
        shot.velocityY = 1;
        shot.setCenterHpDamage(drop.getCenterX(), drop.getCenterY() + 10, 0, 10);
        Host.await("the drop is hit", () -> !shot.positioned);
        // The hit moves the drop's kind from 1 to 2, one step only.
        assertEquals(2, drop.rotation);
    }

    @Test
    public void aKillThatCrossesTwentyThousandAddsALife() {
        Box player = game.player;
        int lives = player.hp;
        // 19990 plus the enemy's 50 points crosses 20000, which must add exactly one life.
        player.points = 19990;
        Box enemy = game.enemies[0];
        enemy.rotation = 0;
        enemy.hp = 10;
        enemy.points = 50;
        enemy.velocityY = 0;
        enemy.velocityX = 6;
        // The enemy sits 60 pixels above the player, drifting sideways, while FIRE is pressed
        // every 40 ms until the kill.
        enemy.setCenter(player.getCenterX(), player.getCenterY() - 60);
        Host.await("the kill", () -> {
            Host.press(game, Host.FIRE);
            Host.sleep(40);
            return player.points >= 20000;
        });
        assertEquals(lives + 1, player.hp);
    }
}
