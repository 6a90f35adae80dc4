/*
 * Serves a version text from a local HTTP server and has NexAC's update check read it, then joins
 * players and looks for the update notice. requests counts the handled requests, showing whether
 * and how often the check ran.
 */
package com.lanleria.anticheat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class UpdateCheckTest extends ServerTest {

    private final AtomicInteger requests = new AtomicInteger();
    /**
     * Volatile because the test thread writes it and the HTTP handler thread reads it.
     */
    private volatile String served;
    private HttpServer http;

    /** Serves the version line on this machine and points NexAC at it before it starts. */
    @Override
    @BeforeEach
    void start() throws Exception {
        // Port 0 takes any free port, which is read back below to build the address.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/nexaclatestversion/version.txt", exchange -> {
            requests.incrementAndGet();
            byte[] body = served.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        System.setProperty("nexac.updateUrl", "http://127.0.0.1:" + http.getAddress().getPort() + "/nexaclatestversion/version.txt");
        super.start();
    }

    @AfterEach
    void stopHttp() {
        http.stop(0);
        // Cleared so the address does not carry into later tests in this JVM.
        System.clearProperty("nexac.updateUrl");
    }

    /** Ticks for up to two seconds, until the notice comes. */
    private boolean noticed() throws InterruptedException {
        // Each round sleeps and advances a tick, so a notice left for a later tick can still
        // print.
        for (int i = 0; i < 100 && !printed("Update tracking available!"); i++) {
            Thread.sleep(20);
            ticks(1);
        }
        return printed("[alice] [NexAC] Update tracking available! Engine build out of sync.");
    }

    @Test
    void adminToldOfAnotherVersion() throws InterruptedException {
        // Only the first line differs; the plugin's own version on the second line does not stop
        // the notice.
        served = "9.9\n" + plugin.getDescription().getVersion();
        run("join alice op");
        assertTrue(noticed());
    }

    @Test
    void sameVersionInOtherCaseIsNoNews() throws InterruptedException {
        // A lowercase copy of the version counts as the same, and it is fetched by exactly one
        // request.
        served = plugin.getDescription().getVersion().toLowerCase();
        run("join alice op");
        assertFalse(noticed());
        assertEquals(1, requests.get());
    }

    @Test
    void unreachableAddressIsSilent() throws InterruptedException {
        // With the server down, the op's join prints nothing at all.
        http.stop(0);
        run("join alice op");
        assertFalse(noticed());
        assertTrue(out.isEmpty());
    }

    @Test
    void playerWithoutAdminMakesNoRequest() throws InterruptedException {
        served = "9.9";
        run("join bob");
        assertFalse(noticed());
        assertEquals(0, requests.get());
    }
}
