/*
 * Stand-in for M3G's Graphics3D (JSR-184). No 3D drawing: render clears the target to the
 * background colour and draws each rendering-enabled Mesh and Sprite3D as a small square where
 * its position (translations summed up to the world, rotation ignored) falls in the active
 * camera's perspective.
 */
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {
    private static Graphics3D instance = null;
    private Graphics target = null;
    private Camera camera;
    private float focal;

    public static Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    public void bindTarget(Object target) {
        // Rebinding just replaces the target, where M3G throws IllegalStateException.
        this.target = (Graphics) target;
    }

    public void releaseTarget() {
        target = null;
    }

    public void render(World world) {
        Background background = world.background;
        if (background != null && background.colorClearEnabled) {
            target.setColor(background.color);
            target.fillRect(target.getClipX(), target.getClipY(), target.getClipWidth(), target.getClipHeight());
        }
        // With no active camera this throws NullPointerException, where M3G throws
        // IllegalStateException.
        camera = world.activeCamera;
        focal = (float) (1 / Math.tan(Math.toRadians(camera.fovy) / 2));
        float x = 0, y = 0, z = 0;
        for (Node node = camera; node != null; node = node.parent) {
            x -= node.tx;
            y -= node.ty;
            z -= node.tz;
        }
        draw(world, x, y, z);
    }

    /** x, y and z are the group's position seen from the camera. */
    private void draw(Group group, float x, float y, float z) {
        for (int i = 0; i < group.getChildCount(); i++) {
            Node node = group.getChild(i);
            if (!node.renderingEnabled) {
                continue;
            }
            float nx = x + node.tx, ny = y + node.ty, nz = z + node.tz;
            if (node instanceof Group) {
                draw((Group) node, nx, ny, nz);
            } else if ((node instanceof Mesh || node instanceof Sprite3D) && -nz > camera.near && -nz < camera.far) {
                int halfWidth = target.getClipWidth() / 2, halfHeight = target.getClipHeight() / 2;
                int size = 2 + (int) (halfHeight * focal * 0.2f / -nz);
                int sx = target.getClipX() + halfWidth + (int) (halfWidth * focal / camera.aspect * nx / -nz);
                int sy = target.getClipY() + halfHeight - (int) (halfHeight * focal * ny / -nz);
                target.setColor(node instanceof Mesh ? 0xFFFFFF : 0xFF9900);
                target.fillRect(sx - size / 2, sy - size / 2, size, size);
            }
        }
    }
}
