import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.app.Headless;

/**
 * Starts the real Midlet once a JVM in MicroEmulator with no window, stops its loop thread and
 * drives a fresh MainCanvas frame by frame from the test.
 */
public abstract class EmulatorCase {
    protected MainCanvas canvas;

    @BeforeClass
    public static void startMidlet() throws Exception {
        if (Midlet.instance == null) {
            Headless.main(new String[] { "--appclassloader", "system",
                "--propertiesjad", "target/classes/META-INF/MANIFEST.MF", "Midlet" });
            Midlet.instance.canvas.running = false;
            Thread.sleep(300);
        }
    }

    @Before
    public void freshCanvas() {
        MainCanvas.titleShowing = true;
        MainCanvas.nextState = 1;
        MainCanvas.dialogOpen = false;
        SoundManager.musicEnabled = false;
        SoundManager.effectsEnabled = false;
        SoundManager.soundsLoaded = false;
        SoundManager.currentMusic = -2;
        canvas = new MainCanvas();
    }

    protected void frames(int count) {
        for (int i = 0; i < count; i++) {
            canvas.nextFrame();
        }
    }

    protected void press(int... keys) {
        for (int i = 0; i < keys.length; i++) {
            canvas.keyPressed(keys[i]);
            canvas.nextFrame();
        }
    }

    protected void tap(int x, int y) {
        canvas.pointerPressed(x, y);
        canvas.nextFrame();
    }

    /** From the title scene through the menu into a game of the given mode (0 classic, 1 timed, 2 endless), dealt and idle. */
    protected GameBoard startGame(int mode) {
        press(-5, -5);
        for (int i = 0; i < mode; i++) {
            press(-2);
        }
        press(-5);
        frames(1);
        for (int i = 0; i < 100 && canvas.board.state != 2; i++) {
            frames(1);
        }
        return canvas.board;
    }

    /** Runs frames until the board rests in state 2 with nothing pending. */
    protected void settle() {
        for (int i = 0; i < 300 && !(canvas.board.state == 2 && canvas.board.nextState == 2); i++) {
            frames(1);
        }
    }

    protected static int field(GameBoard board, String name) throws Exception {
        Field f = GameBoard.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(board);
    }
}
