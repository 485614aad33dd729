/*
 * Walks the main menu's screens in the running game, one test per branch, in name order. Each test
 * starts from where the previous one left the cursor. The tests check help and its scrolling text,
 * the bonus list, the music and language options, the high scores and their reset, and the
 * catalogue text. The last test checks that hiding the canvas stops frames and music until it
 * returns. The helpers read the current music player and the text or lines of a menu item.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The main menu's screens: help, options, high scores, the catalogue text, and hiding the canvas. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    /**
     * The value of the MMAPI Player.STARTED state.
     */
    private static final int STARTED = 400;
    private static Phone phone;

    @BeforeClass
    public static void start() {
        phone = Phone.startToMenu(false);
    }

    @Test
    public void a_helpShowsAboutControlsAndTheBonuses() {
        // Phone.waitFor holds this same lock between frames, so taking it here puts the press and
        // the release between two frames.
        synchronized (phone.canvas) { // a tap between two frames
            phone.call(phone.canvas, "keyPressed", Phone.DOWN);
            phone.call(phone.canvas, "keyReleased", Phone.DOWN);
        }
        // The tap must still move the selection to item 1 even though no frame saw the key held.
        phone.waitFor("the tap to be seen and let go", () -> phone.intOf(phone.canvas, "prevKeys") == 0
            && phone.intOf(phone.canvas, "heldKeys") == 0 && ((int[]) phone.get(phone.menu(), "selectedIndices"))[0] == 1, 2000);
        phone.pressTo(Phone.FIRE, 2);
        // Screen 2 is help; its first entry opens screen 23, whose text is string 45.
        phone.pressTo(Phone.FIRE, 23);
        assertEquals(phone.text(45), String.join(" ", lines(0)));
        phone.pressTo(Phone.SOFT_RIGHT, 2);
        phone.press(Phone.DOWN);
        phone.pressTo(Phone.FIRE, 24);
        // Read once and compared later, because this array is the menu's own, indexed by screen
        // id, and changes in place.
        int[] offsets = (int[]) phone.get(phone.menu(), "itemScrollOffsets");
        phone.hold(Phone.DOWN, 300);
        int scrolled = offsets[24];
        assertTrue("down scrolls the text", scrolled > 0);
        phone.hold(Phone.UP, 100);
        assertTrue("up scrolls it back", offsets[24] < scrolled);
        phone.pressTo(Phone.SOFT_RIGHT, 2);
        phone.press(Phone.DOWN);
        phone.pressTo(Phone.FIRE, 25);
        Vector<?> items = phone.vector(phone.menu(), "items");
        Object[] icons = (Object[]) phone.get("unnamed.GameManager", "bonusImages");
        // Two items for each of the 8 bonuses: an icon-and-name row, then a description.
        assertEquals(16, items.size());
        for (int i = 0; i < 8; i++) {
            // Row 0 of the first item pairs icon i with name string 47 + i; the next item's lines
            // form string 55 + i.
            Object[] row = ((Object[][]) phone.get(items.elementAt(2 * i), "cells"))[0];
            assertSame(icons[i], phone.get(row[0], "image"));
            assertEquals(phone.text(47 + i), phone.get(row[1], "text"));
            assertEquals(phone.text(55 + i), String.join(" ", lines(2 * i + 1)));
        }
        phone.pressTo(Phone.SOFT_RIGHT, 2);
        phone.pressTo(Phone.SOFT_RIGHT, 0);
    }

    @Test
    public void b_optionsSwitchTheMusicAndTheLanguage() {
        phone.press(Phone.DOWN);
        phone.pressTo(Phone.FIRE, 3);
        // Music starts off here because startToMenu(false) answered no; string 24 is off and
        // string 23 is on.
        assertEquals(phone.text(18) + ": [" + phone.text(24) + "]", label(0));
        phone.press(Phone.FIRE);
        phone.waitFor("music on", () -> label(0).equals(phone.text(18) + ": [" + phone.text(23) + "]"), 3000);
        assertEquals("it plays at once", STARTED, phone.call(player(), "getState"));
        phone.press(Phone.FIRE);
        phone.waitFor("music off", () -> label(0).endsWith("[" + phone.text(24) + "]"), 3000);
        // Turning the music off sets this track's player to null at once.
        assertNull("it stops at once", player());

        String[] names = {"Automatic", "English", "Music: [off]"};
        phone.press(Phone.DOWN);
        // Item 1 opens the language screen, 7, where DOWN then FIRE selects English and returns to
        // options.
        phone.pressTo(Phone.FIRE, 7);
        phone.press(Phone.DOWN);
        phone.pressTo(Phone.FIRE, 3);
        assertEquals("English at once", names[2], label(0));
        // Opening the language screen again shows Automatic as its first item.
        phone.pressTo(Phone.FIRE, 7);
        assertEquals(names[0], label(0));
        phone.press(Phone.UP);
        phone.pressTo(Phone.FIRE, 3);
        String locale = org.microemu.app.util.MIDletSystemProperties.getProperty("microedition.locale");
        // Automatic follows microedition.locale, so the label is Russian only when the locale
        // starts with ru.
        assertEquals("the phone's language", locale.startsWith("ru") ? "Музыка: [выкл]" : names[2], label(0));
        phone.pressTo(Phone.SOFT_RIGHT, 0);
        assertEquals("Play", label(0));
    }

    @Test
    public void c_highScoresShowNineAndResetAsksFirst() {
        // The game's own array, so the 1 written into row 8 shows on the screen and survives a
        // cancelled reset.
        int[] scores = (int[]) phone.get(phone.game, "highScores");
        scores[8] = 1;
        phone.press(Phone.DOWN);
        phone.pressTo(Phone.FIRE, 4);
        Object[][] rows = (Object[][]) phone.get(phone.vector(phone.menu(), "items").elementAt(0), "cells");
        assertEquals(9, rows.length);
        String[] names = (String[]) phone.get(phone.game, "highScoreNames");
        for (int i = 0; i < 9; i++) {
            assertEquals(names[i], phone.get(rows[i][0], "text"));
            assertEquals("" + scores[i], phone.get(rows[i][1], "text"));
        }
        // The left soft key asks first on screen 9; the right one cancels back to screen 4 and
        // keeps the scores.
        phone.pressTo(Phone.SOFT_LEFT, 9);
        phone.pressTo(Phone.SOFT_RIGHT, 4);
        assertEquals(1, scores[8]);
        phone.pressTo(Phone.SOFT_LEFT, 9);
        phone.pressTo(Phone.SOFT_LEFT, 4);
        // The reset puts a new array into the field, so it is read again here; every row is then
        // at least 1000.
        assertTrue("a new table", ((int[]) phone.get(phone.game, "highScores"))[8] >= 1000);
        phone.pressTo(Phone.FIRE, 0);
    }

    @Test
    public void d_theCatalogueEntryShowsItsText() {
        phone.press(Phone.DOWN);
        // Screen 16 is the catalogue entry, whose text is string 38.
        phone.pressTo(Phone.FIRE, 16);
        assertEquals(phone.text(38), String.join(" ", lines(0)));
        phone.pressTo(Phone.SOFT_RIGHT, 0);
    }

    @Test
    public void e_hidingTheCanvasPausesTheGameAndTheMusic() {
        // Turns the music on in options, then goes back up to Play, so that the level gets a music
        // player.
        phone.press(Phone.UP);
        phone.press(Phone.UP);
        phone.pressTo(Phone.FIRE, 3);
        phone.press(Phone.UP);
        phone.press(Phone.FIRE);
        phone.pressTo(Phone.SOFT_RIGHT, 0);
        phone.press(Phone.UP);
        phone.press(Phone.UP);
        phone.playFirstLevel();
        assertEquals("the level's music", STARTED, phone.call(player(), "getState"));
        Display display = Display.getDisplay((javax.microedition.midlet.MIDlet) phone.midlet);
        // Any other Displayable hides the canvas and must pause the game on screen 10.
        display.setCurrent(new Form("call"));
        phone.waitFor("the game to pause", () -> phone.screen() == 10, 3000);
        Object loop = phone.get(phone.midlet, "gameLoop");
        // lastTime of the game loop must not change while the canvas is hidden.
        long frame = (Long) phone.get(loop, "lastTime");
        Phone.pause(300);
        assertEquals("no frame runs", frame, phone.get(loop, "lastTime"));
        assertTrue("the music stops", STARTED != (Integer) phone.call(player(), "getState"));
        display.setCurrent((javax.microedition.lcdui.Displayable) phone.canvas);
        phone.waitFor("frames again", () -> frame != (Long) phone.get(loop, "lastTime"), 3000);
        assertEquals("the music plays on", STARTED, phone.call(player(), "getState"));
    }

    /**
     * The player for the current track, or null when music is off.
     */
    private static Object player() {
        return ((Object[]) phone.get(phone.get(phone.game, "musicPlayer"), "players"))[phone.intOf(phone.game, "currentTrack")];
    }

    private static String label(int item) {
        return (String) phone.get(phone.vector(phone.menu(), "items").elementAt(item), "text");
    }

    private static String[] lines(int item) {
        return (String[]) phone.get(phone.vector(phone.menu(), "items").elementAt(item), "lines");
    }
}
