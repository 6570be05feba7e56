/*
 * Opens the help from the main menu and checks that choosing the first topic lists that topic's
 * own pages.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HelpTest {

    @Test(timeout = 90000)
    public void theHelpTopicThatIsChosenShowsItsOwnPages() throws Exception {
        try {
            GameScreen screen = Device.boot();
            Device.tapTo(screen, 160, 139, 38);
            Device.tapTo(screen, 160, 132, 8);
            // the first topic (text 279) has eight pages, the second nine
            Device.tap(screen, 160, 94);
            Device.waitForScreen(7, 5000);
            // Eight items means the first topic's pages were loaded rather than the second topic's
            // nine.
            assertEquals(8, GameScreen.menuItemCount);
            assertEquals(16401, GameScreen.menuItems[0]);
        } finally {
            Trig.runState = -1;
        }
    }
}
