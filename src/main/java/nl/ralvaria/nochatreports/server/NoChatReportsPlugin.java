/*
 * Ties the plugin lifecycle to the PacketEvents library. onLoad builds and loads the API. onEnable
 * reads the config, initializes the API and installs the shared chat and ping features, then
 * applies the server.properties fix and registers /ncr. onDisable terminates the API. The
 * packetEventsReady flag carries each step's outcome forward: a failed load skips both init and
 * terminate, and a failed init also skips terminate. The properties fix and the command run
 * whether or not the packet layer came up. The config created in onEnable is shared with the
 * command and updated in place on reload.
 */
package nl.ralvaria.nochatreports.server;

import nl.ralvaria.nochatreports.common.ConfigUtil;
import nl.ralvaria.nochatreports.common.MiniConfig;
import nl.ralvaria.nochatreports.common.NcrLog;
import nl.ralvaria.nochatreports.common.NoChatReportsCommon;
import nl.ralvaria.nochatreports.server.command.NcrCommand;
import nl.ralvaria.nochatreports.shaded.packetevents.PacketEvents;
import nl.ralvaria.nochatreports.shaded.packetevents.impl.factory.spigot.SpigotPacketEventsBuilder;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * NoChatReports plugin for Bukkit-family servers: strips chat signatures, serves a
 * safe server-list ping and turns off {@code enforce-secure-profile} in
 * {@code server.properties} and on the running server.
 *
 * <p>All PacketEvents-touching code lives in {@link PacketEventsBootstrap} and
 * {@link NoChatReportsBootstrap}, and is only reached once {@link #onLoad()} has
 * loaded the API successfully.
 */
public final class NoChatReportsPlugin extends JavaPlugin {

    /**
     * Set only after a successful load and cleared again if init fails; onDisable and the status
     * command both read it.
     */
    private boolean packetEventsReady;
    /**
     * Null until onEnable runs; the same instance goes to the common layer and the command, so a
     * reload must change it in place rather than replace it.
     */
    private MiniConfig config;

    @Override
    public void onLoad() {
        // Throwable is caught, not just Exception, so a linkage error from the PacketEvents
        // classes leaves the plugin loaded in degraded mode instead of failing outright.
        try {
            PacketEventsBootstrap.load(this);
            packetEventsReady = true;
        } catch (final Throwable t) {
            getLogger().severe("Failed to bootstrap PacketEvents (" + t
                + "). Degrading: chat signatures will not be stripped and the ping stays unpatched.");
        }
    }

    @Override
    public void onEnable() {
        final NcrLog log = NcrLog.console(getLogger());
        config = ConfigUtil.load(getDataFolder().toPath(), log);

        // Init is only attempted when load got through in onLoad, because only then was the API
        // set.
        if (packetEventsReady) {
            try {
                NoChatReportsBootstrap.initAndInstall(config, log);
            } catch (final Throwable t) {
                log.severe("Failed to start PacketEvents (" + t
                    + "). Chat signature stripping and the safe ping are unavailable in this session.");
                // Cleared so onDisable does not terminate an API that never finished starting, and
                // so /ncr shows the engine as down.
                packetEventsReady = false;
            }
        } else {
            log.warn("PacketEvents is unavailable; only the enforce-secure-profile fix will run.");
        }

        // Runs regardless of the packet layer, since it only touches the properties file and
        // reflective server state.
        ServerPropertiesFix.ensure(this, config, log);

        final PluginCommand command = getCommand("ncr");
        // getCommand returns null when plugin.yml declares no such command, so the executor is
        // attached only when it exists.
        if (command != null) {
            final NcrCommand executor = new NcrCommand(this, config, log);
            // One object serves as both executor and tab completer, sharing the same config and
            // log.
            command.setExecutor(executor);
            command.setTabCompleter(executor);
        } else {
            log.severe("plugin.yml is missing the `ncr` command; /ncr is unavailable.");
        }
    }

    @Override
    public void onDisable() {
        if (packetEventsReady) {
            try {
                NoChatReportsBootstrap.terminate();
            } catch (final Throwable ignored) {
                // shutting down; nothing useful to do on failure
            }
        }
    }

    /** Whether the PacketEvents layer is up, for {@code /ncr status}. */
    public boolean isPacketEventsReady() {
        return packetEventsReady;
    }

    /** The live config. */
    public MiniConfig config() {
        return config;
    }

    /** Reloads settings from disk into the running config for {@code /ncr reload}. */
    public void reloadSettings(final NcrLog log) {
        // A fresh config is loaded and its values are copied into the existing instance, so
        // everything holding the old reference sees the new settings.
        config.updateFrom(ConfigUtil.load(getDataFolder().toPath(), log));
    }

    /** Builds and loads the PacketEvents API; only reached from {@code onLoad()}. */
    private static final class PacketEventsBootstrap {

        /**
         * The API must be set before getAPI is used, and its settings are applied before load.
         */
        static void load(final Plugin plugin) {
            PacketEvents.setAPI(SpigotPacketEventsBuilder.build(plugin));
            PacketEvents.getAPI().getSettings().debug(false).checkForUpdates(false);
            PacketEvents.getAPI().load();
        }
    }

    /**
     * Starts and stops the PacketEvents API and installs the common-layer features;
     * only reached after the API was loaded in {@code onLoad()}.
     */
    private static final class NoChatReportsBootstrap {

        /** Initializes the PacketEvents API and installs the common-layer features. */
        static void initAndInstall(final MiniConfig config, final NcrLog log) {
            // Must follow the load done in onLoad; the common features are installed only after
            // init succeeds.
            PacketEvents.getAPI().init();
            NoChatReportsCommon.install(config, log);
        }

        static void terminate() {
            PacketEvents.getAPI().terminate();
        }
    }
}
