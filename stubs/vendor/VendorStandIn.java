/*
 * Stand-in for the vendor's web server (port 80: d51_gg/, Apps/UserManual/, firmware/) and its
 * ad service (port 8080: AdControl/ad.do, AdControl/upload/...). It serves the files under a
 * folder (stubs/vendor/files) as they are, laid out by URL path; the query string is ignored.
 * GET and HEAD only. JDK 17 only, one file.
 * Start:  java stubs/vendor/VendorStandIn.java stubs/vendor/files 127.0.0.2
 * In-process:  VendorStandIn v = VendorStandIn.start(dir, "127.0.0.2"); ... v.stop();
 */
package com.pritatec.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VendorStandIn {
    private final Path root;
    private final List<HttpServer> servers = new ArrayList<>();
    private ExecutorService pool;

    private VendorStandIn(File dir) {
        root = dir.toPath().toAbsolutePath().normalize();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java VendorStandIn.java <dir> [bind-ip]");
            System.exit(2);
        }
        VendorStandIn v = start(new File(args[0]), args.length > 1 ? args[1] : "127.0.0.2");
        System.out.println("vendor stand-in: " + v.root + " on " + (args.length > 1 ? args[1] : "127.0.0.2") + " ports 80 and 8080");
        Runtime.getRuntime().addShutdownHook(new Thread(v::stop));
    }

    public static VendorStandIn start(File dir, String bindIp) throws IOException {
        return start(dir, bindIp, 80, 8080);
    }

    public static VendorStandIn start(File dir, String bindIp, int... ports) throws IOException {
        VendorStandIn v = new VendorStandIn(dir);
        v.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "vendor-standin"); t.setDaemon(true); return t; });
        try {
            for (int port : ports) {
                HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName(bindIp), port), 50);
                s.createContext("/", v::serve);
                s.setExecutor(v.pool);
                v.servers.add(s);
            }
        } catch (IOException e) {
            v.stop();
            throw e;
        }
        v.servers.forEach(HttpServer::start);
        return v;
    }

    public void stop() {
        servers.forEach(s -> s.stop(0));
        if (pool != null) pool.shutdownNow();
    }

    private void serve(HttpExchange x) throws IOException {
        try (x) {
            String m = x.getRequestMethod();
            String p = x.getRequestURI().getPath();
            Path f = p == null ? null : root.resolve(p.replaceAll("^/+", "")).normalize();
            if (!m.equals("GET") && !m.equals("HEAD")) {
                reply(x, 405, "text/plain", "GET only".getBytes(StandardCharsets.UTF_8));
            } else if (f == null || !f.startsWith(root) || !Files.isRegularFile(f)) {
                reply(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                reply(x, 200, type(f.getFileName().toString()), Files.readAllBytes(f));
            }
        }
    }

    private static void reply(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        if (x.getRequestMethod().equals("HEAD") || body.length == 0) {
            x.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            x.sendResponseHeaders(code, -1);
            return;
        }
        x.sendResponseHeaders(code, body.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(body);
        }
    }

    private static String type(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".do")) return "application/json;charset=UTF-8";
        if (n.endsWith(".txt")) return "text/plain;charset=UTF-8";
        if (n.endsWith(".zip")) return "application/zip";
        if (n.endsWith(".pdf")) return "application/pdf";
        String t = URLConnection.guessContentTypeFromName(n);
        return t == null ? "application/octet-stream" : t;
    }
}
