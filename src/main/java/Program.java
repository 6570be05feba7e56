import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: puts GameScreen on the display and starts Trig's run loop, which ends the MIDlet
 * when the game sets Trig.runState to -1.
 */
public class Program extends MIDlet {
    GameScreen screen;

    protected void startApp() {
        if (screen == null) {
            screen = new GameScreen(this, Display.getDisplay(this));
            Display.getDisplay(this).setCurrent(screen);
            new Thread(screen).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        Trig.runState = -1;
    }
}
