import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class EndingTest {

    @Test(timeout = 90000)
    public void theLastStagesEndUnlocksMode3AndRunsThroughTheCreditsBackToTheMainMenu() throws Exception {
        try {
            GameScreen screen = Device.boot();
            // a New Game's progress at the last stage, saved by the game's own code; the menu shows Continue
            GameScreen.stage = 6;
            Unit.difficultySetting = 1;
            GameScreen.active = true;
            GameScreen.saveProgress();
            // Switching back to the main menu lets its first item pick up the saved progress.
            GameScreen.switchScreen(6);
            Thread.sleep(1000);
            Device.tap(screen, 160, 57);
            Device.waitForScreen(4, 10000);
            Device.startLevel(screen);
            assertEquals(6, GameScreen.stage);
            // The player walks right in 500 ms holds, at most 40, until play (19) ends.
            for (int tries = 0; GameScreen.screenId == 19 && tries < 40; tries++) {
                Device.hold(screen, Trig.KEY_NUM6, 500);
            }
            Device.waitForScreen(31, 5000);
            // key 5 and the left soft key: "Mode 3 unlocked", saved
            Thread.sleep(1000);
            Device.press(screen, Trig.KEY_NUM5);
            Thread.sleep(500);
            Device.press(screen, -6);
            Thread.sleep(1000);
            assertTrue(GameScreen.busy);
            // Byte 10 of the NOVA_COMMON record reads 2 once the unlock is saved.
            assertEquals(2, Trig.readRecord("NOVA_COMMON")[10]);
            // the left soft key closes it: the credits (39) scroll the ending text, then the credits text
            Device.press(screen, -6);
            Device.waitForScreen(39, 5000);
            // hintText is private, so it is read by reflection.
            Field text = GameScreen.class.getDeclaredField("hintText");
            text.setAccessible(true);
            assertEquals(Trig.getText(242), text.get(null));
            // This waits up to 150 × 200 ms = 30 s for the ending text to give way.
            for (int tries = 0; text.get(null).equals(Trig.getText(242)) && tries < 150; tries++) {
                Thread.sleep(200);
            }
            assertEquals(Trig.getText(243), text.get(null));
            // the right soft key goes on to the scrolling text (20)
            Device.press(screen, -7);
            Device.waitForScreen(20, 5000);
            assertEquals(39, GameScreen.previousScreen);
            // its left soft key returns to the main menu through loading
            Thread.sleep(500);
            Device.press(screen, -6);
            Device.waitForScreen(4, 5000);
            Device.waitForScreen(6, 15000);
            // the Mode menu offers Mode 3 (item 49) now
            Thread.sleep(1000);
            // A rect holds x, y, width and height, so the tap lands at the centre of item 1.
            int[] item = GameScreen.menuItemRects[1];
            Device.tap(screen, item[0] + item[2] / 2, item[1] + item[3] / 2);
            Device.waitForScreen(9, 5000);
            Thread.sleep(500);
            assertEquals(49, GameScreen.menuItems[2]);
        } finally {
            Trig.runState = -1;
        }
    }
}
