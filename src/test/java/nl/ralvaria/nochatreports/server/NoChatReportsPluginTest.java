/*
 * Runs NoChatReportsPlugin through onLoad, onEnable and onDisable against relative paths, with
 * Host set as Bukkit's server so the running server's properties have a live field to change. Each
 * test starts from a server.properties with enforce-secure-profile=true and no config.yml or
 * backup. It then sends packets through Alice, whose delivery list shows what leaves the
 * listeners, and reads the log lines captured from the plugin's logger. stop calls onDisable after
 * every test, which terminates PacketEvents as the first test checks.
 */
package nl.ralvaria.nochatreports.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;

import nl.ralvaria.nochatreports.TestLog;
import nl.ralvaria.nochatreports.shaded.kyori.adventure.text.Component;
import nl.ralvaria.nochatreports.shaded.packetevents.PacketEvents;
import nl.ralvaria.nochatreports.shaded.packetevents.protocol.chat.message.ChatMessage_v1_19_3;
import nl.ralvaria.nochatreports.shaded.packetevents.protocol.player.User;
import nl.ralvaria.nochatreports.shaded.packetevents.wrapper.PacketWrapper;
import nl.ralvaria.nochatreports.shaded.packetevents.wrapper.play.server.WrapperPlayServerChatMessage;
import nl.ralvaria.nochatreports.shaded.packetevents.wrapper.play.server.WrapperPlayServerJoinGame;
import nl.ralvaria.nochatreports.shaded.packetevents.wrapper.play.server.WrapperPlayServerPlayerChatHeader;
import nl.ralvaria.nochatreports.shaded.packetevents.wrapper.play.server.WrapperPlayServerSystemChatMessage;
import nl.ralvaria.nochatreports.shaded.packetevents.wrapper.status.server.WrapperStatusServerResponse;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The jobs, through the plugin's lifecycle as a server runs it, in target/test-run. */
class NoChatReportsPluginTest {

    /** The running server as the live fix finds it: getServer(), then a properties-typed field. */
    public static final class Host implements Server {

        /**
         * HostProperties carries only the enforceSecureProfile flag; it starts true to match the
         * file prepare writes, so a false value afterwards can only come from the plugin.
         */
        public static final class HostProperties {
            private boolean enforceSecureProfile = true;
        }

        private final HostProperties properties = new HostProperties();

        /**
         * Returning this makes the lookup find the properties field on Host itself, which
         * serverPropertiesAreFixedOnDiskAndOnTheRunningServer then reads.
         */
        public Host getServer() {
            return this;
        }
    }

    private static final Path CONFIG = Path.of("plugins", "NoChatReports", "config.yml");
    private static final Path PROPERTIES = Path.of("server.properties");

    private final Host host = new Host();
    private final List<PacketWrapper<?>> delivered = new ArrayList<>();
    private final User alice = new User(new InetSocketAddress(InetAddress.getLoopbackAddress(), 50000), "Alice", delivered::add);
    private NoChatReportsPlugin plugin;
    private TestLog log;

    @BeforeEach
    void prepare() throws IOException {
        // Deleting config.yml and the backup lets every test see the bundled config written anew
        // and a first backup taken fresh.
        Files.deleteIfExists(CONFIG);
        Files.deleteIfExists(Path.of("server.properties.ncr-backup"));
        Files.writeString(PROPERTIES, "motd=A\nenforce-secure-profile=true\n");
        Bukkit.setServer(host);
    }

    @AfterEach
    void stop() {
        plugin.onDisable();
    }

    /** Starts the plugin as the server does, with this config.yml, or none so the bundled one is written. */
    private void start(String config) throws IOException {
        if (config != null) {
            Files.createDirectories(CONFIG.getParent());
            Files.writeString(CONFIG, config);
        }
        plugin = new NoChatReportsPlugin();
        // The handler is attached before onLoad, so startup lines, including config warnings, are
        // captured.
        log = new TestLog(plugin.getLogger());
        plugin.onLoad();
        plugin.onEnable();
    }

