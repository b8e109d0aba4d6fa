// Stand-in for the crash-dump server that DumpView.DUMP_UPLOAD_URL names (it can't be had here):
// an HTTP server on 127.0.0.1 that stores each POST body as a new file in a folder and answers
// 200 with the stored file's name and size.
// Start: java -cp target/classes dumpserver.DumpServer PORT FOLDER
package dumpserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class DumpServer {
    public static HttpServer start(int port, final File folder) throws IOException {
        folder.mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                exchange.close();
                return;
            }
            File stored = File.createTempFile("dump", ".bin", folder);
            Files.copy(exchange.getRequestBody(), stored.toPath(), StandardCopyOption.REPLACE_EXISTING);
            byte[] answer = (stored.getName() + " " + stored.length()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("dump server on http://127.0.0.1:" + server.getAddress().getPort() + "/upload/");
    }
}
