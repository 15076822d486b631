/*
 * Stand-in for PacketEvents, written for NoChatReports from its callers: no packet bytes, a packet is
 * its wrapper object.
 */
package com.github.retrooper.packetevents.protocol.chat.message;

import net.kyori.adventure.text.Component;

/** A 1.19.1/1.19.2 chat message: the unsigned (decorated) content is null when absent. */
public class ChatMessage_v1_19_1 extends ChatMessage {

    private final Component unsignedChatContent;
    private final Component senderDisplayName;

    public ChatMessage_v1_19_1(Component chatContent, Component unsignedChatContent, Component senderDisplayName) {
        super(chatContent);
        this.unsignedChatContent = unsignedChatContent;
        this.senderDisplayName = senderDisplayName;
    }

    public Component getUnsignedChatContent() {
        return unsignedChatContent;
    }

    public Component getSenderDisplayName() {
        return senderDisplayName;
    }

    /** The chat type a message is shown with, bound to its sender's name. */
    public static class ChatTypeBoundNetwork {

        private final Component name;

        public ChatTypeBoundNetwork(Component name) {
            this.name = name;
        }

        public Component getName() {
            return name;
        }
    }
}
