/*
 * Runs the game twice on the emulator's file record store. The first run switches the language,
 * plays from the first level into the second, leaves to the main menu and exits. The second run, a
 * new MIDlet instance on the same store, must show the same language, high scores, unlocked level,
 * stage and score.
 */
package host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.nio.file.Files;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit asks first and saves; what was saved is there again when the MIDlet starts anew. */
public class RestartTest {

    @Test
    public void exitSavesLanguageScoresLevelsAndTheGameForTheNextStart() throws Exception {
        // The host's file record store, kept in a home of this test's own.
        System.setProperty("user.home", Files.createTempDirectory("phone").toString());
        Phone phone = Phone.start("--rms", "file");
        phone.pressTo(Phone.SOFT_RIGHT, 0);
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.pressTo(Phone.FIRE, 3);
        phone.press(Phone.DOWN);
        phone.pressTo(Phone.FIRE, 7);
        phone.press(Phone.DOWN);
        phone.pressTo(Phone.FIRE, 3);
        phone.pressTo(Phone.SOFT_RIGHT, 0);
        phone.press(Phone.UP);
        phone.press(Phone.UP);
        phone.playFirstLevel();
        phone.finishLevel();
        phone.pressTo(Phone.SOFT_LEFT, 19); // go on to the next level
        phone.waitForPlay();
        int score = phone.intOf(phone.game, "currentScore");
        // Cloned so later writes into the game's own array cannot change the values the second run
        // is compared against.
        int[] scores = ((int[]) phone.get(phone.game, "highScores")).clone();
        phone.leaveToMainMenu();

        for (int i = 0; i < 5; i++)
            phone.press(Phone.DOWN);
        // Screen 6 is the exit question. Soft right returns to screen 0 without closing, then soft
        // left on the second asking closes the MIDlet.
        phone.pressTo(Phone.FIRE, 6);
        phone.pressTo(Phone.SOFT_RIGHT, 0);
        phone.pressTo(Phone.FIRE, 6);
        phone.call(phone.canvas, "keyPressed", Phone.SOFT_LEFT);
        phone.waitFor("the MIDlet to close", () -> MIDletBridge.getMIDletContext((MIDlet) phone.midlet) == null, 8000);

        Phone again = Phone.start("--rms", "file");
        assertNotSame(phone.midlet, again.midlet);
        again.pressTo(Phone.SOFT_RIGHT, 0);
        assertEquals("English is kept", "Play", again.text(0));
        assertArrayEquals(scores, (int[]) again.get(again.game, "highScores"));
        // In RulesTest, unlock(3) makes isUnlocked(3) give false, so false here means level index
        // 1 was opened by finishing the first level.
        assertFalse("the second level stays unlocked", (Boolean) again.call(again.game, "isUnlocked", 1));
        again.pressTo(Phone.FIRE, 22);
        again.press(Phone.FIRE);
        again.waitFor("the saved game", () -> again.intOf(again.game, "state") == 1, 20000);
        assertEquals(1, again.intOf(again.game, "stageId"));
        assertEquals(score, again.intOf(again.game, "currentScore"));
        assertSame(again.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
