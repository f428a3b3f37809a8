package com.lantalio.stub;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the hidden-business-id web service that QIM.getHideBusinessIds calls. It answers
 * /robot/hideBusinessId.do on 127.0.0.1:443 over TLS (the key made by the build,
 * target/stub-tls.jks) with {"data":[ids]}, the ids read from its data file, one a line, on each
 * request; without the file it answers {} (no data). The hosts file stubs/hosts maps the url's
 * hosts here.
 */
public class HideBusinessIdServer {
    private static HttpsServer server;

    public static synchronized void start(File keyStore, File data) throws Exception {
        if (server != null) {
            return;
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/robot/hideBusinessId.do", exchange -> {
            String body = "{}";
            if (data.isFile()) {
                List<String> ids = Files.readAllLines(data.toPath(), StandardCharsets.UTF_8);
                StringBuilder sb = new StringBuilder();
                for (String id : ids) {
                    if (!id.trim().isEmpty()) {
                        sb.append(sb.length() == 0 ? "" : ",").append('"').append(id.trim()).append('"');
                    }
                }
                body = "{\"data\":[" + sb + "]}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }
}