    /** Runs /ncr through its PluginCommand, as the console (every permission) or a player (none). */
    private List<BaseComponent> ncr(boolean console, String... args) {
        final List<BaseComponent> replies = new ArrayList<>();
        // The anonymous sender answers every permission check with the console flag and hands each
        // reply to the list through spigot(), so the test reads the replies in order.
        plugin.getCommand("ncr").execute(new CommandSender() {
            @Override
            public boolean hasPermission(String permission) {
                return console;
            }

            @Override
            public Spigot spigot() {
                return replies::add;
            }
        }, "ncr", args);
        return replies;
    }

    @Test
    void startWritesTheBundledConfigAndStopTerminatesPacketEvents() throws IOException {
        start(null);
        try (InputStream bundled = getClass().getResourceAsStream("/config.yml")) {
            assertArrayEquals(bundled.readAllBytes(), Files.readAllBytes(CONFIG));
        }
        // With the defaults, every switch is on in the startup line and no warning may appear.
        assertTrue(log.lines.contains("INFO [NoChatReports] No-Chat-Reports protection is active "
            + "(safe ping: on, signature stripping: on, secure profile: on)"));
        assertTrue(log.lines.stream().noneMatch(line -> line.startsWith("WARNING")), log.lines::toString);
        assertTrue(PacketEvents.getAPI().isInitialized());
        // onDisable runs again in stop, so disabling twice must not fail.
        plugin.onDisable();
        assertFalse(PacketEvents.getAPI().isInitialized());
    }

    @Test
    void badConfigLinesAreWarnedAndTheDefaultKept() throws IOException {
        start("safe-server-ping: maybe\nno colon here\nstrip-chat-signatures: off\n");
        assertTrue(log.lines.contains("WARNING [NoChatReports] config.yml:1: `safe-server-ping` must be true or false, "
            + "using the default instead"));
        assertTrue(log.lines.contains("WARNING [NoChatReports] config.yml:2 is not a key/value entry, ignoring it"));
        assertTrue(plugin.config().safeServerPing());
        assertFalse(plugin.config().stripChatSignatures());
    }

    @Test
    void pingAdvertisesThatChatReportsArePrevented() throws IOException {
        start(null);
        // The status JSON is rewritten so that enforcesSecureChat becomes false and
        // preventsChatReports is appended last, with description kept in place.
        alice.sendPacket(new WrapperStatusServerResponse("{\"description\":\"A\",\"enforcesSecureChat\":true}"));
        assertEquals("{\"description\":\"A\",\"enforcesSecureChat\":false,\"preventsChatReports\":true}",
            ((WrapperStatusServerResponse) delivered.get(0)).getComponentJson());
    }

    @Test
    void signedChatArrivesAsUnsignedSystemChat() throws IOException {
        start(null);
        // The chat header is dropped, so only the rewritten chat message is delivered, showing its
        // decorated content instead of the signed text.
        alice.sendPacket(new WrapperPlayServerPlayerChatHeader());
        alice.sendPacket(new WrapperPlayServerChatMessage(
            new ChatMessage_v1_19_3(Component.text("hi"), Component.text("<Bob> hi"), null)));
        assertEquals(1, delivered.size());
        assertEquals(Component.text("<Bob> hi"), ((WrapperPlayServerSystemChatMessage) delivered.get(0)).getMessage());
    }

    @Test
    void joinGameNoLongerEnforcesSecureChat() throws IOException {
        // fix-server-properties is off here, so only the packet rewrite can produce the false
        // flag.
        start("fix-server-properties: false\n");
        alice.sendPacket(new WrapperPlayServerJoinGame(true));
        assertFalse(((WrapperPlayServerJoinGame) delivered.get(0)).isEnforcesSecureChat());
    }

