/*
 * Checks the game's data rules through one emulated phone started to the main menu: per-language
 * string tables with an English fallback, the values parsed from the settings file, a save and
 * load that round-trips every field, and wrapping by font width. Fields and methods are reached by
 * name through Phone.
 */
package host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.util.MIDletSystemProperties;

/** The rules the menus rest on: the string tables, the settings file, the saved record, wrapping. */
public class RulesTest {

    /**
     * Shared by every test of the class, so what one test sets, such as the language, stays for
     * the others, and JUnit does not promise their order.
     */
    private static Phone phone;

    @BeforeClass
    public static void start() {
        phone = Phone.startToMenu(false);
    }

    @Test
    public void stringTablesAreCutByTheirLengthsAndAMissingOneFallsBackToEnglish() {
        phone.call(phone.game, "setLanguage", 0);
        // Read once: after each setLanguage below, the same array holds the new text, so the table
        // is filled in place.
        String[] strings = (String[]) phone.get("unnamed.StringTable", "strings");
        assertEquals("Play", strings[0]);
        assertEquals("OK", strings[13]);
        assertEquals("", strings[19]);
        assertEquals("Price:", strings[73]);
        // Of the 74 English entries, only 19, 26, 27 and 40 are empty; every other one must hold
        // text.
        for (int i = 0; i < 74; i++)
            assertEquals("text " + i, i == 19 || i == 26 || i == 27 || i == 40, strings[i].isEmpty());
        phone.call(phone.game, "setLanguage", 1);
        assertEquals("Цена:", strings[73]);
        // Language 100 is asked for under a de-DE locale; since no German table exists, the
        // English text is expected.
        MIDletSystemProperties.setProperty("microedition.locale", "de-DE");
        phone.call(phone.game, "setLanguage", 100);
        assertEquals("no German table: English", "Price:", strings[73]);
        try {
            phone.call("unnamed.StringTable", "loadStringTable", "/lang/de.lng");
            // This is not an AssertionError, so the catch below lets it through if the call
            // returns.
            throw new IllegalStateException("a missing table must fail");
        } catch (AssertionError expected) {
            assertTrue(expected.getMessage().contains("IOException"));
        }
    }

    @Test
    public void theSettingsFileGivesEveryValueWhole() {
        // assertEquals compares boxed values, so each number must also come back with its type:
        // Integer for counts and times, Float for sizes and speed.
        assertEquals("models/ball", phone.get("unnamed.GameConfig", "ballFile"));
        assertEquals("bonus/b", phone.get("unnamed.GameConfig", "bonusImagePrefix"));
        assertEquals(1, phone.get("unnamed.GameConfig", "bgImageCount"));
        assertEquals(90f, phone.get("unnamed.GameConfig", "fieldWidth"));
        assertEquals(400, phone.get("unnamed.GameConfig", "brickMaxCount"));
        assertEquals(0.04f, phone.get("unnamed.GameConfig", "ballSpeed"));
        assertEquals(1500, phone.get("unnamed.GameConfig", "cameraBeginTime"));
        assertEquals("derived", 3f, phone.get("unnamed.GameConfig", "halfBrickWidth"));
    }

    @Test
    public void theSavedRecordReadsBackAsWritten() {
        Object game = phone.game;
        int[] scores = {9, 8, 7, 6, 5, 4, 3, 2, 1};
        String[] names = {"a", "b", "c", "d", "e", "f", "g", "h", "i"};
        phone.set(game, "highScores", scores.clone());
        phone.set(game, "highScoreNames", names.clone());
        phone.set(game, "playerName", "");
        phone.set(game, "stageId", 4);
        phone.set(game, "currentScore", 1234);
        phone.set(game, "lives", 1);
        phone.set("unnamed.GameManager", "canContinue", true);
        phone.call(game, "unlock", 3);
        phone.call(game, "saveGame");
        // saveGame turns the empty name into string 14 of the current table.
        assertEquals("an empty name is saved as the default", phone.text(14), phone.get(game, "playerName"));

        // Each saved field is given another value, so loadGame must restore every one of them.
        phone.set(game, "highScores", new int[9]);
        phone.set(game, "highScoreNames", new String[9]);
        phone.set(game, "stageId", 0);
        phone.set(game, "currentScore", 0);
        phone.set(game, "lives", 2);
        phone.set("unnamed.GameManager", "canContinue", false);
        phone.set(game, "unlockState", new boolean[20]);
        phone.call(game, "loadGame");
        assertArrayEquals(scores, (int[]) phone.get(game, "highScores"));
        assertArrayEquals(names, (String[]) phone.get(game, "highScoreNames"));
        assertEquals(4, phone.get(game, "stageId"));
        assertEquals(1234, phone.get(game, "currentScore"));
        assertEquals(1, phone.get(game, "lives"));
        assertEquals(true, phone.get("unnamed.GameManager", "canContinue"));
        // isUnlocked gives false for a level that unlock opened, so after loading into the cleared
        // array only index 3 is open.
        assertFalse("level 4 unlocked", (Boolean) phone.call(game, "isUnlocked", 3));
        assertTrue("level 3 locked", (Boolean) phone.call(game, "isUnlocked", 2));
    }

    @Test
    public void wrappingBreaksAtSpacesKeepsLongWordsAndNewLines() {
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        String text = "The quick brown fox jumps over the lazy dog again and again\n\nInternationalisation";
        String[] lines = (String[]) phone.call("unnamed.TextWrapper", "wrap", text, font, 60);
        assertTrue(lines.length > 4);
        for (String line : lines) {
            // Only the word wider than the line may pass 60 pixels.
            if (!line.contains("Internationalisation"))
                assertTrue("'" + line + "' fits", font.stringWidth(line) < 60);
            assertFalse(line.startsWith(" ") || line.endsWith(" "));
        }
        // Spaces are collapsed on both sides, so this compares the words and their order, not
        // where the breaks fall.
        assertEquals("every word, in order", text.replace('\n', ' ').replaceAll(" +", " "), String.join(" ", lines).replaceAll(" +", " "));
        // The two newlines leave a blank line, which is kept as an empty string.
        assertTrue("the empty line stays", java.util.Arrays.asList(lines).contains(""));
        assertEquals("a word wider than the line stays whole", "Internationalisation", lines[lines.length - 1]);
    }
}
