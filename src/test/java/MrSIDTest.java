/*
 * Exercises the applet end to end against a local HTTP server that startServer builds over two
 * generated pictures and that logs every request URI in s_requests. Each test calls start, which
 * puts a fresh applet in the frame with proxy stub and context objects that record status texts
 * and shown documents. The tests then drive the applet with synthetic mouse events or popup
 * commands and check the level, centre and fetched picture size through assertView. Class setup
 * must finish before any start, because the code base comes from s_base.
 */
import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Drives the applet as its host does: the stand-in server on a free port is the code base, over
 * pictures written here; the host's stub and context record the status and the shown documents.
 */
public class MrSIDTest
{
	/**
	 * Shared by every test; it is bound to port 0 so the system picks a free port, which is read
	 * back into s_base.
	 */
	static HttpServer s_server;
	static String s_base;
	/**
	 * Synchronized because the server handles requests on its own threads while the test thread
	 * reads and clears the list.
	 */
	static List<String> s_requests = Collections.synchronizedList(new ArrayList<>());

	/**
	 * Filled by the proxy context: every showStatus text in order, and every showDocument URL as a
	 * string.
	 */
	List<String> m_status = new ArrayList<>();
	List<String> m_shown = new ArrayList<>();
	/**
	 * Parent for the applet; addNotify in start gives it a peer without showing it.
	 */
	Frame m_frame = new Frame();

	@BeforeClass
	public static void startServer() throws Exception
	{
		File folder = Files.createTempDirectory("pictures").toFile();
		// 2000 x 1600 colour has 5 levels, 600 x 400 grey 3.
		BufferedImage colour = new BufferedImage(2000, 1600, BufferedImage.TYPE_INT_RGB);
		// Red follows x mod 256 and green follows y mod 256, with blue fixed at 128, so pixels
		// differ across the picture.
		for (int y = 0; y < 1600; y++)
			for (int x = 0; x < 2000; x++)
				colour.setRGB(x, y, (x % 256) << 16 | (y % 256) << 8 | 128);
		ImageIO.write(colour, "png", new File(folder, "colour.png"));
		// The grey picture stays all black; only its 600 x 400 size and its single colour band are
		// used.
		ImageIO.write(new BufferedImage(600, 400, BufferedImage.TYPE_BYTE_GRAY), "png", new File(folder, "grey.png"));

		ImageServer handler = new ImageServer(folder);
		s_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Logs the path plus raw query before the handler runs, so tests can match the exact query
		// string the applet built.
		s_server.createContext("/", ex -> {
			s_requests.add(ex.getRequestURI().toString());
			handler.handle(ex);
		});
		s_server.start();
		// Expected shown URLs in the tests are this base plus a name, so it must end in a slash.
		s_base = "http://localhost:" + s_server.getAddress().getPort() + "/";
	}

	@AfterClass
	public static void stopServer()
	{
		// A delay of 0 stops the server without waiting for open exchanges.
		s_server.stop(0);
	}

	@Before
	public void clearRequests()
	{
		s_requests.clear();
	}

	@org.junit.After
	public void closeFrame()
	{
		// JUnit makes a new instance for each test, so each test gets a new frame, and this
		// removes its peers.
		m_frame.dispose();
	}

