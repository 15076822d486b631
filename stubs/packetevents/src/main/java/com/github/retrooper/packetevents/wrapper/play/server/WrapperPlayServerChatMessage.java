/*
 * Stand-in for PacketEvents, written for NoChatReports from its callers: no packet bytes, a packet is
 * its wrapper object.
 */
package com.github.retrooper.packetevents.wrapper.play.server;

import com.github.retrooper.packetevents.event.PacketSendEvent;
import com.github.retrooper.packetevents.protocol.chat.message.ChatMessage;
import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;

/** Signed player chat. */
public class WrapperPlayServerChatMessage extends PacketWrapper<WrapperPlayServerChatMessage> {

    private final ChatMessage message;

    public WrapperPlayServerChatMessage(ChatMessage message) {
        super(PacketType.Play.Server.CHAT_MESSAGE);
        this.message = message;
    }

    public WrapperPlayServerChatMessage(PacketSendEvent event) {
        super(PacketType.Play.Server.CHAT_MESSAGE);
        message = event.read(this).message;
    }

    public ChatMessage getMessage() {
        return message;
    }
}
