import java.applet.Applet;
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.net.MalformedURLException;
import java.net.URL;

import symantec.itools.awt.ImagePanel;
import symantec.itools.awt.Label3D;
import symantec.itools.awt.RollOverButton;
import symantec.itools.awt.util.ToolBarPanel;

/**
 * The MrSID applet class. This Applet serves as the top level window for a group
 * of images (STS command buttons) and the MrSIDImagePanel object that responds to
 * button press events and to mouse events for zooming and panning.
 *
 * @see MrSIDImagePanel
 */
public class MrSID extends Applet {
    private boolean m_debug;
    private URL m_debug_url;
    private URL m_doc_url;

    MrSIDImagePanel m_imagePanel;

    Label3D m_statusPanel;
    ToolBarPanel m_toolbarPanel;

    Image m_imgThumb;
    RollOverButton m_btnAbout;
    RollOverButton m_btnProps;
    RollOverButton m_btnFullSize;
    CheckableRollOverButton m_btnPan;
    CheckableRollOverButton m_btnZoomin;
    CheckableRollOverButton m_btnZoomout;

    MouseModeListener zoominButtonListener;
    MouseModeListener zoomoutButtonListener;
    MouseModeListener panButtonListener;
    FullSizeButtonListener fullsizeButtonListener;
    PropsButtonListener propsButtonListener;
    AboutButtonListener aboutButtonListener;

    /**
     * Opens, in the client window, the server page that shows the applet with a new
     * viewport size. The URL carries the dimensions of the new viewport; the popup
     * menu offers
     *
     * <OL>
     * <LI>256x256
     * <LI>400x400
     * <LI>640x480
     * <LI>800x600
     * </OL>
     *
     * The page is looked up relative to m_debug_url. Nothing happens if the applet
     * already has the requested size.
     *
     * @param width The width of the new viewport
     * @param height The height of the new viewport
     */
    public void changeSize(int width, int height) {
        // Skips loading a page when the size already matches.
        Dimension dim = size();
        if ((dim.width == width) && (dim.height == height))
            return;
        try {
	    // Program name is "show_java.pl", with "x" appended when the nt flag
	    // from the applet params is set.
            URL url = new URL(m_debug_url.toString() + "show_java.pl" + (m_imagePanel.m_is_nt ? "x" : "") + "?width="
                              + width + "&height=" + height
                              + "&image=" + m_imagePanel.m_image_name
                              + "&client=" + m_imagePanel.m_client);
            getAppletContext().showDocument(url);
	}
	catch(MalformedURLException ex) {
	}
    }

