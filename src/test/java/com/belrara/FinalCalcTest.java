/*
 * Runs FinalCalc twice against a local HTTP server started as a separate Java process, once with
 * no active network and once online. It checks what the server printed and what FinalCalc.welcome
 * became. The JVM's HTTP proxy properties send FinalCalc's requests to that local port, so no
 * outside host is reached.
 */
package com.belrara;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class FinalCalcTest {
    private static Process server;
    private static BufferedReader serverLog;

    // Starts the score server stand-in and points the JVM's HTTP proxy at it.
    @BeforeClass
    public static void startServer() throws Exception {
        int port;
        // Port 0 lets the OS pick a free port; the socket is closed at once so the server process
        // can bind it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        server = new ProcessBuilder(java, "stubs/ScoreServer.java", String.valueOf(port)).start();
        serverLog = new BufferedReader(new InputStreamReader(server.getInputStream()));
        // Reading the server's first line blocks until it is listening, so no request is sent
        // before it binds.
        assertEquals("ScoreServer listening on 127.0.0.1:" + port, serverLog.readLine());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    // Runs the main looper until FinalCalc.welcome changes or the time is up.
    private static void waitForAnswer(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The loop ends once welcome differs from "10", its value before any answer. Idling the
        // looper lets callbacks posted to the main thread run.
        while ("10".equals(FinalCalc.welcome) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void sendsNothingOfflineAndThePlayersCountsOnline() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        new SQLiteDatabaseHandler(context).addPlayer(new Player("Ann Lee"));
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();

        // With no active network the service is expected to send nothing, so welcome is still "10"
        // after a second.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity.red = 5;
        Robolectric.buildService(FinalCalc.class).create().startCommand(0, 1);
        waitForAnswer(1000);
        assertEquals("10", FinalCalc.welcome);

        shadowOf(connectivity).setActiveNetworkInfo(online);
        MainActivity.red = 7;
        MainActivity.selected = 2;
        Robolectric.buildService(FinalCalc.class).create().startCommand(0, 2);
        waitForAnswer(10000);
        // The server prints the form sorted by field name, then the new total. Only the first word
        // of the stored name is sent, and 7 is the first total kept for that user.
        assertEquals("{selected=2, totalcount=7, user_name=Ann} -> 7", serverLog.readLine());
        assertEquals("7", FinalCalc.welcome);
    }
}
