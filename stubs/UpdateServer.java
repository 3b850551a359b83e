// Stand-in for the update server, which is not part of this code. It serves the files of a folder
// on a local port, also as an HTTP proxy, so that a request for http://any.host/a/b is answered
// with the file a/b of that folder. Run: java stubs/UpdateServer.java FOLDER PORT
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class UpdateServer {

	public static void main(String[] args) throws Exception
	{
		Path folder = Path.of(args[0]).toAbsolutePath().normalize();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
		server.createContext("/", exchange -> {
			Path file = folder.resolve("." + exchange.getRequestURI().getPath()).normalize();
			boolean found = file.startsWith(folder) && Files.isRegularFile(file);
			byte[] body = found ? Files.readAllBytes(file) : new byte[0];
			System.out.println(exchange.getRequestURI() + (found ? " -> " + file : " not found"));
			exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}
}
