/*
 * Stand-in for the image site and for the program's own server (downloader.example), which these
 * machines can't reach. Not the real servers: a small one that does their work on the files of a
 * data folder. stubs/hosts points their host names at this machine; the program reads it with
 * -Djdk.net.hosts.file=stubs/hosts.
 *
 * Run: java stubs/StandInServer.java stubs/data
 *
 * Port 80, the image site and the program's files:
 *   /r/NAME, /r/NAME/page/N  page N (from 0) of the gallery DATA/r/NAME/, PAGE_SIZE images a page in
 *                            name order; a page past the last one lists no image
 *   /a/HASH                  the album DATA/a/HASH/, every image in it
 *   /HASH.EXT                the bytes of the image with that hash and extension
 *   /.../FILE                the file DATA/FILE as it is (devmsg-all.txt, version.txt)
 *   anything else            404, a gallery or album that is not there too
 * Port 443, the same over TLS for downloader.example, which the program asks for version.txt. Its
 * key is made once with the JDK's keytool into DATA/standin.p12 (password "standin"); the program
 * trusts it through -Djavax.net.ssl.trustStore.
 * Port 5000, the usage reports: each JSON POSTed to /api/1.0/user or /api/1.0/bad is appended as one
 * line {"api":PATH,"report":JSON} to DATA/reports.log and answered 200.
 *
 * The page format, the one the downloaders read (imgur.pack.AlbumDownloader): an HTML page with each
 * image on a line of its own,
 *   <div class="post" data-hash="HASH" data-ext=".EXT" data-name="NAME"></div>
 * HASH is the first 7 hex digits of the SHA-1 of the image's bytes, EXT its file's extension and NAME
 * its file's name without extension, the name it was uploaded under, URL-encoded in UTF-8.
 * A gallery page also carries the text gallery.outsideInit(); an album page does not.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
	static final int PAGE_SIZE = 3;

	static final Pattern GALLERY = Pattern.compile("/r/([^/]+)(?:/page/(\\d+))?/?");
	static final Pattern ALBUM = Pattern.compile("/a/([^/]+)/?");
	static final Pattern IMAGE = Pattern.compile("/(\\w+)(\\.\\w+)");

	static Path data;

	public static void main(String[] args) throws Exception
	{
		data = Paths.get(args.length > 0 ? args[0] : "stubs/data");

		HttpServer site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		site.createContext("/", StandInServer::site);
		site.setExecutor(Executors.newCachedThreadPool());
		site.start();

		Path store = data.resolve("standin.p12");
		if (!Files.exists(store))
			new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
					"-alias", "standin", "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=downloader.example",
					"-ext", "san=dns:downloader.example", "-keystore", store.toString(), "-storetype", "PKCS12",
					"-storepass", "standin").inheritIO().start().waitFor();
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(KeyStore.getInstance(store.toFile(), "standin".toCharArray()), "standin".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);
		HttpsServer secure = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
		secure.setHttpsConfigurator(new HttpsConfigurator(tls));
		secure.createContext("/", StandInServer::site);
		secure.setExecutor(Executors.newCachedThreadPool());
		secure.start();

		HttpServer reports = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 5000), 0);
		reports.createContext("/", StandInServer::report);
		reports.start();
		System.out.println("Stand-in listening on ports 80, 443 and 5000, data: " + data.toAbsolutePath());
	}

	static void site(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		String file = path.substring(path.lastIndexOf('/') + 1);
		Matcher gallery = GALLERY.matcher(path);
		Matcher album = ALBUM.matcher(path);
		Matcher image = IMAGE.matcher(path);

		if (gallery.matches() && Files.isDirectory(data.resolve("r").resolve(gallery.group(1))))
		{
			List<Path> images = images(data.resolve("r").resolve(gallery.group(1)));
			int page = gallery.group(2) == null ? 0 : Integer.parseInt(gallery.group(2));
			int from = (int) Math.min((long) page * PAGE_SIZE, images.size());
			send(exchange, 200, page(images.subList(from, Math.min(from + PAGE_SIZE, images.size())), true));
		}
		else if (album.matches() && Files.isDirectory(data.resolve("a").resolve(album.group(1))))
			send(exchange, 200, page(images(data.resolve("a").resolve(album.group(1))), false));
		else if (!file.isEmpty() && Files.isRegularFile(data.resolve(file)))
			send(exchange, 200, Files.readAllBytes(data.resolve(file)));
		else if (image.matches())
		{
			try (Stream<Path> all = Files.walk(data))
			{
				for (Path candidate : all.filter(Files::isRegularFile).collect(Collectors.toList()))
					if (candidate.toString().endsWith(image.group(2)) && hash(candidate).equals(image.group(1)))
					{
						send(exchange, 200, Files.readAllBytes(candidate));
						return;
					}
			}
			send(exchange, 404, "Not found".getBytes());
		}
		else
			send(exchange, 404, "Not found".getBytes());
	}

	static void report(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		if (!exchange.getRequestMethod().equals("POST") || !(path.equals("/api/1.0/user") || path.equals("/api/1.0/bad")))
		{
			send(exchange, 404, "Not found".getBytes());
			return;
		}
		String json = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
		synchronized (StandInServer.class)
		{
			Files.writeString(data.resolve("reports.log"), "{\"api\":\"" + path + "\",\"report\":" + json + "}\n",
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
		send(exchange, 200, "{}".getBytes());
	}

	// The images of a gallery or album folder, in name order
	static List<Path> images(Path folder) throws IOException
	{
		try (Stream<Path> files = Files.list(folder))
		{
			return files.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
		}
	}

	static byte[] page(List<Path> images, boolean gallery) throws IOException
	{
		StringBuilder html = new StringBuilder("<html><body>\n");
		for (Path image : images)
		{
			String name = image.getFileName().toString();
			int dot = name.lastIndexOf('.');
			html.append("<div class=\"post\" data-hash=\"").append(hash(image)).append("\" data-ext=\"")
					.append(name.substring(dot)).append("\" data-name=\"")
					.append(URLEncoder.encode(name.substring(0, dot), StandardCharsets.UTF_8)).append("\"></div>\n");
		}
		if (gallery)
			html.append("<script>gallery.outsideInit();</script>\n");
		return html.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	static String hash(Path image) throws IOException
	{
		try
		{
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(image))).substring(0, 7);
		} catch (NoSuchAlgorithmException e)
		{
			throw new IOException(e);
		}
	}

	static void send(HttpExchange exchange, int status, byte[] body) throws IOException
	{
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}
}
