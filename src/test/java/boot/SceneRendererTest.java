/*
 * Checks SceneRenderer inside the started game with its loop stopped, so each test drives the
 * shared static state by hand. The tests cover the effect slots, and the sprites and particles
 * that updateSprites shows as race time goes on. They also check initLevel's loading count and
 * camera aspect, where loadStage hangs each stage mesh, and that each kart gets its own appearance
 * with a texture from its kind's range. Tests set GameState.time directly and call updateSprites
 * themselves.
 */
package boot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Sprite3D;

import org.junit.BeforeClass;
import org.junit.Test;

/** The effects and the level loading, with the loop paused. */
public class SceneRendererTest {
    @BeforeClass
    public static void startPaused() throws Exception {
        // A stopped loop no longer advances GameState.time or calls updateSprites, so nothing
        // races the values the tests set.
        Game.start().pauseApp();
    }

    /**
     * Counts only the world's direct children that are enabled Sprite3D nodes; sprites nested in
     * groups are not seen.
     */
    private static int shownSprites() {
        int shown = 0;
        for (int i = 0; i < SceneRenderer.world.getChildCount(); i++) {
            Node node = SceneRenderer.world.getChild(i);
            if (node instanceof Sprite3D && node.isRenderingEnabled()) {
                shown++;
            }
        }
        return shown;
    }

    /**
     * Race time is held fixed for all five calls; with the loop stopped, nothing else moves it.
     */
    private static void updateAt(long time) {
        GameState.time = time;
        for (int i = 0; i < 5; i++) {
            SceneRenderer.updateSprites();
        }
    }

    @Test
    public void effectSlotsEmitSpritesAndParticlesLastTheirTime() {
        // Empties each slot, whatever target it held, so the test starts with every slot at -2.
        for (int i = 0; i < 3; i++) {
            SceneRenderer.stopEffect(SceneRenderer.effectTarget[i]);
        }
        GameState.time = 1000;
        SceneRenderer.startEffect(3, 0);
        SceneRenderer.startEffect(5, 0);
        // The second start, also given 0, lands in slot 2 and not slot 1.
        assertArrayEquals(new int[] {3, -2, 5}, SceneRenderer.effectTarget);
        SceneRenderer.startEffect(3, 1);
        // Starting target 3 again with 1 adds no second slot, and stopEffect(3) puts slot 0 back
        // to -2.
        SceneRenderer.stopEffect(3);
        assertArrayEquals(new int[] {-2, -2, 5}, SceneRenderer.effectTarget);

        // Only slot 2's sprites are left in the world: one more each 10 ms of race time.
        updateAt(1000);
        assertEquals(0, shownSprites());
        updateAt(1010);
        assertEquals(1, shownSprites());
        // (1040 - 1000) / 10 = 4 sprites, counted from the start time set above.
        updateAt(1040);
        assertEquals(4, shownSprites());

        // Spawned at race time 1040: still active at 2040, 1000 ms later, and gone at 2041.
        SceneRenderer.spawnParticles(0f, -10f);
        updateAt(2040);
        assertTrue(SceneRenderer.effectActive);
        updateAt(2041);
        assertFalse(SceneRenderer.effectActive);
        // Spawned at 2041: active through 2141, 100 ms later, and gone at 2142.
        SceneRenderer.spawnParticlesWithTransform(0f, -10f, 0f, 1f);
        updateAt(2141);
        assertTrue(SceneRenderer.effectActive);
        updateAt(2142);
        assertFalse(SceneRenderer.effectActive);
    }

    @Test
    public void initLevelTakesFiveStepsAndTakesTheCameraAspectFromTheScreen() {
        SceneRenderer.initLevel();
        assertEquals(5, GameCanvas.loadingSteps);
        // Progress ending equal to loadingSteps means the loading bar was drawn full.
        assertEquals(5, GameCanvas.loadingProgress);
        assertTrue(GameCanvas.sceneReady);
        float[] projection = new float[4];
        SceneRenderer.camera.getProjection(projection);
        // Index 1 is the aspect ratio, in getProjection's order of fovy, aspect, near and far.
        assertEquals((float) GameCanvas.screenWidth / GameCanvas.screenHeight, projection[1], 1e-6f);
    }

