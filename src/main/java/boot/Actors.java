/*
 * Builds count Karts in karts, passing each i % 4 + 1 (kinds 1 to 4 in turn) and i.
 */
package boot;

/**
 * The traffic karts.
 */
public final class Actors {
    public static int count = 8;
    public static Kart[] karts;

    public static void initialize() {
        karts = new Kart[count];
        for (int i = 0; i < count; i++) {
            karts[i] = new Kart((byte) (i % 4 + 1), (byte) i);
        }
    }
}
