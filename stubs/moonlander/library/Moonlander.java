/*
 * Stand-in for the Moonlander library (a GNU Rocket client), which no registry serves, with only the
 * members eskowin calls: it plays a rocket file and never connects to the GNU Rocket editor.
 */
package moonlander.library;

import ddf.minim.AudioPlayer;
import ddf.minim.Minim;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import processing.core.PApplet;

public class Moonlander {

    private PApplet applet;
    // Null with no sound device: the clock then keeps the time.
    private AudioPlayer player;
    private double rowsPerSecond;
    private final Map<String, List<double[]>> tracks = new HashMap<>();
    private int startMillis;
    private double time;

    public static Moonlander initWithSoundtrack(PApplet applet, String soundtrack, int bpm, int rowsPerBeat) {
        Moonlander moonlander = new Moonlander();
        moonlander.applet = applet;
        moonlander.player = new Minim(applet).loadFile(soundtrack);
        moonlander.rowsPerSecond = bpm / 60.0 * rowsPerBeat;
        return moonlander;
    }

    /**
     * The host and port are ignored in this stub, whereas the library uses them to reach a running
     * editor.
     */
    public void start(String host, int port, String rocketFile) {
        try {
            NodeList keys = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(applet.createInput(rocketFile))
                    .getElementsByTagName("key");
            for (int i = 0; i < keys.getLength(); i++) {
                Element key = (Element) keys.item(i);
                tracks.computeIfAbsent(((Element) key.getParentNode()).getAttribute("name"), name -> new ArrayList<>())
                        .add(Stream.of("row", "value", "interpolation")
                                .mapToDouble(a -> Double.parseDouble(key.getAttribute(a))).toArray());
            }
        } catch (Exception e) {
            throw new RuntimeException("Cannot read " + rocketFile, e);
        }
        if (player != null) {
            player.play();
        }
        startMillis = applet.millis();
    }

    public void update() {
        time = player != null ? player.position() / 1000.0 : (applet.millis() - startMillis) / 1000.0;
    }

    public double getCurrentTime() {
        return time;
    }

    public double getValue(String track) {
        // Each key is {row, value, interpolation}, in row order.
        List<double[]> keys = tracks.getOrDefault(track, List.of(new double[3]));
        double row = time * rowsPerSecond;
        int k = 0;
        while (k + 1 < keys.size() && keys.get(k + 1)[0] <= row) {
            k++;
        }
        double[] key = keys.get(k);
        if (k + 1 == keys.size() || row < key[0]) {
            return key[1];
        }
        double[] next = keys.get(k + 1);
        double t = key[2] == 0 ? 0 : (row - key[0]) / (next[0] - key[0]);
        t = key[2] == 2 ? t * t * (3 - 2 * t) : key[2] == 3 ? t * t : t;
        return key[1] + (next[1] - key[1]) * t;
    }
}
