import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a bundled text file made of sections. A line such as [Help] starts a section, which runs
 * to the next such line; lines end in \n.
 */
final class TextLoader {

	private final String text;

	TextLoader(String fileName) {
		StringBuffer buffer = new StringBuffer();
		try {
			InputStream stream = getClass().getResourceAsStream(fileName);
			// Decoded as UTF-8; a missing file or read error keeps whatever was read, possibly
			// nothing.
			InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
			int c;
			while ((c = reader.read()) != -1) {
				buffer.append((char) c);
			}
			reader.close();
		} catch (Exception e) {
		}
		text = buffer.toString();
	}

	/** The lines of the named section joined by \n, or an empty string if there is none. */
	String load(String section) {
		StringBuffer result = new StringBuffer();
		boolean inSection = false;
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			String line = text.substring(start, end);
			start = end + 1;
			if (line.startsWith("[")) {
				// Any bracket line ends the current section; a section named twice has both parts
				// joined.
				inSection = line.equals("[" + section + "]");
			} else if (inSection) {
				// Empty lines at a section's start vanish, as a newline is only added after some
				// text.
				if (result.length() > 0) {
					result.append('\n');
				}
				result.append(line);
			}
		}
		return result.toString();
	}
}
