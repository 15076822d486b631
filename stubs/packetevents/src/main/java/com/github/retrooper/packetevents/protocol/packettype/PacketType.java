/*
 * Stand-in for PacketEvents, written for NoChatReports from its callers: no packet bytes, a packet is
 * its wrapper object.
 */
package com.github.retrooper.packetevents.protocol.packettype;

/** The packet types NoChatReports looks at. */
public final class PacketType {

    private PacketType() {
    }

    public static final class Status {

        private Status() {
        }

        public enum Server {
            RESPONSE
        }
    }

    public static final class Play {

        private Play() {
        }

        public enum Server {
            JOIN_GAME,
            PLAYER_CHAT_HEADER,
            CHAT_MESSAGE,
            SYSTEM_CHAT_MESSAGE
        }
    }
}
