/*
 * Tests the paddle bounce and the losing path in the running game, on one engine kept in name
 * order. a_ pauses play, puts the ball on the paddle and calls resolveCollisions directly to
 * compare the new velocity with the hit offset. b_ loses a ball, then the last life with a high
 * score, and follows game over through the name form into the high-score table. It checks that the
 * table has shifted down around the new entry.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The bounce off the paddle, and losing: lives, game over, the name form and the high scores. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoseTest {

    private static Phone phone;
    private static Object engine, bite;

    @BeforeClass
    public static void start() {
        phone = Phone.startToMenu(false);
        // Set before the level loads, so no brick the ball breaks can drop a bonus.
        phone.set("unnamed.GameConfig", "bonusPercentage", 0); // no random extra life
        engine = phone.playFirstLevel();
        bite = phone.get(engine, "bite");
    }

    @Test
    public void a_whereTheBallMeetsThePaddleSetsItsAngle() {
        phone.pressTo(Phone.SOFT_LEFT, 10); // pause, so the game does not move the ball meanwhile
        Object ball = phone.vector(engine, "activeUnits").elementAt(0);
        float x = (Float) phone.call(bite, "getX"), y = (Float) phone.call(bite, "getY");
        float[] offsets = {3.5f, -7f, 0f};
        // The sideways part is 0.6 of the 0.04 speed, scaled by offset / 7. At 3.5 that gives 0.04
        // * 0.5 * 0.6 = 0.012, and the vertical part is then 0.04 - 0.012 = 0.028. At -7 it gives
        // -0.024, and in the centre 0.
        float[] sideways = {0.04f * 0.5f * 0.6f, -0.04f * 0.6f, 0f};
        for (int i = 0; i < offsets.length; i++) {
            phone.set(ball, "posX", x + offsets[i]);
            phone.set(ball, "posY", y + 1);
            // The incoming speed is 0.01 + 0.03 = 0.04 in sum of absolute parts, which the bounce
            // must keep.
            phone.set(ball, "velocityX", 0.01f);
            phone.set(ball, "velocityY", -0.03f);
            phone.call(ball, "resolveCollisions");
            assertEquals("offset " + offsets[i], sideways[i], (Float) phone.get(ball, "velocityX"), 1e-6f);
            assertEquals("the speed is kept", 0.04f - Math.abs(sideways[i]), (Float) phone.get(ball, "velocityY"), 1e-6f);
        }
        // At 9 units off centre the ball is beside the paddle, so resolveCollisions must leave
        // velocityY negative.
        phone.set(ball, "posX", x + 9f);
        phone.set(ball, "velocityY", -0.03f);
        phone.call(ball, "resolveCollisions");
        assertTrue("beside the paddle the ball goes on down", (Float) phone.get(ball, "velocityY") < 0);
        // State 0 puts the ball back on the paddle, as a new ball waits in b_.
        phone.set(ball, "state", 0);
        // FIRE on the pause menu's first entry continues, which sets game state 1.
        phone.press(Phone.FIRE); // continue
        phone.waitFor("play", () -> phone.intOf(phone.game, "state") == 1, 2000);
    }

    @Test
    public void b_aLostBallCostsALifeAndTheLastEndsTheGame() {
        phone.press(Phone.FIRE);
        // The paddle moves right while the ball falls, so the ball is missed and a life is lost.
        phone.hold(Phone.RIGHT, 1500);
        phone.waitFor("the ball to be lost", () -> phone.intOf(phone.game, "lives") == 1, 8000);
        Object ball = phone.vector(engine, "activeUnits").elementAt(0);
        assertEquals("a new ball waits on the paddle", 0, phone.intOf(ball, "state"));
        assertEquals(1, phone.vector(engine, "activeUnits").size());

        // With no lives left and 6999 points, the next lost ball ends the game with a score high
        // enough for the table.
        phone.set(phone.game, "lives", 0);
        phone.set(phone.game, "currentScore", 6999);
        // The copies keep the table from before the game over, since the game writes into these
        // arrays.
        int[] scores = ((int[]) phone.get(phone.game, "highScores")).clone();
        String[] names = ((String[]) phone.get(phone.game, "highScoreNames")).clone();
        phone.press(Phone.FIRE);
        phone.hold(Phone.LEFT, 1500);
        phone.waitFor("game over", () -> phone.screen() == 17, 8000);
        String[] lines = (String[]) phone.get(phone.vector(phone.menu(), "items").elementAt(0), "lines");
        int score = phone.intOf(phone.game, "currentScore"), slot = 0;
        // The new entry goes into the first slot whose score is below the player's; equal scores
        // stay above it.
        while (scores[slot] >= score)
            slot++;
        assertEquals(slot, phone.intOf(phone.game, "selectedSlot"));
        assertTrue(String.join(" ", lines).startsWith(phone.text(39) + score));
        // String 7 as the last line says the score made the table.
        assertEquals("the score makes the table", phone.text(7), lines[lines.length - 1]);

        phone.press(Phone.SOFT_LEFT);
        Display display = Display.getDisplay((javax.microedition.midlet.MIDlet) phone.midlet);
        phone.waitFor("the name form", () -> display.getCurrent() != phone.canvas, 5000);
        Displayable form = display.getCurrent();
        Object field = phone.get(form, "textField");
        assertEquals(phone.get(phone.game, "playerName"), phone.call(field, "getString"));
        // The name field is filled in with playerName and allows at most 12 characters.
        assertEquals(12, phone.call(field, "getMaxSize"));
        phone.call(field, "setString", "");
        phone.call(form, "commandAction", (Command) phone.get(form, "okCommand"), form);
        // Screen 4 is the high-score table, and the canvas must be shown again.
        phone.waitFor("the high scores", () -> phone.screen() == 4 && display.getCurrent() == phone.canvas, 5000);
        int[] nowScores = (int[]) phone.get(phone.game, "highScores");
        String[] nowNames = (String[]) phone.get(phone.game, "highScoreNames");
        assertEquals(score, nowScores[slot]);
        assertEquals("an empty name takes the default", phone.text(14), nowNames[slot]);
        for (int i = 0; i < 9; i++) {
            // Rows above the slot are unchanged and rows below hold the entry one above. For slot
            // 3, row 5 holds old row 4, and old row 8 drops out. assertSame shows that the String
            // objects themselves are moved.
            int from = i < slot ? i : i - 1;
            if (i != slot) {
                assertEquals(scores[from], nowScores[i]);
                assertSame(names[from], nowNames[i]);
            }
        }
    }
}
