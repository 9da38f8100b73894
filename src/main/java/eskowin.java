/*
 * Plays a soundtrack-synced visual demo with Processing: every frame it reads animation track
 * values from Moonlander, renders one of three full-window fragment shaders into an offscreen
 * buffer, and runs that result through a colour/overlay shader and then a VHS shader before
 * drawing to screen. Data moves effect → postprocess → vhsprocess → window, each stage sampling
 * the previous buffer as "tex". setup must run before draw, since it creates the buffers, loads
 * the images and shaders, and starts playback.
 */
import moonlander.library.Moonlander;

import processing.core.PApplet;
import processing.core.PGraphics;
import processing.core.PImage;
import processing.opengl.PShader;

public class eskowin extends PApplet {

    Moonlander moonlander;
    /**
     * Raw scene buffer; the post shader reads it as "tex".
     */
    PGraphics effect;
    PGraphics postprocess;
    /**
     * Final stage; it is the only buffer drawn to the window.
     */
    PGraphics vhsprocess;
    PShader sphereGrid;
    PShader xor;
    PShader voxel;
    PShader post;
    PShader vhs;
    /**
     * Bound only to the sphereGrid shader, and only once in setup.
     */
    PImage blueNoise;
    PImage logo;
    PImage credits;
    PImage message;
    PImage greets;
    PImage title;

    public void setup() {
        noStroke();
        // width and height are already 1280x720 here, because Processing runs settings() before
        // setup(), so every buffer matches the window.
        effect = createGraphics(width, height, P3D);
        postprocess = createGraphics(width, height, P3D);
        vhsprocess = createGraphics(width, height, P3D);
        postprocess.noSmooth();
        vhsprocess.noSmooth();
        blueNoise = loadImage("data/bluenoise.png");
        logo = loadImage("data/logo.png");
        credits = loadImage("data/credits.png");
        message = loadImage("data/message.png");
        greets = loadImage("data/greets.png");
        title = loadImage("data/title.png");
        sphereGrid = loadShader("data/effect.glsl");
        // Resolution is set once, since the window size is fixed in settings().
        sphereGrid.set("resolution", width, height, 0f, 0f);
        sphereGrid.set("blueSampler", blueNoise);
        xor = loadShader("data/xor.glsl");
        xor.set("resolution", width, height, 0f, 0f);
        voxel = loadShader("data/voxel.glsl");
        voxel.set("resolution", width, height, 0f, 0f);
        post = loadShader("data/post.glsl");
        post.set("resolution", width, height, 0f, 0f);
        vhs = loadShader("data/vhs.glsl");
        vhs.set("resolution", width, height, 0f, 0f);
        moonlander = Moonlander.initWithSoundtrack(this, "data/e17m-19_3b.mp3", 128, 4);
        // Both a host/port and a .rocket file are given to start as sources of track data.
        moonlander.start("localhost", 1338, "data/epoch.rocket");
    }

