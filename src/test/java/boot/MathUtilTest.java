package boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MathUtilTest {
    @Test
    public void randomStaysWithinZeroToNMinusOneAndReachesBoth() {
        // With n = 1, both ends are 0.
        for (int n = 1; n <= 10; n++) {
            boolean low = false, high = false;
            // 1000 draws make missing an end of a range of 10 very unlikely: (9/10)^1000.
            for (int i = 0; i < 1000; i++) {
                int value = MathUtil.random(n);
                assertTrue(value >= 0 && value < n);
                low |= value == 0;
                high |= value == n - 1;
            }
            assertTrue(low && high);
        }
    }

    @Test
    public void laneOffsetsOfEveryDifficultyFallInTheLanesOfTheLaneChange() {
        // Going with the traffic, the inner offset is lane 2, from which turnDir 2 moves right into
        // lane 3 at the outer one; coming toward it, lanes 1 and 0.
        for (int difficulty = 0; difficulty < 3; difficulty++) {
            assertEquals(2, MathUtil.laneOf(Kart.laneBounds[difficulty * 2]));
            assertEquals(3, MathUtil.laneOf(Kart.laneBounds[difficulty * 2 + 1]));
            // Coming toward the camera, x is the negated offset, so the pair lands in lanes 1 and
            // 0.
            assertEquals(1, MathUtil.laneOf(-Kart.laneBounds[difficulty * 2]));
            assertEquals(0, MathUtil.laneOf(-Kart.laneBounds[difficulty * 2 + 1]));
        }
    }
}
