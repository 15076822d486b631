/*
 * Stand-in for PacketEvents, written for NoChatReports from its callers: no packet bytes, a packet is
 * its wrapper object.
 */
package com.github.retrooper.packetevents.settings;

/** Settings applied before load; the stand-in has no debug output and no update check to switch. */
public class PacketEventsSettings {

    public PacketEventsSettings debug(boolean debug) {
        return this;
    }

    public PacketEventsSettings checkForUpdates(boolean checkForUpdates) {
        return this;
    }
}
