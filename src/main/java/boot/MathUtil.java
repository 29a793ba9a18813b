package boot;

import java.io.IOException;
import java.util.Random;

import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.World;

/**
 * Small numeric helpers, the lane layout of the road and the loading of M3G worlds.
 */
public final class MathUtil {
    private static Random generator = new Random();

    /** Uniform in [0, n). */
    public static int random(int n) {
        // Throws for n of 0 or less.
        return generator.nextInt(n);
    }

    public static boolean isZero(float value) {
        // Values within 0.001 of zero count as zero.
        return abs(value) < 0.001f;
    }

    public static float abs(float value) {
        return value < 0 ? -value : value;
    }

    public static int sign(int value) {
        return value > 0 ? 1 : (value < 0 ? -1 : 0);
    }

    /**
     * The road runs from x = -3 to 3 in four lanes 1.5 wide, numbered 0 to 3 from the left.
     */
    public static int laneOf(float x) {
        // x = 0.6 gives 3.6 / 1.5 = 2.4, lane 2. The clamp keeps points off the road in lanes 0
        // and 3.
        int lane = (int) ((x + 3f) / 1.5f);
        return lane < 0 ? 0 : (lane > 3 ? 3 : lane);
    }

    /** The World among the objects of that resource, or null when it cannot be read. */
    public static World loadWorld(String name) {
        try {
            // Only an IOException is caught; any other failure reaches the caller.
            Object3D[] objects = Loader.load(name);
            for (int i = 0; i < objects.length; i++) {
                // The first World found is returned; the other objects are dropped.
                if (objects[i] instanceof World) {
                    return (World) objects[i];
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
