import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundTest extends EmulatorCase {

    @Test
    public void effectsLoadOnTheFrameAfterTheyAreTurnedOnAndNotBefore() {
        press(-5, -2, -5, -2);
        frames(5);
        assertFalse(SoundManager.soundsLoaded);
        press(-5);
        assertTrue(SoundManager.effectsEnabled);
        frames(1);
        assertTrue(SoundManager.soundsLoaded);
    }

    @Test
    public void musicOnPlaysTheLevelTrackInGameAndTrackZeroInTheMenu() {
        SoundManager.musicEnabled = true;
        frames(1);
        assertEquals(0, SoundManager.currentMusic);
        startGame(0);
        assertEquals(1, SoundManager.currentMusic);
        press(-6);
        frames(1);
        press(-6);
        frames(1);
        assertEquals(0, SoundManager.currentMusic);
    }

    @Test
    public void musicOffAsksForNothing() {
        startGame(1);
        press(-6);
        frames(1);
        press(-6);
        frames(1);
        assertEquals(-2, SoundManager.currentMusic);
    }
}