	/** Starts the applet at the given size with name, value parameter pairs. */
	MrSID start(int width, int height, String... params) throws Exception
	{
		// Parameters alternate name and value; an odd count throws ArrayIndexOutOfBoundsException
		// on the last name.
		Map<String, String> values = new HashMap<>();
		for (int i = 0; i < params.length; i += 2)
			values.put(params[i], params[i + 1]);
		URL base = new URL(s_base);
		// Only showStatus and showDocument are recorded; every other context call returns null.
		AppletContext context = (AppletContext)Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { AppletContext.class }, (p, m, a) -> {
				if (m.getName().equals("showStatus"))
					m_status.add((String)a[0]);
				else if (m.getName().equals("showDocument"))
					m_shown.add(a[0].toString());
				return null;
			});
		AppletStub stub = (AppletStub)Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { AppletStub.class }, (p, m, a) -> {
				switch (m.getName()) {
				case "getCodeBase": case "getDocumentBase": return base;
				// A parameter that was not passed gives null, which is how a missing parameter
				// reaches the applet.
				case "getParameter": return values.get(a[0]);
				case "getAppletContext": return context;
				case "isActive": return true;
				default: return null;
				}
			});
		// The stub is set before init so getParameter and getCodeBase answer, and the size is set
		// before init, which the panel sizes in the tests depend on.
		MrSID applet = new MrSID();
		applet.setStub(stub);
		m_frame.add(applet);
		m_frame.addNotify();
		applet.setSize(width, height);
		applet.init();
		return applet;
	}

	MrSID startColour() throws Exception
	{
		// Giving width, height and levels as presets means no image_info.pl request is made, as
		// the first test checks.
		return start(400, 300, "client", "me", "image", "colour.png",
			"image_width", "2000", "image_height", "1600", "image_levels", "5");
	}

	static void mouse(Component c, int id, int mods, int x, int y)
	{
		// Every event carries BUTTON1_DOWN_MASK plus the given modifiers, reports button 1 and is
		// not a popup trigger.
		c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mods | InputEvent.BUTTON1_DOWN_MASK,
			x, y, 1, false, MouseEvent.BUTTON1));
	}

	static void drag(Component c, int mods, int x0, int y0, int x1, int y1)
	{
		// One dragged event jumps straight to the end point, with no positions in between.
		mouse(c, MouseEvent.MOUSE_PRESSED, mods, x0, y0);
		mouse(c, MouseEvent.MOUSE_DRAGGED, mods, x1, y1);
		mouse(c, MouseEvent.MOUSE_RELEASED, mods, x1, y1);
	}

	static void click(Component c, int mods, int x, int y)
	{
		// A press and release at one point, then MOUSE_CLICKED, in the order AWT delivers them.
		drag(c, mods, x, y, x, y);
		mouse(c, MouseEvent.MOUSE_CLICKED, mods, x, y);
	}

	static void popup(MrSID applet, String item)
	{
		// Sends the item label as the action command straight to the image panel, without opening
		// the popup.
		applet.m_imagePanel.actionPerformed(new ActionEvent(applet.m_imagePanel, ActionEvent.ACTION_PERFORMED, item));
	}

	static void assertView(MrSID applet, int level, int x, int y)
	{
		MrSID.MrSIDImagePanel panel = applet.m_imagePanel;
		assertEquals("level", level, panel.getCurLevel());
		assertEquals("x", x, panel.getCurX());
		assertEquals("y", y, panel.getCurY());
		// The picture fetched is the panel's size, or the whole level where that is smaller.
		assertEquals(Math.min(panel.getWidth(), 2000 >> level), panel.getImage().getWidth(null));
		// At level 4 on the 400 x 244 panel this is min(400, 125) by min(244, 100), which gives
		// the 125 x 100 of the startup request.
		assertEquals(Math.min(panel.getHeight(), 1600 >> level), panel.getImage().getHeight(null));
	}

	String lastStatus()
	{
		// Throws IndexOutOfBoundsException if no status was shown yet.
		return m_status.get(m_status.size() - 1);
	}

	static List<String> labels(java.awt.Container dialog)
	{
		List<String> texts = new ArrayList<>();
		// Reads only direct Label children, not labels inside nested containers.
		for (Component c : dialog.getComponents())
			if (c instanceof Label)
				texts.add(((Label)c).getText());
		return texts;
	}

	@Test
	public void startsWithPresetsAtTheCoarsestLevel() throws Exception
	{
		MrSID applet = startColour();
		// Six toolbar components, 32 pixels apart, starting at x = 0.
		for (int i = 0; i < 6; i++)
			assertEquals(32 * i, applet.m_toolbarPanel.getComponent(i).getX());
		// The coarsest of 5 levels is 4, centred at 2000 / 2 by 1600 / 2.
		assertView(applet, 4, 1000, 800);
		assertEquals("Applet initialized OK", lastStatus());
		assertTrue(applet.m_btnZoomin.getCheck());
		// Same object: at the coarsest level the shown image is the thumbnail.
		assertSame(applet.m_imagePanel.getImage(), applet.m_imgThumb);
		assertTrue(s_requests.stream().noneMatch(r -> r.startsWith("/image_info.pl")));
		assertTrue(s_requests.contains("/image_gif.pl?width=125&height=100&x=1000&y=800&level=4&client=me&image=colour.png"));
	}

	@Test
	public void startsWithoutPresetsFromTheServersImageInfo() throws Exception
	{
		// A preset that is not a number counts as missing.
		MrSID applet = start(400, 300, "client", "me", "image", "grey.png", "image_width", "wide");
		MrSID.MrSIDImagePanel panel = applet.m_imagePanel;
		assertEquals(600, panel.getImageWidth());
		assertEquals(400, panel.getImageHeight());
		assertEquals(3, panel.getLevels());
		assertEquals(1, panel.getBands());
		// ImageServer gives 3 levels for 600 x 400, since 600 and 300 exceed 160 but 150 does not,
		// so the start is level 2.
		assertEquals(2, panel.getCurLevel());
		assertEquals("Applet initialized OK", lastStatus());
	}

	@Test
	public void missingParametersOrImageInfoStopTheStart() throws Exception
	{
		// All three starts share the frame; only the last status of each is checked.
		start(400, 300, "image", "colour.png");
		assertEquals("Parameter 'client' is missing", lastStatus());
		start(400, 300, "client", "me");
		assertEquals("Parameter 'image' is missing", lastStatus());
		start(400, 300, "client", "me", "image", "none.png");
		// none.png is not in the folder, so the info request fails.
		assertEquals("IOException in getImageInfo", lastStatus());
	}

	@Test
	public void zoomsInByRectangleAndByClick() throws Exception
	{
		MrSID applet = startColour();
		MrSID.MrSIDImagePanel panel = applet.m_imagePanel;
		int cx = panel.getWidth() / 2;
		int cy = panel.getHeight() / 2;
		// A 60 x 40 rectangle doubles three times before it outgrows the 400 x 244 panel:
		// level 4 - 3 = 1, centred 20 x 10 screen pixels right and down at 2^4 each.
		drag(panel, 0, cx - 10, cy - 10, cx + 50, cy + 30);
		assertView(applet, 1, 1000 + 20 * 16, 800 + 10 * 16);

		// Zoom-in mode steps one level finer, centred on the click; at level 1 a screen pixel is 2
		// image pixels, so 30 left and 15 down gives 1260, 990.
		click(panel, 0, cx - 30, cy + 15);
		assertView(applet, 0, 1320 - 30 * 2, 960 + 15 * 2);

		// A rectangle wider than the panel is divided by 2^(5 - 2) and doubled again from level 4:
		// 62 x 2 fits up to 248 x 8 at level 2, so the view goes to level 1.
		popup(applet, "Full Size");
		// Two clicks at the centre take level 4 to level 2 without moving the centre.
		click(panel, 0, cx, cy);
		click(panel, 0, cx, cy);
		drag(panel, 0, 0, cy - 10, 500, cy + 10);
		// The drag's middle, 250, is 50 screen pixels right of cx = 200, which is 200 image pixels
		// at level 2.
		assertView(applet, 1, 1000 + 50 * 4, 800);
	}

	@Test
	public void zoomsOutByModeAndShiftUpToTheCoarsestLevel() throws Exception
	{
		MrSID applet = startColour();
		MrSID.MrSIDImagePanel panel = applet.m_imagePanel;
		click(panel, 0, 200, 122);
		click(panel, 0, 200, 122);
		assertEquals(2, panel.getCurLevel());
		// Shift reverses zoom-in mode to one level coarser; the assert shows the centre stays at
		// 1000, 800 despite the click at 10, 10.
		click(panel, InputEvent.SHIFT_DOWN_MASK, 10, 10);
		assertView(applet, 3, 1000, 800);

		click(applet.m_btnZoomout, 0, 5, 5);
		click(panel, 0, 10, 10);
		assertView(applet, 4, 1000, 800);
		s_requests.clear();
		// Already at level 4, a further zoom-out click changes nothing and makes no request.
		click(panel, 0, 10, 10);
		assertEquals(4, panel.getCurLevel());
		assertTrue(s_requests.isEmpty());
	}

	@Test
	public void pansWithThePointerAndStopsAtTheEdge() throws Exception
	{
		MrSID applet = startColour();
		MrSID.MrSIDImagePanel panel = applet.m_imagePanel;
		// The same rectangle as in the zoom test leads to level 1 at 1320, 960.
		drag(panel, 0, 190, 112, 250, 152);
		assertView(applet, 1, 1320, 960);

		// Ctrl pans in zoom-in mode; dragging right and down moves the centre left and up.
		drag(panel, InputEvent.CTRL_DOWN_MASK, 100, 100, 150, 120);
		assertView(applet, 1, 1320 - 50 * 2, 960 - 20 * 2);

		popup(applet, "Pan");
		// Dragging 1000 right would move the centre 2000 image pixels left of 1220; it stops where
		// half the panel, 200 screen or 400 image pixels, reaches the image edge.
		drag(panel, 0, 0, 0, 1000, 0);
		assertView(applet, 1, panel.getWidth(), 920);
	}

	@Test
	public void rightButtonOpensTheMenuWithoutZooming() throws Exception
	{
		MrSID applet = startColour();
		MrSID.MrSIDImagePanel panel = applet.m_imagePanel;
		m_frame.setSize(400, 300);
		// Shown so the popup menu has a showing parent to open on.
		m_frame.setVisible(true);
		click(panel, 0, 10, 10);
		int level = panel.getCurLevel();
		// A button 3 press marked as popup trigger, then a release elsewhere; the level must stay
		// where the left click put it.
		panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
			InputEvent.BUTTON3_DOWN_MASK, 100, 100, 1, true, MouseEvent.BUTTON3));
		panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(),
			0, 200, 150, 1, false, MouseEvent.BUTTON3));
		assertEquals(level, panel.getCurLevel());
	}

	@Test
	public void fullSizeGoesBackToTheWholeImage() throws Exception
	{
		MrSID applet = startColour();
		drag(applet.m_imagePanel, 0, 190, 112, 250, 152);
		// The toolbar button and the popup item both return to level 4 at the image centre.
		click(applet.m_btnFullSize, 0, 5, 5);
		assertView(applet, 4, 1000, 800);
		drag(applet.m_imagePanel, 0, 190, 112, 250, 152);
		popup(applet, "Full Size");
		assertView(applet, 4, 1000, 800);
	}

	@Test
	public void modeButtonsAndPopupCheckOneButton() throws Exception
	{
		MrSID applet = startColour();
		// Checking one mode button unchecks the other two.
		click(applet.m_btnPan, 0, 5, 5);
		assertEquals("Current mode set to Pan", lastStatus());
		assertTrue(applet.m_btnPan.getCheck());
		assertFalse(applet.m_btnZoomin.getCheck());
		assertFalse(applet.m_btnZoomout.getCheck());

		popup(applet, "Zoom Out");
		assertEquals("Current mode set to Zoom Out", lastStatus());
		assertTrue(applet.m_btnZoomout.getCheck());
		assertFalse(applet.m_btnPan.getCheck());
		assertEquals(MrSID.MouseMode.MODE_ZOOMOUT, applet.m_imagePanel.getMouseMode());
	}

	@Test
	public void propertiesShowFormatFragmentLevelAndScale() throws Exception
	{
		MrSID grey = start(400, 300, "client", "me", "image", "grey.png");
		ImgProps props = new ImgProps(new Frame(), true);
		props.init(grey);
		List<String> texts = labels(props);
		// At level 2 the grey picture is 600 / 4 by 400 / 4, or 150 x 100, shown as scale 1 : 4.
		assertTrue(texts.toString(), texts.containsAll(List.of("Name: grey.png", "600 x 400", "3",
			"Grayscale", "150 x 100", "2", "1 : 4")));
		props.dispose();

		// At level 1 the 1000 x 800 fragment is cut to the applet's 400 x 300.
		MrSID colour = start(400, 300, "client", "me", "image", "colour.png");
		drag(colour.m_imagePanel, 0, 190, 112, 250, 152);
		props = new ImgProps(new Frame(), true);
		props.init(colour);
		texts = labels(props);
		assertTrue(texts.toString(), texts.containsAll(List.of("2000 x 1600", "5", "Truecolor",
			"400 x 300", "1", "1 : 2")));
		// The thumbnail stays 125 pixels wide whatever the current level.
		assertEquals(125, props.m_imagePanel.m_img.getWidth(null));
		// A repaint of part of the thumbnail panel draws what a whole repaint draws there.
		BufferedImage whole = new BufferedImage(185, 170, BufferedImage.TYPE_INT_RGB);
		BufferedImage part = new BufferedImage(185, 170, BufferedImage.TYPE_INT_RGB);
		Graphics g = whole.getGraphics();
		g.setClip(0, 0, 185, 170);
		props.m_imagePanel.paint(g);
		g = part.getGraphics();
		g.setClip(100, 90, 60, 50);
		props.m_imagePanel.paint(g);
		// Only the clipped region is compared between the two paints.
		for (int y = 90; y < 140; y++)
			for (int x = 100; x < 160; x++)
				assertEquals(x + "," + y, whole.getRGB(x, y), part.getRGB(x, y));
		props.dispose();
	}

	@Test
	public void aboutWebAddressIsShownByTheHost() throws Exception
	{
		MrSID applet = startColour();
		About about = new About(new Frame(), true);
		about.init(applet);
		assertNotNull(about.m_imagePanel.getImage());
		// The address label's click reaches the host context, which records the URL in m_shown.
		mouse(about.m_labelILS, MouseEvent.MOUSE_CLICKED, 0, 5, 5);
		assertEquals(List.of("http://www.vendor-two.example"), m_shown);
	}

	@Test
	public void helpAndResizeAskTheHostForPages() throws Exception
	{
		MrSID applet = start(640, 480, "client", "me", "image", "colour.png");
		popup(applet, "Help...");
		// Resizing to the current 640 x 480 shows no page, so only three of the four sizes appear.
		popup(applet, "Resize Control to 640x480");
		for (String size : new String[] { "256x256", "400x400", "640x480", "800x600" })
			popup(applet, "Resize Control to " + size);
		assertEquals(List.of(s_base + "mrsid_java_help.html",
			s_base + "show_java.pl?width=256&height=256&image=colour.png&client=me",
			s_base + "show_java.pl?width=400&height=400&image=colour.png&client=me",
			s_base + "show_java.pl?width=800&height=600&image=colour.png&client=me"), m_shown);
	}

	@Test
	public void ntAndJpegPickTheServersScripts() throws Exception
	{
		// nt given as TRUE sends extracts to iisid.dll with the Extract? prefix and resize pages
		// to show_java.plx.
		MrSID nt = start(400, 300, "client", "me", "image", "colour.png", "nt", "TRUE", "jpeg", "true");
		assertTrue(s_requests.toString(), s_requests.contains(
			"/iisid.dll?Extract?width=125&height=100&x=1000&y=800&level=4&client=me&image=colour.png"));
		popup(nt, "Resize Control to 256x256");
		assertEquals(s_base + "show_java.plx?width=256&height=256&image=colour.png&client=me", m_shown.get(0));

		s_requests.clear();
		// jpeg alone, without nt, picks image_jpeg.pl.
		MrSID jpeg = start(400, 300, "client", "me", "image", "colour.png", "jpeg", "true");
		assertTrue(s_requests.stream().anyMatch(r -> r.startsWith("/image_jpeg.pl?width=125&height=100&")));
		assertEquals(125, jpeg.m_imagePanel.getImage().getWidth(null));
	}
}
