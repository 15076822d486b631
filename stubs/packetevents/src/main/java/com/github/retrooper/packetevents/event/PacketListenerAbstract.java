/*
 * Stand-in for PacketEvents, written for NoChatReports from its callers: no packet bytes, a packet is
 * its wrapper object.
 */
package com.github.retrooper.packetevents.event;

/** Base of a packet listener; onPacketSend does nothing unless overridden. */
public abstract class PacketListenerAbstract {

    private final PacketListenerPriority priority;

    protected PacketListenerAbstract(PacketListenerPriority priority) {
        this.priority = priority;
    }

    public PacketListenerPriority getPriority() {
        return priority;
    }

    public void onPacketSend(PacketSendEvent event) {
    }
}
