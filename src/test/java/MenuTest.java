/*
 * Drives the menus, forms and helpers with key codes and pixel taps on a MIDlet started once and
 * shared by every test, mostly straight from the test thread. Codes follow KeyMapper's scheme: -5
 * select, -6 left soft, -7 right soft, with -1 and -2 moving up and down. Screen 1 is the main
 * menu and 10 the skill menu.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

/** The menus, sound, help, about and the message, and the rules of the forms and helpers. */
public class MenuTest {

	private static Joints app;

	@BeforeClass
	public static void startGame() throws Exception {
		app = JointsHost.start();
	}

	private static MenuList mainMenu() throws Exception {
		app.ShowWindow(1);
		// ShowWindow may switch the display later, so the test waits for both the menu and its
		// screen number.
		JointsHost.waitUntil(() -> app.display.getCurrent() == app.menuList && app.currentScreen == 1);
		return app.menuList;
	}

	private static HighScoreForm pick(MenuList menu, int row) throws Exception {
		menu.selectedIndex = row;
		menu.keyReleased(-5);
		return (HighScoreForm) JointsHost.waitForScreen(app, HighScoreForm.class);
	}

	@Test
	public void menuKeysDragsAndTapsMoveAndPickRows() throws Exception {
		MenuList menu = mainMenu();
		// a tap below the last row picks nothing
		menu.pointerPressed(200, 210);
		menu.pointerReleased(200, 210);
		assertEquals(0, menu.selectedIndex);
		// Up from the first row wraps to the last, row 4; down from there wraps back to 0.
		menu.keyReleased(-1);
		assertEquals(4, menu.selectedIndex);
		menu.keyReleased(-2);
		assertEquals(0, menu.selectedIndex);

		// Dragged 40 pixels the selection stays; carried on to y 40 and released, it ends on row 1
		// without opening it, since the screen stays 1.
		menu.pointerPressed(200, 150);
		menu.pointerDragged(200, 110);
		assertEquals(0, menu.selectedIndex);
		menu.pointerDragged(200, 95);
		menu.pointerDragged(200, 40);
		menu.pointerReleased(200, 40);
		assertEquals(1, menu.selectedIndex);
		assertEquals(1, app.currentScreen);

		menu.keyReleased(-1);
		menu.keyReleased(-5);
		assertArrayEquals(new String[] { "BEGINNER", "NORMAL", "PROFICIENT", "EXPERT", "CRAZED" },
				JointsHost.rows(menu));
		menu.keyReleased(-7);
		assertEquals(1, app.currentScreen);
		// The left soft key, pressed and released, opens the selected row like select, here New
		// game, screen 10.
		menu.keyPressed(-6);
		menu.keyReleased(-6);
		assertEquals(10, app.currentScreen);
		menu.keyReleased(-7);
		// The bottom-left tap is expected to act like the left soft key.
		menu.pointerPressed(10, 230);
		menu.pointerReleased(10, 230);
		assertEquals(10, app.currentScreen);
		menu.keyReleased(-7);

		menu.pointerPressed(200, 100);
		menu.pointerReleased(200, 100);
		assertEquals(12, app.currentScreen);
	}

	@Test
	public void soundToggleIsSavedAndReadBack() throws Exception {
		MenuList menu = mainMenu();
		boolean wasOff = app.settings.soundOff;
		Settings saved = new Settings();
		// Toggled twice, so the sound ends as it began for the other tests; each toggle must be in
		// the record store at once.
		for (int i = 0; i < 2; i++) {
			menu.selectedIndex = 1;
			menu.keyReleased(-5);
			boolean off = i == 0 ? !wasOff : wasOff;
			assertEquals(off, app.settings.soundOff);
			assertEquals(off ? "SOUND OFF" : "SOUND ON", JointsHost.rows(menu)[1]);
			assertEquals(1, menu.selectedIndex);
			saved.load();
			assertEquals(off, saved.soundOff);
		}
	}

	@Test
	public void helpShowsTheWrappedHelpTextScrollsAndGoesBack() throws Exception {
		HighScoreForm form = pick(mainMenu(), 2);
		String help = new TextLoader("/Game.txt").load("Help");
		String[] lines = JointsHost.lines(form);
		assertTrue(lines.length > 9);
		StringBuffer shown = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			// the lines start at x 30 and stay on the 320-pixel screen
			assertTrue(30 + TextPainter.stringWidth(lines[i].trim(), 14) <= 320);
			shown.append(lines[i]);
		}
		// Wrapping moves spaces and breaks, so only the non-space characters are compared.
		assertEquals(help.replaceAll("\\s", ""), shown.toString().replaceAll("\\s", ""));

		form.keyPressed(-2);
		assertEquals(1, JointsHost.field(form, "currentLine"));
		form.keyPressed(-1);
		assertEquals(0, JointsHost.field(form, "currentLine"));
		// Dragging 30 pixels upward scrolls one line, like the down key.
		form.pointerPressed(100, 150);
		form.pointerDragged(100, 120);
		assertEquals(1, JointsHost.field(form, "currentLine"));