    public void draw() {
        // update must come before any getValue call so that every track is read at the current
        // playback time.
        moonlander.update();
        // The track value is truncated by the cast, so 1.7 picks case 1 (xor), and anything
        // outside 0–2 falls to the shaderless default.
        int effectID = (int) moonlander.getValue("effect");
        double timeOffset = moonlander.getValue("time offset");
        double circleCount = moonlander.getValue("circle count");
        double smoothness = moonlander.getValue("xor smooth");
        double chroma = moonlander.getValue("chrome amt");
        double hueShift = moonlander.getValue("hue shift");
        double saturation = moonlander.getValue("saturation");
        double distortion = moonlander.getValue("vhs distortion");
        double xorNega = moonlander.getValue("xor nega");
        double xorZoom = moonlander.getValue("xor zoom");
        double moebius = moonlander.getValue("moebius amt");
        double moebiusFact = moonlander.getValue("moebius fact");
        double moebiusMul = moonlander.getValue("moebius mul");
        double panColors = moonlander.getValue("pansexual");
        double panThreshold = moonlander.getValue("pan threshold");
        double voxelCam = moonlander.getValue("voxel cam");
        double voxelLens = moonlander.getValue("voxel lens");
        double showLogo = moonlander.getValue("show logo");
        double showCredits = moonlander.getValue("show credits");
        double showMessage = moonlander.getValue("show message");
        double showGreets = moonlander.getValue("show greets");
        double showTitle = moonlander.getValue("show title");
        double textXor = moonlander.getValue("xor text");
        // Every shader gets this same shifted clock, e.g. 10.0 s of playback plus a 2.5 offset
        // gives 12.5.
        double rocketTime = moonlander.getCurrentTime() + timeOffset;

        effect.beginDraw();
        effect.background(0);

        switch (effectID) {
        case 0:
            sphereGrid.set("time", (float) rocketTime);
            sphereGrid.set("moebius", (float) moebius);
            sphereGrid.set("moebiusFact", (float) moebiusFact);
            sphereGrid.set("moebiusMul", (float) moebiusMul);
            sphereGrid.set("panColors", (float) panColors);
            sphereGrid.set("panThreshold", (float) panThreshold);
            effect.shader(sphereGrid);
            break;
        case 1:
            xor.set("time", (float) rocketTime);
            // Truncated to int and sent as an integer uniform, unlike the other float tracks.
            xor.set("circleCount", (int) circleCount);
            xor.set("smoothness", (float) smoothness);
            xor.set("negative", (float) xorNega);
            xor.set("zoom", (float) xorZoom);
            xor.set("logo", logo);
            xor.set("title", title);
            xor.set("greets", greets);
            xor.set("showlogo", (float) showLogo);
            xor.set("showcredits", (float) showCredits);
            xor.set("showtitle", (float) showTitle);
            xor.set("textxor", (float) textXor);
            effect.shader(xor);
            break;
        case 2:
            voxel.set("time", (float) rocketTime);
            voxel.set("voxelCam", (float) voxelCam);
            voxel.set("voxelLens", (float) voxelLens);
            effect.shader(voxel);
            break;
        default:
            // Without this reset, the shader from an earlier frame would stay bound and keep
            // drawing.
            effect.resetShader();
            break;
        }

        // A window-sized rectangle makes the bound fragment shader run once per pixel.
        effect.rect(0f, 0f, width, height);
        effect.endDraw();
        postprocess.beginDraw();
        postprocess.background(0);
        // Uniforms may be set after binding because the shader only runs when image() draws below.
        postprocess.shader(post);
        post.set("time", (float) rocketTime);
        post.set("tex", effect);
        post.set("chromaStrength", (float) chroma);
        post.set("hueShift", (float) hueShift);
        post.set("saturation", (float) saturation);
        post.set("logo", logo);
        post.set("credits", credits);
        post.set("message", message);
        post.set("greets", greets);
        post.set("title", title);
        post.set("showlogo", (float) showLogo);
        post.set("showcredits", (float) showCredits);
        post.set("showmessage", (float) showMessage);
        post.set("showgreets", (float) showGreets);
        post.set("showtitle", (float) showTitle);
        post.set("textxor", (float) textXor);

        // Drawing the effect buffer as an image is what executes the post shader over it.
        postprocess.image(effect, 0f, 0f);
        postprocess.endDraw();

        vhsprocess.beginDraw();
        vhsprocess.background(0);
        vhsprocess.shader(vhs);
        // Samples the post-processed frame, not the raw effect.
        vhs.set("tex", postprocess);
        vhs.set("time", (float) rocketTime);
        vhs.set("distortion", (float) distortion);

        vhsprocess.image(postprocess, 0f, 0f);
        vhsprocess.endDraw();

        image(vhsprocess, 0f, 0f);
    }

    public void settings() {
        // Processing requires size() with a renderer in settings(); P3D is needed for the OpenGL
        // shaders.
        size(1280, 720, P3D);
    }

    static public void main(String[] passedArgs) {
        // PApplet.main starts the sketch from this class name, and any command-line arguments are
        // appended after it.
        String[] appletArgs = new String[] { "eskowin" };
        if (passedArgs != null) {
            PApplet.main(concat(appletArgs, passedArgs));
        } else {
            PApplet.main(appletArgs);
        }
    }
}
