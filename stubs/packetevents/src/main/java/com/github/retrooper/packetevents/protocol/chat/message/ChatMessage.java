/*
 * Stand-in for PacketEvents, written for NoChatReports from its callers: no packet bytes, a packet is
 * its wrapper object.
 */
package com.github.retrooper.packetevents.protocol.chat.message;

import net.kyori.adventure.text.Component;

/** A chat message with its (signed) content. */
public class ChatMessage {

    private final Component chatContent;

    public ChatMessage(Component chatContent) {
        this.chatContent = chatContent;
    }

    public Component getChatContent() {
        return chatContent;
    }
}
