import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet of the suite: shows the one MainCanvas and runs its frame loop.
 */
public class Midlet extends MIDlet {
    public static Midlet instance;
    MainCanvas canvas;

    public Midlet() {
        instance = this;
    }

    protected void startApp() {
        // 第一次启动时创建画布并开始循环
        if (canvas == null) {
            canvas = new MainCanvas();
            new Thread(canvas).start();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        if (canvas != null) {
            canvas.running = false;
        }
        SoundManager.stopMusic();
    }

    // 退出游戏
    public void exitGame() {
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * Asks the platform to open the suite's More-Games-URL; true when the MIDlet must exit first.
     */
    public boolean openMoreGames() {
        try {
            return platformRequest(getAppProperty("More-Games-URL"));
        } catch (ConnectionNotFoundException e) {
            return false;
        }
    }
}