    @Test
    public void loadStageFillsTheRoadSectionsWithRailsByDetailAndTheExtraPieceByDifficulty() {
        // Cleared first, so the null check below shows that loadStage at difficulty 0 sets no
        // extra piece.
        SceneRenderer.extraMesh = null;
        SceneRenderer.loadStage(0);
        for (int i = 0; i < 3; i++) {
            assertSame(SceneRenderer.world, SceneRenderer.roadSections[i].getParent());
            assertSame(SceneRenderer.roadSections[i], SceneRenderer.cornerMeshes[i + 1].getParent());
        }
        // Reads every entry without a null check, so this stage must leave no stageMeshes entry
        // null, although StageLoader would skip one.
        for (int i = 0; i < SceneRenderer.stageMeshes.length; i++) {
            Node group = SceneRenderer.stageMeshes[i].getParent();
            assertTrue(group == SceneRenderer.roadSections[0] || group == SceneRenderer.roadSections[1]
                    || group == SceneRenderer.roadSections[2]);
            // A roadside piece and its mirrored twin always share one road section.
            assertSame(group, SceneRenderer.mirroredMeshes[i].getParent());
        }
        assertSame(SceneRenderer.world, SceneRenderer.cornerMeshes[0].getParent());
        assertSame(SceneRenderer.world, SceneRenderer.pairMeshes[0].getParent());
        assertSame(SceneRenderer.world, SceneRenderer.pairMeshes[1].getParent());
        for (int i = 0; i < SceneRenderer.railMeshes.length; i++) {
            assertSame(SceneRenderer.world, SceneRenderer.railMeshes[i].getParent());
            // At detail 0 the rails are in the world but hidden.
            assertFalse(SceneRenderer.railMeshes[i].isRenderingEnabled());
        }
        assertNull(SceneRenderer.extraMesh);

        GameCanvas.detailLevel = 2;
        GameCanvas.difficulty = 2;
        Mesh rail = SceneRenderer.railMeshes[0];
        SceneRenderer.loadStage(0);
        // The settings are reset before the asserts, so a failure here cannot leave them set for
        // later tests.
        GameCanvas.detailLevel = 0;
        GameCanvas.difficulty = 0;
        // A higher detail level reuses the same rail objects instead of loading new ones.
        assertSame(rail, SceneRenderer.railMeshes[0]);
        // StageLoader adds extraMesh to the world only when difficulty is 2.
        assertSame(SceneRenderer.world, SceneRenderer.extraMesh.getParent());
    }

    @Test
    public void eachKartHasItsOwnAppearanceWithATextureFromItsKindsRange() throws Exception {
        Appearance[] appearances = new Appearance[Actors.count];
        for (int i = 0; i < Actors.count; i++) {
            appearances[i] = ((Mesh) Game.groupOf(Actors.karts[i]).getChild(0)).getAppearance(0);
            for (int j = 0; j < i; j++) {
                // Compared by identity: karts that share a kind must still not share one
                // Appearance.
                assertNotSame(appearances[j], appearances[i]);
            }
            // Actors spreads the kinds 1 to 4 over the karts in turn.
            int kind = i % 4 + 1;
            boolean inRange = false;
            // The end is exclusive. For example, kart 5 is kind 2 and must use a texture from
            // textureRanges[2] up to, but not including, textureRanges[3].
            for (int t = SceneRenderer.textureRanges[2 * kind - 2]; t < SceneRenderer.textureRanges[2 * kind - 1]; t++) {
                inRange |= appearances[i].getTexture(0) == SceneRenderer.textures[t];
            }
            assertTrue(inRange);
        }
    }
}
