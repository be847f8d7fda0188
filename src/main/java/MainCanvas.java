/*
 * Runs the whole MIDlet on one full-screen canvas with a fixed-rate loop. The key and pointer
 * callbacks store only the latest key and tap under the canvas lock. On each frame, nextFrame
 * takes and clears them, applies any pending change of state through enterState, then handles
 * input and draws for the current state before flushing. Other code asks for a change by writing
 * the static nextState, which takes effect at the start of the following frame. The static flags
 * such as dialogOpen and titleShowing are shared with the menu code.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The one full-screen canvas. Its loop runs about 15 frames a second and draws the menu (state 1),
 * the in-game menu (2), help (3), about (4) or the game (9).
 */
public class MainCanvas extends GameCanvas implements Runnable {
    // 标题画面显示中, MenuScreen 按键后清除
    public static boolean titleShowing = true;
    // 下一帧进入的状态
    public static int nextState = 1;
    // 退出对话框
    public static boolean dialogOpen;
    public static int dialogStep;
    // 按键或点击后的一帧不为 0
    public static int pendingPress;

    // 教程帮助
    private static final String[] HELP = {
        "方向键或2468移动光标",
        "确认键或5选中方块,",
        "再选相邻方块即交换",
        "也可直接点击方块",
        "三个同色连成一线即消除",
        "四连留下标记方块,",
        "标记方块消除时炸开3x3",
        "五连生成万能方块, 与相",
        "邻方块交换消除整种颜色",
        "右软键提示, 扣10点能量",
        "能量满过关, 空则失败",
        "左软键: 游戏菜单",
        "经典: 消除增加能量",
        "计时: 能量随时间减少",
        "无限: 能量不变"
    };

    /**
     * Checked once per loop pass; setting it false ends run after the current frame.
     */
    boolean running = true;
    /**
     * Starts at 0, so the first frame sees nextState 1 as a change and enterState starts the menu
     * music.
     */
    int state;
    /**
     * Holds only the most recent key since the last frame: a second press in the same frame
     * overwrites the first, and 0 means none.
     */
    private int key;
    /**
     * -1 means no tap since the last frame.
     */
    private int pointerX = -1;
    private int pointerY = -1;
    private MenuScreen menu;
    /**
     * Made on entering the game from any state but the in-game menu, so pausing keeps it.
     */
    GameBoard board;

    public MainCanvas() {
        // false keeps key events flowing to keyPressed.
        super(false);
        setFullScreenMode(true);
        menu = new MenuScreen(this);
    }

