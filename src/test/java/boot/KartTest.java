package boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.m3g.Group;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The traffic's rules, with the loop paused and the karts driven by hand. */
public class KartTest {
    @BeforeClass
    public static void startPaused() throws Exception {
        // The loop stays stopped, so only the tests' own update calls move the karts.
        Game.start().pauseApp();
    }

    /** Every kart out of the way: far off, coming toward the camera, in lane 3. */
    @Before
    public void parkAll() {
        for (int i = 0; i < Actors.count; i++) {
            Actors.karts[i].direction = -1;
            Actors.karts[i].x = 10f;
            Actors.karts[i].z = 100f;
        }
        // Tests that change the difficulty rely on this reset.
        GameCanvas.difficulty = 0;
    }

    /** Updates a kart out of the window until it respawns; that update was a lane check. */
    private static void respawn(Kart kart) {
        // 50 is beyond 8, out of the window, so the next lane check respawns the kart.
        kart.z = 50f;
        // Lane checks come ten updates apart, so 20 updates always reach one.
        for (int i = 0; i < 20 && kart.z > 8f; i++) {
            // World speed 0, so only the kart's own motion changes z.
            kart.update(0f);
        }
    }

    /** Respawns a kart until it comes toward the camera at stage 1's top speed. */
    private static void respawnAtStage1(Kart kart) {
        // Respawns are random, so this repeats until the kart comes toward the camera and is
        // moving.
        do {
            respawn(kart);
        } while (kart.direction == 1 || kart.speed == 0f);
    }

    /**
     * The positive root of 0.4257 * v^2 + friction * v = forceCap.
     */
    private static float stageTopSpeed(int forceCap, float friction) {
        return (float) ((-friction + Math.sqrt(friction * friction + 4 * 0.4257f * forceCap)) / (2 * 0.4257f));
    }

    @Test
    public void respawnStartsAtTheStageTopSpeedWithFrictionScaledByMass() {
        for (int i = 0; i < 4; i++) {
            Kart kart = Actors.karts[i];
            respawnAtStage1(kart);
            // Friction is 12.8 at mass 100 and grows with the kind's mass.
            assertEquals(stageTopSpeed(160, 12.8f * kart.mass / 100f), kart.speed, 0.001f);
        }
        // Kind 1: 0.4257 * v^2 + 12.8 * v = 160 at v = 9.5.
        assertEquals(100f, Actors.karts[0].mass, 0f);
        assertEquals(9.5f, Actors.karts[0].speed, 0.01f);
    }

    @Test
    public void kartOutOfTheWindowComesBackOnItsNextLaneCheckUnlessItsLaneIsTaken() {
        Kart kart = Actors.karts[0];
        // Difficulties 0 and 2 only.
        for (int difficulty = 0; difficulty < 3; difficulty += 2) {
            GameCanvas.difficulty = difficulty;
            respawn(kart);
            kart.z = 50f;
            // The first nine updates are not a lane check, so the kart stays out.
            for (int i = 0; i < 9; i++) {
                kart.update(0f);
                assertTrue(kart.z > 8f);
            }
            kart.update(0f);
            assertEquals(kart.direction == 1 ? -30f : -50f, kart.z, 0f);
            // Each respawn takes one lane of the difficulty's pair at random; 40 respawns take both.
            boolean[] taken = new boolean[2];
            for (int i = 0; i < 40; i++) {
                int lane = kart.direction * kart.x == Kart.laneBounds[difficulty * 2] ? 0 : 1;
                assertEquals(Kart.laneBounds[difficulty * 2 + lane], kart.direction * kart.x, 0f);
                taken[lane] = true;
                respawn(kart);
            }
            assertTrue(taken[0] && taken[1]);
        }
        GameCanvas.difficulty = 0;
        // Karts within 2 units of all four spawn points.
        float[] blockers = {0.6f, -31f, -0.6f, -49f, 2f, -31f, -2f, -49f};
        for (int i = 0; i < 4; i++) {
            Actors.karts[i + 1].x = blockers[2 * i];
            Actors.karts[i + 1].z = blockers[2 * i + 1];
        }
        kart.z = 50f;
        // Ten updates reach a lane check, where every spawn point is blocked.
        for (int i = 0; i < 10; i++) {
            kart.update(0f);
        }
        // A blocked kart is parked at 100 in its direction instead.
        assertEquals(100f * kart.direction, kart.z, 0f);
    }

