/*
 * Rewrites outgoing status-response packets through StatusJsonPatcher so the server list entry
 * advertises chat-report prevention. Each send is filtered first by the safeServerPing switch,
 * read on every packet so a reloaded config takes effect, then by packet type. The packet is
 * re-encoded only when the patched JSON differs from the original. Any exception is caught, so
 * this listener never aborts a ping.
 */
package nl.ralvaria.nochatreports.common.listener;

import nl.ralvaria.nochatreports.common.MiniConfig;
import nl.ralvaria.nochatreports.common.NcrLog;
import nl.ralvaria.nochatreports.common.StatusJsonPatcher;
import nl.ralvaria.nochatreports.shaded.packetevents.event.PacketListenerAbstract;
import nl.ralvaria.nochatreports.shaded.packetevents.event.PacketListenerPriority;
import nl.ralvaria.nochatreports.shaded.packetevents.event.PacketSendEvent;
import nl.ralvaria.nochatreports.shaded.packetevents.protocol.packettype.PacketType;
import nl.ralvaria.nochatreports.shaded.packetevents.wrapper.status.server.WrapperStatusServerResponse;

/**
 * Injects the "this server prevents chat reports" flag into the server list
 * ping response so that No-Chat-Reports clients show the green Safe Server mark.
 *
 * <p>Only the status JSON this packet already carries is patched, so other
 * fields in it are kept.
 */
public final class SafePingListener extends PacketListenerAbstract {

    private final MiniConfig config;
    private final NcrLog log;
    /**
     * Set after the first failure so only one warning is logged per listener instance, however
     * many pings fail.
     */
    private boolean warned;

    public SafePingListener(MiniConfig config, NcrLog log) {
        super(PacketListenerPriority.NORMAL);
        this.config = config;
        this.log = log;
    }

    @Override
    public void onPacketSend(PacketSendEvent event) {
        if (!config.safeServerPing()) {
            return;
        }
        if (event.getPacketType() != PacketType.Status.Server.RESPONSE) {
            return;
        }
        try {
            WrapperStatusServerResponse response = new WrapperStatusServerResponse(event);
            String json = response.getComponentJson();
            String patched = StatusJsonPatcher.patch(json);
            // The string comparison avoids a needless re-encode when patching changed nothing, for
            // example when the JSON was not an object.
            if (!patched.equals(json)) {
                response.setComponentJson(patched);
                // Without this the edited wrapper would be ignored and the original packet
                // contents sent.
                event.markForReEncode(true);
                if (config.verbose()) {
                    log.info("Added " + StatusJsonPatcher.KEY_PREVENTS_CHAT_REPORTS
                            + " to the server list ping response of " + event.getSocketAddress());
                }
            }
        } catch (Throwable failure) {
            if (!warned) {
                warned = true;
                log.warn("Could not patch the server list ping response ("
                        + failure + "). No-Chat-Reports clients may not see a Safe Server status.");
            }
        }
    }
}