		form.keyReleased(-7);
		JointsHost.waitForScreen(app, MenuList.class);
		assertEquals(1, app.currentScreen);
		// Back keeps the Help row selected.
		assertEquals(2, app.menuList.selectedIndex);
	}

	@Test
	public void aboutShowsTheAboutTextAndGoesBack() throws Exception {
		HighScoreForm form = pick(mainMenu(), 3);
		String[] lines = JointsHost.lines(form);
		assertEquals("Developed by:", lines[0]);
		assertEquals("Joints ", lines[3]);
		assertEquals(6, lines.length);

		form.keyReleased(-7);
		JointsHost.waitForScreen(app, MenuList.class);
		assertEquals(3, app.menuList.selectedIndex);
	}

	@Test
	public void alertShowsTheTextWithAnOkSoftKey() throws Exception {
		mainMenu();
		app.alertShow("Puzzle saved");
		HighScoreForm form = (HighScoreForm) JointsHost.waitForScreen(app, HighScoreForm.class);
		// The form adds a space after the last word.
		assertArrayEquals(new String[] { "Puzzle saved " }, JointsHost.lines(form));
		Command ok = (Command) JointsHost.field(form, "selectCommand");
		assertEquals("Ok", ok.getLabel());

		form.keyReleased(-6);
		// The left soft key dismisses the message and clears its command.
		assertNull(JointsHost.field(form, "selectCommand"));
	}

	@Test
	public void menuWindowFollowsTheSelectionAndShrinksOnRemoval() throws Exception {
		MenuList menu = new MenuList("rows", app);
		for (int i = 0; i < 8; i++) {
			menu.append("row " + i);
		}
		assertEquals(0, JointsHost.field(menu, "firstVisible"));
		// Five rows fit, so eight rows show 0 to 4; seven downs slide the window to 3 to 7 and one
		// more wraps it to 0.
		assertEquals(4, JointsHost.field(menu, "lastVisible"));
		for (int i = 0; i < 7; i++) {
			menu.keyReleased(-2);
		}
		assertEquals(3, JointsHost.field(menu, "firstVisible"));
		assertEquals(7, JointsHost.field(menu, "lastVisible"));
		menu.keyReleased(-2);
		assertEquals(0, menu.selectedIndex);
		assertEquals(0, JointsHost.field(menu, "firstVisible"));
		menu.keyReleased(-1);

		// Removing row 0 six times leaves rows 6 and 7, with row 7 still selected at index 1 and
		// the window shrunk to them.
		for (int i = 0; i < 6; i++) {
			menu.removeItem(0);
		}
		assertEquals(2, menu.itemCount);
		assertEquals(1, menu.selectedIndex);
		assertEquals("row 6", JointsHost.rows(menu)[0]);
		assertEquals(0, JointsHost.field(menu, "firstVisible"));
		assertEquals(1, JointsHost.field(menu, "lastVisible"));

		MenuList full = new MenuList("full", app);
		for (int i = 0; i < 10; i++) {
			full.append("row " + i);
		}
		// Later rows shift down one index after a removal.
		full.removeItem(3);
		assertEquals(9, full.itemCount);
		assertEquals("row 2", JointsHost.rows(full)[2]);
		assertEquals("row 4", JointsHost.rows(full)[3]);
	}

	@Test
	public void formTextWrapsLongWordsBreaksAtLineEndsAndGrows() throws Exception {
		HighScoreForm form = new HighScoreForm("text", app);
		String word = "WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW";
		form.setText("a " + word);
		String[] lines = JointsHost.lines(form);
		assertTrue(lines.length >= 3);
		assertEquals("a ", lines[0]);
		StringBuffer joined = new StringBuffer();
		for (int i = 1; i < lines.length; i++) {
			// The long word is split into lines of at most 290 pixels, as the text starts at x 30
			// on a 320-pixel screen.
			assertTrue(30 + TextPainter.stringWidth(lines[i], 14) <= 320);
			joined.append(lines[i]);
		}
		assertEquals(word + " ", joined.toString());

		form.setText("one\r\ntwo");
		// Each of \r and \n ends a line, so the pair leaves an empty line between.
		assertArrayEquals(new String[] { "one", "", "two " }, JointsHost.lines(form));
		form.setText("1\n2\n3\n4\n5\n6\n7");
		// All seven lines are kept, the last with the form's trailing space.
		assertEquals(7, JointsHost.lines(form).length);
		assertEquals("7 ", JointsHost.lines(form)[6]);
	}

	@Test
	public void textLoaderGivesEachSectionAlone() {
		TextLoader text = new TextLoader("/Game.txt");
		String help = text.load("Help");
		assertTrue(help.startsWith("Joints is a cable puzzle."));
		assertFalse(help.contains("[") || help.contains("Version 1.0"));
		assertTrue(text.load("About").startsWith("Joints\nVersion 1.0\n"));
		// A section not in the file gives an empty string.
		assertEquals("", text.load("Scores"));
	}

	@Test
	public void keyMapperFindsSoftAndSelectKeysByName() throws Exception {
		Canvas phone = new Canvas() {
			protected void paint(Graphics g) {
			}

			public String getKeyName(int keyCode) {
				// Fake key names: 21 and 22 name the soft keys, 23 select, and every other code is
				// named "5", which matches none of them.
				return keyCode == 21 ? "Soft1" : keyCode == 22 ? "SOFT2" : keyCode == 23 ? "SELECT" : "5";
			}
		};
		KeyMapper mapper = KeyMapper.getMapper(phone);
		// The mapper is made once per canvas and then reused.
		assertSame(mapper, KeyMapper.getMapper(phone));
		assertEquals(-6, mapper.mapKey(21));
		assertEquals(-7, mapper.mapKey(22));
		assertEquals(-5, mapper.mapKey(23));
		assertEquals(Canvas.KEY_NUM5, mapper.mapKey(Canvas.KEY_NUM5));
	}
}