    @Test
    public void fastKartPastTheEdgeCrashesScoresAndSpinsOutWhileASlowOneIsHeld() throws Exception {
        // Kind 2: stage 1 ends at 7.6 and stage 2 at 12.8, so 14 is fast and 10 is not.
        Kart kart = Actors.karts[5];
        Group group = Game.groupOf(kart);
        // Owners form chains: kart 4 points to -2, kart 3 to -1.
        Actors.karts[3].ownerIndex = -1;
        Actors.karts[4].ownerIndex = -2;
        int[] owners = {-2, 4, 3, -1};
        // Owner -1 scores 20 and an owner that itself has owner -1 scores 40; owner -2, or a chain
        // to it, scores nothing.
        int[] points = {0, 0, 40, 20};
        for (int i = 0; i < owners.length; i++) {
            respawn(kart);
            kart.ownerIndex = owners[i];
            kart.direction = -1;
            kart.z = -49f;
            // Kind 2 is 0.55 wide, so its edge is 3 - 0.55 = 2.45 and 2.9 is past it.
            kart.x = 2.9f;
            kart.speed = kart.totalSpeed = 14f;
            kart.turnSpeed = 2f;
            kart.sideForce = 0f;
            int score = GameState.score;
            kart.update(0f);
            assertEquals(score + points[i], GameState.score);
            assertTrue(kart.turnSpeed < 0f);
            // Effect slot 0 follows the crashed kart.
            assertEquals(kart.index, SceneRenderer.effectTarget[0]);
        }
        // 35 more updates leave it turning; the 36th spins it out.
        for (int i = 0; i < 35; i++) {
            kart.update(0f);
        }
        assertFalse(kart.spunOut);
        kart.update(0f);
        assertTrue(kart.spunOut);
        // Spun out, the kart's group shows child 3 instead of child 0.
        assertTrue(group.getChild(3).isRenderingEnabled());
        assertFalse(group.getChild(0).isRenderingEnabled());
        kart.update(0f);
        assertTrue(kart.spunOut);
        // A large world speed ends the spin-out and brings back child 0.
        kart.update(100f);
        assertFalse(kart.spunOut);
        assertTrue(group.getChild(0).isRenderingEnabled());
        assertFalse(group.getChild(3).isRenderingEnabled());

        for (int side = -1; side <= 1; side += 2) {
            respawn(kart);
            int score = GameState.score;
            // Both edges: 2.9 and -2.9.
            kart.x = 2.9f * side;
            kart.speed = kart.totalSpeed = 10f;
            kart.turnSpeed = kart.sideForce = 0f;
            kart.update(0f);
            // Held at the edge: 2.45 on the right, -2.45 on the left for kind 2.
            assertEquals((3f - kart.width) * side, kart.x, 0f);
            // -2 marks an empty effect slot.
            assertEquals(-2, SceneRenderer.effectTarget[0]);
            assertEquals(score, GameState.score);
        }
    }

    /** A kart 10 fast in lane 2, a kart 5 fast ahead of it and one in lane 3, then a lane check. */
    private static void laneCheck(Kart kart, float aheadZ, float besideZ) {
        respawnAtStage1(kart);
        // Just respawned at stage 1's top speed, so its next update moves it on to stage 2.
        kart.totalSpeed = kart.speed;
        for (int i = 0; i < 9; i++) {
            kart.update(0f);
        }
        // x 0.6 is lane 2.
        place(kart, 0.6f, -10f, 10f);
        place(Actors.karts[1], 0.6f, aheadZ, 5f);
        // x 2 is lane 3, the lane a change would go into.
        place(Actors.karts[2], 2f, besideZ, 5f);
        kart.update(0f);
    }

    private static void place(Kart kart, float x, float z, float speed) {
        kart.direction = 1;
        kart.x = x;
        kart.z = z;
        kart.speed = kart.totalSpeed = speed;
        kart.turnSpeed = kart.sideForce = 0f;
    }

    @Test
    public void fasterKartBehindASlowerOneBrakesWhenBlockedAndChangesLaneWhenNot() {
        Kart kart = Actors.karts[0];
        // 8 ahead closing at 5 is 1.6 seconds, and lane 3 is taken at -11.
        laneCheck(kart, -18f, -11f);
        assertTrue(kart.speed < 8f);
        kart.update(0f);
        assertEquals(0.6f, kart.x, 0f);

        // Lane 3 is free here.
        laneCheck(kart, -18f, 100f);
        assertTrue(kart.speed > 9f);
        kart.update(0f);
        assertTrue(kart.x > 0.6f);

        // More than two seconds of closing away: neither.
        laneCheck(kart, -30f, -11f);
        assertTrue(kart.speed > 9f);
        kart.update(0f);
        assertEquals(0.6f, kart.x, 0f);
    }
}
