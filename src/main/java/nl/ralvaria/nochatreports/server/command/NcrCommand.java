/*
 * Handles /ncr. With no argument or "status", it sends a colored summary of the three config
 * switches and the packet-layer state, a clickable credit line, and a red list of anything that is
 * off. "reload" requires a permission and asks the plugin to reload the config in place. The
 * command reads the same MiniConfig the plugin holds, so the next status reflects a reload without
 * rebuilding the executor. The deviation list also includes the outcome string kept by the
 * properties fix. Tab completion offers both subcommands by prefix.
 */
package nl.ralvaria.nochatreports.server.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;

import nl.ralvaria.nochatreports.common.MiniConfig;
import nl.ralvaria.nochatreports.common.NcrLog;
import nl.ralvaria.nochatreports.server.NoChatReportsPlugin;
import nl.ralvaria.nochatreports.server.ServerPropertiesFix;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * The {@code /ncr} command: a color-coded status line, a clickable author credit and
 * the features that are off as plain text. {@code reload} re-reads {@code config.yml}
 * into the running settings.
 */
public final class NcrCommand implements CommandExecutor, TabCompleter {

    /**
     * Checked only for reload; any sender who can run the command may see the status.
     */
    private static final String PERMISSION = "nochatreports.admin";
    private static final String AUTHOR_URL = "https://example-author.example";
    private static final String AUTHOR_LABEL = "example-author.example";

    private final NoChatReportsPlugin plugin;
    private final MiniConfig config;
    private final NcrLog log;

    public NcrCommand(final NoChatReportsPlugin plugin, final MiniConfig config, final NcrLog log) {
        this.plugin = plugin;
        this.config = config;
        this.log = log;
    }

    @Override
    public boolean onCommand(final CommandSender sender, final Command command,
                             final String label, final String[] args) {
        // Lowercased, so "RELOAD" works; a missing argument defaults to status.
        final String action = args.length > 0 ? args[0].toLowerCase(Locale.ROOT) : "status";
        switch (action) {
            case "status" -> sendStatus(sender);
            case "reload" -> {
                if (!sender.hasPermission(PERMISSION)) {
                    sender.spigot().sendMessage(error("You do not have permission to reload NoChatReports."));
                    // Returning true here and below stops Bukkit from also printing the plugin.yml
                    // usage text.
                    return true;
                }
                plugin.reloadSettings(log);
                sender.spigot().sendMessage(colored("Configuration reloaded.", ChatColor.GREEN));
            }
            // Any other word gets this usage line, built from the label the sender actually typed.
            default -> sender.spigot().sendMessage(error("Usage: /" + label + " <status|reload>"));
        }
        return true;
    }

    /**
     * The status block: a color-coded one-line summary, a clickable author credit and
     * the plain-text deviations, if any.
     */
    private void sendStatus(final CommandSender sender) {
        sender.spigot().sendMessage(statusLine());
        sender.spigot().sendMessage(authorLine());
        final String deviations = deviations();
        // Sent only when at least one deviation exists, so a fully working setup shows just two
        // lines.
        if (!deviations.isBlank()) {
            sender.spigot().sendMessage(error("off: " + deviations));
        }
    }

    /**
     * One glanceable line: aqua branding and version, the three features each green (on)
     * or red (off), and a red engine marker when PacketEvents is unavailable.
     */
    private TextComponent statusLine() {
        // An empty root with colored children, so each segment keeps its own color.
        final TextComponent line = new TextComponent("");
        line.addExtra(colored("[NoChatReports] ", ChatColor.AQUA));
        // The version comes from the plugin's description.
        line.addExtra(colored(plugin.getDescription().getVersion() + " ", ChatColor.WHITE));
        line.addExtra(colored("· ", ChatColor.GRAY));
        line.addExtra(state("signatures", config.stripChatSignatures()));
        line.addExtra(colored("· ", ChatColor.GRAY));
        line.addExtra(state("ping", config.safeServerPing()));
        line.addExtra(colored("· ", ChatColor.GRAY));
        line.addExtra(state("profile", config.suppressSecureProfile()));
        // The engine segment appears only when the packet layer is down.
        if (!plugin.isPacketEventsReady()) {
            line.addExtra(colored("· ", ChatColor.GRAY));
            line.addExtra(state("engine", false));
        }
        return line;
    }

    /** A labelled green tick (on) or red cross (off). */
    private TextComponent state(final String name, final boolean on) {
        // For example, state("ping", false) yields a red "ping ✗ ".
        return colored(name + (on ? " ✓ " : " ✗ "), on ? ChatColor.GREEN : ChatColor.RED);
    }

    private static TextComponent colored(final String text, final ChatColor color) {
        final TextComponent component = new TextComponent(text);
        component.setColor(color);
        return component;
    }

    /** A clickable, hover-labelled credit to the author. */
    private TextComponent authorLine() {
        final TextComponent line = new TextComponent("");
        line.addExtra(authorPart("by ", ChatColor.GRAY));
        line.addExtra(authorPart("ExampleAuthor", ChatColor.AQUA));
        line.addExtra(authorPart(" — ", ChatColor.DARK_GRAY));
        line.addExtra(authorPart(AUTHOR_LABEL, ChatColor.YELLOW));
        return line;
    }

    private TextComponent authorPart(final String text, final ChatColor color) {
        final TextComponent part = new TextComponent(text);
        part.setColor(color);
        // Every segment gets the same click and hover events, so clicking anywhere on the credit
        // line opens the link.
        part.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, AUTHOR_URL));
        part.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
            new Content[]{new Text("Open " + AUTHOR_LABEL)}));
        return part;
    }

    /** Plain-text list of the features that are off; empty when nothing deviates. */
    private String deviations() {
        final List<String> deviations = new ArrayList<>();
        if (!config.stripChatSignatures()) {
            deviations.add("signature stripping");
        }
        if (!config.safeServerPing()) {
            deviations.add("safe ping");
        }
        if (!config.suppressSecureProfile()) {
            deviations.add("secure profile");
        }
        if (!plugin.isPacketEventsReady()) {
            deviations.add("packet engine unavailable");
        }
        final String propertyStatus = ServerPropertiesFix.status();
        // "disabled in config.yml" and "could not patch ..." are listed, while success statuses,
        // including those ending in "; live fix applied", are not; "not checked yet" is hidden
        // because ensure has not run.
        if (!propertyStatus.startsWith("false in server.properties") && !propertyStatus.equals("not checked yet")) {
            deviations.add("server.properties fix (" + propertyStatus + ")");
        }
        // For example, safe ping off and the engine down give "safe ping · packet engine
        // unavailable".
        return String.join(" · ", deviations);
    }

    private TextComponent error(final String message) {
        return colored(message, ChatColor.RED);
    }

    @Override
    public List<String> onTabComplete(final CommandSender sender, final Command command,
                                      final String label, final String[] args) {
        // Only the first argument is completed; deeper positions get an empty list.
        if (args.length != 1) {
            return List.of();
        }
        final List<String> options = new ArrayList<>();
        for (final String candidate : List.of("status", "reload")) {
            // Prefix matching after lowercasing: "re" gives [reload], and an empty argument gives
            // both options.
            if (candidate.startsWith(args[0].toLowerCase(Locale.ROOT))) {
                options.add(candidate);
            }
        }
        return options;
    }
}
