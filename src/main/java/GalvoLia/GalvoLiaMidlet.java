/*
 * Hosts the game as a MIDP MIDlet: the constructor builds and starts a GameMain canvas bound to
 * this MIDlet, startApp shows it, pauseApp pauses a game in play, exit tears the MIDlet down and
 * openUrl hands a URL to the platform.
 */
package GalvoLia;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GalvoLiaMidlet extends MIDlet {

    public GameMain canvas;
    // instance MIDlet
    private static GalvoLiaMidlet instance;
    private Displayable screen;

	public GalvoLiaMidlet() {
		instance = this;
        canvas = new GameMain(instance);
        canvas.start();
        screen = canvas;
	}

	public void startApp() {
        // The canvas is only made current while no world exists; once a world is loaded, a resume
        // leaves the display as it is.
        if (canvas.world == null) {
            try {
                Display.getDisplay(instance).setCurrent(screen);
            } catch (Exception e) {
                System.out.println("Exception: " + e);
                e.printStackTrace();
            }
        } 
	}

	public void pauseApp() {
        if (canvas.world != null && canvas.gameState == GameMain.GAME_PLAY) {
            canvas.pause();
        }
	}

	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
	}

    public final void exit() {
        try {
            destroyApp(true);
            notifyDestroyed();
        } catch (MIDletStateChangeException e) {
            System.out.println("MIDletStateChangeException: " + e);
            e.printStackTrace();
        }
    }

    public final boolean openUrl(String url) {
        boolean success;
        try {
            // The result is platformRequest's own flag, which in MIDP tells whether the MIDlet
            // must exit before the request is served; a ConnectionNotFoundException gives false.
            success = platformRequest(url);
        } catch (ConnectionNotFoundException e) {
            success = false;
            e.printStackTrace();
        }
        return success;
    }
}
