/*
 * Wires the configuration to PacketEvents. install checks that the PacketEvents API is
 * initialised, then registers one outbound packet listener per enabled switch, giving each the
 * same MiniConfig and log. A disabled feature only produces a log line explaining the consequence,
 * and a final summary reports all three states. Every listener also rereads its switch per packet,
 * so a later updateFrom can turn a registered feature off. A feature disabled at install time has
 * no listener and stays off until install runs again.
 */
package nl.ralvaria.nochatreports.common;

import nl.ralvaria.nochatreports.common.listener.SafePingListener;
import nl.ralvaria.nochatreports.common.listener.SecureProfileListener;
import nl.ralvaria.nochatreports.common.listener.SignatureStripListener;
import nl.ralvaria.nochatreports.shaded.packetevents.PacketEvents;
import nl.ralvaria.nochatreports.shaded.packetevents.event.EventManager;

/**
 * Platform-independent installer for the No-Chat-Reports protections.
 *
 * <p>The actual packets are inspected through PacketEvents. PacketEvents
 * must already be initialised by the platform before
 * {@link #install(MiniConfig, NcrLog)} is called.
 */
public final class NoChatReportsCommon {

    private NoChatReportsCommon() {
        // utility class
    }

    /**
     * Registers all enabled packet listeners according to {@code config}.
     *
     * @throws IllegalStateException if PacketEvents has not been initialised
     */
    public static void install(MiniConfig config, NcrLog log) {
        // Fails before any listener is registered, so this check never leaves a partial
        // installation.
        if (!PacketEvents.getAPI().isInitialized()) {
            throw new IllegalStateException("PacketEvents is not initialized");
        }

        // Each call to install registers new listener instances, so a second call attaches another
        // set alongside the first.
        EventManager eventManager = PacketEvents.getAPI().getEventManager();

        if (config.safeServerPing()) {
            eventManager.registerListener(new SafePingListener(config, log));
        } else {
            log.info("Safe-server ping is disabled in " + ConfigUtil.CONFIG_FILE_NAME
                    + "; No-Chat-Reports clients will not see a Safe Server status.");
        }

        if (config.stripChatSignatures()) {
            eventManager.registerListener(new SignatureStripListener(config, log));
        } else {
            log.warn("Chat signature stripping is disabled in " + ConfigUtil.CONFIG_FILE_NAME
                    + "; signed chat will be relayed and chat reports stay possible!");
        }

        if (config.suppressSecureProfile()) {
            eventManager.registerListener(new SecureProfileListener(config, log));
        } else {
            log.warn("Secure-profile suppression is disabled in " + ConfigUtil.CONFIG_FILE_NAME
                    + "; No-Chat-Reports clients may mark this server as Unsafe.");
        }

        log.info("No-Chat-Reports protection is active ("
                + "safe ping: " + onOff(config.safeServerPing())
                + ", signature stripping: " + onOff(config.stripChatSignatures())
                + ", secure profile: " + onOff(config.suppressSecureProfile())
                + ")");
    }

    private static String onOff(boolean value) {
        return value ? "on" : "off";
    }
}
