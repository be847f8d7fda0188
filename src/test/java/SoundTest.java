/*
 * Checks when sound effects load and which music track plays, by reading SoundManager's static
 * fields after menu presses. freshCanvas starts each test with both switches off and currentMusic
 * at -2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class SoundTest extends EmulatorCase {

    @Test
    public void effectsLoadOnTheFrameAfterTheyAreTurnedOnAndNotBefore() {
        // Opens settings and moves to the effects row without toggling it, so five frames load
        // nothing.
        press(-5, -2, -5, -2);
        frames(5);
        assertFalse(SoundManager.soundsLoaded);
        press(-5);
        assertTrue(SoundManager.effectsEnabled);
        // Loading happens in the frame after effectsEnabled turns on.
        frames(1);
        assertTrue(SoundManager.soundsLoaded);
    }

    @Test
    public void musicOnPlaysTheLevelTrackInGameTrackZeroInTheMenuAndANewTrackInEndlessMode() throws Exception {
        SoundManager.musicEnabled = true;
        // The first frame enters state 1, which plays track 0.
        frames(1);
        assertEquals(0, SoundManager.currentMusic);
        startGame(0);
        // Level 1 plays track 1 % 4, which is 1.
        assertEquals(1, SoundManager.currentMusic);
        press(-6);
        frames(1);
        press(-6);
        frames(1);
        assertEquals(0, SoundManager.currentMusic);
        Object menuPlayer = musicPlayer();

        // the menu is back on the mode screen: an endless game replaces the menu's player
        press(-2, -2, -5);
        frames(1);
        assertEquals(9, canvas.state);
        // The endless level -1 gives track -1 % 4, which is -1 in Java.
        assertEquals(-1, SoundManager.currentMusic);
        assertNotSame(menuPlayer, musicPlayer());
    }

    private static Object musicPlayer() throws Exception {
        Field f = SoundManager.class.getDeclaredField("musicPlayer");
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    public void musicOffAsksForNothing() {
        startGame(1);
        press(-6);
        frames(1);
        press(-6);
        frames(1);
        // With music off, currentMusic stays at the -2 that freshCanvas set.
        assertEquals(-2, SoundManager.currentMusic);
    }
}
