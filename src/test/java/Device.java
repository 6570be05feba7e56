import static org.junit.Assert.assertTrue;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs the MIDlet in MicroEmulator's headless device, one MIDlet a test JVM, and plays it by taps and keys. */
final class Device {

    private Device() {
    }

    /** Starts the MIDlet and waits for the main menu. */
    static GameScreen boot() throws InterruptedException {
        launch();
        waitForScreen(6, 30000);
        Thread.sleep(500);
        return ((Program) MIDletBridge.getCurrentMIDlet()).screen;
    }

    /** Starts the MIDlet. */
    static void launch() {
        Thread launcher = new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[] {"--usesystemclassloader", "--device", "device/device.xml",
                        "--propertiesjad", "src/main/resources/Program.jad", "Program"});
            }
        });
        launcher.setDaemon(true);
        launcher.start();
    }

    /** From the main menu: New Game, then key 5 until the first level plays. */
    static GameScreen playFirstLevel() throws InterruptedException {
        GameScreen screen = boot();
        tap(screen, 160, 57);
        waitForScreen(4, 10000);
        for (int tries = 0; GameScreen.screenId != 19; tries++) {
            assertTrue("screen " + GameScreen.screenId, tries < 60);
            press(screen, Trig.KEY_NUM5);
            Thread.sleep(350);
        }
        return screen;
    }

    static void tap(GameScreen screen, int x, int y) throws InterruptedException {
        screen.pointerPressed(x, y);
        Thread.sleep(150);
        screen.pointerReleased(x, y);
    }

    /** Taps, waits for the screen that the tap opens and lets it settle. */
    static void tapTo(GameScreen screen, int x, int y, int screenId) throws InterruptedException {
        tap(screen, x, y);
        waitForScreen(screenId, 5000);
        Thread.sleep(800);
    }

    static void press(GameScreen screen, int keyCode) throws InterruptedException {
        hold(screen, keyCode, 150);
    }

    static void hold(GameScreen screen, int keyCode, long millis) throws InterruptedException {
        screen.keyPressed(keyCode);
        Thread.sleep(millis);
        screen.keyReleased(keyCode);
    }

    static void waitForScreen(int screenId, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (GameScreen.screenId != screenId) {
            assertTrue("still on screen " + GameScreen.screenId + ", waiting for " + screenId,
                    System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The first unit of kind in play, or null. */
    static Unit unitOfKind(int kind) {
        for (int i = 0; i < Unit.playerUnitCount; i++) {
            Unit unit = Unit.playerUnits[i];
            if (unit != null && unit.kind == kind) {
                return unit;
            }
        }
        return null;
    }
}
