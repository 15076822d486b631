/*
 * Replaces signed player chat on its way to each client with unsigned system messages. For every
 * outgoing packet the stripChatSignatures switch is checked first. Player chat headers are then
 * cancelled outright. For player chat messages, renderedContent picks the displayable content, the
 * original packet is cancelled and a system chat packet carrying that content goes to the same
 * user. Messages with no content or that fail to convert go out unchanged, with one warning per
 * kind of problem per listener instance.
 */
package nl.ralvaria.nochatreports.common.listener;

import java.util.Optional;

import nl.ralvaria.nochatreports.common.MiniConfig;
import nl.ralvaria.nochatreports.common.NcrLog;
import nl.ralvaria.nochatreports.shaded.kyori.adventure.text.Component;
import nl.ralvaria.nochatreports.shaded.packetevents.event.PacketListenerAbstract;
import nl.ralvaria.nochatreports.shaded.packetevents.event.PacketListenerPriority;
import nl.ralvaria.nochatreports.shaded.packetevents.event.PacketSendEvent;
import nl.ralvaria.nochatreports.shaded.packetevents.protocol.chat.message.ChatMessage;
import nl.ralvaria.nochatreports.shaded.packetevents.protocol.chat.message.ChatMessage_v1_19_1;
import nl.ralvaria.nochatreports.shaded.packetevents.protocol.chat.message.ChatMessage_v1_19_3;
import nl.ralvaria.nochatreports.shaded.packetevents.protocol.packettype.PacketType;
import nl.ralvaria.nochatreports.shaded.packetevents.wrapper.play.server.WrapperPlayServerChatMessage;
import nl.ralvaria.nochatreports.shaded.packetevents.wrapper.play.server.WrapperPlayServerSystemChatMessage;

/**
 * Removes signatures from the player chat sent to clients.
 *
 * <p>Player chat header packets are dropped, and every player chat message is
 * cancelled and delivered instead as a plain, unsigned system chat message.
 * The recipient still sees the chat; it is simply not signed any more.
 */
public final class SignatureStripListener extends PacketListenerAbstract {

    private final MiniConfig config;
    private final NcrLog log;
    /**
     * Separate one-time flags, so a missing-content warning does not hide a later conversion
     * failure, or the reverse.
     */
    private boolean warnedContent;
    private boolean warnedConversion;

    public SignatureStripListener(MiniConfig config, NcrLog log) {
        super(PacketListenerPriority.HIGH);
        this.config = config;
        this.log = log;
    }

    @Override
    public void onPacketSend(PacketSendEvent event) {
        if (!config.stripChatSignatures()) {
            return;
        }

        // Drop player chat headers entirely.
        if (event.getPacketType() == PacketType.Play.Server.PLAYER_CHAT_HEADER) {
            // Cancelling means the header is never sent, and nothing replaces it.
            event.setCancelled(true);
            if (config.verbose()) {
                log.info("Dropped a player chat header for " + describe(event));
            }
            return;
        }

        // Every other packet type passes through, including system chat, and that also covers the
        // replacement packets sent below.
        if (event.getPacketType() != PacketType.Play.Server.CHAT_MESSAGE) {
            return;
        }

        try {
            WrapperPlayServerChatMessage wrapper = new WrapperPlayServerChatMessage(event);
            ChatMessage message = wrapper.getMessage();
            // A message the wrapper could not read is left as it is.
            if (message == null) {
                return;
            }

            Component rendered = renderedContent(message);
            if (rendered == null) {
                // Nothing to relay; leave this packet untouched.
                if (!warnedContent) {
                    warnedContent = true;
                    log.warn("Received a player chat message without renderable content; "
                            + "this message is relayed as-is and stays signed.");
                }
                return;
            }

            // Swap the signed packet for a plain system message. The flag is
            // "overlay"; false shows it in the regular chat area.
            event.setCancelled(true);
            // Sent silently, so the replacement skips the packet listeners, this one included.
            event.getUser().sendPacketSilently(
                    new WrapperPlayServerSystemChatMessage(false, rendered)
            );
            if (config.verbose()) {
                log.info("Relayed player chat as an unsigned system message to " + describe(event));
            }
        } catch (Throwable failure) {
            if (!warnedConversion) {
                warnedConversion = true;
                log.warn("Could not convert a signed chat message into an unsigned system message ("
                        + failure + "). Signed chat may appear for this message.");
            }
        }
    }

    /**
     * Picks the content to display, preferring the unsigned content where the
     * message type has one and falling back to the chat content with its sender's name.
     */
    private static Component renderedContent(ChatMessage message) {
        // Older messages expose unsigned content as a nullable Component and newer ones as an
        // Optional; both prefer it and fall back to the signed chat content, shown with its sender.
        if (message instanceof ChatMessage_v1_19_1 legacy) {
            Component unsigned = legacy.getUnsignedChatContent();
            return unsigned != null ? unsigned : withSender(legacy.getSenderDisplayName(), legacy.getChatContent());
        }
        if (message instanceof ChatMessage_v1_19_3 modern) {
            Optional<Component> unsigned = modern.getUnsignedChatContent();
            return unsigned.orElseGet(
                    () -> withSender(modern.getChatFormatting().getName(), modern.getChatContent()));
        }
        // Other message types have no unsigned field, so the chat content is used directly; if it
        // is null, the caller leaves the packet untouched.
        return message.getChatContent();
    }

    /** The content in the default chat format, "<sender> content", as the client shows it; null stays null. */
    private static Component withSender(Component sender, Component content) {
        return content == null ? null : Component.translatable("chat.type.text", sender, content);
    }

    private static String describe(PacketSendEvent event) {
        // Used only for verbose log lines; prefers the player name and falls back to the remote
        // address when no user is attached.
        return event.getUser() != null ? event.getUser().getName() : event.getSocketAddress().toString();
    }
}
