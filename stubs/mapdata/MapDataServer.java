// Replacement for the map-data and PDF-map hosts: a small HTTP server on 127.0.0.1. GET /citydata/<city>
// answers {"city", "url"} naming the newest bundle it offers; GET /bundles/<city>-v4.<n>[.<p>].zip sends the
// shipped bundle re-packed with that version in its package.json; GET /pdf/<name>.pdf sends a one-page PDF
// for the names it offers and 404 for others. Tests and the start run it.
package mapdata;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class MapDataServer {
    /** The path of every request, as received. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** PDF names (without ".pdf") that are served. */
    public final Set<String> pdfNames = new CopyOnWriteArraySet<>();
    /** The bundle version the citydata answer names, e.g. "v4.2" (the city comes from the request). */
    public volatile String latestVersion;
    private final byte[] shippedBundle;
    private final HttpServer server;

    public MapDataServer(int port, byte[] shippedBundle, String latestVersion) throws IOException {
        this.shippedBundle = shippedBundle;
        this.latestVersion = latestVersion;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/citydata/") && !name.isEmpty()) {
            String url = "http://127.0.0.1:" + port() + "/bundles/" + name + "-" + latestVersion + ".zip";
            send(exchange, 200, "application/json", ("{\"city\":\"" + name + "\",\"url\":\"" + url + "\"}").getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/bundles/") && name.matches("[a-z]+-v4\\.[0-9]+(\\.[0-9]+)?\\.zip")) {
            String version = name.substring(name.indexOf('-') + 1, name.length() - 4);
            send(exchange, 200, "application/zip", repack(name.substring(0, name.indexOf('-')), version));
        } else if (path.startsWith("/pdf/") && name.endsWith(".pdf") && pdfNames.contains(name.substring(0, name.length() - 4))) {
            send(exchange, 200, "application/pdf", pdf(name));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private byte[] repack(String city, String version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(shippedBundle));
             ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                out.putNextEntry(new ZipEntry(entry.getName()));
                byte[] data = in.readAllBytes();
                if (entry.getName().equals("package.json")) {
                    data = ("{\"region\": \"" + city + "\", \"version\": \"" + version + "\"}").getBytes(StandardCharsets.UTF_8);
                }
                out.write(data);
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** A one-page PDF whose page shows the file name. */
    private static byte[] pdf(String title) {
        String stream = "BT /F1 18 Tf 72 720 Td (" + title + ") Tj ET";
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
