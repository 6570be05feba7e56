import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs the MIDlet in MicroEmulator's headless device, one MIDlet a test JVM, and plays it by taps and keys. */
final class Device {

    /**
     * There are only static helpers, so the class is never instantiated.
     */
    private Device() {
    }

    /** Starts the MIDlet and waits for the main menu. */
    static GameScreen boot() throws InterruptedException {
        // launch returns at once, so the 30 s wait covers the emulator starting up and the logo
        // and loading screens.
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
        // A daemon thread keeps the emulator's launcher from holding the test JVM open.
        launcher.setDaemon(true);
        launcher.start();
    }

    /** From the main menu: New Game, then key 5 until the first level plays. */
    static GameScreen playFirstLevel() throws InterruptedException {
        GameScreen screen = boot();
        tap(screen, 160, 57);
        waitForScreen(4, 10000);
        startLevel(screen);
        return screen;
    }

    /** On the loading screen: key 5 until the level plays. */
    static void startLevel(GameScreen screen) throws InterruptedException {
        // Key 5 is retried every 350 ms, up to 60 times, and the failure message names the screen
        // it stuck on.
        for (int tries = 0; GameScreen.screenId != 19; tries++) {
            assertTrue("screen " + GameScreen.screenId, tries < 60);
            press(screen, Trig.KEY_NUM5);
            Thread.sleep(350);
        }
    }

    static void tap(GameScreen screen, int x, int y) throws InterruptedException {
        screen.pointerPressed(x, y);
        // Holding for 150 ms lets a game frame see the pointer down before the release.
        Thread.sleep(150);
        screen.pointerReleased(x, y);
    }

    /** Taps, waits for the screen that the tap opens and lets it settle. */
    static void tapTo(GameScreen screen, int x, int y, int screenId) throws InterruptedException {
        tap(screen, x, y);
        waitForScreen(screenId, 5000);
        Thread.sleep(800);
    }

    /** Presses, waits for the screen that the key opens and lets it settle. */
    static void pressTo(GameScreen screen, int keyCode, int screenId) throws InterruptedException {
        press(screen, keyCode);
        waitForScreen(screenId, 15000);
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
        // This polls every 20 ms and fails with the current and expected screen once the deadline
        // passes.
        while (GameScreen.screenId != screenId) {
            assertTrue("still on screen " + GameScreen.screenId + ", waiting for " + screenId,
                    System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Whether the game's last drawn frame shows colour (0xRRGGBB) anywhere in the rectangle. */
    static boolean shows(int rgb, int x, int y, int width, int height) throws Exception {
        // Trig's buffer field is private, so it is read by reflection.
        Field field = Trig.class.getDeclaredField("buffer");
        field.setAccessible(true);
        // The rectangle is read row by row with a scan length equal to its width.
        int[] pixels = new int[width * height];
        ((Image) field.get(null)).getRGB(pixels, 0, width, x, y, width, height);
        for (int pixel : pixels) {
            // Alpha is masked off, so only an exact RGB match counts.
            if ((pixel & 0xFFFFFF) == rgb) {
                return true;
            }
        }
        return false;
    }

    /** The first unit of kind in play, or null. */
    static Unit unitOfKind(int kind) {
        // Only the first playerUnitCount slots are searched, and null slots are skipped.
        for (int i = 0; i < Unit.playerUnitCount; i++) {
            Unit unit = Unit.playerUnits[i];
            if (unit != null && unit.kind == kind) {
                return unit;
            }
        }
        return null;
    }
}
