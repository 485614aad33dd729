package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The start job: No opens the main menu with the music off. */
public class StartMusicOffTest {

    @Test
    public void noKeepsMusicOffAndOpensTheMainMenu() {
        Phone phone = Phone.start();
        assertEquals("the music question", 8, phone.screen());
        // SOFT_RIGHT answers No; the wait ends on screen 0, the main menu.
        phone.pressTo(Phone.SOFT_RIGHT, 0);
        assertFalse(phone.boolOf(phone.game, "musicFlag"));
    }
}