    /**
     * Sets up the MrSID applet: the status line, the toolbar of buttons and the
     * image panel. This method is called by the VM; users never invoke it directly.
     */
    public void init() {
        Dimension dim = size();
        // m_debug_url must be set before any button image URL is built from it.
        m_doc_url = this.getDocumentBase();
        m_debug = false;
        try {
            if (m_debug)
                m_debug_url = new URL("http://sid-server.example/sid/bin/");
            else
                m_debug_url = this.getCodeBase();
	}
	catch (MalformedURLException ex) {
		setStatusText("MalformedURLException in init");
		return ;
	}

        setLayout(new BorderLayout(0, 0));

        // Must exist before setStatusText is called, because every status update writes to this
        // label.
        m_statusPanel = new Label3D();
	try {
		m_statusPanel.setBevelStyle(1);
		m_statusPanel.setAlignStyle(0);
	}
	catch (PropertyVetoException e) {
	}
        m_statusPanel.setBounds(0, dim.height - 20, dim.width, 20);
        m_statusPanel.setBackground(Color.lightGray);
        add("South", m_statusPanel);

        m_toolbarPanel = new ToolBarPanel();
        m_toolbarPanel.setBounds(0, 0, dim.width, 32);
        m_toolbarPanel.setBackground(Color.lightGray);
        add("North", m_toolbarPanel);

        m_btnZoomin = new CheckableRollOverButton();
        try {
		m_btnZoomin.setOverURL(new URL(m_debug_url + "images/zoomin_h.gif"));
		m_btnZoomin.setDownURL(new URL(m_debug_url + "images/zoomin_dh.gif"));
		m_btnZoomin.setStandardURL(new URL(m_debug_url + "images/zoomin_n.gif"));

		m_btnZoomin.setOverCheckURL(new URL(m_debug_url + "images/zoomin_dh.gif"));
		m_btnZoomin.setDownCheckURL(new URL(m_debug_url + "images/zoomin_dh.gif"));
		m_btnZoomin.setStandardCheckURL(new URL(m_debug_url + "images/zoomin_d.gif"));
	}
	catch (MalformedURLException ex) {
	}
	catch (PropertyVetoException ex) {
	}

        // The buttons sit side by side at x = 0, 32, 64, 96 and so on, each 32 wide.
        m_btnZoomin.setBounds(0, 0, 32, 24);
        zoominButtonListener = new MouseModeListener(this, this, MrSIDImagePanel.MODE_ZOOMIN);
        m_btnZoomin.addMouseListener(zoominButtonListener);
        m_toolbarPanel.add(m_btnZoomin);

        m_btnZoomout = new CheckableRollOverButton();
        try {
		m_btnZoomout.setOverURL(new URL(m_debug_url + "images/zoomout_h.gif"));
		m_btnZoomout.setDownURL(new URL(m_debug_url + "images/zoomout_dh.gif"));
		m_btnZoomout.setStandardURL(new URL(m_debug_url + "images/zoomout_n.gif"));

		m_btnZoomout.setOverCheckURL(new URL(m_debug_url + "images/zoomout_dh.gif"));
		m_btnZoomout.setDownCheckURL(new URL(m_debug_url + "images/zoomout_dh.gif"));
		m_btnZoomout.setStandardCheckURL(new URL(m_debug_url + "images/zoomout_d.gif"));
	}
	catch (MalformedURLException ex) {
	}
	catch (PropertyVetoException ex) {
	}

        m_btnZoomout.setBounds(32, 0, 32, 24);
        zoomoutButtonListener = new MouseModeListener(this, this, MrSIDImagePanel.MODE_ZOOMOUT);
        m_btnZoomout.addMouseListener(zoomoutButtonListener);
        m_toolbarPanel.add(m_btnZoomout);

        m_btnPan = new CheckableRollOverButton();
        try {
		m_btnPan.setOverURL(new URL(m_debug_url + "images/pan_h.gif"));
		m_btnPan.setDownURL(new URL(m_debug_url + "images/pan_dh.gif"));
		m_btnPan.setStandardURL(new URL(m_debug_url + "images/pan_n.gif"));

		m_btnPan.setOverCheckURL(new URL(m_debug_url + "images/pan_dh.gif"));
		m_btnPan.setDownCheckURL(new URL(m_debug_url + "images/pan_dh.gif"));
		m_btnPan.setStandardCheckURL(new URL(m_debug_url + "images/pan_d.gif"));
	}
	catch (MalformedURLException ex) {
	}
	catch (PropertyVetoException ex) {
	}

        m_btnPan.setBounds(64, 0, 32, 24);
        panButtonListener = new MouseModeListener(this, this, MrSIDImagePanel.MODE_PAN);
        m_btnPan.addMouseListener(panButtonListener);
        m_toolbarPanel.add(m_btnPan);

        m_btnFullSize = new RollOverButton();
        try {
		m_btnFullSize.setOverURL(new URL(m_debug_url + "images/thumb_h.gif"));
		m_btnFullSize.setDownURL(new URL(m_debug_url + "images/thumb_dh.gif"));
		m_btnFullSize.setStandardURL(new URL(m_debug_url + "images/thumb_n.gif"));
	}
	catch (MalformedURLException ex) {
	}
	catch (PropertyVetoException ex) {
	}

        m_btnFullSize.setBounds(96, 0, 32, 24);
        fullsizeButtonListener = new FullSizeButtonListener(this, this);
        m_btnFullSize.addMouseListener(fullsizeButtonListener);
        m_toolbarPanel.add(m_btnFullSize);

        m_btnProps = new RollOverButton();
        try {
		m_btnProps.setOverURL(new URL(m_debug_url + "images/props_h.gif"));
		m_btnProps.setDownURL(new URL(m_debug_url + "images/props_dh.gif"));
		m_btnProps.setStandardURL(new URL(m_debug_url + "images/props_n.gif"));
	}
	catch (MalformedURLException ex) {
	}
	catch (PropertyVetoException ex) {
	}

        m_btnProps.setBounds(128, 0, 32, 24);
        propsButtonListener = new PropsButtonListener(this, this);
        m_btnProps.addMouseListener(propsButtonListener);
        m_toolbarPanel.add(m_btnProps);

        m_btnAbout = new RollOverButton();
        try {
		m_btnAbout.setOverURL(new URL(m_debug_url + "images/about_h.gif"));
		m_btnAbout.setDownURL(new URL(m_debug_url + "images/about_dh.gif"));
		m_btnAbout.setStandardURL(new URL(m_debug_url + "images/about_n.gif"));
	}
	catch (MalformedURLException ex) {
	}
	catch (PropertyVetoException ex) {
	}

        m_btnAbout.setBounds(160, 0, 32, 24);
        aboutButtonListener = new AboutButtonListener(this, this);
        m_btnAbout.addMouseListener(aboutButtonListener);
        m_toolbarPanel.add(m_btnAbout);

        // Created after the buttons, because its init sets the buttons' checked state through
        // notifyMouseModeChanged.
        m_imagePanel = new MrSIDImagePanel(this, this);
        m_imagePanel.setBounds(0, 32, dim.width, (dim.height - 56));
        add("Center", m_imagePanel);

        m_imagePanel.init();
        // A failed panel init has already said why.
        if (m_imagePanel.m_init_ok)
            setStatusText("Applet initialized OK");
    }

