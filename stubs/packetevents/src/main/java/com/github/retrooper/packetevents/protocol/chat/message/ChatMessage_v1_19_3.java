/*
 * Stand-in for PacketEvents, written for NoChatReports from its callers: no packet bytes, a packet is
 * its wrapper object.
 */
package com.github.retrooper.packetevents.protocol.chat.message;

import java.util.Optional;

import net.kyori.adventure.text.Component;

/** A 1.19.3+ chat message: the unsigned content is optional. */
public class ChatMessage_v1_19_3 extends ChatMessage {

    private final Component unsignedChatContent;
    private final ChatMessage_v1_19_1.ChatTypeBoundNetwork chatFormatting;

    public ChatMessage_v1_19_3(Component chatContent, Component unsignedChatContent,
            ChatMessage_v1_19_1.ChatTypeBoundNetwork chatFormatting) {
        super(chatContent);
        this.unsignedChatContent = unsignedChatContent;
        this.chatFormatting = chatFormatting;
    }

    public Optional<Component> getUnsignedChatContent() {
        return Optional.ofNullable(unsignedChatContent);
    }

    public ChatMessage_v1_19_1.ChatTypeBoundNetwork getChatFormatting() {
        return chatFormatting;
    }
}
