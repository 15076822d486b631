/*
 * Edits the join-game packet sent to each player so it reports that secure chat is not enforced.
 * The suppressSecureProfile switch is read per packet, and other packet types pass through
 * untouched. Failures are logged once, then ignored, so the login continues with the unmodified
 * packet.
 */
package nl.ralvaria.nochatreports.common.listener;

import nl.ralvaria.nochatreports.common.MiniConfig;
import nl.ralvaria.nochatreports.common.NcrLog;
import nl.ralvaria.nochatreports.shaded.packetevents.event.PacketListenerAbstract;
import nl.ralvaria.nochatreports.shaded.packetevents.event.PacketListenerPriority;
import nl.ralvaria.nochatreports.shaded.packetevents.event.PacketSendEvent;
import nl.ralvaria.nochatreports.shaded.packetevents.protocol.packettype.PacketType;
import nl.ralvaria.nochatreports.shaded.packetevents.wrapper.play.server.WrapperPlayServerJoinGame;

/**
 * Clears the {@code enforcesSecureChat} flag in the login packet so that
 * No-Chat-Reports clients do not think the server enforces secure chat.
 */
public final class SecureProfileListener extends PacketListenerAbstract {

    private final MiniConfig config;
    private final NcrLog log;
    /**
     * Limits failure logging to the first exception per listener instance.
     */
    private boolean warned;

    public SecureProfileListener(MiniConfig config, NcrLog log) {
        super(PacketListenerPriority.NORMAL);
        this.config = config;
        this.log = log;
    }

    @Override
    public void onPacketSend(PacketSendEvent event) {
        if (!config.suppressSecureProfile()) {
            return;
        }
        if (event.getPacketType() != PacketType.Play.Server.JOIN_GAME) {
            return;
        }
        try {
            WrapperPlayServerJoinGame wrapper = new WrapperPlayServerJoinGame(event);
            // Packets that already carry false are left alone and not re-encoded.
            if (wrapper.isEnforcesSecureChat()) {
                wrapper.setEnforcesSecureChat(false);
                event.markForReEncode(true);
                if (config.verbose()) {
                    // Falls back to a generic label when no user is attached to the event.
                    log.info("Rewrote enforcesSecureChat to false in the login packet of "
                            + (event.getUser() != null ? event.getUser().getName() : "a player"));
                }
            }
        } catch (Throwable failure) {
            if (!warned) {
                warned = true;
                log.warn("Could not rewrite the enforcesSecureChat flag (" + failure + ").");
            }
        }
    }
}
