/*
 * Runs the whole game headless and follows one race through loading, running, pausing, resuming
 * and destroying. Loading must put every kart's group straight under the world. Race time and kart
 * positions must move on their own. pauseApp must stop the loop itself and not just set the flag.
 * startApp alone must leave time still, and only a key press restarts it.
 */
package boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletAccess;

public class CarMTest {
    @Test
    public void raceLoadsRunsPausesResumesAndStops() throws Exception {
        MIDletAccess midlet = Game.start();
        assertEquals(Actors.count, Actors.karts.length);
        for (int i = 0; i < Actors.count; i++) {
            assertSame(SceneRenderer.world, Game.groupOf(Actors.karts[i]).getParent());
        }
        float[] z = new float[Actors.count];
        for (int i = 0; i < Actors.count; i++) {
            z[i] = Actors.karts[i].z;
        }
        long time = GameState.time;
        // Five steps past the snapshot gives each kart several updates, so at least one z must
        // differ from the copy taken above.
        Game.assertSoon(() -> GameState.time > time + 5 * GameState.timeStep);
        boolean moved = false;
        for (int i = 0; i < Actors.count; i++) {
            moved |= Actors.karts[i].z != z[i];
        }
        assertTrue(moved);

        midlet.pauseApp();
        assertTrue(GameState.paused);
        assertTrue(Game.timeStandsStill());
        // The loop itself is stopped: clearing the flag by hand moves nothing.
        GameState.paused = false;
        assertTrue(Game.timeStandsStill());
        GameState.paused = true;

        // Time still stands here because GameState.paused is still true; only the key press,
        // through GameCanvas.keyPressed, clears it.
        midlet.startApp();
        assertTrue(Game.timeStandsStill());
        midlet.getDisplayAccess().keyPressed(Canvas.KEY_NUM5);
        Game.assertSoon(() -> !GameState.paused);
        assertFalse(Game.timeStandsStill());

        // After destroyApp, time must stand still again even though the flag is now false.
        midlet.destroyApp(true);
        assertTrue(Game.timeStandsStill());
    }
}
