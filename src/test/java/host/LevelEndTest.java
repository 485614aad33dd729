/*
 * Plays through level ends in the running game and checks what the menu and the saved record show.
 * Tests run in name order on one game. a_ finishes level 0, goes on to level 1 and replays it. b_
 * leaves to the main menu and continues from the saved game. c_ jumps to the last level to reach
 * the final message and game over. savedGame reads the first record of the record store and skips
 * to the saved-game fields.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Completing levels: go on, replay, continue a saved game, and the end of the last level. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelEndTest {

    private static Phone phone;

    @BeforeClass
    public static void start() {
        phone = Phone.startToMenu(false);
        phone.playFirstLevel();
    }

    @Test
    public void a_goOnUnlocksAndSavesTheNextLevelAndReplayRepeatsIt() throws Exception {
        // Drops the finish bonus and waits for screen 15.
        phone.finishLevel();
        int score = phone.intOf(phone.game, "currentScore");
        // The level-complete text has to open with string 35 followed by the score.
        String[] lines = (String[]) phone.get(phone.vector(phone.menu(), "items").elementAt(0), "lines");
        assertTrue(String.join(" ", lines).startsWith(phone.text(35) + score));
        // The left soft key goes on to the next level.
        phone.press(Phone.SOFT_LEFT);
        phone.waitForPlay();
        assertEquals("the next level", 1, phone.intOf(phone.game, "stageId"));
        assertFalse("is unlocked", (Boolean) phone.call(phone.game, "isUnlocked", 1));

        // Reading the record also asserts that levels 0 and 1, and no others, are unlocked.
        DataInputStream saved = savedGame();
        assertTrue("a game to continue", saved.readBoolean());
        // After the continue flag come the stage, the score and then a count that must be 2, the
        // lives b_ expects after continuing.
        assertEquals(1, saved.readInt());
        assertEquals(score, saved.readInt());
        assertEquals(2, saved.readInt());

        phone.finishLevel();
        // The right soft key replays the level, so stageId stays 1.
        phone.press(Phone.SOFT_RIGHT);
        phone.waitForPlay();
        assertEquals("the same level again", 1, phone.intOf(phone.game, "stageId"));
    }

    @Test
    public void b_afterLeavingBetweenLevelsPlayOffersContinue() {
        int score = phone.intOf(phone.game, "currentScore");
        phone.leaveToMainMenu();
        // Screen 22 offers continue above new game; DOWN then FIRE opens the level list, screen
        // 20.
        phone.pressTo(Phone.FIRE, 22);
        phone.press(Phone.DOWN);
        phone.pressTo(Phone.FIRE, 20);
        assertEquals("New game lists the two unlocked levels", 2, phone.vector(phone.menu(), "items").size());
        phone.pressTo(Phone.SOFT_RIGHT, 0);
        // Back on screen 22, UP selects continue.
        phone.pressTo(Phone.FIRE, 22);
        phone.press(Phone.UP);
        phone.press(Phone.FIRE);
        phone.waitForPlay();
        assertEquals(1, phone.intOf(phone.game, "stageId"));
        assertEquals(score, phone.intOf(phone.game, "currentScore"));
        assertEquals(2, phone.intOf(phone.game, "lives"));
    }

    @Test
    public void c_afterTheLastLevelComesTheFinalMessageThenGameOver() {
        // 19 is the last of the 20 levels that savedGame reads.
        phone.set(phone.game, "stageId", 19);
        phone.finishLevel();
        // Screen 29 shows the final message, and its left soft key leads to game over, screen 17.
        phone.pressTo(Phone.SOFT_LEFT, 29);
        phone.pressTo(Phone.SOFT_LEFT, 17);
    }

    /** The saved record, read past the language, the name, the high scores and the unlocked levels. */
    static DataInputStream savedGame() throws Exception {
        // Opens without creating, so a missing store makes this throw.
        RecordStore store = RecordStore.openRecordStore("MagicBallStorage", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        // getRecord has already returned the bytes, so the store can be closed before they are
        // parsed.
        store.closeRecordStore();
        in.readInt();
        in.readUTF();
        // Nine name and score pairs, the same nine rows that MenuTest counts.
        for (int i = 0; i < 9; i++) {
            in.readUTF();
            in.readInt();
        }
        for (int i = 0; i < 20; i++)
            assertEquals("level " + i + " unlocked", i < 2, in.readBoolean());
        return in;
    }
}
