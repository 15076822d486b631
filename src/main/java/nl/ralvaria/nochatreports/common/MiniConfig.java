/*
 * Holds the five boolean switches of the plugin in an immutable map, starting from built-in
 * defaults and overriding them line by line from the text of config.yml. parse and defaults create
 * instances. The listeners keep a reference and read the switches on every packet through get.
 * updateFrom swaps the whole map in one volatile write, so those readers see new settings without
 * being recreated. Every known key is present in a parsed map, so get falls back to DEFAULTS only
 * for keys outside the known set.
 */
package nl.ralvaria.nochatreports.common;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

/**
 * Minimal configuration for NoChatReports.
 *
 * <p>All options are simple boolean switches, which keeps this tiny parser free
 * of any YAML dependency. The expected file format is a flat list of
 * {@code key: value} lines, optionally with {@code #} comments, for example:
 *
 * <pre>
 * # NoChatReports
 * safe-server-ping: true
 * strip-chat-signatures: true
 * </pre>
 *
 * <p>Unknown keys and malformed lines are reported via the supplied
 * {@link NcrLog} but never abort loading.
 */
public final class MiniConfig {

    public static final String KEY_SAFE_SERVER_PING = "safe-server-ping";
    public static final String KEY_STRIP_CHAT_SIGNATURES = "strip-chat-signatures";
    public static final String KEY_SUPPRESS_SECURE_PROFILE = "suppress-secure-profile";
    public static final String KEY_FIX_SERVER_PROPERTIES = "fix-server-properties";
    public static final String KEY_VERBOSE = "verbose";

    /** Built-in defaults, used both for fresh installs and as a fallback. */
    private static final Map<String, Boolean> DEFAULTS;

    static {
        Map<String, Boolean> defaults = new HashMap<>();
        defaults.put(KEY_SAFE_SERVER_PING, true);
        defaults.put(KEY_STRIP_CHAT_SIGNATURES, true);
        defaults.put(KEY_SUPPRESS_SECURE_PROFILE, true);
        defaults.put(KEY_FIX_SERVER_PROPERTIES, true);
        defaults.put(KEY_VERBOSE, false);
        // Immutable copy that every parse starts from, so each known key has a value even when the
        // file omits it.
        DEFAULTS = Map.copyOf(defaults);
    }

    /**
     * Replaced as a whole and never mutated; volatile makes a swap by updateFrom visible to the
     * packet threads that read through get.
     */
    private volatile Map<String, Boolean> values;

    private MiniConfig(Map<String, Boolean> values) {
        this.values = Map.copyOf(values);
    }

    /** Returns a configuration backed purely by the built-in defaults. */
    public static MiniConfig defaults() {
        return new MiniConfig(DEFAULTS);
    }

    /**
     * Parses a configuration from the raw text of a {@code config.yml} file.
     * Unrecognised content only produces warnings, never errors.
     */
    public static MiniConfig parse(String contents, String sourceName, NcrLog log) {
        Map<String, Boolean> values = new HashMap<>(DEFAULTS);
        // null or blank text yields the defaults without any warnings.
        if (contents == null || contents.isBlank()) {
            return new MiniConfig(values);
        }

        boolean unknownWarned = false;
        int lineNumber = 0;
        // Limit -1 keeps trailing empty entries so the 1-based line count matches the file; a
        // trailing carriage return from CRLF files is removed by trim below.
        for (String rawLine : contents.split("\n", -1)) {
            lineNumber++;
            String line = stripComment(rawLine).trim();
            if (line.isEmpty()) {
                continue;
            }
            // Splits on the first colon only: for "a: b: c" the value is "b: c", which
            // parseBoolean rejects. A colon at index 0 means an empty key and is treated like a
            // line without a colon.
            int separator = line.indexOf(':');
            if (separator <= 0) {
                log.warn(sourceName + ":" + lineNumber + " is not a key/value entry, ignoring it");
                continue;
            }
            String key = line.substring(0, separator).trim();
            // Example: "strip-chat-signatures: OFF # note" becomes key "strip-chat-signatures" and
            // value "OFF", which parses to false.
            Boolean value = parseBoolean(line.substring(separator + 1).trim());
            // The value is checked before the key, so an unknown key with a bad value gets this
            // warning instead of the unknown-option one.
            if (value == null) {
                log.warn(sourceName + ":" + lineNumber + ": `" + key
                        + "` must be true or false, using the default instead");
                continue;
            }
            // Keys are compared case-sensitively, so "Verbose: true" counts as unknown. Only the
            // first unknown key of a parse is reported, and the sorted list of valid keys helps
            // spot the typo.
            if (!DEFAULTS.containsKey(key)) {
                if (!unknownWarned) {
                    unknownWarned = true;
                    log.warn(sourceName + ":" + lineNumber + ": unknown option `" + key
                            + "`, valid options are: " + String.join(", ", new TreeSet<>(DEFAULTS.keySet())));
                }
                continue;
            }
            // A key repeated later in the file overrides the earlier value.
            values.put(key, value);
        }
        return new MiniConfig(values);
    }

    public boolean safeServerPing() {
        return get(KEY_SAFE_SERVER_PING);
    }

    public boolean stripChatSignatures() {
        return get(KEY_STRIP_CHAT_SIGNATURES);
    }

    public boolean suppressSecureProfile() {
        return get(KEY_SUPPRESS_SECURE_PROFILE);
    }

    public boolean fixServerProperties() {
        return get(KEY_FIX_SERVER_PROPERTIES);
    }

    public boolean verbose() {
        return get(KEY_VERBOSE);
    }

    /** Generic boolean accessor, falling back to the built-in default. */
    public boolean get(String key) {
        Boolean value = values.get(key);
        // Keys outside DEFAULTS have no default either, so Boolean.TRUE.equals(null) makes them
        // read as false.
        return value != null ? value : Boolean.TRUE.equals(DEFAULTS.get(key));
    }

    /**
     * Replaces this configuration's values in place from another instance, so
     * holders of this object pick up the new values.
     */
    public void updateFrom(MiniConfig other) {
        // Publishes a fresh immutable copy in one write, so a concurrent reader sees either the
        // old set or the new one, never a mix.
        this.values = Map.copyOf(other.values);
    }

    private static String stripComment(String line) {
        // Cuts at the first # anywhere, including inside a value, since no quoting is supported.
        int hash = line.indexOf('#');
        return hash >= 0 ? line.substring(0, hash) : line;
    }

    private static Boolean parseBoolean(String value) {
        // Only the value is lowercased, with the ROOT locale, so "YES" and "Off" work regardless
        // of the system locale; anything unmatched returns null to mark the line invalid.
        return switch (value.toLowerCase(Locale.ROOT)) {
            case "true", "yes", "on", "enabled" -> Boolean.TRUE;
            case "false", "no", "off", "disabled" -> Boolean.FALSE;
            default -> null;
        };
    }
}
