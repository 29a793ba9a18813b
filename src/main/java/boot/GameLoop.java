package boot;

/**
 * The game's thread: its first run loads the race, then it updates and repaints every timeStep
 * milliseconds until it is stopped.
 */
public final class GameLoop implements Runnable {
    private static Thread thread = null;
    private static volatile boolean running = false;

    /** Does nothing while the thread is alive. */
    public static void start() {
        // A second live thread would update every kart twice per step.
        if (thread != null && thread.isAlive()) {
            return;
        }
        // Set before the thread starts; otherwise its loop could see false and end at once.
        running = true;
        thread = new Thread(new GameLoop());
        thread.start();
    }

    /** Stops the thread; the race stays as it is. */
    public static void pause() {
        running = false;
        // A thread joining itself never returns, so a call from the loop thread only clears the
        // flag.
        if (thread != null && thread != Thread.currentThread()) {
            try {
                // Returns after the current step, so nothing updates once pause returns; an
                // interrupt is ignored.
                thread.join();
            } catch (InterruptedException e) {
            }
        }
    }

    public static void destroy() {
        pause();
    }

    public void run() {
        // Each step needs what the one before built.
        if (GameCanvas.screenState == 0) {
            SceneRenderer.initLevel();
            SceneRenderer.loadStage(0);
            SceneRenderer.initActors();
            SceneRenderer.initSprites();
            SceneRenderer.setupScene();
            // Set only after the whole setup, so paint draws the scene once it is built; later
            // starts skip loading.
            GameCanvas.screenState = 1;
        }
        while (running) {
            if (!GameState.paused) {
                GameState.time += GameState.timeStep;
                for (int i = 0; i < Actors.count; i++) {
                    Actors.karts[i].update(GameCanvas.speed);
                }
                SceneRenderer.updateSprites();
            }
            // The paint runs before the next update, so it never reads the world while it changes.
            CarM.canvas.repaint();
            CarM.canvas.serviceRepaints();
            try {
                // The sleep comes after the work, so a step takes longer than timeStep while race
                // time still grows by timeStep.
                Thread.sleep(GameState.timeStep);
            } catch (InterruptedException e) {
            }
        }
    }
}
