// Stand-in for the ImagePanel of the symantec.itools.awt GUI library, which no registry serves:
// only the members this project calls.
package symantec.itools.awt;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.beans.PropertyVetoException;
import java.net.URL;

/**
 * A panel that shows one picture, loaded completely from a URL.
 */
public class ImagePanel extends Panel
{
	Image m_image;
	int m_style;

	/**
	 * Loads the whole picture, or returns null when it cannot be loaded.
	 */
	static Image loadImage(Component c, URL url)
	{
		Image img = c.getToolkit().createImage(url);
		MediaTracker tracker = new MediaTracker(c);
		tracker.addImage(img, 0);
		try {
			tracker.waitForID(0);
		} catch (InterruptedException e) {
		}
		return tracker.isErrorID(0) ? null : img;
	}

	public void setImageURL(URL url) throws PropertyVetoException
	{
		m_image = loadImage(this, url);
		repaint();
	}

	public Image getImage()
	{
		return m_image;
	}

	/**
	 * 1 draws the picture centred, 2 scales it to fit the panel.
	 */
	public void setStyle(int style) throws PropertyVetoException
	{
		m_style = style;
		repaint();
	}

	public void paint(Graphics g)
	{
		if (m_image == null)
			return;
		int w = getWidth();
		int h = getHeight();
		if (m_style == 2)
			g.drawImage(m_image, 0, 0, w, h, this);
		else
			g.drawImage(m_image, (w - m_image.getWidth(this)) / 2, (h - m_image.getHeight(this)) / 2, this);
	}
}
