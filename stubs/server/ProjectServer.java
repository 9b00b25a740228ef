/*
 * Stand-in for the project's server (feedback uploads, error reports, licence check), on this
 * machine only. It keeps each feedback and error report it receives and answers 200; the licence
 * endpoint lc/user always refuses (403). Start: java -cp target/classes server.ProjectServer [port]
 */
package server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProjectServer {
    public static final int PORT = 18087;

    private final ServerSocket socket;
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private final List<Map<String, String>> reports = new ArrayList<>();

    private ProjectServer(int port) throws IOException {
        socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread thread = new Thread(this::serve, "ProjectServer");
        thread.setDaemon(true);
        thread.start();
    }

    public static ProjectServer start(int port) throws IOException {
        return new ProjectServer(port);
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("Project server stand-in on http://127.0.0.1:" + (args.length > 0 ? args[0] : PORT) + "/");
        Thread.currentThread().join();
    }

    public synchronized List<Map<String, String>> getFeedback() {
        return new ArrayList<>(feedback);
    }

    public synchronized List<Map<String, String>> getReports() {
        return new ArrayList<>(reports);
    }

    public void stop() throws IOException {
        socket.close();
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket s = socket.accept()) {
                handle(s);
            } catch (IOException e) {
                // closed, or a client that went away
            }
        }
    }

    private void handle(Socket s) throws IOException {
        InputStream in = new BufferedInputStream(s.getInputStream());
        String[] request = readLine(in).split(" ");
        int length = 0;
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            if (line.toLowerCase().startsWith("content-length:")) {
                length = Integer.parseInt(line.substring(15).trim());
            }
        }
        byte[] body = in.readNBytes(length);
        String path = request.length > 1 ? request[1] : "";
        int status = 200;
        if (!"POST".equals(request[0])) {
            status = 405;
        } else if (path.equals("/feedback") || path.equals("/report")) {
            Map<String, String> fields = parseForm(new String(body, StandardCharsets.UTF_8));
            synchronized (this) {
                (path.equals("/feedback") ? feedback : reports).add(fields);
            }
            System.out.println(path + " " + fields.keySet());
        } else if (path.equals("/lc/user")) {
            status = 403;
        } else {
            status = 404;
        }
        byte[] answer = (status == 200 ? "{\"ok\":true}" : "{\"ok\":false}").getBytes(StandardCharsets.UTF_8);
        OutputStream out = s.getOutputStream();
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Refused") + "\r\nContent-Type: application/json"
                + "\r\nContent-Length: " + answer.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(answer);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }
}
