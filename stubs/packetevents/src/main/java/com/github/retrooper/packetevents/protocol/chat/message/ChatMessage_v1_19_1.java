/*
 * Stand-in for PacketEvents, written for NoChatReports from its callers: no packet bytes, a packet is
 * its wrapper object.
 */
package com.github.retrooper.packetevents.protocol.chat.message;

import net.kyori.adventure.text.Component;

/** A 1.19.1/1.19.2 chat message: the unsigned (decorated) content is null when absent. */
public class ChatMessage_v1_19_1 extends ChatMessage {

    private final Component unsignedChatContent;

    public ChatMessage_v1_19_1(Component chatContent, Component unsignedChatContent) {
        super(chatContent);
        this.unsignedChatContent = unsignedChatContent;
    }

    public Component getUnsignedChatContent() {
        return unsignedChatContent;
    }
}
