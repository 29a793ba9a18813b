package boot;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.m3g.Group;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the game as MicroEmulator's headless host runs it, in this JVM. */
final class Game {
    static MIDletAccess start() throws InterruptedException {
        // With the system class loader, the statics this test reads are the ones the game runs on.
        Headless.main(new String[] {"--usesystemclassloader", "boot.CarM"});
        // Returns only once loading is done and the race is shown.
        assertSoon(() -> GameCanvas.screenState == 1);
        return MIDletBridge.getMIDletAccess(CarM.instance);
    }

    /** Fails unless the condition holds within ten seconds. */
    static void assertSoon(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not reached in time");
            }
            Thread.sleep(20);
        }
    }

    /** The kart's own scene group. */
    static Group groupOf(Kart kart) throws ReflectiveOperationException {
        Field group = Kart.class.getDeclaredField("group");
        // The field is private in Kart.
        group.setAccessible(true);
        return (Group) group.get(kart);
    }

    /** Whether race time stands still for a few updates. */
    static boolean timeStandsStill() throws InterruptedException {
        long time = GameState.time;
        // Six steps of sleep: a running loop would add at least one timeStep.
        Thread.sleep(GameState.timeStep * 6);
        return GameState.time == time;
    }
}
