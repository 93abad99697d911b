// Stand-in for the RollOverButton of the symantec.itools.awt GUI library, which no registry serves:
// only the members this project calls.
package symantec.itools.awt;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * An image button: the standard image, the over image while the pointer is over it and the down
 * image while it is pressed.
 */
public class RollOverButton extends Canvas
{
	Image m_standard;
	Image m_over;
	Image m_down;
	boolean m_isOver;
	boolean m_isDown;

	public RollOverButton()
	{
		addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) { m_isOver = true; repaint(); }
			public void mouseExited(MouseEvent e) { m_isOver = false; repaint(); }
			public void mousePressed(MouseEvent e) { m_isDown = true; repaint(); }
			public void mouseReleased(MouseEvent e) { m_isDown = false; repaint(); }
		});
	}

	public void setStandardURL(URL url) throws PropertyVetoException, MalformedURLException
	{
		m_standard = ImagePanel.loadImage(this, url);
		repaint();
	}

	public void setOverURL(URL url) throws PropertyVetoException, MalformedURLException
	{
		m_over = ImagePanel.loadImage(this, url);
		repaint();
	}

	public void setDownURL(URL url) throws PropertyVetoException, MalformedURLException
	{
		m_down = ImagePanel.loadImage(this, url);
		repaint();
	}

	public void paint(Graphics g)
	{
		Image img = m_isDown ? m_down : (m_isOver ? m_over : m_standard);
		if (img != null)
			g.drawImage(img, 0, 0, this);
	}
}
