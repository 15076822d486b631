/*
 * Stand-in for PacketEvents, written for NoChatReports from its callers: no packet bytes, a packet is
 * its wrapper object.
 */
package com.github.retrooper.packetevents;

/** Holds the one API instance. */
public final class PacketEvents {

    private static PacketEventsAPI<?> api;

    private PacketEvents() {
    }

    public static void setAPI(PacketEventsAPI<?> newApi) {
        api = newApi;
    }

    public static PacketEventsAPI<?> getAPI() {
        return api;
    }
}
