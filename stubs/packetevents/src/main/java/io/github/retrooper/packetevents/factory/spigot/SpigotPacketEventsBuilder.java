/*
 * Stand-in for PacketEvents, written for NoChatReports from its callers: no packet bytes, a packet is
 * its wrapper object.
 */
package io.github.retrooper.packetevents.factory.spigot;

import com.github.retrooper.packetevents.PacketEventsAPI;

/** Builds the API for a Bukkit plugin; Object, so the stand-in needs no Bukkit types. */
public final class SpigotPacketEventsBuilder {

    private SpigotPacketEventsBuilder() {
    }

    public static PacketEventsAPI<Object> build(Object plugin) {
        return new PacketEventsAPI<>();
    }
}
