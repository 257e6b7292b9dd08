/*
 * Runs the launcher against the web API server in stubs/webapi instead of the mock server. Once
 * per class it picks a free port, starts that server with the JDK's own java launcher and waits
 * for its listening line. Before each test it points both base URLs at that server.
 */
package com.caldedex.wallpapershd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;

/** The start as a user sees it, against the replacement web APIs in stubs/webapi. */
public class LauncherTest extends AppTest {

    private static Process webApi;
    private static int port;

    @BeforeClass
    public static void startWebApi() throws Exception {
        // Binding port 0 lets the OS choose a free port; the socket is closed again so the web API
        // server can bind it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        webApi = new ProcessBuilder(java, "stubs/webapi/WebApiServer.java", String.valueOf(port))
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(webApi.getInputStream()));
        // The process must still be alive after each line read before the listening line appears.
        for (String line = out.readLine(); !line.contains("listening"); line = out.readLine()) {
            assertTrue("web API did not start", webApi.isAlive());
        }
    }

    @AfterClass
    public static void stopWebApi() {
        webApi.destroy();
    }

    @Before
    public void pointAtWebApi() {
        // These replace the mock server URLs set by AppTest's @Before, because JUnit runs
        // superclass @Before methods first.
        System.setProperty("pexels.url", "http://127.0.0.1:" + port + "/v1/");
        System.setProperty("pixabay.url", "http://127.0.0.1:" + port + "/api/");
    }

    @Test
    public void theLauncherShowsEveryCategoryAndEachFillsItsGrid() {
        launch();
        // 27 is the number of titles in MainActivity.
        assertEquals(27, pager.getAdapter().getCount());
        assertEquals("Latest", pager.getAdapter().getPageTitle(0));
        assertEquals("Popular", pager.getAdapter().getPageTitle(1));
        assertEquals(0, pager.getCurrentItem());
        for (int i = 0; i < 27; i++) {
            assertEquals(String.valueOf(pager.getAdapter().getPageTitle(i)), 50,
                    filledGrid(tab(i)).getAdapter().getItemCount());
        }
        // No request reached the mock server, so every grid was filled from the web API process.
        assertEquals(0, server.getRequestCount());
    }
}
