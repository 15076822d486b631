/*
 * Stand-in for PacketEvents, written for NoChatReports from its callers: no packet bytes, a packet is
 * its wrapper object.
 */
package com.github.retrooper.packetevents.event;

/** Listeners are called in this order. */
public enum PacketListenerPriority {
    NORMAL,
    HIGH
}
