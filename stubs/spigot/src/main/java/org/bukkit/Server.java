/*
 * Stand-in for the Bukkit/Spigot API, written for NoChatReports from its callers.
 */
package org.bukkit;

/** The running server. */
public interface Server {
}
