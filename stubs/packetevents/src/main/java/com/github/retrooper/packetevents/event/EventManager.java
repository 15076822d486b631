/*
 * Stand-in for PacketEvents, written for NoChatReports from its callers: no packet bytes, a packet is
 * its wrapper object.
 */
package com.github.retrooper.packetevents.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Registered listeners, called in priority order, then in registration order. */
public class EventManager {

    private final List<PacketListenerAbstract> listeners = new ArrayList<>();

    public synchronized PacketListenerAbstract registerListener(PacketListenerAbstract listener) {
        listeners.add(listener);
        // A stable sort keeps registration order within one priority.
        listeners.sort(Comparator.comparing(PacketListenerAbstract::getPriority));
        return listener;
    }

    public synchronized void unregisterAllListeners() {
        listeners.clear();
    }

    public void callEvent(PacketSendEvent event) {
        final List<PacketListenerAbstract> snapshot;
        synchronized (this) {
            snapshot = List.copyOf(listeners);
        }
        for (PacketListenerAbstract listener : snapshot) {
            listener.onPacketSend(event);
        }
    }
}
