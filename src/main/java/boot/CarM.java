/*
 * MIDlet entry point. The constructor creates the shared display and game canvas and reads the
 * SiteURL application property. startApp starts registration and then the game loop, and pause and
 * destroy stop the loop.
 */
package boot;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GlomoRegStarter;

public class CarM extends MIDlet {
    public static CarM instance = null;
    public static Display display = null;
    public static GameCanvas canvas = null;
    public static String url = null;
    
    public CarM()
    {
        super();
        display = Display.getDisplay(this);
        canvas = new GameCanvas();
        display.setCurrent(canvas);
        instance = this;
        url = getAppProperty("SiteURL");
        // Falls back to a fixed address when the application descriptor has no SiteURL entry.
        if (url == null)
        {
            url = "http://site.example";
        }
    }

    public void startApp() {
        
        GlomoRegStarter.start(this);
        GameLoop.start();
    }

    public void pauseApp() {
    	// Only screen state 1 sets the paused flag, but the loop is paused in every case.
    	if (GameCanvas.screenState == 1)
    		GameState.paused = true;
    	GameLoop.pause();
    	notifyPaused();
    }

    public void destroyApp(boolean unconditional) {
        try { GameLoop.destroy(); } catch (Exception e) {}

        try { notifyDestroyed(); } catch (Exception e) { e.printStackTrace(); }
    }
}
