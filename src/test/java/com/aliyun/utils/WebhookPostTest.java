/*
 * Starts a JDK HttpServer on a free loopback port for each test and posts to its /hook path
 * through HttpUtils.postJson and postPlainText. Each request's method, Content-type header and
 * UTF-8 body are recorded. The tests check that both posts arrive with their content types and
 * non-ASCII text intact, and that unusable URLs return without throwing.
 */
package com.aliyun.utils;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;

class WebhookPostTest {

    private final List<String> received = new ArrayList<>();
    private HttpServer server;
    private String url;

    @BeforeEach
    void startServer() throws Exception {
        // Port 0 lets the system choose a free port, and the real port is read back after start to
        // build url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/hook", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-type") + " " + body);
            // Status 200 with length -1 sends no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/hook";
    }

    @AfterEach
    void stopServer() {
        server.stop(0);
    }

    @Test
    void postsBodyWithContentType() {
        HttpUtils.postJson(url, "{\"status\":\"部署完成\"}", 2000);
        HttpUtils.postPlainText(url, "部署完成", 2000);

        // The expected header values are exact strings, with charset=UTF-8 and no space after the
        // semicolon.
        assertEquals(List.of("POST application/json;charset=UTF-8 {\"status\":\"部署完成\"}", "POST text/plain;charset=UTF-8 部署完成"), received);
    }

    @Test
    void malformedUrlReturnsQuietly() {
        // Neither a string that is not a URL nor a URL with no host is allowed to make either post
        // throw.
        assertDoesNotThrow(() -> HttpUtils.postJson("not a url", "{}", 2000));
        assertDoesNotThrow(() -> HttpUtils.postPlainText("http://", "text", 2000));
    }
}
