/*
 * Stand-in for the Bukkit/Spigot API, written for NoChatReports from its callers.
 */
package org.bukkit.plugin;

/** A plugin as the server drives it. */
public interface Plugin {

    PluginDescriptionFile getDescription();

    void onLoad();

    void onEnable();

    void onDisable();
}
