/*
 * Drives the chat listeners that NoChatReportsCommon.install registers by sending packets through
 * a User whose delivery appends to a list, so each test compares what a client would actually
 * receive. setUp sets a newly built PacketEvents API before every test but does not init it, and
 * install needs init to have run first. Rewritten chat must arrive as system chat carrying the
 * content the client would show, while chat without content must pass through unchanged.
 */
package nl.ralvaria.nochatreports.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import nl.ralvaria.nochatreports.TestLog;
import nl.ralvaria.nochatreports.shaded.kyori.adventure.text.Component;
import nl.ralvaria.nochatreports.shaded.packetevents.PacketEvents;
import nl.ralvaria.nochatreports.shaded.packetevents.impl.factory.spigot.SpigotPacketEventsBuilder;
import nl.ralvaria.nochatreports.shaded.packetevents.protocol.chat.message.ChatMessage;
import nl.ralvaria.nochatreports.shaded.packetevents.protocol.chat.message.ChatMessage_v1_19_1;
import nl.ralvaria.nochatreports.shaded.packetevents.protocol.chat.message.ChatMessage_v1_19_3;
import nl.ralvaria.nochatreports.shaded.packetevents.protocol.player.User;
import nl.ralvaria.nochatreports.shaded.packetevents.wrapper.PacketWrapper;
import nl.ralvaria.nochatreports.shaded.packetevents.wrapper.play.server.WrapperPlayServerChatMessage;
import nl.ralvaria.nochatreports.shaded.packetevents.wrapper.play.server.WrapperPlayServerSystemChatMessage;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The listeners as NoChatReportsCommon installs them on a PacketEvents API. */
class ListenersTest {

    private final TestLog log = new TestLog(Logger.getAnonymousLogger());
    private final List<PacketWrapper<?>> delivered = new ArrayList<>();
    /**
     * Bob's delivery consumer records whichever wrapper leaves the listeners, the original or a
     * rewritten one.
     */
    private final User bob = new User(new InetSocketAddress(InetAddress.getLoopbackAddress(), 50001), "Bob", delivered::add);

    @BeforeEach
    void setUp() {
        PacketEvents.setAPI(SpigotPacketEventsBuilder.build(null));
    }

    @Test
    void installIsRefusedBeforePacketEventsIsInitialized() {
        // No init was called, so install must throw instead of registering listeners on an API
        // that is not running.
        assertThrows(IllegalStateException.class, () -> NoChatReportsCommon.install(MiniConfig.defaults(), log.ncr));
    }

    @Test
    void eachKindOfChatMessageIsRelayedWithTheContentItShows() {
        PacketEvents.getAPI().init();
        NoChatReportsCommon.install(MiniConfig.defaults(), log.ncr);
        final Component signed = Component.text("hi");
        final Component decorated = Component.text("<Bob> hi");
        final ChatMessage_v1_19_1.ChatTypeBoundNetwork sender = new ChatMessage_v1_19_1.ChatTypeBoundNetwork(Component.text("Bob"));
        bob.sendPacket(new WrapperPlayServerChatMessage(new ChatMessage_v1_19_1(signed, null, sender.getName())));
        bob.sendPacket(new WrapperPlayServerChatMessage(new ChatMessage_v1_19_3(signed, null, sender)));
        bob.sendPacket(new WrapperPlayServerChatMessage(new ChatMessage_v1_19_3(signed, decorated, sender)));
        bob.sendPacket(new WrapperPlayServerChatMessage(new ChatMessage(decorated)));
        // Where there is no unsigned content, the expected text is a chat.type.text translatable
        // built from the sender name and the signed text; where decorated content exists it wins,
        // and a plain ChatMessage passes its content on. The four sends therefore give withSender,
        // withSender, decorated, decorated.
        final Component withSender = Component.translatable("chat.type.text", sender.getName(), signed);
        assertEquals(List.of(withSender, withSender, decorated, decorated),
            delivered.stream().map(packet -> ((WrapperPlayServerSystemChatMessage) packet).getMessage()).toList());
    }

    @Test
    void chatWithoutContentGoesOutAsItWasWithOneWarning() {
        PacketEvents.getAPI().init();
        NoChatReportsCommon.install(MiniConfig.defaults(), log.ncr);
        // A ChatMessage with null content gives the listener nothing to rebuild from; the same
        // wrapper is sent twice to show it is delivered unchanged each time yet warned about only
        // once.
        final WrapperPlayServerChatMessage empty = new WrapperPlayServerChatMessage(new ChatMessage(null));
        bob.sendPacket(empty);
        bob.sendPacket(empty);
        assertEquals(List.of(empty, empty), delivered);
        assertEquals(1, log.lines.stream().filter(line -> line.startsWith("WARNING")).count());
    }
}
