package boot;

import javax.microedition.m3g.Group;

/**
 * Puts the stage that SceneRenderer.loadStage loaded into the scene.
 */
public final class StageLoader {
    public static void initialize() {
        for (int i = 0; i < 3; i++) {
            // Corners 1 to 3 go one to each section; corner 0 goes straight into the world.
            SceneRenderer.roadSections[i].addChild(SceneRenderer.cornerMeshes[i + 1]);
        }
        // The roadside pieces that loaded go over the road sections in turn.
        int section = 0;
        for (int i = 0; i < SceneRenderer.stageMeshes.length; i++) {
            if (SceneRenderer.stageMeshes[i] != null) {
                // Null pieces are skipped without moving on, so the loaded ones go 0, 1, 2, 0 over
                // the sections.
                Group group = SceneRenderer.roadSections[section++ % 3];
                // M3G refuses a node that already has a parent, so each piece can be placed once.
                group.addChild(SceneRenderer.stageMeshes[i]);
                group.addChild(SceneRenderer.mirroredMeshes[i]);
            }
        }
        SceneRenderer.world.addChild(SceneRenderer.cornerMeshes[0]);
        SceneRenderer.world.addChild(SceneRenderer.pairMeshes[0]);
        SceneRenderer.world.addChild(SceneRenderer.pairMeshes[1]);
        // The extra piece only at difficulty 2.
        if (GameCanvas.difficulty == 2) {
            SceneRenderer.world.addChild(SceneRenderer.extraMesh);
        }
    }
}
