/*
 * Stand-in for PacketEvents, written for NoChatReports from its callers: no packet bytes, a packet is
 * its wrapper object.
 */
package com.github.retrooper.packetevents.wrapper;

/** Base of the packet wrappers: built to be sent, or read from a send event. */
public abstract class PacketWrapper<T extends PacketWrapper<T>> {

    private final Enum<?> packetType;

    protected PacketWrapper(Enum<?> packetType) {
        this.packetType = packetType;
    }

    public Enum<?> getPacketType() {
        return packetType;
    }
}
