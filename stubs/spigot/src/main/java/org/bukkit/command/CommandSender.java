/*
 * Stand-in for the Bukkit/Spigot API, written for NoChatReports from its callers.
 */
package org.bukkit.command;

import net.md_5.bungee.api.chat.BaseComponent;

/** Who runs a command: the console or a player. */
public interface CommandSender {

    boolean hasPermission(String permission);

    Spigot spigot();

    /** Spigot's chat-component side of a sender. */
    interface Spigot {

        void sendMessage(BaseComponent component);
    }
}
