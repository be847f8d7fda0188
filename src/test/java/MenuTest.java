import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest extends EmulatorCase {

    @Test
    public void startedMidletShowsTitleSceneUntilAKey() {
        // the canvas that startApp made, as the program runs it
        canvas = Midlet.instance.canvas;
        frames(3);
        assertEquals(1, canvas.state);
        assertTrue(MainCanvas.titleShowing);
        press(-1);
        assertFalse(MainCanvas.titleShowing);
        // that first key only left the title: the selection is still on 开始游戏
        press(-5);
        press(-5);
        assertEquals(9, MainCanvas.nextState);
    }

    @Test
    public void menuSelectionMovesAndIsClamped() {
        press(-5);
        // up at the top stays on 开始游戏
        press(-1, 50, -3, GameConfig.keyUp4, -5, -5);
        assertEquals(9, MainCanvas.nextState);

        freshCanvas();
        press(-5);
        // down past the bottom stays on 退出游戏; 8, 6 and right move down too
        press(-2, 56, 54, -4, -2, -2, -2, -5);
        assertTrue(MainCanvas.dialogOpen);
    }

    @Test
    public void eachModeSetsItsConfigAndStartsTheGame() {
        int[][] modes = { { 1, 0 }, { 1, 1 }, { -1, 0 } };
        for (int mode = 0; mode < 3; mode++) {
            freshCanvas();
            GameConfig.timed = 5;
            press(-5, -5);
            for (int i = 0; i < mode; i++) {
                press(-2);
            }
            press(-5);
            assertEquals(9, MainCanvas.nextState);
            assertEquals(modes[mode][0], GameConfig.level);
            assertEquals(modes[mode][1], GameConfig.timed);
            frames(1);
            assertEquals(9, canvas.state);
        }
    }

    @Test
    public void modeScreenRightSoftKeyGoesBack() {
        press(-5, -5, -2, -7);
        // back on the main menu with the selection reset: down, fire opens 游戏设定
        press(-2, -5, -5);
        assertTrue(SoundManager.musicEnabled);
        assertEquals(1, MainCanvas.nextState);
    }

    @Test
    public void settingsToggleMusicAndEffectsAndGoBack() {
        press(-5, -2, -5);
        press(-5);
        assertTrue(SoundManager.musicEnabled);
        press(-5);
        assertFalse(SoundManager.musicEnabled);
        press(-2, -5);
        assertTrue(SoundManager.effectsEnabled);
        press(-5);
        assertFalse(SoundManager.effectsEnabled);
        // no third row: down stays on 音效
        press(-2, -5);
        assertTrue(SoundManager.effectsEnabled);
        assertFalse(SoundManager.musicEnabled);
        press(-7, -5, -5);
        assertEquals(9, MainCanvas.nextState);
    }
}
