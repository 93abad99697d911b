// Stand-in for the LabelButton of the symantec.itools.awt GUI library, which no registry serves:
// only the members this project calls.
package symantec.itools.awt;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;

/**
 * A button that shows a text and sends an ActionEvent when clicked.
 */
public class LabelButton extends Canvas
{
	String m_text = "";
	Color m_textColor = Color.black;
	ActionListener m_listener;

	public LabelButton()
	{
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
	}

	public void setText(String text) throws PropertyVetoException
	{
		m_text = text;
		repaint();
	}

	public String getText()
	{
		return m_text;
	}

	public void setTextColor(Color color) throws PropertyVetoException
	{
		m_textColor = color;
		repaint();
	}

	public void addActionListener(ActionListener l)
	{
		m_listener = AWTEventMulticaster.add(m_listener, l);
	}

	protected void processMouseEvent(MouseEvent e)
	{
		super.processMouseEvent(e);
		if (e.getID() == MouseEvent.MOUSE_CLICKED && m_listener != null)
			m_listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, m_text));
	}

	public void paint(Graphics g)
	{
		FontMetrics fm = g.getFontMetrics();
		g.setColor(Color.lightGray);
		g.draw3DRect(0, 0, getWidth() - 1, getHeight() - 1, true);
		g.setColor(m_textColor);
		g.drawString(m_text, (getWidth() - fm.stringWidth(m_text)) / 2,
			(getHeight() + fm.getAscent() - fm.getDescent()) / 2);
	}
}