    public static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // 忽略异常
        }
    }

    /**
     * Fills the box from img as a nine-slice panel: corners of a third of img as they are, edges
     * and centre repeated.
     */
    public static void drawNineSlice(Graphics g, Image img, int x, int y, int w, int h) {
        // Integer division: a 31-pixel-wide image gives cw 10, and its last pixel column is never
        // drawn.
        int cw = img.getWidth() / 3;
        int ch = img.getHeight() / 3;
        // 三列三行的边界
        int[] xs = { x, x + cw, x + w - cw, x + w };
        int[] ys = { y, y + ch, y + h - ch, y + h };
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // Each slice is stepped one whole cell at a time, and the Math.min below cuts the
                // last tile to what remains.
                for (int ty = ys[row]; ty < ys[row + 1]; ty += ch) {
                    for (int tx = xs[col]; tx < xs[col + 1]; tx += cw) {
                        GameBoard.drawClipped(g, img, col * cw, row * ch,
                                Math.min(cw, xs[col + 1] - tx), Math.min(ch, ys[row + 1] - ty), tx, ty);
                    }
                }
            }
        }
    }

    /**
     * Called on the event thread; the lock pairs with the snapshot taken in nextFrame.
     */
    protected synchronized void keyPressed(int keyCode) {
        key = keyCode;
    }

    protected synchronized void pointerPressed(int x, int y) {
        pointerX = x;
        pointerY = y;
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            nextFrame();
            // Sleeps what is left of a 66 ms budget: a 20 ms frame sleeps 46 ms, and a frame over
            // budget still sleeps 1 ms.
            sleep(Math.max(1, 66 - (int) (System.currentTimeMillis() - start)));
        }
    }

    /**
     * One frame: takes the input since the last frame and the pending state, runs the state and
     * shows it.
     */
    void nextFrame() {
        int keyCode;
        int x;
        int y;
        // Copying and clearing under the lock means input that arrives mid-frame is kept for the
        // next frame rather than lost.
        synchronized (this) {
            keyCode = key;
            x = pointerX;
            y = pointerY;
            key = 0;
            pointerX = -1;
            pointerY = -1;
        }
        // Set to 1 for exactly this frame when a key or tap came in.
        pendingPress = (keyCode != 0 || x >= 0) ? 1 : 0;
        if (SoundManager.effectsEnabled) {
            SoundManager.loadAllSounds();
        }
        // Applied before drawing, so a nextState written during a frame shows on the next one;
        // this is why the tests run frames(1) after a press.
        if (nextState != state) {
            enterState(nextState);
        }

        Graphics g = getGraphics();
        switch (state) {
            case 1:
                // 菜单; 退出对话框打开时菜单不接收按键
                if (dialogOpen) {
                    // The left soft key -6 answers yes (是) and the right soft key -7 answers no
                    // (否), matching drawDialog's labels.
                    if (keyCode == -6) {
                        Midlet.instance.exitGame();
                    } else if (keyCode == -7) {
                        dialogOpen = false;
                    }
                } else if (keyCode != 0) {
                    // The sign is dropped, so a game key such as -5 reaches the menu as 5.
                    menu.handleKey(keyCode < 0 ? -keyCode : keyCode);
                }
                menu.paint(g);
                // Checked again so that a dialog closed by this frame's key is not drawn.
                if (dialogOpen) {
                    drawDialog(g, "退出游戏?");
                }
                break;
            case 2:
                // 游戏菜单
                if (keyCode == -6) {
                    nextState = 1;
                } else if (keyCode == -7) {
                    nextState = 9;
                }
                g.drawImage(GameBoard.backBuffer, 0, 0, 0);
                drawDialog(g, "返回菜单?");
                break;
            case 3:
            case 4:
                if (keyCode == -7) {
                    nextState = 1;
                }
                // The about lines are rebuilt every frame; a missing property prints as "null"
                // through string concatenation.
                drawPanel(g, state == 3 ? HELP : new String[] {
                    "名称: " + Midlet.instance.getAppProperty("MIDlet-Name"),
                    "版本: " + Midlet.instance.getAppProperty("MIDlet-Version"),
                    "开发: " + Midlet.instance.getAppProperty("MIDlet-Vendor")
                });
                break;
            case 9:
                board.paint(g, keyCode, 0, x, y);
                break;
        }
        flushGraphics();
    }

    /**
     * Only states 1 and 9 start music; entering 2, 3 or 4 just sets state.
     */
    private void enterState(int newState) {
        if (newState == 1) {
            SoundManager.playMusic(0, -1);
        } else if (newState == 9 && state != 2) {
            // 新游戏; 从游戏菜单回来时继续原来的棋盘
            menu.releaseImages();
            board = new GameBoard();
            board.initResources();
            // Java's remainder keeps the dividend's sign: level 1 gives track 1, and level -1
            // gives -1.
            SoundManager.playMusic(GameConfig.level % 4, -1);
        }
        state = newState;
    }

    // 确认框, 左软键是, 右软键否
    private void drawDialog(Graphics g, String text) {
        // A 120x70 box centred on the 240-pixel-wide screen, with the text baseline at 160.
        drawNineSlice(g, MenuScreen.bgImages[1], 60, 120, 120, 70);
        g.setFont(GameConfig.smallFont);
        g.setColor(0x000000);
        g.drawString(text, 120, 160, Graphics.HCENTER | Graphics.BOTTOM);
        g.setColor(0xffffff);
        g.drawString("是", 2, 318, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString("否", 238, 318, Graphics.RIGHT | Graphics.BOTTOM);
    }

    // 帮助与关于
    private void drawPanel(Graphics g, String[] lines) {
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);
        drawNineSlice(g, MenuScreen.bgImages[1], 10, 10, 220, 300);
        g.setFont(GameConfig.smallFont);
        for (int i = 0; i < lines.length; i++) {
            // With 17-pixel spacing, the fifteenth help line starts at y 258, above 返回 at 278.
            g.drawString(lines[i], 20, 20 + i * 17, Graphics.LEFT | Graphics.TOP);
        }
        MenuScreen.menuFont.drawText(g, "返回", 145, 278);
    }
}
