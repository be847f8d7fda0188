/*
 * Drives the main menu by key presses on a fresh canvas and checks where the entries lead: the
 * help and about panels, the exit dialog and the more-games request. Each press runs one frame. An
 * extra frames(1) is needed before reading canvas.state, because nextState only takes effect on
 * the following frame.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public class MenuDestinationsTest extends EmulatorCase {

    @Test
    public void helpAndAboutOpenFromTheMenuAndReturnOnTheRightSoftKey() {
        // -5 leaves the title; two downs and fire then open help, which shows as state 3 after one
        // more frame.
        press(-5, -2, -2, -5);
        frames(1);
        assertEquals(3, canvas.state);
        // Fire and the left soft key do nothing on help; only -7 leaves it.
        press(-5, -6);
        assertEquals(3, canvas.state);
        press(-7);
        frames(1);
        assertEquals(1, canvas.state);
        press(-2, -2, -2, -5);
        frames(1);
        assertEquals(4, canvas.state);
        press(-7);
        frames(1);
        assertEquals(1, canvas.state);
    }

    @Test
    public void theExitDialogTakesTheKeysUntilNoAndEndsTheMidletOnYes() {
        // Five downs reach the exit entry, which opens the dialog instead of changing state.
        press(-5, -2, -2, -2, -2, -2, -5);
        assertTrue(MainCanvas.dialogOpen);
        // the menu gets none of these
        press(-2, -5, -7);
        assertFalse(MainCanvas.dialogOpen);
        // Once the dialog is closed the menu takes keys again: fire opens the mode screen and a
        // second fire starts classic. Music stays off, as freshCanvas left it.
        press(-5, -5);
        assertEquals(9, MainCanvas.nextState);
        assertFalse(SoundManager.musicEnabled);

        freshCanvas();
        press(-5, -2, -2, -2, -2, -2, -5);
        assertSame(Midlet.instance, MIDletBridge.getCurrentMIDlet());
        // Yes calls exitGame, after which the emulator no longer reports this MIDlet as current.
        press(-6);
        assertNotSame(Midlet.instance, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void moreGamesHandsTheManifestAddressToThePlatform() throws Exception {
        // Filled from the emulator's message callback and polled for up to 50 x 20 ms.
        final Vector<String> messages = new Vector<String>();
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                messages.addElement(text);
            }
        });
        // Four downs reach the more-games entry.
        press(-5, -2, -2, -2, -2, -5);
        for (int i = 0; i < 50 && messages.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertTrue(messages.firstElement().endsWith(" http://localhost:8080/"));
        // MicroEmulator answers false, so the menu shows no exit prompt and keeps its keys
        press(-1, -5);
        assertEquals(4, MainCanvas.nextState);
    }
}
