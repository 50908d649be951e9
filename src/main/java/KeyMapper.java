import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;

/**
 * Turns a device's own soft and select key codes into the codes the screens test: -6 for the left
 * soft key, -7 for the right soft key and -5 for select. The keys are found by the names the
 * canvas gives them; every other code is returned as it is.
 */
final class KeyMapper {

	private static final Hashtable mappers = new Hashtable();

	private final Canvas canvas;

	private KeyMapper(Canvas canvas) {
		this.canvas = canvas;
	}

	/** The mapper of this canvas, made on the first call. */
	static synchronized KeyMapper getMapper(Canvas canvas) {
		KeyMapper mapper = (KeyMapper) mappers.get(canvas);
		if (mapper == null) {
			mapper = new KeyMapper(canvas);
			mappers.put(canvas, mapper);
		}
		return mapper;
	}

	int mapKey(int keyCode) {
		String name;
		try {
			// getKeyName may throw for a code the device lacks; such codes pass through unchanged.
			name = canvas.getKeyName(keyCode).toUpperCase();
		} catch (Exception e) {
			return keyCode;
		}
		if (name.indexOf("SOFT") >= 0) {
			// Checked before '2', so a name with both gives the left soft key.
			if (name.indexOf('1') >= 0 || name.indexOf("LEFT") >= 0) {
				return -6;
			}
			if (name.indexOf('2') >= 0 || name.indexOf("RIGHT") >= 0) {
				return -7;
			}
		}
		// Only the exact name SELECT counts, after upper-casing.
		if (name.equals("SELECT")) {
			return -5;
		}
		return keyCode;
	}
}
