/*
 * Stand-in for M3G's Loader (JSR-184). It reads the game's placeholder .m3g resources, text with
 * one line per class ("Camera" or "Mesh") followed by the user IDs of its blank objects, and
 * returns a World that holds them.
 */
package javax.microedition.m3g;

import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

public class Loader {
    public static Object3D[] load(String name) throws IOException {
        InputStream in = Loader.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("no resource " + name);
        }
        StringBuffer text = new StringBuffer();
        for (int c = in.read(); c != -1; c = in.read()) {
            text.append((char) c);
        }
        in.close();
        World world = new World();
        StringTokenizer lines = new StringTokenizer(text.toString(), "\r\n");
        while (lines.hasMoreTokens()) {
            StringTokenizer words = new StringTokenizer(lines.nextToken());
            String type = words.nextToken();
            if (!type.equals("Camera") && !type.equals("Mesh")) {
                throw new IOException("unknown class " + type + " in " + name);
            }
            while (words.hasMoreTokens()) {
                Node node = type.equals("Camera") ? (Node) new Camera() : new Mesh();
                // A non-numeric ID throws NumberFormatException, not the IOException M3G gives for
                // bad data.
                node.setUserID(Integer.parseInt(words.nextToken()));
                world.addChild(node);
            }
        }
        return new Object3D[] {world};
    }
}
