import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The splash shown at start: the menu background and the game's name. A key or a tap opens the
 * main menu.
 */
final class WelcomeScreen extends Canvas {

	private Joints host;
	private Image backgroundImage;

	WelcomeScreen(Joints host) {
		this.host = host;
		// Shown as soon as it is made, before the image loads; paint falls back to a solid fill if
		// loading failed.
		this.host.setScreen(this);
		try {
			backgroundImage = Image.createImage("/menuback01.png");
		} catch (Exception e) {
		}
	}

	protected void paint(Graphics g) {
		if (backgroundImage != null) {
			g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		} else {
			g.setColor(198, 0, 231);
			g.fillRect(0, 0, host.screenWidth, host.screenHeight);
		}
		// White text, its top edge at the screen's middle.
		g.setColor(255, 255, 255);
		// TextPainter.init may not have run yet, and the painter looks its fonts up when needed.
		TextPainter.drawString(g, "JOINTS", host.screenWidth / 2, host.screenHeight / 2,
				Graphics.TOP | Graphics.HCENTER, 14, 2);
	}

	protected void keyPressed(int keyCode) {
		// Any key opens screen 1, the main menu.
		host.ShowWindow(1);
	}

	protected void pointerPressed(int x, int y) {
		host.ShowWindow(1);
	}
}
