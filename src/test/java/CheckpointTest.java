import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CheckpointTest {

    @Test(timeout = 120000)
    public void theSavePointSavesAndRestartFromCheckpointAndContinuePutThePlayerBackThere() throws Exception {
        try {
            GameScreen screen = Device.playFirstLevel();
            // The save point is looked up now so that its position can be checked against the
            // saved x.
            Unit savePoint = Device.unitOfKind(47);
            // key 6 walks right into the save point, which shows "Checkpoint saved" (text 246)
            for (int tries = 0; GameScreen.messageY == -86065491 && tries < 30; tries++) {
                Device.hold(screen, Trig.KEY_NUM6, 300);
            }
            // the text blinks in yellow above the middle of the screen
            boolean shown = false;
            for (int frames = 0; !shown && frames < 20; frames++) {
                Thread.sleep(50);
                shown = Device.shows(0xFFFF44, 100, 50, 120, 25);
            }
            assertTrue(shown);
            // The save record holds the save point's group id at offset 0 and the player's x at
            // offset 4.
            assertEquals(savePoint.groupId, Trig.readShort(Unit.buffer, 0));
            int savedX = Trig.readShort(Unit.buffer, 4);
            // the player's box (16 wide) reached the save point's (x, width in params[6])
            assertTrue(savedX + 8 >= savePoint.posX && savedX - 8 <= savePoint.posX + savePoint.params[6]);

            // back off to the left, then the pause menu's second item, Restart from Checkpoint; yes on the left soft key
            for (int tries = 0; GameScreen.player.posX > savedX - 20 && tries < 10; tries++) {
                Device.hold(screen, Trig.KEY_NUM4, 300);
            }
            // The player must be well left of the save point, or the restore could not be seen to
            // move them.
            assertTrue(GameScreen.player.posX <= savedX - 20);
            // The left soft key opens the pause menu (16), and the tap at y 67 picks its second
            // item.
            Device.pressTo(screen, -6, 16);
            Device.tap(screen, 160, 67);
            Thread.sleep(800);
            // The left soft key answers yes, and play resumes on screen 19.
            Device.press(screen, -6);
            Device.waitForScreen(19, 10000);
            Thread.sleep(500);
            assertEquals(savedX, GameScreen.player.posX);
            // the save point stays used (the restore sets the scripts' flags, not every unit's): no second save
            assertTrue(GameScreen.checkpointTextTime < 1800);
            // the player walks on from there
            Device.hold(screen, Trig.KEY_NUM6, 300);
            assertTrue(GameScreen.player.posX > savedX);

            // Main Menu, yes; Continue loads the level with the checkpoint text (304), the player at the save point
            Device.pressTo(screen, -6, 16);
            Device.tap(screen, 160, 171);
            Thread.sleep(800);
            // From the main menu (6), the first item at y 57 is now Continue.
            Device.pressTo(screen, -6, 6);
            Device.tap(screen, 160, 57);
            Device.waitForScreen(4, 10000);
            assertTrue(GameScreen.altMode);
            Device.startLevel(screen);
            assertEquals(savedX, GameScreen.player.posX);
            assertTrue(Device.unitOfKind(11) != null);
        } finally {
            // The run state is cleared even when an assertion fails.
            Trig.runState = -1;
        }
    }
}
