import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.microemu.app.Headless;

public class StartTest {

    @Test(timeout = 60000)
    public void theMidletBootsThroughLogoAndLoadingToTheMainMenu() throws Exception {
        Thread launcher = new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[] {"--usesystemclassloader", "--device", "device/device.xml",
                        "--propertiesjad", "src/main/resources/Program.jad", "Program"});
            }
        });
        launcher.setDaemon(true);
        launcher.start();
        List<Integer> screens = new ArrayList<Integer>();
        try {
            while (!screens.contains(6)) {
                Thread.sleep(20);
                if (screens.isEmpty() || screens.get(screens.size() - 1) != GameScreen.screenId) {
                    screens.add(GameScreen.screenId);
                }
            }
        } finally {
            Trig.runState = -1;
        }
        // the logo (2) and the loading screen (4) come before the main menu
        assertTrue(screens.toString(), screens.indexOf(2) < screens.indexOf(4));
        assertEquals(6, (int) screens.get(screens.size() - 1));
        assertEquals("New Game", Trig.getText(245));
    }
}
