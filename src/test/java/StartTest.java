import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** The MIDlet starts on the welcome screen, and a key there opens the main menu. */
public class StartTest {

	@Test
	public void startsOnTheWelcomeScreenAndAKeyOpensTheMainMenu() throws Exception {
		Joints app = JointsHost.start();
		WelcomeScreen welcome = (WelcomeScreen) JointsHost.waitForScreen(app, WelcomeScreen.class);

		welcome.keyPressed(-5);

		MenuList menu = (MenuList) JointsHost.waitForScreen(app, MenuList.class);
		// Rows are compared in order, so reordering or relabelling any menu entry fails this test.
		assertArrayEquals(new String[] { "NEW GAME", "SOUND ON", "HELP", "ABOUT US", "EXIT" },
				JointsHost.rows(menu));
	}
}
