/*
 * Holds program-wide mutable settings as public statics: the game mode that MenuScreen writes
 * before play starts, two monospace fonts, and the key codes that MenuScreen.handleKey compares
 * incoming keys against. Each digit and symbol key code equals the character code of the key shown
 * in its trailing comment.
 */
import javax.microedition.lcdui.Font;

public class GameConfig {
    // 游戏模式
    public static int level = 1;    // 关卡（经典/计时从1开始，无限为-1）
    public static int timed = 0;       // 时间模式标志（0: 非计时模式，1: 计时模式）
    
    // 游戏设置
    public static final Font smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font largeFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);
    
    // 替代键
    public static int keyUpAlt1 = 1;
    public static int keyDownAlt1 = 2;
    public static int keyUpAlt2 = 3;
    public static int keyDownAlt2 = 4;
    public static int keyFireAlt = 5;
    public static int keyExtra9 = 9;
    public static int keyExtra10 = 10;
    public static int keyExtra11 = 11;
    public static int keyExtra12 = 12;
    
    // 按键代码
    public static int keyNum0 = 48;   // '0'
    public static int keyNum1 = 49;   // '1'
    public static int keyUp2 = 50;    // '2'
    public static int keyNum3 = 51;   // '3'
    public static int keyUp4 = 52;     // '4'
    public static int keyFire5 = 53;     // '5' - 选择确认
    public static int keyDown6 = 54;     // '6'
    public static int keyNum7 = 55;   // '7'
    public static int keyDown8 = 56;     // '8' - 下移
    public static int keyNum9 = 57;    // '9'
    
    // 星号和井号
    public static int keyStar = 42;    // '*'
    public static int keyHash = 35;    // '#'
}
