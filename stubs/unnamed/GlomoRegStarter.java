/*
 * Stand-in for the distributor's registration (SMS billing) module, which cannot be had here.
 * It always answers unregistered: it shows no registration screen, offers no way to register,
 * and returns, so the game runs as an unregistered copy.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public final class GlomoRegStarter {
    public static void start(MIDlet midlet) {
    }
}