    @Test
    void serverPropertiesAreFixedOnDiskAndOnTheRunningServer() throws IOException {
        start(null);
        // The file is rewritten with the key set to false, the untouched original goes to the
        // backup, and the live server's flag is cleared as well.
        assertEquals(List.of("motd=A", "enforce-secure-profile=false"), Files.readAllLines(PROPERTIES));
        assertEquals("motd=A\nenforce-secure-profile=true\n", Files.readString(Path.of("server.properties.ncr-backup")));
        assertFalse(host.properties.enforceSecureProfile);
    }

    @Test
    void statusShowsTheSwitchesAndTheCredit() throws IOException {
        start(null);
        // With no arguments /ncr shows the status: a header line with the three switch marks, then
        // the credit line.
        final List<BaseComponent> replies = ncr(true);
        assertEquals(2, replies.size());
        assertTrue(replies.get(0).toPlainText().startsWith("[NoChatReports] "));
        assertTrue(replies.get(0).toPlainText().endsWith(" · signatures ✓ · ping ✓ · profile ✓ "));
        assertEquals("by ExampleAuthor — example-author.example", replies.get(1).toPlainText());
    }

    @Test
    void statusListsWhatIsOff() throws IOException {
        start("safe-server-ping: off\nfix-server-properties: no\n");
        // With two switches off the status gains a third line naming them, and server.properties
        // stays as prepare wrote it because fix-server-properties is disabled.
        assertEquals("off: safe ping · server.properties fix (disabled in config.yml)",
            ncr(true, "status").get(2).toPlainText());
        assertEquals("motd=A\nenforce-secure-profile=true\n", Files.readString(PROPERTIES));
    }

    @Test
    void reloadNeedsThePermissionAndTheListenersFollowIt() throws IOException {
        start(null);
        // The new config is on disk before either reload, so only the permitted reload may apply
        // it.
        Files.writeString(CONFIG, "safe-server-ping: false\n");
        // A player without the permission gets a red reply, and the config in memory keeps safe
        // ping on.
        assertEquals(ChatColor.RED, ncr(false, "reload").get(0).getColor());
        assertTrue(plugin.config().safeServerPing());
        // The console's upper-case RELOAD is accepted, so the subcommand is matched ignoring case.
        assertEquals("Configuration reloaded.", ncr(true, "RELOAD").get(0).toPlainText());
        alice.sendPacket(new WrapperStatusServerResponse("{}"));
        // After the reload turns safe ping off, the status response passes unchanged, showing the
        // listeners follow the reloaded config.
        assertEquals("{}", ((WrapperStatusServerResponse) delivered.get(0)).getComponentJson());
    }

    @Test
    void unknownWordsGetTheUsageAndArgumentsCompleteByPrefix() throws IOException {
        start(null);
        assertEquals("Usage: /ncr <status|reload>", ncr(true, "foo").get(0).toPlainText());
        // Completion matches the typed prefix regardless of case, offers both words for an empty
        // argument, and offers nothing for a second argument.
        assertEquals(List.of("reload"), plugin.getCommand("ncr").tabComplete(null, "ncr", new String[] {"RE"}));
        assertEquals(List.of("status", "reload"), plugin.getCommand("ncr").tabComplete(null, "ncr", new String[] {""}));
        assertEquals(List.of(), plugin.getCommand("ncr").tabComplete(null, "ncr", new String[] {"status", ""}));
    }

    @Test
    void verboseLogsEveryRewrite() throws IOException {
        // Verbose mode logs one info line per rewrite, naming the user the packet was sent to.
        start("verbose: true\n");
        alice.sendPacket(new WrapperPlayServerJoinGame(true));
        alice.sendPacket(new WrapperPlayServerPlayerChatHeader());
        assertTrue(log.lines.contains("INFO [NoChatReports] Rewrote enforcesSecureChat to false in the login packet of Alice"));
        assertTrue(log.lines.contains("INFO [NoChatReports] Dropped a player chat header for Alice"));
    }
}
