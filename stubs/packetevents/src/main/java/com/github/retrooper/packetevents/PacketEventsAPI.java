/*
 * Stand-in for PacketEvents, written for NoChatReports from its callers: no packet bytes, a packet is
 * its wrapper object.
 */
package com.github.retrooper.packetevents;

import com.github.retrooper.packetevents.event.EventManager;
import com.github.retrooper.packetevents.settings.PacketEventsSettings;

/** Lifecycle of the packet layer for one plugin (T): load, init, terminate. */
public class PacketEventsAPI<T> {

    private final PacketEventsSettings settings = new PacketEventsSettings();
    private final EventManager eventManager = new EventManager();
    private boolean loaded;
    private boolean initialized;

    public PacketEventsSettings getSettings() {
        return settings;
    }

    public EventManager getEventManager() {
        return eventManager;
    }

    public void load() {
        loaded = true;
    }

    public void init() {
        if (!loaded) {
            load();
        }
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** Unregisters every listener; packets then pass untouched. */
    public void terminate() {
        eventManager.unregisterAllListeners();
        initialized = false;
    }
}
