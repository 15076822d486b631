/*
 * Stand-in for the Bukkit/Spigot API, written for NoChatReports from its callers.
 */
package org.bukkit.command;

/** A command. */
public abstract class Command {
}
