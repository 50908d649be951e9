import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Joints in MicroEmulator, headless and in this JVM, as the phone would, and lets the tests
 * wait for it and look at the state its screens keep to themselves.
 */
final class JointsHost {

	private JointsHost() {
	}

	/** Starts the emulator with Joints and returns the MIDlet once it is running. */
	static Joints start() throws Exception {
		// system loads Joints from the test class path, memory keeps records only for this JVM,
		// and 320 by 240 is the size the tests' coordinates assume.
		Thread emulator = new Thread(() -> Headless.main(new String[] { "--appclassloader", "system",
				"--rms", "memory", "--resizableDevice", "320", "240", "Joints" }));
		// Daemon, so the emulator does not keep the JVM alive after the tests.
		emulator.setDaemon(true);
		emulator.start();
		waitUntil(() -> MIDletBridge.getCurrentMIDlet() instanceof Joints);
		return (Joints) MIDletBridge.getCurrentMIDlet();
	}

	/** Waits up to ten seconds for the condition. */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// 200 tries 50 ms apart; checked once more so a condition met during the last sleep still
		// passes.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	/** A step of a test that may throw. */
	interface Action {
		void run() throws Exception;
	}

	/**
	 * Runs the action on the emulator's event thread, where it delivers keys and taps and paints,
	 * so that no paint sees the board half changed; waits for it and passes on what it throws.
	 */
	static void onEventThread(Joints app, Action action) throws Exception {
		Throwable[] thrown = new Throwable[1];
		boolean[] done = new boolean[1];
		// Arrays carry results out of the lambda; AssertionErrors are caught as Throwables and
		// rethrown wrapped.
		app.display.callSerially(() -> {
			try {
				action.run();
			} catch (Throwable e) {
				thrown[0] = e;
			} finally {
				done[0] = true;
			}
		});
		waitUntil(() -> done[0]);
		if (thrown[0] != null) {
			throw new Exception(thrown[0]);
		}
	}

	/** Waits until the display shows a screen of the given class, and returns it. */
	static Displayable waitForScreen(Joints app, Class<?> screenClass) throws InterruptedException {
		waitUntil(() -> screenClass.isInstance(app.display.getCurrent()));
		return app.display.getCurrent();
	}

	static Object field(Object owner, String name) throws Exception {
		// Finds fields declared on the object's own class only, not inherited ones.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** The rows a menu shows. */
	static String[] rows(MenuList menu) throws Exception {
		String[] rows = new String[menu.itemCount];
		// Copies only the first itemCount entries of items.
		System.arraycopy((String[]) field(menu, "items"), 0, rows, 0, rows.length);
		return rows;
	}

	/** The lines a form shows. */
	static String[] lines(HighScoreForm form) throws Exception {
		String[] lines = new String[(Integer) field(form, "lineCount")];
		System.arraycopy((String[]) field(form, "lines"), 0, lines, 0, lines.length);
		return lines;
	}
}
