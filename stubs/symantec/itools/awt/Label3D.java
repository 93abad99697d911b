// Stand-in for the Label3D of the symantec.itools.awt GUI library, which no registry serves:
// only the members this project calls.
package symantec.itools.awt;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.beans.PropertyVetoException;

/**
 * A one-line label in a bevelled frame.
 */
public class Label3D extends Canvas
{
	String m_text = "";
	int m_bevelStyle;
	int m_alignStyle;

	public void setText(String text) throws PropertyVetoException
	{
		m_text = text;
		repaint();
	}

	/**
	 * 1 draws the frame lowered, any other style raised.
	 */
	public void setBevelStyle(int style) throws PropertyVetoException
	{
		m_bevelStyle = style;
		repaint();
	}

	/**
	 * 0 aligns the text left, 1 centres it, 2 aligns it right.
	 */
	public void setAlignStyle(int style) throws PropertyVetoException
	{
		m_alignStyle = style;
		repaint();
	}

	public Dimension getPreferredSize()
	{
		Font font = getFont();
		FontMetrics fm = getFontMetrics(font != null ? font : new Font("Dialog", Font.PLAIN, 12));
		return new Dimension(fm.stringWidth(m_text) + 8, fm.getHeight() + 6);
	}

	public void paint(Graphics g)
	{
		FontMetrics fm = g.getFontMetrics();
		int w = getWidth();
		int h = getHeight();
		g.setColor(getBackground());
		g.draw3DRect(0, 0, w - 1, h - 1, m_bevelStyle != 1);
		g.setColor(getForeground());
		g.drawString(m_text, 4 + m_alignStyle * (w - 8 - fm.stringWidth(m_text)) / 2,
			(h + fm.getAscent() - fm.getDescent()) / 2);
	}
}
