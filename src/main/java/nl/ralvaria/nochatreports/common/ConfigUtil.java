/*
 * Bootstraps and loads the plugin configuration. load makes sure the data folder holds a config
 * file, reads it as UTF-8 and hands the text to MiniConfig.parse. A missing file is first created
 * from the config resource bundled on the classpath, or from defaultConfigText when that resource
 * is absent. Any IOException during creation or reading is passed to log.warn and turns into
 * MiniConfig.defaults(), so load never throws and always returns a configuration.
 */
package nl.ralvaria.nochatreports.common;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * Helpers for reading and writing the {@code config.yml} file in a plugin's
 * data folder.
 */
public final class ConfigUtil {

    /** File name of the configuration file. */
    public static final String CONFIG_FILE_NAME = "config.yml";

    /** Classpath location of the default configuration shipped in the jar. */
    public static final String CONFIG_RESOURCE = "/config.yml";

    private ConfigUtil() {
        // utility class
    }

    /**
     * Creates a default {@code config.yml} in {@code dataFolder} if none exists yet.
     *
     * @return the path to the (now existing) config file
     */
    public static Path ensureDefault(Path dataFolder, NcrLog log) throws IOException {
        // Also creates missing parent folders and does nothing if the folder already exists, so
        // the config file can always be written below it.
        Files.createDirectories(dataFolder);
        Path configFile = dataFolder.resolve(CONFIG_FILE_NAME);
        // An existing file is never overwritten or checked here, so user edits survive restarts,
        // even invalid ones; parsing reports those later.
        if (Files.exists(configFile)) {
            return configFile;
        }

        // Prefer the default shipped with the jar when available; fall back to
        // the builtin text.
        try (InputStream in = ConfigUtil.class.getResourceAsStream(CONFIG_RESOURCE)) {
            if (in != null) {
                // REPLACE_EXISTING lets the copy succeed even if a file appeared after the
                // existence check above.
                Files.copy(in, configFile, StandardCopyOption.REPLACE_EXISTING);
            } else {
                log.warn("Could not find the default " + CONFIG_FILE_NAME + " resource, "
                        + "writing builtin defaults instead");
                Files.writeString(configFile, defaultConfigText(), StandardCharsets.UTF_8);
            }
        }
        log.info("Created a default configuration at " + configFile);
        return configFile;
    }

    /**
     * Loads the configuration from disk, creating the default file first if it
     * does not exist. Falls back to built-in defaults when the file cannot be read.
     */
    public static MiniConfig load(Path dataFolder, NcrLog log) {
        try {
            Path configFile = ensureDefault(dataFolder, log);
            String contents = Files.readString(configFile, StandardCharsets.UTF_8);
            return MiniConfig.parse(contents, CONFIG_FILE_NAME, log);
        } catch (IOException failure) {
            log.warn("Could not read " + CONFIG_FILE_NAME + " (" + failure + "), "
                    + "using builtin defaults");
            return MiniConfig.defaults();
        }
    }

    /**
     * The built-in default configuration text, used as a fallback when the
     * bundled resource cannot be found.
     */
    public static String defaultConfigText() {
        // Keys come from the MiniConfig constants and the values match MiniConfig's DEFAULTS map,
        // so parsing this text yields the same settings as MiniConfig.defaults().
        return "# NoChatReports\n"
                + MiniConfig.KEY_SAFE_SERVER_PING + ": true\n"
                + MiniConfig.KEY_STRIP_CHAT_SIGNATURES + ": true\n"
                + MiniConfig.KEY_SUPPRESS_SECURE_PROFILE + ": true\n"
                + MiniConfig.KEY_FIX_SERVER_PROPERTIES + ": true\n"
                + MiniConfig.KEY_VERBOSE + ": false\n";
    }
}