    /**
     * Callback method that informs listeners of changes in MouseMode. Mouse mode integer constants
     * are defined in MouseMode interface. Each button control of MrSID should be notified of any
     * change in MouseMode.
     * <br>
     * At present, this is used only to change the checked state of the three MouseMode buttons:
     * zoomin, zoomout, and pan.
     */
    public void notifyMouseModeChanged(int newMode) {
	// Every button is set, so exactly one of them ends up checked for a known mode.
	try {
		m_btnZoomin.setCheck(newMode == MrSIDImagePanel.MODE_ZOOMIN);
		m_btnZoomout.setCheck(newMode == MrSIDImagePanel.MODE_ZOOMOUT);
		m_btnPan.setCheck(newMode == MrSIDImagePanel.MODE_PAN);

		// Any mode other than zoom in or zoom out is reported as "Pan".
		this.setStatusText("Current mode set to " + (
			(newMode == MrSIDImagePanel.MODE_ZOOMIN)  ? "Zoom In" :
			(newMode == MrSIDImagePanel.MODE_ZOOMOUT) ? "Zoom Out" : "Pan"));
	}
	catch (MalformedURLException ex) {
			setStatusText("MalformedURLException in notifyMouseModeChanged");
			return ;
	}
	catch (PropertyVetoException ex) {
			setStatusText("PropertyVetoException in notifyMouseModeChanged");
			return ;
	}
    }

    /**
     * Sets the MrSID's drag-event Mouse Mode.
     */
    public void setMouseMode(int mode) {
        m_imagePanel.setMouseMode(mode);
    }

    /**
     * Updates the MrSID Applet status text string to the indicated value.
     */
    public void setStatusText(String str) {
	try {
		// Writes to both the status label and the browser status line.
		m_statusPanel.setText(str);
		this.showStatus(str);
	}
	catch (PropertyVetoException ex) {
	}
    }

    /**
     * Callback method for activity on the help button. Opens an HTML document in another
     * client window.
     */
    public void showHelp() {
        try {
            URL url = new URL(m_debug_url.toString() + "mrsid_java_help.html");
            getAppletContext().showDocument(url);
	}
	catch(MalformedURLException ex) {
	}
    }

    /**
     * Callback method to open an external URL document in another client window.
     * If the string is not a valid URL, nothing is shown.
     */
    public void showInfo(String str) {
	try {
		URL url = new URL(str);
		getAppletContext().showDocument(url);
	}
	catch (MalformedURLException ex) {
	}
    }

    static class FullSizeButtonListener extends MouseAdapter {
        private MrSID m_sid;
        MrSID m_parent;

        public FullSizeButtonListener(MrSID sidApplet, MrSID parent) {
            super();
            m_sid = sidApplet;
            m_parent = parent;
        }

        public void mouseClicked(MouseEvent ev) {
            m_parent.m_imagePanel.fullSize();
        }
    }

    static class PropsButtonListener extends MouseAdapter {
        private MrSID m_sid;
        MrSID m_parent;

        public PropsButtonListener(MrSID sidApplet, MrSID parent) {
            m_sid = sidApplet;
            m_parent = parent;
        }

        public void mouseClicked(MouseEvent ev) {
            m_parent.m_imagePanel.showProps();
        }
    }

    static class AboutButtonListener extends MouseAdapter {
        private MrSID m_sid;
        MrSID m_parent;

        public AboutButtonListener(MrSID sidApplet, MrSID parent) {
            super();
            m_sid = sidApplet;
            m_parent = parent;
        }

        public void mouseClicked(MouseEvent ev) {
            m_parent.m_imagePanel.showAbout();
        }
    }

    /**
     * Constants for MouseModes are defined in the MouseMode interface, and include
     * values for MODE_ZOOMIN, MODE_ZOOMOUT && MODE_PAN. These control the MouseEvent
     * appropriate effect on the default image displayed on mouse drag events.
     */
    public interface MouseMode {
        public static final int MODE_ZOOMIN = 1;
        public static final int MODE_ZOOMOUT = 2;
        public static final int MODE_PAN = 3;
    }

    /**
     * MouseModeListener is a static nested class of the MrSID Applet that sets the
     * applet's mouse mode when its button is released. Each instance is bound to one
     * MouseMode (MODE_ZOOMIN, MODE_ZOOMOUT, MODE_PAN), so that individual button listeners
     * can be instantiated with non-conflicting parameters.
     *
     * @see MouseMode
     */
    public static class MouseModeListener extends MouseAdapter {
        private MrSID m_sid;
        MrSID m_parent;
        int m_mode;

