/*
 * Stand-in for the Bukkit/Spigot API, written for NoChatReports from its callers.
 */
package org.bukkit.command;

/** Runs a command. */
public interface CommandExecutor {

    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
