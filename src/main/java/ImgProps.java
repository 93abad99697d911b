/*
 * Shows a fixed-size dialog that reports the applet's image (name, full size, level count, band
 * format) and its current view fragment (size, level, scale), next to a thumbnail that outlines
 * the part of the image in view. `init` reads the values from the applet's image panel once and
 * gives the nested panel the clamped fragment size. The panel's `paint` reads the current level
 * and center again on each paint, and it reaches the applet through `dialog.m_parent`, so `init`
 * must run before the dialog is shown. OK or closing the window disposes the dialog.
 */
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyVetoException;

import symantec.itools.awt.LabelButton;

class ImgProps extends Dialog implements WindowListener
{
	int     m_nWidth = 380;
	int     m_nHeight = 285;

	LabelButton       m_okButton;

	// Control location
	ImgPanel		  m_imagePanel;

	MrSID    m_parent;

	public ImgProps(Frame parent, boolean modal)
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

	void addLabel(String text, int left, int y, int width)
	{
		Label label = new Label(text, Label.LEFT);
		label.setBounds(15 + left, y, width, 15);
		this.add (label);
	}

	public void init(MrSID parent)
	{
		m_parent = parent;
		setLayout(null);
		setTitle("MrSID Image Properties");

		// Control location
		m_imagePanel = new ImgPanel(this, m_parent.m_imgThumb);
		m_imagePanel.setBounds(180, 35, 185, 170);
		this.add(m_imagePanel);

		int nWidth = m_parent.m_imagePanel.getImageWidth();
		int nHeight = m_parent.m_imagePanel.getImageHeight();
		int nLevels = m_parent.m_imagePanel.getLevels();
		int nCurLevel = m_parent.m_imagePanel.getCurLevel();
		// Each level halves the resolution, so the fragment size is the full size shifted right by
		// the level: 2048 at level 2 gives 512.
		int nFragWidth = nWidth >> nCurLevel;
		int nFragHeight = nHeight >> nCurLevel;

		// Clamped to the applet's on-screen size: a 512-wide fragment in a 400-wide applet reports
		// 400.
		Dimension dim = parent.getSize();
		if (nFragWidth > dim.width)
			nFragWidth = dim.width;
		if (nFragHeight > dim.height)
			nFragHeight = dim.height;

		// Draw strings on the dialog box at the right positions.
		addLabel("Name: " + m_parent.m_imagePanel.getImageName(), 0, 35, 175);
		addLabel("Image Info", 0, 60, 100);
		addLabel( "Size:", 20, 80, 60 );
		addLabel(String.valueOf(nWidth) + " x " + String.valueOf(nHeight), 80, 80, 100 );
		addLabel("Levels:", 20, 97, 60);
		addLabel(String.valueOf(nLevels), 80, 97, 60 );
		addLabel("Format:", 20, 114, 60);
		// A band count of 1 is shown as Grayscale and any other count as Truecolor.
		addLabel((m_parent.m_imagePanel.getBands() == 1 ? "Grayscale" : "Truecolor"), 80, 114, 60 );
		
		addLabel("Fragment Info", 0, 140, 100);
		addLabel( "Size:", 20, 160, 60 );
		addLabel(String.valueOf(nFragWidth) + " x " + String.valueOf(nFragHeight), 80, 160, 100 );
		addLabel( "Level:", 20, 177, 60 );
		addLabel(String.valueOf(nCurLevel), 80, 177, 60);
		addLabel("Scale:", 20, 194, 60);
		// The scale denominator is 2 to the power of the level, e.g. level 3 shows "1 : 8".
		addLabel("1 : " + String.valueOf(1 << nCurLevel), 80, 194, 60);

		PropsAction act = new PropsAction();
		m_okButton = new LabelButton();
		try {
			m_okButton.setText("OK");
		} catch (PropertyVetoException e){}
		m_okButton.setBounds(m_nWidth - 75, m_nHeight - 70, 60, 25);			    

        this.add(m_okButton);

		this.addWindowListener(this);		
		m_okButton.addActionListener(act);		

		this.setSize(m_nWidth, m_nHeight);
		this.setResizable(false);

		// Fragment size used to draw the location rectangle
		m_imagePanel.m_nImageWidth = nFragWidth;
		m_imagePanel.m_nImageHeight = nFragHeight;
    }
	
	class PropsAction implements ActionListener 
	{
        public void actionPerformed(ActionEvent e)
        {
			if (e.getSource() == m_okButton) 			
				dispose();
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
	
	/**
	 * As a static nested class it has no implicit outer instance, so it keeps an explicit `dialog`
	 * reference to reach the applet.
	 */
	static class ImgPanel extends Panel
	{
		Image m_img;
		int m_nImageWidth;
		int m_nImageHeight;
        private ImgProps dialog;

		public ImgPanel(ImgProps dialog, Image img)
		{
            super();
			this.dialog = dialog;
			m_img = img;
		}

		public void paint(Graphics g) 
		{
			// The whole panel, not a repaint's clip, is the drawing area for the frame and the centering.
			Rectangle r = new Rectangle(getSize());

			g.setColor(Color.white );
			g.draw3DRect(r.x, r.y, r.width - 1, r.height - 1, false );

			int nWidth = m_img.getWidth(null);
			int nHeight = m_img.getHeight(null);

			// Centers the thumbnail in the panel; a 160-wide thumbnail in a 185-wide panel starts
			// at x=12.
			int nLeft = r.x + (r.width - nWidth)/2;
			int nTop = r.y + (r.height - nHeight)/2;

			g.drawImage(m_img, nLeft, nTop, null);
			
			int nImageWidth = dialog.m_parent.m_imagePanel.getImageWidth();
			int nImageHeight = dialog.m_parent.m_imagePanel.getImageHeight();
			int nCurLevel = dialog.m_parent.m_imagePanel.getCurLevel();
			// Shifting left by the level turns the clamped fragment size back into full-resolution
			// pixels, e.g. 400 at level 2 gives 1600.
			int nFragWidth = m_nImageWidth << nCurLevel;
			int nFragHeight = m_nImageHeight << nCurLevel;
			int nCurX = dialog.m_parent.m_imagePanel.getCurX();
			int nCurY = dialog.m_parent.m_imagePanel.getCurY();

			// The outline is centered on (`nCurX`, `nCurY`) in full-resolution coordinates and
			// scaled by the thumbnail-to-image ratio using integer arithmetic: with `nCurX` 1024,
			// `nFragWidth` 1600, thumbnail 160 and image 2048, left is 224*160/2048 = 17 and width
			// is 125.
			double dbLeft = (nCurX - nFragWidth/2)*nWidth/nImageWidth;
			double dbWidth = nFragWidth	*nWidth/nImageWidth;
			double dbTop = (nCurY - nFragHeight/2)*nHeight/nImageHeight;
			double dbHeight = nFragHeight*nHeight/nImageHeight;		
	
			g.setColor(Color.red);
			// Adding the thumbnail's origin lines the outline up with the drawn image.
			g.drawRect(nLeft + (int)(dbLeft + 0.5), nTop + (int)(dbTop + 0.5), 
                       (int)(dbWidth + 0.5), (int)(dbHeight + 0.5));
	   }
	}
}
