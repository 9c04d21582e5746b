/*
 * Starts one local HTTP server per test JVM, on a port the system picks, and aims the app's config
 * at it. Later calls reuse the server but set the root URL again, so every setup can call start().
 */
package com.zalverel;

import com.sun.net.httpserver.HttpServer;
import com.zalverel.config.Config;

import site.Site;

/** The site stand-in, started once for all tests, with the app's config pointed at it. */
public class TestSite {
    private static HttpServer server;

    /** Points the running app's root URL at the stand-in and returns that URL. */
    public static String start() {
        if (server == null) {
            // Port 0 lets the system pick a free port, so its number is only known from the
            // server's address afterwards.
            server = Site.start(0);
        }
        String root = "http://localhost:" + server.getAddress().getPort();
        Config.instance().setRootUrl(root);
        return root;
    }
}
