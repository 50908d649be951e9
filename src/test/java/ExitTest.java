/*
 * Picks the main menu's fifth row with select, waits until Joints is no longer the current MIDlet,
 * then checks that a freshly loaded Settings still holds the sound flag set beforehand.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** EXIT saves the settings and ends the MIDlet. */
public class ExitTest {

	@Test
	public void exitSavesTheSettingsAndEndsTheMidlet() throws Exception {
		Joints app = JointsHost.start();
		app.ShowWindow(1);
		MenuList menu = (MenuList) JointsHost.waitForScreen(app, MenuList.class);
		app.settings.soundOff = true;

		menu.selectedIndex = 4;
		menu.keyReleased(-5);

		JointsHost.waitUntil(() -> !(MIDletBridge.getCurrentMIDlet() instanceof Joints));
		Settings saved = new Settings();
		saved.load();
		assertTrue(saved.soundOff);
	}
}
