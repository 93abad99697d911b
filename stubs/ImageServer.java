// Stand-in for the image server that the applet's code base names, which no registry serves: a small
// HTTP server on this machine that cuts and scales pictures for real from a folder of ordinary image
// files (PNG, JPEG, GIF), and serves the applet's page, jar and web files.
//
// Start: java -cp target/mrsid.jar ImageServer PORT FOLDER
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ImageServer implements HttpHandler
{
	File m_folder;

	public ImageServer(File folder)
	{
		m_folder = folder;
	}

	public static void main(String[] args) throws IOException
	{
		HttpServer server = HttpServer.create(
			new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/", new ImageServer(new File(args[1])));
		server.start();
		System.out.println("Image server at http://localhost:" + server.getAddress().getPort() + "/ on " + args[1]);
	}

	public void handle(HttpExchange ex) throws IOException
	{
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
			if (path.equals("image_info.pl"))
				imageInfo(ex, query);
			else if (path.equals("image_gif.pl"))
				extract(ex, query, "gif");
			else if (path.equals("image_jpeg.pl") || path.equals("iisid.dll"))
				extract(ex, query, "jpeg");
			else if (path.equals("show_java.pl") || path.equals("show_java.plx"))
				page(ex, query);
			else if (path.equals("mrsid.jar"))
				send(ex, 200, "application/java-archive", Files.readAllBytes(
					new File(ImageServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toPath()));
			else
				webFile(ex, path);
		} catch (Exception e) {
			send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * Reads name=value pairs; the pieces are split at '?' too, since iisid.dll is asked
	 * "Extract?width=..".
	 */
	static Map<String, String> parseQuery(String raw)
	{
		Map<String, String> query = new LinkedHashMap<>();
		if (raw != null) {
			for (String pair : raw.split("[&?]")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	BufferedImage readPicture(Map<String, String> query) throws IOException
	{
		BufferedImage img = ImageIO.read(new File(m_folder, query.get("image")));
		if (img == null)
			throw new IOException("not a picture: " + query.get("image"));
		return img;
	}

	/**
	 * Enough levels that the coarsest one is a thumbnail of at most 160 pixels a side.
	 */
	static int levels(int width, int height)
	{
		int levels = 1;
		while ((Math.max(width, height) >> (levels - 1)) > 160)
			levels++;
		return levels;
	}

	void imageInfo(HttpExchange ex, Map<String, String> query) throws IOException
	{
		BufferedImage img = readPicture(query);
		String info = "width: " + img.getWidth() + "\nheight: " + img.getHeight()
			+ "\nlevels: " + levels(img.getWidth(), img.getHeight())
			+ "\nbands: " + img.getColorModel().getNumColorComponents() + "\n";
		send(ex, 200, "text/plain", info.getBytes(StandardCharsets.US_ASCII));
	}

	/**
	 * A picture width x height of the source scaled down by 2^level, centred on the
	 * full-resolution pixel (x, y).
	 */
	void extract(HttpExchange ex, Map<String, String> query, String format) throws IOException
	{
		BufferedImage src = readPicture(query);
		int width = Integer.parseInt(query.get("width"));
		int height = Integer.parseInt(query.get("height"));
		int level = Integer.parseInt(query.get("level"));

		BufferedImage part = new BufferedImage(width << level, height << level, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = part.createGraphics();
		g.drawImage(src, part.getWidth() / 2 - Integer.parseInt(query.get("x")),
			part.getHeight() / 2 - Integer.parseInt(query.get("y")), null);
		g.dispose();
		// Each halving averages 2x2 pixels.
		for (int i = 0; i < level; i++) {
			BufferedImage half = new BufferedImage(part.getWidth() / 2, part.getHeight() / 2, BufferedImage.TYPE_INT_RGB);
			g = half.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(part, 0, 0, half.getWidth(), half.getHeight(), null);
			g.dispose();
			part = half;
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(part, format, out);
		send(ex, 200, "image/" + format, out.toByteArray());
	}

	/**
	 * The applet's page for the host: a JNLP file of the asked size that passes every other
	 * parameter on to the applet.
	 */
	void page(HttpExchange ex, Map<String, String> query) throws IOException
	{
		StringBuilder params = new StringBuilder();
		for (Map.Entry<String, String> e : query.entrySet()) {
			if (!e.getKey().equals("width") && !e.getKey().equals("height"))
				params.append("    <param name=\"").append(xml(e.getKey())).append("\" value=\"")
					.append(xml(e.getValue())).append("\"/>\n");
		}
		String jnlp = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<jnlp spec=\"1.0+\" codebase=\"http://" + ex.getRequestHeaders().getFirst("Host") + "/\">\n"
			+ "  <information><title>MrSID Java Applet</title><vendor>Image server</vendor></information>\n"
			+ "  <resources><j2se version=\"1.7+\"/><jar href=\"mrsid.jar\" main=\"true\"/></resources>\n"
			+ "  <applet-desc name=\"MrSID\" main-class=\"MrSID\" width=\"" + Integer.parseInt(query.get("width"))
			+ "\" height=\"" + Integer.parseInt(query.get("height")) + "\">\n" + params
			+ "  </applet-desc>\n</jnlp>\n";
		send(ex, 200, "application/x-java-jnlp-file", jnlp.getBytes(StandardCharsets.UTF_8));
	}

	static String xml(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	/**
	 * The applet's web files, shipped in its jar.
	 */
	void webFile(HttpExchange ex, String path) throws IOException
	{
		InputStream in = ImageServer.class.getClassLoader().getResourceAsStream(path);
		if (in == null) {
			send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
			return;
		}
		try (in) {
			send(ex, 200, path.endsWith(".html") ? "text/html" : "image/" + path.substring(path.lastIndexOf('.') + 1),
				in.readAllBytes());
		}
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
