package boot;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's full-screen canvas: the loading bar, then the race with the score.
 */
public final class GameCanvas extends Canvas {
    // Settings that the traffic and the scene read; no screen sets them, so they keep these.
    public static int difficulty = 0;
    public static int raceMode = 0;
    public static int detailLevel = 0;
    public static boolean nightMode = false;
    public static boolean hasExtras = false;

    public static int selectedIndex = -1;
    /** 0 while loading, 1 in the race. */
    public static int screenState = 0;
    public static boolean sceneReady = false;
    public static int loadingProgress = 0;
    /**
     * At least 1, because the loading bar divides by it.
     */
    public static int loadingSteps = 1;
    public static int screenWidth;
    public static int screenHeight;
    /** How far the world moves toward the camera per update: faster than any kart. */
    public static float speed = 1.5f;

    public GameCanvas() {
        // Set before reading the size, so the width and height are those of the full screen.
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
    }

    /** One more loading step, shown at once. */
    public static void advanceLoading() {
        loadingProgress++;
        // Loading runs on the game thread, so this waits until the paint is done and the bar shows
        // between steps.
        CarM.canvas.repaint();
        CarM.canvas.serviceRepaints();
    }

    protected void paint(Graphics g) {
        // Any state but 1 draws the loading bar.
        if (screenState != 1) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(0xFFFFFF);
            // drawRect spans its width plus one pixel, so the outline ends where a full bar ends.
            g.drawRect(10, screenHeight / 2 - 5, screenWidth - 21, 10);
            // Multiplied before dividing so integer division keeps the fraction: 3 of 5 steps on a
            // 240-wide screen gives 220 * 3 / 5 = 132 pixels.
            g.fillRect(10, screenHeight / 2 - 5, (screenWidth - 20) * loadingProgress / loadingSteps, 10);
            return;
        }
        SceneRenderer.render(g);
        g.setColor(0xFFFFFF);
        g.drawString("Score " + GameState.score, 2, 2, Graphics.TOP | Graphics.LEFT);
        if (GameState.paused) {
            g.drawString("Paused: press a key", screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /** Any key ends a pause. */
    protected void keyPressed(int keyCode) {
        // The loop only updates while this is false, so clearing it resumes the race.
        GameState.paused = false;
    }
}
