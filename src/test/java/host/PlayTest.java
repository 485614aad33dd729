/*
 * Plays the first level from the menu with music on, in name order on one game. The tests check
 * the loading steps and the camera sweep, and compare each brick with the level file's records.
 * Breaking bricks checks glass, stacked bricks and the finish bonus brought by the last few. After
 * a replay, the HUD hearts, the launch and the score for a hit are checked, and the paddle is
 * driven into the field's edge.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Choosing and loading a level, the level file, the bricks, and play itself. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

    private static Phone phone;
    private static Object engine;

    @BeforeClass
    public static void start() {
        // true answers yes to music, so the level's track must get a player.
        phone = Phone.startToMenu(true);
    }

    @Test
    public void a_playListsTheUnlockedLevelsAndLoadsOne() {
        phone.pressTo(Phone.FIRE, 20);
        // With nothing saved, only level 0 is listed.
        assertEquals("only the first level is unlocked", 1, phone.vector(phone.menu(), "items").size());
        phone.press(Phone.FIRE);
        phone.waitFor("the loading screen", () -> phone.screen() == 19, 3000);
        int[] progress = new int[1];
        phone.waitFor("play", () -> {
            // loadStep is sampled while loading runs, keeping the highest step seen, which must
            // reach 31.
            progress[0] = Math.max(progress[0], phone.intOf(phone.game, "loadStep"));
            return phone.intOf(phone.game, "state") == 1;
        }, 20000);
        assertEquals("all loading steps ran", 31, progress[0]);
        engine = phone.engine();
        // Mode 0 is the camera sweep, which must give way to mode 1.
        assertEquals("the camera sweep comes first", 0, phone.intOf(engine, "mode"));
        phone.waitFor("the sweep to end", () -> phone.intOf(engine, "mode") == 1, 5000);
        Object camera = phone.get(engine, "camera");
        assertTrue("the camera turned", phone.get(camera, "pitch").equals(0f) == false);
        int track = phone.intOf(phone.game, "currentTrack");
        assertNotNull("the level's music", ((Object[]) phone.get(phone.get(phone.game, "musicPlayer"), "players"))[track]);
    }

    @Test
    public void b_theLevelFileGivesTheBricks() throws Exception {
        // The first code names the level file, levels/<code>.3dl, under target/classes.
        int code = ((int[]) phone.get("unnamed.CodeTable", "codes"))[0];
        DataInputStream in = new DataInputStream(new FileInputStream("target/classes/levels/" + code + ".3dl"));
        // The file has an 8-byte header followed by 12-byte brick records, one for each entry of
        // tiles, in the same order.
        in.skipBytes(8);
        Vector<?> tiles = phone.vector(engine, "tiles");
        float offsetX = (Float) phone.get("unnamed.Field", "offsetX");
        float offsetY = (Float) phone.get("unnamed.Field", "offsetY");
        int records = 0;
        byte[] record = new byte[12];
        while (in.available() > 0) {
            in.readFully(record);
            Object brick = tiles.elementAt(records++);
            // The file counts columns and rows from the other side: column 14 - record[2], row 20
            // - record[3].
            int column = 14 - record[2], row = 20 - record[3];
            assertEquals(column, phone.intOf(brick, "column"));
            assertEquals(row, phone.intOf(brick, "row"));
            assertEquals("glass is type 0", record[0] == 0 ? 1 : 0, phone.intOf(brick, "kind"));
            // The high nibble of byte 1 is the mesh: 0x30 gives mesh 3.
            assertEquals((record[1] & 0xF0) >> 4, phone.intOf(brick, "meshIndex"));
            // Cells are 6 wide and 3 tall and the brick sits in the centre. Column 2 gives offsetX
            // + 15, and row 4 gives offsetY + 13.5.
            assertEquals(offsetX + column * 6 + 3, (Float) phone.get(brick, "x"), 0.001f);
            assertEquals(offsetY + row * 3 + 1.5f, (Float) phone.get(brick, "y"), 0.001f);
            Object bottom = phone.call(engine, "getTile", column, row);
            // getTile returns the lower brick of a cell, and its prev field points to the brick
            // above it.
            if (bottom != brick)
                assertSame("a second brick in a cell stands on the first", brick, phone.get(bottom, "prev"));
        }
        in.close();
        assertEquals(records, tiles.size());
    }

    @Test
    public void c_bricksBreakFallAndTheLastFewBringTheFinishBonus() {
        // Otherwise the bricks broken below could drop bonuses onto the paddle.
        phone.set("unnamed.GameConfig", "bonusPercentage", 0); // no random bonus on the paddle
        Vector<?> tiles = phone.vector(engine, "tiles");
        Object glass = null, stacked = null;
        for (Object brick : tiles) {
            if (glass == null && phone.intOf(brick, "kind") == 1)
                glass = brick;
            if (stacked == null && phone.get(brick, "prev") != null)
                stacked = brick;
        }
        int score = phone.intOf(phone.game, "currentScore");
        // A glass brick, kind 1, survives its first hit yet still scores 100.
        phone.call(glass, "tryStrike");
        Phone.pause(200);
        assertTrue("glass holds after one hit", tiles.contains(glass));
        assertEquals(score + 100, phone.intOf(phone.game, "currentScore"));
        phone.call(glass, "tryStrike");
        Object brokenGlass = glass;
        phone.waitFor("the glass to break at the second hit", () -> !tiles.contains(brokenGlass), 2000);

        // The brick above the stacked one must take over its cell and come down to z 1.5.
        Object top = phone.get(stacked, "prev");
        int column = phone.intOf(stacked, "column"), row = phone.intOf(stacked, "row");
        phone.call(stacked, "tryStrike");
        Object bottom = stacked;
        phone.waitFor("a normal brick to break at one hit", () -> !tiles.contains(bottom), 2000);
        assertSame("the brick above takes the cell", top, phone.call(engine, "getTile", column, row));
        phone.waitFor("the brick above to land", () -> (Float) phone.get(top, "z") == 1.5f, 5000);

        // Strikes the last tile until three remain; the finish bonus then falls, and catching it
        // brings screen 15.
        while (tiles.size() > 3) {
            phone.call(tiles.elementAt(tiles.size() - 1), "tryStrike");
            Phone.pause(30);
        }
        phone.waitFor("the finish bonus to fall onto the paddle and end the level", () -> phone.screen() == 15, 15000);
        assertEquals("the level-complete screen", 6, phone.intOf(phone.game, "state"));
    }

    @Test
    public void d_thePaddleMovesInTheFieldTheBallBouncesAndHitsScore() {
        // The right soft key on the level-complete screen replays the level.
        phone.press(Phone.SOFT_RIGHT); // replay
        phone.waitForPlay();
        engine = phone.engine();
        Object bite = phone.get(engine, "bite");
        assertEquals("two lives", 2, phone.intOf(phone.game, "lives"));
        // Hearts are 9 pixels apart: red squares at x 92 and 101, and none at 110.
        phone.waitFor("the HUD to show two hearts", () -> phone.pixels(92, 9, 8, 0xFF0000) > 40 && phone.pixels(101, 9, 8, 0xFF0000) > 40, 2000);
        assertEquals("and no third", 0, phone.pixels(110, 9, 8, 0xFF0000));
        int score = phone.intOf(phone.game, "currentScore");
        phone.press(Phone.FIRE);
        Object ball = phone.vector(engine, "activeUnits").elementAt(0);
        assertEquals("launched", 1, phone.intOf(ball, "state"));
        phone.waitFor("a brick hit to score", () -> phone.intOf(phone.game, "currentScore") == score + 100, 5000);
        // A negative velocityY means the ball is moving down again after the brick.
        assertTrue("it bounced back", (Float) phone.get(ball, "velocityY") < 0);
        phone.hold(Phone.RIGHT, 1500);
        // Held long enough, the paddle stops at x 45 - 7 = 38.
        assertEquals("the paddle stops at the field's edge", 45 - 7, (Float) phone.call(bite, "getX"), 0.001f);
        phone.hold(Phone.LEFT, 300);
        // 300 ms of LEFT moves it more than 10 units back from 38.
        assertTrue((Float) phone.call(bite, "getX") < 38 - 10);

    }
}
