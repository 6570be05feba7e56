import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelEndTest {

    @Test(timeout = 120000)
    public void walkingIntoTheEndOfTheFirstLevelShowsTheResultsAndGoesOnToTheSecond() throws Exception {
        try {
            GameScreen screen = Device.playFirstLevel();
            // key 6 walks right, to the trigger at the level's end
            for (int tries = 0; GameScreen.screenId == 19 && tries < 40; tries++) {
                Device.hold(screen, Trig.KEY_NUM6, 500);
            }
            // Screen 31 shows the results.
            Device.waitForScreen(31, 5000);
            // the results' first frame saves the progress with the stage counted on for a moment
            Thread.sleep(1000);
            // The stage still reads 0 here, and it counts on only once the player goes on.
            assertEquals(0, GameScreen.stage);
            // key 5 opens the results' choices, the left soft key goes on
            Device.press(screen, Trig.KEY_NUM5);
            Thread.sleep(500);
            Device.press(screen, -6);
            Device.waitForScreen(4, 10000);
            // Going on loads the second level, stage 1.
            assertEquals(1, GameScreen.stage);
        } finally {
            Trig.runState = -1;
        }
    }
}
