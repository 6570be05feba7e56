import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DeathTest {

    @Test(timeout = 120000)
    public void theShotPlayerDiesAndTheStageRestartsOnYes() throws Exception {
        try {
            GameScreen screen = Device.playFirstLevel();
            // the enemy's shots wear the player's hit points down; its death fades to the restart prompt
            Device.waitForScreen(25, 60000);
            // This is the player's state group after death, and the restart puts it back to 65536.
            assertEquals(458752, GameScreen.player.stateGroup);
            // This gives the fade time to reach the restart prompt before the key is pressed.
            Thread.sleep(1500);
            // the left soft key answers yes
            Device.press(screen, -6);
            Device.waitForScreen(19, 20000);
            assertTrue(GameScreen.player.getHitPoints() > 0);
            assertEquals(65536, GameScreen.player.stateGroup);
        } finally {
            Trig.runState = -1;
        }
    }
}
