/*
 * Stand-in for the Bukkit/Spigot API, written for NoChatReports from its callers.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/** Base of a plugin's main class; its description comes from plugin.yml beside the class. */
public abstract class JavaPlugin implements Plugin {

    private final PluginDescriptionFile description;
    private final Logger logger;
    private final Map<String, PluginCommand> commands = new HashMap<>();

    protected JavaPlugin() {
        // Bukkit requires its own plugin class loader here, while this stub reads plugin.yml
        // through whichever loader loaded the subclass.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IllegalStateException("plugin.yml not found for " + getClass().getName());
            }
            description = new PluginDescriptionFile(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        final String prefix = "[" + description.getName() + "] ";
        logger = new Logger(description.getName(), null) {
            @Override
            public void log(LogRecord record) {
                record.setMessage(prefix + record.getMessage());
                super.log(record);
            }
        };
        logger.setParent(Logger.getLogger(""));
        for (String name : description.getCommands().keySet()) {
            commands.put(name, new PluginCommand());
        }
    }

    @Override
    public PluginDescriptionFile getDescription() {
        return description;
    }

    /** plugins/&lt;name&gt; under the working directory. */
    public File getDataFolder() {
        return new File("plugins", description.getName());
    }

    public Logger getLogger() {
        return logger;
    }

    /** The command plugin.yml declares under this name, else null. */
    public PluginCommand getCommand(String name) {
        // This lookup is exact-case, unlike Bukkit, which lowercases the name before finding the
        // command.
        return commands.get(name);
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }
}
