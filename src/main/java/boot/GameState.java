package boot;

import javax.microedition.media.Manager;

/**
 * The race state shared by the game's classes.
 */
public final class GameState {
    public static boolean paused = false;
    public static int score = 0;
    /** Race time in milliseconds. */
    public static long time = 0;
    /** Milliseconds per update. */
    public static int timeStep = 50;
    public static int unlockedLevel = 0;
    /** The player's car, which effect slot -1 follows. */
    public static float playerX = 0f;
    public static float playerY = 0f;
    public static float playerZ = 0f;
    /** Width and length for kart kinds 1 to 4. */
    public static float[] kartDimensions = {0.5f, 1.0f, 0.55f, 1.2f, 0.5f, 1.1f, 0.58f, 1.6f};

    /** Errors are ignored: a phone without sound plays nothing. */
    public static void playSound(short note) {
        try {
            // A 100 ms tone at volume 80; an out-of-range note throws and is ignored too.
            Manager.playTone(note, 100, 80);
        } catch (Exception e) {
        }
    }

    public static void initialize() {
        // unlockedLevel and the player's position are kept.
        score = 0;
        time = 0;
        paused = false;
    }
}
