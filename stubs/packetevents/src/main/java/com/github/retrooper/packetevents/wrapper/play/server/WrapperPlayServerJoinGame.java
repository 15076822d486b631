/*
 * Stand-in for PacketEvents, written for NoChatReports from its callers: no packet bytes, a packet is
 * its wrapper object.
 */
package com.github.retrooper.packetevents.wrapper.play.server;

import com.github.retrooper.packetevents.event.PacketSendEvent;
import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;

/** The join-game packet; only its secure-chat flag is modelled. */
public class WrapperPlayServerJoinGame extends PacketWrapper<WrapperPlayServerJoinGame> {

    private boolean enforcesSecureChat;

    public WrapperPlayServerJoinGame(boolean enforcesSecureChat) {
        super(PacketType.Play.Server.JOIN_GAME);
        this.enforcesSecureChat = enforcesSecureChat;
    }

    public WrapperPlayServerJoinGame(PacketSendEvent event) {
        super(PacketType.Play.Server.JOIN_GAME);
        enforcesSecureChat = event.read(this).enforcesSecureChat;
    }

    public boolean isEnforcesSecureChat() {
        return enforcesSecureChat;
    }

    public void setEnforcesSecureChat(boolean enforcesSecureChat) {
        this.enforcesSecureChat = enforcesSecureChat;
    }
}
