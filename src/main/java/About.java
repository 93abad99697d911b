import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyVetoException;
import java.net.MalformedURLException;
import java.net.URL;

import symantec.itools.awt.ImagePanel;
import symantec.itools.awt.LabelButton;

class About extends Dialog implements WindowListener
{
	/**
	 * Fixed size in pixels; label widths and the OK and link button x positions are derived from
	 * `m_nWidth`, so changing it moves the layout.
	 */
	int     m_nWidth = 440;
	int     m_nHeight = 220;

	LabelButton     m_okButton;
	LabelButton     m_labelLZR;
	LabelButton     m_labelILS;
	ImagePanel      m_imagePanel;

	MrSID m_parent;

	public About(Frame parent, boolean modal)
	{
		super(parent, modal);
	}	

	public int Height()
	{
		return m_nHeight;
	}
	
	public int Width()
	{
		return m_nWidth;
	}

	void addLabel(String text, int y)
	{
		Label label = new Label(text, Label.CENTER);
		// Labels start at x=115, right of the logo (x 5 to 113), and keep 70 px free on the right
		// for the OK button; with width 440 each label is 255 wide and ends at x=370.
		label.setBounds(115, y, m_nWidth-185, 20);
		this.add (label);
	}

	LabelButton createURLButton(String text, int y)
	{
		LabelButton button = new LabelButton();
		try {
			button.setText(text);
			button.setTextColor(Color.blue);
		} catch (PropertyVetoException e){}
        // Centers the 160 px button in the strip between the logo and the OK column: (115 + 440 -
        // 70 - 160)/2 = 162, so its center is 242, the middle of 115..370.
        button.setBounds((115 + m_nWidth - 70 - 160)/2, y, 160, 20);
		return button;
	}

	public void init(MrSID parent)
	{
		m_parent = parent;
		// A null layout makes every `setBounds` call an absolute position.
		setLayout(null);
		setTitle("About MrSID Java Applet");

		m_imagePanel = new ImagePanel();
		try {
			// The logo is resolved against the applet's code base; if the URL is malformed or the
			// property is vetoed, the panel is still added, just without that image.
			m_imagePanel.setImageURL(new URL(m_parent.getCodeBase() + "images/logo.jpg"));
			m_imagePanel.setStyle(2);
		} catch (MalformedURLException e) 
		{
		} catch (PropertyVetoException e) 
		{}
		m_imagePanel.setBounds(5, 55, 108, 72);

		this.add(m_imagePanel);

		// Draw strings on the dialog box at the right positions.
		addLabel("MrSID Java Applet, Version 1.0", 35);
		addLabel("Copyright(c) 1998-1999 Vendor One, Inc.", 55);
		addLabel("and Vendor Two, Inc.", 70);
		addLabel ("To get more information, visit us:", 95);

		AboutAction act = new AboutAction();
		m_okButton = new LabelButton();
		try {
			m_okButton.setText("OK");
		} catch (PropertyVetoException e){}
		// Placed at x = 440 - 70 = 370, the column the labels leave free.
		m_okButton.setBounds(m_nWidth - 70, 35, 60, 25);	

		m_labelLZR = createURLButton("www.vendor-one.example", 118);
		m_labelILS = createURLButton("www.vendor-two.example", 143);

        this.add(m_okButton);
        this.add(m_labelLZR);
        this.add(m_labelILS);

		this.addWindowListener(this);
		m_labelLZR.addActionListener(act);
		m_labelILS.addActionListener(act);		
		m_okButton.addActionListener(act);

		this.setSize(m_nWidth, m_nHeight);  
		this.setResizable (false);
    }
    
	void labelILS_Clicked()
    {
		dispose();
		// The link is built from the button's text, so that text must stay a bare host name
		// without a scheme.
		m_parent.showInfo("http://" + m_labelILS.getText());
    }

	void labelLZR_Clicked()
    {
		dispose();
		m_parent.showInfo("http://" + m_labelLZR.getText());
	}
	
	class AboutAction implements ActionListener 
	{
        public void actionPerformed(ActionEvent e)
        {
            Object obj = e.getSource();  
			// The three buttons share one listener, which tells them apart by comparing the event
			// source's identity.
			if (obj == m_okButton) 
				dispose();
			else if (obj == m_labelLZR) 
				labelLZR_Clicked();
			else if (obj == m_labelILS) 
				labelILS_Clicked();			
		}
	}
	
	public void windowActivated(WindowEvent e) 
	{}
	public void windowClosed(WindowEvent e) 
	{}
	public void windowClosing(WindowEvent e) 
	{
		dispose();
	}
    public void windowDeactivated(WindowEvent e) 
	{}
	public void windowDeiconified(WindowEvent e) 
	{}
	public void windowIconified(WindowEvent e) 
	{}
	public void windowOpened(WindowEvent e) 
	{}

}
