import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CheckpointTest {

    @Test(timeout = 60000)
    public void theSavePointSavesAndRestartFromCheckpointPutsThePlayerBackThere() throws Exception {
        try {
            GameScreen screen = Device.playFirstLevel();
            Unit savePoint = Device.unitOfKind(47);
            // key 6 walks right into the save point, which shows "Checkpoint saved" (text 246)
            for (int tries = 0; GameScreen.messageY == -86065491 && tries < 30; tries++) {
                Device.hold(screen, Trig.KEY_NUM6, 300);
            }
            assertTrue(GameScreen.bestTime > 0);
            assertEquals("Checkpoint saved", Trig.getText(246));
            assertEquals(savePoint.groupId, Trig.readShort(Unit.buffer, 0));
            int savedX = Trig.readShort(Unit.buffer, 4);
            // the player's box (16 wide) reached the save point's (x, width in params[6])
            assertTrue(savedX + 8 >= savePoint.posX && savedX - 8 <= savePoint.posX + savePoint.params[6]);

            // back off to the left, then the pause menu's second item, Restart from Checkpoint; yes on the left soft key
            for (int tries = 0; GameScreen.player.posX > savedX - 20 && tries < 10; tries++) {
                Device.hold(screen, Trig.KEY_NUM4, 300);
            }
            assertTrue(GameScreen.player.posX <= savedX - 20);
            Device.press(screen, -6);
            Device.waitForScreen(16, 5000);
            Thread.sleep(800);
            Device.tap(screen, 160, 67);
            Thread.sleep(800);
            Device.press(screen, -6);
            Device.waitForScreen(19, 10000);
            Thread.sleep(500);
            assertEquals(savedX, GameScreen.player.posX);
        } finally {
            Trig.runState = -1;
        }
    }
}
