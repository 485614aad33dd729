/*
 * Runs one game through the pause menu, with each step starting from the screen the one before it
 * left. Either soft key opens pause screen 10. The camera entry turns the view, and its right soft
 * key keeps the new yaw while its left soft key restores the old one. Help and options open from
 * inside the game, and the last entry leads back to the main menu.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Pausing a game: continue, the camera, help and options inside the game, and the main menu. */
public class PauseTest {

    @Test
    public void eitherSoftKeyPausesAndThePauseMenuLeadsOn() {
        Phone phone = Phone.startToMenu(false);
        Object engine = phone.playFirstLevel();
        phone.pressTo(Phone.SOFT_LEFT, 10);
        // Game state 6 is used for the pause menu as well as for the level-complete screen.
        assertEquals("paused", 6, phone.intOf(phone.game, "state"));
        phone.press(Phone.FIRE);
        phone.waitFor("continue", () -> phone.intOf(phone.game, "state") == 1, 2000);
        phone.pressTo(Phone.SOFT_RIGHT, 10);

        Object camera = phone.get(engine, "camera");
        float yaw = (Float) phone.get(camera, "yaw");
        phone.press(Phone.DOWN);
        phone.pressTo(Phone.FIRE, 11);
        // Engine mode 2 is the camera mode; leaving it sets mode 1 again.
        assertEquals("the camera turns", 2, phone.intOf(engine, "mode"));
        // Holding LEFT raises yaw, and holding RIGHT lowers it.
        phone.hold(Phone.LEFT, 400);
        float turned = (Float) phone.get(camera, "yaw");
        assertTrue(turned > yaw);
        phone.pressTo(Phone.SOFT_RIGHT, 10);
        assertEquals("the new view is kept", turned, (Float) phone.get(camera, "yaw"), 0f);
        assertEquals(1, phone.intOf(engine, "mode"));
        phone.press(Phone.DOWN);
        phone.pressTo(Phone.FIRE, 11);
        phone.hold(Phone.RIGHT, 400);
        assertTrue((Float) phone.get(camera, "yaw") < turned);
        // The left soft key throws away the turn just made and restores the yaw kept before.
        phone.pressTo(Phone.SOFT_LEFT, 10);
        assertEquals("the old view comes back", turned, (Float) phone.get(camera, "yaw"), 0f);

        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.pressTo(Phone.FIRE, 12);
        // Help inside the game, screen 12, opens its first entry as screen 26.
        phone.pressTo(Phone.FIRE, 26);
        phone.pressTo(Phone.SOFT_RIGHT, 12);
        phone.pressTo(Phone.SOFT_RIGHT, 10);
        for (int i = 0; i < 3; i++)
            phone.press(Phone.DOWN);
        // The fourth entry is options, screen 13.
        phone.pressTo(Phone.FIRE, 13);
        phone.pressTo(Phone.SOFT_RIGHT, 10);
        for (int i = 0; i < 4; i++)
            phone.press(Phone.DOWN);
        // The fifth entry returns to the main menu, game state 0.
        phone.pressTo(Phone.FIRE, 0);
        phone.waitFor("the main menu", () -> phone.intOf(phone.game, "state") == 0, 3000);
    }
}
