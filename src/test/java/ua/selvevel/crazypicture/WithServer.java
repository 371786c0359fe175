package ua.selvevel.crazypicture;

import com.bumptech.glide.Glide;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import memeserver.MemeServer;

/**
 * Each test starts the server stand-in afresh from its data file, and leaves no server or Glide
 * behind.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WithServer {

    protected MemeServer server;

    @Before
    public void startServer() throws IOException {
        server = MemeServer.start();
    }

    @After
    public void stopServer() {
        MemeServer.reset();
        Glide.tearDown();
    }

    /** Stops the stand-in and, in its place, starts a server that answers everything with code and body. */
    static HttpServer answering(int code, String body) throws IOException {
        MemeServer.stop();
        HttpServer answering = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), MemeServer.PORT), 0);
        answering.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        answering.start();
        return answering;
    }
}
