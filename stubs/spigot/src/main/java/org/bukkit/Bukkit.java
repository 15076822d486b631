/*
 * Stand-in for the Bukkit/Spigot API, written for NoChatReports from its callers.
 */
package org.bukkit;

/** Static access to the running server. */
public final class Bukkit {

    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    /** Set once by the server at start. */
    public static void setServer(Server running) {
        server = running;
    }
}
