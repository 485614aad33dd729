package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The start job: after the splash screens the game asks whether to play music; Yes turns it on. */
public class StartMusicOnTest {

    @Test
    public void yesTurnsMusicOnAndOpensTheMainMenu() {
        Phone phone = Phone.start();
        assertEquals("the music question", 8, phone.screen());
        phone.pressTo(Phone.SOFT_LEFT, 0);
        assertTrue(phone.boolOf(phone.game, "musicFlag"));
        // Before any language is chosen, a fresh start shows the Russian table.
        assertEquals("Russian first", "Играть", ((String[]) phone.get("unnamed.StringTable", "strings"))[0]);
    }
}
