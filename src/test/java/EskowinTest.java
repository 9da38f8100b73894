/*
 * Starts the eskowin sketch on a temporary data folder, optionally holding a generated rocket file
 * and a small logo, and records frames from its three buffers. run builds the folder, overrides
 * draw to keep the first frame of each 16-row phase, and waits until the requested phase shows up.
 * The tests then judge those frames with varied and distance.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.IntStream;
import javax.imageio.ImageIO;
import org.junit.Test;
import processing.core.PApplet;
import processing.core.PImage;

public class EskowinTest {

    // Runs eskowin on tracks "name:row=value ...;..." and a logo white on top; gives {effect, post, vhs} per 16 rows.
    static Map<Integer, PImage[]> run(String tracks, int phases) throws Exception {
        // The folder is named data and the sketch path given at launch is its parent, so
        // Processing looks for its input files here.
        File data = Files.createDirectory(Files.createTempDirectory("eskowin").resolve("data")).toFile();
        if (tracks != null) {
            // For example, "effect:0=0 16=2" becomes a track named effect holding keys at rows 0
            // and 16. Interpolation 0 makes each value hold until the next key.
            Files.writeString(new File(data, "epoch.rocket").toPath(), "<tracks>" + tracks
                    .replaceAll("([^;:]+):([^;]+);?", "<track name=\"$1\">$2</track>")
                    .replaceAll("(\\d+)=([\\d.]+)", "<key row=\"$1\" value=\"$2\" interpolation=\"0\"/>") + "</tracks>");
            // The top half of the logo is filled and the bottom half stays transparent, so the
            // post test can expect white near the top and not near the bottom.
            BufferedImage logo = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
            logo.getGraphics().fillRect(0, 0, 4, 2);
            ImageIO.write(logo, "png", new File(data, "logo.png"));
        }
        // A concurrent map is used because draw runs on the sketch's thread while the test thread
        // polls it.
        Map<Integer, PImage[]> frames = new ConcurrentHashMap<>();
        eskowin sketch = new eskowin() {
            public void draw() {
                super.draw();
                // Seconds times 128/60 times 4 gives rows, and dividing by 16 gives the phase. At
                // 8 s that is 68.3 rows, which is phase 4. computeIfAbsent keeps only the first
                // frame seen in each phase.
                frames.computeIfAbsent((int) (moonlander.getCurrentTime() * 128 / 60 * 4 / 16),
                        p -> new PImage[] { effect.get(), postprocess.get(), vhsprocess.get() });
            }
        };
        PApplet.runSketch(new String[] { "--sketch-path=" + data.getParent(), "eskowin" }, sketch);
        // Waits at most 1200 × 100 ms, which is 120 s. Waiting for one phase beyond the last one
        // checked ensures that the earlier phases have been recorded.
        for (int wait = 0; wait < 1200 && !frames.containsKey(phases); wait++) {
            Thread.sleep(100);
        }
        sketch.noLoop();
        sketch.getSurface().stopThread();
        sketch.dispose();
        sketch.getSurface().setVisible(false);
        return frames;
    }

    static double varied(PImage image) {
        int centre = image.get(640, 360);
        // Gives the share of pixels that differ from the centre pixel. 921600 is 1280 × 720, so a
        // result near 0 means a flat image.
        return Arrays.stream(image.pixels).filter(p -> p != centre).count() / 921600.0;
    }

    static double distance(PImage a, PImage b) {
        // Index i covers three channels per pixel, with shifts 0, 8 and 16, and alpha is left out.
        // Two images that differ only by 30 in red give an average of 10.
        return IntStream.range(0, 921600 * 3).map(i -> Math.abs((a.pixels[i / 3] >> i % 3 * 8 & 255) - (b.pixels[i / 3] >> i % 3 * 8 & 255)))
                .average().getAsDouble();
    }

    @Test
    public void startsWithTheShippedDataAndDrawsAPicture() throws Exception {
        assertTrue(varied(run(null, 1).get(0)[2]) > 0.1);
    }

    @Test
    public void effectSelectsEachSceneAndOtherValuesNone() throws Exception {
        var frames = run("effect:0=0 16=2 32=1 48=3;circle count:0=5", 4);
        PImage sphereGrid = frames.get(0)[0], voxel = frames.get(1)[0], xor = frames.get(2)[0];
        assertTrue(varied(sphereGrid) > 0.1 && varied(voxel) > 0.1 && varied(xor) > 0.1);
        // A pairwise distance above 20 shows that the three scenes differ from each other.
        assertTrue(distance(sphereGrid, voxel) > 20 && distance(voxel, xor) > 20 && distance(xor, sphereGrid) > 20);
        // Effect value 3 in phase 3 should give an almost blank image.
        assertTrue(varied(frames.get(3)[0]) < 0.01);
    }

    @Test
    public void postLaysTheLogoOverWhileShownAndTakesOutSaturation() throws Exception {
        var frames = run("show logo:0=1 16=0;saturation:0=1 32=0", 3);
        // -1 is opaque white, 0xFFFFFFFF.
        assertEquals(-1, frames.get(0)[1].get(640, 100));
        assertNotEquals(-1, frames.get(0)[1].get(640, 600));
        assertNotEquals(-1, frames.get(1)[1].get(640, 100));
        // With saturation 0 in phase 2, every pixel must have equal red, green and blue.
        assertEquals(0, Arrays.stream(frames.get(2)[1].pixels).filter(p -> (p >> 16 & 255) != (p & 255) || (p >> 8 & 255) != (p & 255)).count());
    }

    @Test
    public void vhsDistortionMovesThePictureAndZeroLeavesIt() throws Exception {
        var frames = run("saturation:0=1;vhs distortion:0=0 16=1", 2);
        // Sampling rounds by a step or two.
        assertTrue(distance(frames.get(0)[1], frames.get(0)[2]) < 1);
        assertTrue(distance(frames.get(1)[1], frames.get(1)[2]) > 5);
    }
}
