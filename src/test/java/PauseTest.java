import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {

    @Test(timeout = 120000)
    public void optionsFromThePauseMenuGoBackToItAndResumePlaysTheSameLevelOn() throws Exception {
        try {
            GameScreen screen = Device.playFirstLevel();
            Thread.sleep(500);
            // the left soft key pauses; the level's play time has been counted
            Device.press(screen, -6);
            Device.waitForScreen(16, 5000);
            assertTrue(GameScreen.levelPlayTime > 0);
            // The position is kept to show that Resume continues the same play rather than
            // restarting it.
            int x = GameScreen.player.posX;
            Thread.sleep(500);
            // Options & Help, its Options, then the right soft key twice
            Device.tapTo(screen, 160, 119, 38);
            Device.tapTo(screen, 100, 94, 17);
            // The right soft key backs out of Options (17) to Options & Help (38), then to the
            // pause menu (16).
            Device.pressTo(screen, -7, 38);
            Device.pressTo(screen, -7, 16);
            // Resume
            Device.tap(screen, 160, 41);
            Device.waitForScreen(19, 5000);
            assertEquals(0, GameScreen.stage);
            assertEquals(x, GameScreen.player.posX);
            assertTrue(GameScreen.player.getHitPoints() > 0);
        } finally {
            Trig.runState = -1;
        }
    }
}
