import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {

    private final List<Integer> screens = new ArrayList<Integer>();

    /**
     * This records each screen id the game switches to, polling every 20 ms and adding an id only
     * when it differs from the last, so their order can be checked.
     */
    private void waitForScreen(int screen) throws InterruptedException {
        while (!screens.contains(screen)) {
            Thread.sleep(20);
            if (screens.isEmpty() || screens.get(screens.size() - 1) != GameScreen.screenId) {
                screens.add(GameScreen.screenId);
            }
        }
    }

    @Test(timeout = 90000)
    public void theMidletBootsToTheMainMenuWhereATapOnNewGameLoadsTheFirstLevel() throws Exception {
        Device.launch();
        try {
            waitForScreen(6);
            // the logo (2) and the loading screen (4) come before the main menu
            assertTrue(screens.toString(), screens.indexOf(2) < screens.indexOf(4));
            assertEquals("New Game", Trig.getText(245));

            // the right soft key asks "Exit the game?", and answers no
            GameScreen screen = ((Program) MIDletBridge.getCurrentMIDlet()).screen;
            Thread.sleep(500);
            Device.press(screen, -7);
            Thread.sleep(800);
            // busy stays true while the exit prompt is shown.
            assertTrue(GameScreen.busy);
            Device.press(screen, -7);
            Thread.sleep(800);
            assertFalse(GameScreen.busy);
            assertEquals(6, GameScreen.screenId);

            // a tap on the first item, New Game, reaches TouchMenu, which selects it
            screens.clear();
            Thread.sleep(500);
            Device.tap(screen, 160, 57);
            waitForScreen(4);
            // New Game starts at stage 0.
            assertEquals(0, GameScreen.stage);

            // once the level has loaded, key 5 starts it
            Device.startLevel(screen);
            assertTrue(GameScreen.player != null && GameScreen.player.getHitPoints() > 0);
        } finally {
            Trig.runState = -1;
        }
    }
}
