/*
 * Stand-in for PacketEvents, written for NoChatReports from its callers: no packet bytes, a packet is
 * its wrapper object.
 */
package com.github.retrooper.packetevents.wrapper.play.server;

import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;

/** The 1.19.1/1.19.2 player chat header; its signatures are not modelled. */
public class WrapperPlayServerPlayerChatHeader extends PacketWrapper<WrapperPlayServerPlayerChatHeader> {

    public WrapperPlayServerPlayerChatHeader() {
        super(PacketType.Play.Server.PLAYER_CHAT_HEADER);
    }
}
