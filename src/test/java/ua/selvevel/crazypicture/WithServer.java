package ua.selvevel.crazypicture;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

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
}
