/*
 * Stand-in for PacketEvents, written for NoChatReports from its callers: no packet bytes, a packet is
 * its wrapper object.
 */
package com.github.retrooper.packetevents.protocol.player;

import java.net.SocketAddress;
import java.util.function.Consumer;

import com.github.retrooper.packetevents.PacketEvents;
import com.github.retrooper.packetevents.PacketEventsAPI;
import com.github.retrooper.packetevents.event.PacketSendEvent;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;

/** A connected client: its address, its name (null while only pinging) and where its packets go. */
public class User {

    private final SocketAddress address;
    private final String name;
    private final Consumer<PacketWrapper<?>> delivery;

    public User(SocketAddress address, String name, Consumer<PacketWrapper<?>> delivery) {
        this.address = address;
        this.name = name;
        this.delivery = delivery;
    }

    public SocketAddress getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    /** Runs the listeners when the API is up, then delivers unless a listener cancelled. */
    public void sendPacket(PacketWrapper<?> packet) {
        final PacketEventsAPI<?> api = PacketEvents.getAPI();
        if (api == null || !api.isInitialized()) {
            sendPacketSilently(packet);
            return;
        }
        final PacketSendEvent event = new PacketSendEvent(this, packet);
        api.getEventManager().callEvent(event);
        if (!event.isCancelled()) {
            sendPacketSilently(event.outgoing());
        }
    }

    /** Delivers without running the listeners. */
    public void sendPacketSilently(PacketWrapper<?> packet) {
        delivery.accept(packet);
    }
}
