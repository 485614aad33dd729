/*
 * Checks the bonus system against the running game, with one engine shared by two tests that JUnit
 * runs in name order. The first test counts how often each bonus type appears in the static type
 * table against the GameConfig shares, then breaks a brick with drops forced on. The second test
 * relies on that dropped bonus still falling when it starts. It then catches every type on the
 * paddle and checks the engine fields, HUD pixels and pools each one changes. It ends with type 6,
 * which finishes the level.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Bonuses: the type table they are drawn from, and each one caught by the paddle. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BonusTest {

    /**
     * Static so that b_ continues on the level, lives and engine state that a_ leaves behind.
     */
    private static Phone phone;
    private static Object engine, bite;

    @BeforeClass
    public static void start() {
        phone = Phone.startToMenu(false);
        engine = phone.playFirstLevel();
        // The paddle object, whose position catchBonus and the gun check read.
        bite = phone.get(engine, "bite");
    }

    @Test
    public void a_theTypeTableFollowsTheSettingsAndBrokenBricksDropBonuses() {
        // Each table entry is a type from -1 to 7, counted into counts[type + 1], so counts[0]
        // holds the -1 entries.
        int[] table = (int[]) phone.get("unnamed.BrickTable", "typeMap");
        // Indexed by bonus type; type 6 is the finish bonus, which has no share and so must not
        // appear in the table.
        String[] shares = {"bonusAccelerateP", "bonusSlowP", "bonusTrioP", "bonusKickerP", "bonusExploserP", "bonusRocketP", null, "bonusLiveP"};
        int[] counts = new int[9];
        for (int type : table)
            counts[type + 1]++;
        for (int type = 0; type < 8; type++)
            assertEquals("type " + type, shares[type] == null ? 0 : phone.intOf("unnamed.GameConfig", shares[type]), counts[type + 1]);
        // No entry may be -1, so the shares alone fill the table.
        assertEquals("the rest gives no bonus", 100 - 100, counts[0]);

        // At 100 the broken brick has to drop a bonus; it is set back to 0 afterwards so later
        // strikes drop nothing at random.
        phone.set("unnamed.GameConfig", "bonusPercentage", 100);
        Object brick = phone.call(engine, "getTile", 13, 19);
        phone.call(brick, "tryStrike");
        phone.waitFor("a bonus to drop from the broken brick", () -> phone.vector(engine, "projectiles").size() == 1, 2000);
        phone.set("unnamed.GameConfig", "bonusPercentage", 0);
    }

    @Test
    public void b_thePaddleCatchesEachBonus() {
        // The bonus from a_ is not caught, so the two starting lives are still intact afterwards.
        phone.waitFor("the dropped bonus to fall past", () -> phone.vector(engine, "projectiles").isEmpty(), 8000);
        assertEquals(2, phone.intOf(phone.game, "lives"));
        catchBonus(7);
        assertEquals("an extra life", 3, phone.intOf(phone.game, "lives"));
        // A second extra life at three lives must leave the count at three.
        phone.dropOnPaddle(7);
        phone.waitFor("a fourth life to fall past", () -> phone.vector(engine, "projectiles").isEmpty(), 5000);
        assertEquals("no more than three", 3, phone.intOf(phone.game, "lives"));

        // A short lifetime lets the effect run out within the 5000 ms wait below.
        phone.set("unnamed.GameConfig", "bonusAccelerateLifetime", 2500L);
        catchBonus(0);
        assertEquals("faster ball", 1, phone.intOf(engine, "accelerateCount"));
        // More than 40 of the 64 pixels in the 8x8 square at 6,158 must show the icon's yellow.
        phone.waitFor("its icon to show", () -> phone.pixels(6, 158, 8, 0xFFE619) > 40, 1000);
        boolean[] blinked = new boolean[1];
        // While the effect runs down, any check that finds no yellow pixel at all counts as a
        // blink.
        phone.waitFor("the faster ball to end", () -> {
            blinked[0] |= phone.pixels(6, 158, 8, 0xFFE619) == 0;
            return phone.intOf(engine, "accelerateCount") == 0;
        }, 5000);
        assertTrue("the icon blinked near the end", blinked[0]);
        assertTrue(phone.vector(engine, "effects").isEmpty());

        catchBonus(1);
        assertEquals("slower ball", 1, phone.intOf(engine, "slowCount"));
        // One long frame takes a bonus past both of the paddle's lines: caught, its node pooled once.
        phone.call(engine, "spawnProjectile", 1, phone.call(bite, "getX"), (Float) phone.call(bite, "getY") - 10);
        phone.waitFor("the bonus to be caught", () -> phone.vector(engine, "projectiles").isEmpty(), 3000);
        // Pool 1 of the static pools; a node added twice would make the set smaller than the
        // vector.
        Vector<?> pool = ((Vector<?>[]) phone.get("unnamed.BrickTable", "pools"))[1];
        assertEquals("pooled once", new HashSet<Object>(pool).size(), pool.size());
        catchBonus(3);
        assertEquals("piercing ball", 1, phone.intOf(engine, "kickerCount"));
        assertEquals("purple", 2, phone.intOf(engine, "skinColor"));
        catchBonus(4);
        assertEquals("blast ball", 1, phone.intOf(engine, "exploserCount"));
        assertEquals("red", 0, phone.intOf(engine, "skinColor"));
        catchBonus(2);
        // The trio bonus leaves three balls in activeUnits.
        assertEquals("three balls", 3, phone.vector(engine, "activeUnits").size());

        catchBonus(5);
        assertEquals("the paddle gun", 1, phone.intOf(engine, "rocketCount"));
        // The rocket bonus makes the paddle's visible flag true.
        assertTrue(phone.boolOf(bite, "visible"));
        // UP is held through keyPressed alone until two bullets fly, then released.
        phone.call(phone.canvas, "keyPressed", Phone.UP);
        phone.waitFor("the gun to shoot", () -> phone.vector(engine, "bullets").size() == 2, 2000);
        int[] shot = new int[9];
        ((Image) phone.get("unnamed.Bullet", "image")).getRGB(shot, 0, 3, 0, 0, 3, 3);
        assertEquals("dark red shot", 0xAA0000, shot[0] & 0xFFFFFF);
        assertEquals("bright centre", 0xFF0000, shot[4] & 0xFFFFFF);
        phone.call(phone.canvas, "keyReleased", Phone.UP);

        catchBonus(6);
        // Catching the finish bonus brings the level-complete screen, 15.
        phone.waitFor("the level to finish", () -> phone.screen() == 15, 2000);
    }

    /**
     * Drops the type just above the paddle and waits until no projectile is left, then lets 50 ms
     * of frames pass before the caller's checks.
     */
    private void catchBonus(int type) {
        phone.dropOnPaddle(type);
        phone.waitFor("bonus " + type + " to be caught", () -> phone.vector(engine, "projectiles").isEmpty(), 3000);
        Phone.pause(50);
    }
}