        public MouseModeListener(MrSID sidApplet, MrSID parent, int mode) {
            m_sid = sidApplet;
            m_parent = parent;
            m_mode = mode;
        }

        /**
         * The mode changes on release, not on click. The panel then updates the checked state of
         * all three buttons.
         */
        public void mouseReleased(MouseEvent ev) {
            m_parent.setMouseMode(m_mode);
        }
    }

    /**
     * Maintains events affecting the viewport image and its viewport geometry.
     * Changes to the image occur in response to mouse events, which precipitate zooming,
     * panning or a pop-up menu, depending on the MouseMode that is set by the zoom and pan buttons.
     */
    public static class MrSIDImagePanel extends ImagePanel implements ActionListener, MouseMode,
            MouseMotionListener, MouseListener {
        private MrSID m_sid;
        MrSID m_parent;
        private int m_mouse_mode;         // Current Mouse Mode
        private int m_default_mouse_mode; // Default Mouse Mode
        private int m_mouse_origin_x;
        private int m_mouse_origin_y;
        private int m_mouse_last_x;
        private int m_mouse_last_y;

        private boolean m_init_ok;
        private boolean m_image_fetched;
        private boolean m_is_nt;
        private boolean m_has_jpeg;

        private String m_client;
        private String m_image_name;

        private int m_x;
        private int m_y;
        private int m_level;

        private int m_image_width;
        private int m_image_height;
        private int m_image_levels;
        private int m_image_nband;
        private PopupMenu m_popup;

        /**
         * Constructor for the MrSIDImagePanel nested class.
         */
        public MrSIDImagePanel(MrSID sidApplet, MrSID parent) {
            super();
            m_sid = sidApplet;
            m_parent = parent;
        }

        /**
         * Callback method for the popup menu, which maps the title of each menu
         * item into the selection for an operation by the MrSIDImagePanel.
         */
        public void actionPerformed(ActionEvent evt) {
            String cmd = evt.getActionCommand();

            // These strings must match the labels given to addMenuItem exactly. An unmatched
            // command does nothing.
            if (cmd.equals("Resize Control to 256x256"))
                m_parent.changeSize(256, 256);
            else if (cmd.equals("Resize Control to 400x400"))
                m_parent.changeSize(400, 400);
            else if (cmd.equals("Resize Control to 640x480"))
                m_parent.changeSize(640, 480);
            else if (cmd.equals("Resize Control to 800x600"))
                m_parent.changeSize(800, 600);
            else if (cmd.equals("Zoom In"))
                setMouseMode(MODE_ZOOMIN);
            else if (cmd.equals("Zoom Out"))
                setMouseMode(MODE_ZOOMOUT);
            else if (cmd.equals("Pan"))
                setMouseMode(MODE_PAN);
            else if (cmd.equals("Full Size"))
                fullSize();
            else if (cmd.equals("Image Properties..."))
                showProps();
            else if (cmd.equals("Help..."))
                m_parent.showHelp();
            else if (cmd.equals("About MrSID Java Applet..."))
                showAbout();
        }

        // adds item in popup menu list and registers as ActionListener
        private void addMenuItem(String name) {
            MenuItem item = new MenuItem(name);
            // Every item reports to this panel, and actionPerformed dispatches on the label.
            item.addActionListener(this);
            m_popup.add(item);
        }

        private void adjustCenter() {
            Dimension dim = size();
            int maxWidth = m_image_width >> m_level;
            int maxHeight = m_image_height >> m_level;

            if (dim.width > maxWidth) {
                dim.width = maxWidth;
                m_x = m_image_width / 2;
            }

            if (dim.height > maxHeight) {
                dim.height = maxHeight;
                m_y = m_image_height / 2;
            }

            int minWidth = dim.width / 2;
            int minHeight = dim.height / 2;
            int corner;

            // adust for left edge constraint

            corner = m_x - minWidth * (1 << m_level);

            if (corner < 0) { m_x += Math.abs(corner); corner = 0; }

            // adjust for bottom edge constraint

            corner = m_y - minHeight * (1 << m_level);

            if (corner < 0) { m_y += Math.abs(corner); corner = 0; }

            // adjust for right edge constraint

            corner = m_x + minWidth * (1 << m_level);

            if (corner > m_image_width)
                m_x -= corner - m_image_width;

            // adjust for upper edge constraint

            corner = m_y + minHeight * (1 << m_level);

            if (corner > m_image_height)
                m_y -= corner - m_image_height;
        }

        /**
         * Fetches the source image being displayed in the MrSIDImagePanel from the server,
         * using the current position and level. This method should only be invoked after a
         * parameter set or viewport geometry change has occurred in a MrSID object.
         *
         * @return true if the image request was made, false if it could not be built
         */
        public boolean fetchImage() {
	   try {
		       Dimension dim = size();
			// never request more than the image has at the current level

		       int maxWidth = m_image_width >> m_level;
		       int maxHeight = m_image_height >> m_level;

		       if (dim.width > maxWidth)
			   dim.width = maxWidth;

		       if (dim.height > maxHeight)
			   dim.height = maxHeight;

		       // The script name depends on the nt and jpeg applet parameters, with nt taking
		       // precedence.
		       StringBuffer command = new StringBuffer(m_is_nt ? "iisid.dll?Extract" : (m_has_jpeg ? "image_jpeg.pl" : "image_gif.pl"));

		       command.append( "?width=");
		       command.append(dim.width);
		       command.append("&height=");
		       command.append(dim.height);
		       command.append("&x=");
		       command.append(m_x);
		       command.append("&y=");
		       command.append(m_y);
		       command.append("&level=");
		       command.append(m_level);
		       command.append("&client=");
		       command.append(m_client);
		       command.append("&image=");
		       command.append(m_image_name);

		       URL url = new URL(m_parent.m_debug_url.toString() + command.toString());

		       m_parent.setStatusText("Loading MrSID image data from server...");
		       // The wait cursor is shown only around setImageURL and then restored.
		       this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		       this.setImageURL(url);
		       this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		       m_parent.setStatusText("Ready");
		       m_image_fetched = true;
	   }
	   catch (MalformedURLException ex) {
		       // A failure returns before m_image_fetched is set, so the flag stays false.
		       return false;
	   }
	   catch (PropertyVetoException ex) {
		       return false;
	   }
           return true;
        }

        /**
         * Sets the viewport as  the full-size image, regardless of current geometry.
         */
        public void fullSize() {
            // Level m_image_levels - 1 is the coarsest level. Centring there shows the whole
            // image, or as much of it as the viewport holds.
            m_level = m_image_levels - 1;
            m_x = m_image_width / 2;
            m_y = m_image_height / 2;
            m_image_fetched = false;
            fetchImage();

            repaint();
        }

        public int getBands() {
            return m_image_nband;
        }

        /**
         * Returns the current pyramid level of the displayed image.
         */
        public int getCurLevel() {
            return m_level;
        }

        /**
         * Returns the current X-coordinate of the MrSIDImagePanel.
         */
        public int getCurX() {
            return m_x;
        }

        /**
         * Returns the current Y-coordinate of the MrSIDImagePanel.
         */
        public int getCurY() {
            return m_y;
        }

        /**
         * Returns the image's height.
         */
        public int getImageHeight() {
            return m_image_height;
        }

        // set private fields using runtime server data
        public boolean getImageInfo() {
	  try (InputStreamReader reader = new InputStreamReader(new URL(m_parent.m_debug_url
			+ "image_info.pl?image=" + m_image_name + "&client=" + m_client).openStream())) {
		StreamTokenizer tokens = new StreamTokenizer(reader);

		// Before the first nextToken, sval is null, so the first pass of the loop only reads the
		// first token.
		String str = tokens.sval;

		while (tokens.ttype != StreamTokenizer.TT_EOF) {
			if (str != null) {
				// Each key is matched as a substring, and "width" is tested first. Two nextToken
				// calls skip the one token between the key and its number, then nval is read.
				if (str.indexOf("width") != -1) {
				         tokens.nextToken();
					 tokens.nextToken();
					 m_image_width = (int)tokens.nval;
				}
				else if (str.indexOf("height") != -1) {
					 tokens.nextToken();
				         tokens.nextToken();
					 m_image_height = (int)tokens.nval;
			        }
				else if (str.indexOf("lev") != -1) {
					 tokens.nextToken();
				         tokens.nextToken();
					 m_image_levels = (int)tokens.nval;
				}
				else if (str.indexOf("band") != -1) {
					 tokens.nextToken();
				         tokens.nextToken();
					 m_image_nband = (int)tokens.nval;
				}
			}
			tokens.nextToken();
			str = tokens.sval;
		}
	  }
	  catch (MalformedURLException ex) {
			m_parent.setStatusText("MalformedURLException in getImageInfo");
			return false;
	  }
	  catch (IOException ioe) {
			m_parent.setStatusText("IOException in getImageInfo");
			return false;
          }
	  return true;
        }

        public String getImageName() {
            return m_image_name;
        }

        /**
         * Returns the image's width.
         */
        public int getImageWidth() {
            return m_image_width;
        }

        /**
         * Returns the number of pyramid levels in the image. Does not consider additional
         * levels created by viewport (selection) size changes.
         */
        public int getLevels() {
            return m_image_levels;
        }

        /**
         * Returns the default mode, not a modifier-key mode in effect during a drag.
         */
        public int getMouseMode() {
            return m_default_mouse_mode;
        }

        /**
         * Initializes the MrSIDImagePanel et. al.
         */
        public void init() {
            m_init_ok = false;
            initPopup();

            try {
                setStyle(1);
            }
	    catch (PropertyVetoException ex) {
	        m_parent.setStatusText("PropertyVetoException in imagePane.setStyle");
	    }

            // Get some MrSID-related applet params

            m_client = m_parent.getParameter("client");

            // Without client or image the panel returns before any mouse listeners are registered,
            // and m_init_ok stays false.
            if (m_client == null) {
                m_parent.setStatusText("Parameter 'client' is missing");
                return;
            }

            m_image_name = m_parent.getParameter("image");

            if (m_image_name == null) {
                m_parent.setStatusText( "Parameter 'image' is missing");
                return;
            }

            String str = m_parent.getParameter("nt");

            try {
                // Only "true", in any letter case, gives true. A missing parameter gives false.
                m_is_nt = new Boolean(str).booleanValue();
            }
            catch (Exception exc) {
                m_is_nt = false;
            }

			// jpeg pass through

            str = m_parent.getParameter("jpeg");

            try {
                m_has_jpeg = new Boolean(str).booleanValue();
            }
            catch (Exception exc) {
                m_has_jpeg = false;
            }

			/**
			 * Speedup value: get dimensions and levels from presets. If any of
			 * them are not available, getImageInfo populates them from server
			 */

            boolean success = true;

            // All three presets must parse, or the server is asked. Values that parsed before a
            // failure stay set unless the server reply replaces them.
            str = m_parent.getParameter("image_width");

            if (str == null)
                success = false;
            else {
                    try {
                    m_image_width = Integer.parseInt(str);
                }
		catch (NumberFormatException exc) {
                    success = false;
                }
            }

            str = m_parent.getParameter("image_height");

            if (str == null)
                success = false;
            else {
                try {
                    m_image_height = Integer.parseInt(str);
                }
		catch(NumberFormatException exc) {
                    success = false;
                }
            }

            str = m_parent.getParameter("image_levels");

            if (str == null) // null the success flag if any parameter is not found
                success = false;
            else {
                try {
                    m_image_levels = Integer.parseInt(str);
                }
		catch (NumberFormatException exc) {
                    success = false;
                }
            }

	    // if error on init args, try to get default dimensions from server
            if (!success && !(getImageInfo())) // setStatus is done in function
                return;

            // Starts at the coarsest level, centred, the same view as fullSize.
            m_level = m_image_levels - 1;
            m_x = m_image_width / 2;
            m_y = m_image_height / 2;

            m_init_ok = true;
            m_image_fetched = false;

            m_default_mouse_mode = MODE_ZOOMIN;
            // The toolbar buttons must already exist, because this sets their checked state.
            m_parent.notifyMouseModeChanged(m_default_mouse_mode);

            // The panel listens to its own events. processMouseEvent filters popup triggers before
            // these listeners are called.
            addMouseListener(this);
            addMouseMotionListener(this);
            fetchImage(); // executed to post-load an initial image level
	    // Runs after fetchImage, so the thumbnail is the initial coarsest view.
	    m_sid.m_imgThumb = getImage();
        }

        /**
         * Registers popup listener and initializes the popup menu.
         */
        public void initPopup() {
            m_popup = new PopupMenu("MrSID Menu");

            addMenuItem("Zoom In");
            addMenuItem("Zoom Out");
            addMenuItem("Pan");
            m_popup.addSeparator();

            addMenuItem("Full Size");
            m_popup.addSeparator();

            addMenuItem("Resize Control to 256x256");
            addMenuItem("Resize Control to 400x400");
            addMenuItem("Resize Control to 640x480");
            addMenuItem("Resize Control to 800x600");
            m_popup.addSeparator();

            addMenuItem("Image Properties...");
            m_popup.addSeparator();

            addMenuItem("Help...");
            addMenuItem("About MrSID Java Applet...");
            this.add(m_popup);

            // Makes processMouseEvent receive events even if init returns before the mouse
            // listeners are added, so the popup menu still opens.
            enableEvents(AWTEvent.MOUSE_EVENT_MASK);
        }

        public void mouseClicked(MouseEvent ev) {
        }

        /**
         * Draw a selection during mouse motion events originating in the MrSIDImagePanel.
         */
        public void mouseDragged(MouseEvent ev) {

            int x = ev.getX();
            int y = ev.getY();

            if (m_mouse_mode == MODE_ZOOMIN) {
                int last_rect_x, last_rect_y, last_rect_width, last_rect_height;
                int curr_rect_x, curr_rect_y, curr_rect_width, curr_rect_height;

                if (m_mouse_last_x < m_mouse_origin_x) {
                    last_rect_x = m_mouse_last_x;
                    last_rect_width = m_mouse_origin_x - m_mouse_last_x;
                }
                else {
                    last_rect_x = m_mouse_origin_x;
                    last_rect_width = m_mouse_last_x - m_mouse_origin_x;
                }

                if (m_mouse_last_y < m_mouse_origin_y) {
                    last_rect_y = m_mouse_last_y;
                    last_rect_height = m_mouse_origin_y - m_mouse_last_y;
                }
                else {
                    last_rect_y = m_mouse_origin_y;
                    last_rect_height = m_mouse_last_y - m_mouse_origin_y;
                }

                if (x < m_mouse_origin_x) {
                    curr_rect_x = x;
                    curr_rect_width = m_mouse_origin_x - x;
                }
                else {
                    curr_rect_x = m_mouse_origin_x;
                    curr_rect_width = x - m_mouse_origin_x;
                }

                if (y < m_mouse_origin_y) {
                    curr_rect_y = y;
                    curr_rect_height = m_mouse_origin_y - y;
                }
                else {
                    curr_rect_y = m_mouse_origin_y;
                    curr_rect_height = y - m_mouse_origin_y;
                }

                Graphics g = getGraphics();
                // XOR drawing makes a second drawRect of the same rectangle erase the first. The
                // previous rectangle is redrawn to remove it, then the current one is drawn.
                g.setXORMode(Color.red);

                // Uses the same nonzero test as the current rectangle on the previous event, so
                // only a rectangle that was drawn gets erased. On the first drag event last equals
                // origin, and nothing is erased.
                if ((last_rect_width != 0) || (last_rect_height != 0))
                    g.drawRect(last_rect_x, last_rect_y, last_rect_width, last_rect_height);

                if ((curr_rect_width != 0) || (curr_rect_height != 0))
                    g.drawRect(curr_rect_x, curr_rect_y, curr_rect_width, curr_rect_height);

                g.setPaintMode();
                g.dispose();
            }
            else if (m_mouse_mode == MODE_PAN) {

                Graphics g = getGraphics();
                Dimension dim = size();
                // The delta is from the previous drag event, not the origin, because copyArea
                // shifts what is already on screen. The real fetch happens only on release.
                int dx = x - m_mouse_last_x;
                int dy = y - m_mouse_last_y;

                if ((dx != 0) || (dy != 0))
                    g.copyArea(0, 0, dim.width, dim.height, dx, dy);
                g.dispose();
            }

            // Updated in every mode, because the next drag event measures from here.
            m_mouse_last_x = x;
            m_mouse_last_y = y;

            ev.consume();
        }

        public void mouseEntered(MouseEvent ev) {
        }

        public void mouseExited(MouseEvent ev) {
        }

        public void mouseMoved(MouseEvent ev) {
        }

        /**
         * Modifiers override the default mode for this press only: shift gives zoom out, control
         * gives pan, and shift wins if both are held.
         */
        public void mousePressed(MouseEvent ev) {
            if (ev.isShiftDown())
                m_mouse_mode = MODE_ZOOMOUT;
            else if (ev.isControlDown())
                m_mouse_mode = MODE_PAN;
            else
                m_mouse_mode = m_default_mouse_mode;

            switch (m_mouse_mode) {
            // Falls through so pan and zoom-in both record the press point. Zoom out records
            // nothing, since it uses no origin.
            case MODE_PAN:
                this.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
            // no break
            case MODE_ZOOMIN:
                m_mouse_origin_x = ev.getX();
                m_mouse_origin_y = ev.getY();
                m_mouse_last_x = m_mouse_origin_x;
                m_mouse_last_y = m_mouse_origin_y;
                break;
            }

            ev.consume();
        }

        public void mouseReleased(MouseEvent ev) {
            int x = ev.getX();
            int y = ev.getY();

            ev.consume();

            if (m_mouse_mode == MODE_ZOOMIN) {
                int rect_x, rect_y, rect_width, rect_height;

                if (x < m_mouse_origin_x) {
                    rect_x = x;
                    rect_width = m_mouse_origin_x - x;
                }
                else {
                    rect_x = m_mouse_origin_x;
                    rect_width = x - m_mouse_origin_x;
                }

                if (y < m_mouse_origin_y) {
                    rect_y = y;
                    rect_height = m_mouse_origin_y - y;
                }
                else {
                    rect_y = m_mouse_origin_y;
                    rect_height = y - m_mouse_origin_y;
                }

                zoomToRect(rect_x, rect_y, rect_width, rect_height);

                m_image_fetched = false;
                fetchImage();
                // Swapped or mirrored adjustments keep the view inside the image at the current
                // level. Example: image 4000 wide, level 3, viewport 640 wide. Only 4000 >> 3 =
                // 500 pixels exist, so the width is capped at 500 and m_x is recentred to 2000.
                repaint();
            }
            else if (m_mouse_mode == MODE_PAN) {
                this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

                // The sign is reversed so the image follows the pointer. Dragging 50 pixels right
                // moves the centre 50 * 2^level image pixels left.
                shiftToUser(m_mouse_origin_x - x, m_mouse_origin_y - y);
                m_image_fetched = false;
                fetchImage();
                repaint();
            }
            else if (m_mouse_mode == MODE_ZOOMOUT) {
                // Does nothing at the coarsest level, m_image_levels - 1. Each step up halves the
                // resolution, and adjustCenter then keeps the wider view inside the image.
                if (m_level < m_image_levels - 1) {
                    m_level++;
                    adjustCenter();
                    m_image_fetched = false;
                    fetchImage();
                    repaint();
                }
            }
        }

        /**
         * MrSIDImagePanel's handler for mouse events. Popup-trigger events show the
         * popup menu; all other events are passed on as regular MouseEvents.
         */
        public void processMouseEvent(MouseEvent ev) {
            // Popup-trigger events are consumed and not passed on, so the mouse listeners never
            // start a zoom or pan from them. The cursor is reset because a pan press may have set
            // the move cursor.
            if (ev.isPopupTrigger()) {
                ev.consume();
                // Where the trigger is the press, its release must not zoom or pan either.
                m_mouse_mode = 0;
                this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                m_popup.show(ev.getComponent(), ev.getX(), ev.getY());
            }
            else
                super.processMouseEvent(ev);
        }

        /**
         * Sets the default mouse mode. Within the display, modifier keys take
         * precedence over this setting while a button is pressed: shift results in
         * zoom out and control results in pan, whatever the default mode is.
         *
         * @see MouseMode
         */
        public void setMouseMode(int mode) {
            // Stores the default only. The mode used by a drag is chosen again on each press.
            m_default_mouse_mode = mode;
            m_parent.notifyMouseModeChanged(mode);
        }

        private void shiftToUser(int dx, int dy) {
            // One screen pixel at level L covers 2^L image pixels.
            m_x += dx * (1 << m_level);
            m_y += dy * (1 << m_level);
            adjustCenter();
        }

        public void showAbout() {
            Point point = getLocationOnScreen();
            Rectangle r = getBounds();

            Frame f = new Frame();
            About about = new About(f, true);

            about.init(m_parent);
            // Centres the dialog over the panel on screen. Example: panel at screen x 100 and 400
            // wide, dialog 200 wide, gives x = 100 + 100 = 200.
            about.setLocation(point.x + ((r.width - about.Width()) / 2), point.y + ((r.height - about.Height()) / 2));
            about.show();
            f.dispose();
        }

        public void showProps() {
            Point point = getLocationOnScreen();
            Rectangle r = getBounds();

            Frame f = new Frame();
            ImgProps props = new ImgProps(f, true);

            props.init(m_parent);
            // Centres the dialog over the panel in the same way as showAbout.
            props.setLocation(point.x + ((r.width - props.Width()) / 2), point.y + ((r.height - props.Height()) / 2));
            props.show();
            f.dispose();
        }

        /**
         * Recentres on the dragged rectangle and picks a finer level for it. A zero-size
         * rectangle, which is a plain click, zooms in one level around the click point.
         */
        public void zoomToRect(int x, int y, int width, int height) {
            Dimension dim = size();

            int rect_center_x = x + width / 2;
            int rect_center_y = y + height / 2;
            int win_center_x = dim.width / 2;
            int win_center_y = dim.height / 2;
            // Offset from the window centre in screen pixels, scaled by 2^level to image pixels.
            // Example: 400x400 window, 40x40 rectangle at (300,100). Its centre (320,120) gives
            // offset (120,-80), which at level 2 moves m_x by +480 and m_y by -320.
            int user_x = rect_center_x - win_center_x;
            int user_y = rect_center_y - win_center_y;

            m_x += user_x * (1 << m_level);
            m_y += user_y * (1 << m_level);

            if ((width != 0) || (height != 0)) {
                // A rectangle larger than the window is scaled down by 2^(m_image_levels -
                // m_level), and the search restarts from the coarsest level.
                if ((width > dim.width) || (height > dim.height)) {
                    width /= 1 << (m_image_levels - m_level);
                    height /= 1 << (m_image_levels - m_level);
                    m_level = m_image_levels - 1;
                }

                // Doubles the rectangle per level until it no longer fits or level 0 is reached.
                // Example: 400x400 window, 40x30 rectangle at level 5. It goes 80x60 (4), 160x120
                // (3), 320x240 (2), 640x480 (1), then stops at level 1.
                while ((m_level > 0) && (width <= dim.width) && (height <= dim.height)) {
                    width *= 2;
                    height *= 2;
                    m_level--;
                }
            }
            else {
                if (m_level > 0)
                    m_level--;
            }

            // The new centre and level can put the view past an image edge, so it is pulled back
            // inside.
            adjustCenter();
        }
    }
}
