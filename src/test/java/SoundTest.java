/*
 * Opens Options from the main menu and checks that tapping the Music item twice starts sound 0 and
 * then stops it, with Trig.currentSound() reporting -1 when nothing plays.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SoundTest {

    @Test(timeout = 90000)
    public void musicOnStartsTheMenuSongAndMusicOffStopsIt() throws Exception {
        try {
            GameScreen screen = Device.boot();
            // Options & Help, Options
            Device.tapTo(screen, 160, 139, 38);
            Device.tapTo(screen, 160, 94, 12);
            assertEquals(-1, Trig.currentSound());
            // Music: On starts sound 0 on its Player, Music: Off stops it
            Device.tap(screen, 160, 94);
            // The wait lets the toggle take effect before the current sound is read.
            Thread.sleep(800);
            assertEquals(0, Trig.currentSound());
            Device.tap(screen, 160, 94);
            Thread.sleep(800);
            assertEquals(-1, Trig.currentSound());
        } finally {
            Trig.runState = -1;
        }
    }
}
