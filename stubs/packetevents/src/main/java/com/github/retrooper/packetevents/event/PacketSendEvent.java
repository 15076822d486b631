/*
 * Stand-in for PacketEvents, written for NoChatReports from its callers: no packet bytes, a packet is
 * its wrapper object.
 */
package com.github.retrooper.packetevents.event;

import java.net.SocketAddress;

import com.github.retrooper.packetevents.protocol.player.User;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;

/** One outgoing packet on its way through the listeners. */
public class PacketSendEvent {

    private final User user;
    private final PacketWrapper<?> packet;
    private PacketWrapper<?> lastWrapper;
    private boolean cancelled;
    private boolean reEncode;

    public PacketSendEvent(User user, PacketWrapper<?> packet) {
        this.user = user;
        this.packet = packet;
    }

    public Enum<?> getPacketType() {
        return packet.getPacketType();
    }

    public User getUser() {
        return user;
    }

    public SocketAddress getSocketAddress() {
        return user.getAddress();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void markForReEncode(boolean reEncode) {
        this.reEncode = reEncode;
    }

    /**
     * The packet as the last wrapper built from this event left it, else as sent; {@code reader}
     * becomes that last wrapper.
     */
    @SuppressWarnings("unchecked")
    public <W extends PacketWrapper<?>> W read(W reader) {
        final PacketWrapper<?> current = lastWrapper != null ? lastWrapper : packet;
        lastWrapper = reader;
        return (W) current;
    }

    /** What goes out after the listeners: the last wrapper when marked for re-encode. */
    public PacketWrapper<?> outgoing() {
        return reEncode && lastWrapper != null ? lastWrapper : packet;
    }
}
