/*
 * Plays the first level and holds fire until the enemy of kind 11 has no hit points, then checks
 * that the level is still running and the player is alive.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShootTest {

    @Test(timeout = 90000)
    public void holdingFireShootsTheEnemyOfTheFirstLevelDown() throws Exception {
        try {
            GameScreen screen = Device.playFirstLevel();
            Unit enemy = Device.unitOfKind(11);
            int hitPoints = enemy.getHitPoints();
            assertTrue(hitPoints > 0);
            // the player stands at the left, facing the enemy; key 5 fires
            for (int tries = 0; enemy.getHitPoints() > 0; tries++) {
                assertTrue("enemy still has " + enemy.getHitPoints(), tries < 16);
                Device.hold(screen, Trig.KEY_NUM5, 500);
            }
            assertTrue(GameScreen.screenId == 19 && GameScreen.player.getHitPoints() > 0);
        } finally {
            Trig.runState = -1;
        }
    }
}
