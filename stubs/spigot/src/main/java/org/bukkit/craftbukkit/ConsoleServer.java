/*
 * Stand-in for a Bukkit/Spigot Minecraft server, written for NoChatReports: no network and no world.
 * It loads plugins/*.jar, reads console commands from standard input and prints every packet a
 * client receives and every message a command sender gets.
 */
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.stream.Stream;

import nl.ralvaria.nochatreports.shaded.gson.JsonObject;
import nl.ralvaria.nochatreports.shaded.kyori.adventure.text.Component;
import nl.ralvaria.nochatreports.shaded.kyori.adventure.text.TextComponent;
import nl.ralvaria.nochatreports.shaded.packetevents.PacketEvents;
import nl.ralvaria.nochatreports.shaded.packetevents.protocol.chat.message.ChatMessage_v1_19_1;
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
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The console server: {@code ping}, {@code join <name> [1.19.2]}, {@code chat <name> <message>},
 * {@code as <name> <command line>}, {@code tab <command line>}, {@code stop}, or a console command.
 */
public final class ConsoleServer implements Server {

    private static final PrintStream OUT =
        new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);

    /** The running settings from server.properties. */
    public static final class ServerProperties {
        private String motd;
        private boolean enforceSecureProfile;
    }

    /** An online player; a legacy (1.19.1/1.19.2) client gets chat headers. */
    private record Player(User user, boolean legacy) {
    }

    private final ServerProperties properties = new ServerProperties();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private int nextPort = 50000;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
        final ConsoleServer server = new ConsoleServer();
        Bukkit.setServer(server);
        server.start();
        final BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                server.handle(line.stripLeading());
            } catch (RuntimeException e) {
                OUT.println("Could not run `" + line + "`: " + e);
            }
        }
        server.stop();
    }

    /** The Minecraft server behind the Bukkit server; here both are this object. */
    public ConsoleServer getServer() {
        return this;
    }

    private void start() throws IOException, ReflectiveOperationException {
        final Properties file = new Properties();
        if (Files.exists(Path.of("server.properties"))) {
            try (Reader reader = Files.newBufferedReader(Path.of("server.properties"))) {
                file.load(reader);
            }
        }
        properties.motd = file.getProperty("motd", "A Minecraft Server");
        properties.enforceSecureProfile = Boolean.parseBoolean(file.getProperty("enforce-secure-profile", "true"));

        final List<Path> jars = new ArrayList<>();
        if (Files.isDirectory(Path.of("plugins"))) {
            try (Stream<Path> files = Files.list(Path.of("plugins"))) {
                files.filter(path -> path.toString().endsWith(".jar")).sorted().forEach(jars::add);
            }
        }
        for (Path jar : jars) {
            // The server's own loader is the parent, so plugin and server share one PacketEvents.
            final URLClassLoader loader = new URLClassLoader(new URL[] {jar.toUri().toURL()}, getClass().getClassLoader());
            final URL pluginYml = loader.findResource("plugin.yml");
            if (pluginYml == null) {
                OUT.println("Skipping " + jar + ": it holds no plugin.yml");
                continue;
            }
            final PluginDescriptionFile description;
            try (InputStream in = pluginYml.openStream()) {
                description = new PluginDescriptionFile(in);
            }
            final JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader)
                .getDeclaredConstructor().newInstance();
            plugins.add(plugin);
            for (String name : description.getCommands().keySet()) {
                // A later jar declaring the same lowercased name overwrites the earlier entry,
                // where Bukkit keeps the first owner and leaves the later command reachable only
                // under its plugin-name prefix.
                commands.put(name.toLowerCase(Locale.ROOT), plugin.getCommand(name));
            }
        }
        plugins.forEach(JavaPlugin::onLoad);
        plugins.forEach(JavaPlugin::onEnable);
        OUT.println("Done: " + plugins.size() + " plugin(s); type ping, join, chat, as, tab, stop or a command");
    }

    private void handle(String line) {
        final String[] words = line.split(" +");
        switch (words[0]) {
            case "" -> { }
            case "ping" -> ping();
            case "join" -> join(words[1], words.length > 2 && words[2].equals("1.19.2"));
            case "chat" -> chat(words[1], line.split(" +", 3)[2]);
            case "as" -> dispatch(sender(words[1], false), line.split(" +", 3)[2]);
            case "tab" -> tab(line.split(" +", 2)[1]);
            default -> dispatch(sender("CONSOLE", true), line);
        }
    }

    private void ping() {
        final JsonObject version = new JsonObject();
        // The version and the player cap are fixed values here, where a real server reports its
        // own version and its max-players setting.
        version.addProperty("name", "1.21.4");
        version.addProperty("protocol", 769);
        final JsonObject online = new JsonObject();
        online.addProperty("max", 20);
        online.addProperty("online", players.size());
        final JsonObject description = new JsonObject();
        description.addProperty("text", properties.motd);
        final JsonObject status = new JsonObject();
        status.add("version", version);
        status.add("players", online);
        status.add("description", description);
        status.addProperty("enforcesSecureChat", properties.enforceSecureProfile);
        final InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), nextPort++);
        new User(address, null, deliverTo(address.toString())).sendPacket(new WrapperStatusServerResponse(status.toString()));
    }

    private void join(String name, boolean legacy) {
        final InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), nextPort++);
        final User user = new User(address, name, deliverTo(name));
        // A repeated name replaces the earlier entry without any disconnect packet, where a real
        // server kicks the older session.
        players.put(name, new Player(user, legacy));
        user.sendPacket(new WrapperPlayServerJoinGame(properties.enforceSecureProfile));
    }

    private void chat(String name, String message) {
        final Component content = Component.text(message);
        final Component decorated = Component.text("<" + name + "> " + message);
        final ChatMessage_v1_19_1.ChatTypeBoundNetwork sender =
            new ChatMessage_v1_19_1.ChatTypeBoundNetwork(Component.text(name));
        for (Player player : players.values()) {
            if (player.legacy()) {
                player.user().sendPacket(new WrapperPlayServerPlayerChatHeader());
                player.user().sendPacket(
                    new WrapperPlayServerChatMessage(new ChatMessage_v1_19_1(content, decorated, sender.getName())));
            } else {
                player.user().sendPacket(new WrapperPlayServerChatMessage(new ChatMessage_v1_19_3(content, decorated, sender)));
            }
        }
    }

    private void dispatch(CommandSender sender, String commandLine) {
        final String[] words = commandLine.split(" +");
        final PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            OUT.println("Unknown command: " + words[0]);
            return;
        }
        // The result of execute is dropped, so a refused command prints nothing, where a real
        // server sends the command's usage text; no declared permission is tested before the
        // executor runs either.
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private void tab(String commandLine) {
        // Limit -1 keeps a trailing empty word, so "ncr " completes an empty first argument.
        final String[] words = commandLine.split(" ", -1);
        final PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        OUT.println(command == null ? List.of()
            : command.tabComplete(sender("CONSOLE", true), words[0], Arrays.copyOfRange(words, 1, words.length)));
    }

    private void stop() {
        plugins.forEach(JavaPlugin::onDisable);
        final boolean packetLayerUp = PacketEvents.getAPI() != null && PacketEvents.getAPI().isInitialized();
        OUT.println("Server stopped; packet layer " + (packetLayerUp ? "still running" : "terminated"));
    }

    /** The console holds every permission, players none. */
    private static CommandSender sender(String name, boolean allPermissions) {
        return new CommandSender() {
            @Override
            public boolean hasPermission(String permission) {
                // Players get false for every node, where Bukkit grants non-op players the nodes
                // whose default is true.
                return allPermissions;
            }

            @Override
            public Spigot spigot() {
                return component -> OUT.println(name + " <- message " + component.toPlainText());
            }
        };
    }

    private static Consumer<PacketWrapper<?>> deliverTo(String client) {
        return packet -> OUT.println(client + " <- " + packet.getPacketType() + " " + describe(packet));
    }

    private static String describe(PacketWrapper<?> packet) {
        if (packet instanceof WrapperStatusServerResponse response) {
            return response.getComponentJson();
        }
        if (packet instanceof WrapperPlayServerJoinGame join) {
            return "enforcesSecureChat=" + join.isEnforcesSecureChat();
        }
        if (packet instanceof WrapperPlayServerChatMessage chat) {
            return "signed: " + plain(chat.getMessage().getChatContent());
        }
        if (packet instanceof WrapperPlayServerSystemChatMessage system) {
            return plain(system.getMessage());
        }
        return "";
    }

    private static String plain(Component component) {
        final StringBuilder text = new StringBuilder(component instanceof TextComponent part ? part.content() : "");
        component.children().forEach(child -> text.append(plain(child)));
        return text.toString();
    }
}
