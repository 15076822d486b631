/*
 * Makes sure enforce-secure-profile ends up false, in two independent steps. patchFile rewrites
 * server.properties and keeps a one-time backup. attemptLiveFlip searches the running server
 * object reflectively for a matching boolean field and sets it. ensure drives both steps, records
 * a short outcome in the shared volatile lastStatus and logs what happened. The live flip runs
 * even when patching the file failed. status exposes the outcome string to the command, which
 * matches on its leading text.
 */
package nl.ralvaria.nochatreports.server;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nl.ralvaria.nochatreports.common.MiniConfig;
import nl.ralvaria.nochatreports.common.NcrLog;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

import sun.misc.Unsafe;

/**
 * Sets {@code enforce-secure-profile=false} in {@code server.properties} and, where
 * possible, on the running server as well.
 */
public final class ServerPropertiesFix {

    /**
     * patchFile matches this against keys case-insensitively.
     */
    public static final String PROPERTY = "enforce-secure-profile";
    /** Suffix of the one-time backup copy written before the file is first modified. */
    public static final String BACKUP_SUFFIX = ".ncr-backup";

    /** Human-readable outcome of the last {@link #ensure} run, for {@code /ncr}. */
    private static volatile String lastStatus = "not checked yet";

    private ServerPropertiesFix() {
    }

    /**
     * Outcome of patching the properties file.
     *
     * @param changed true if the file content had to be rewritten
     * @param keyWasPresent true if the property existed already
     * @param backup the backup path, or null if the file was untouched
     */
    public record PatchResult(boolean changed, boolean keyWasPresent, Path backup) {
    }

    /**
     * Patches server.properties when the fix is enabled in the config, then also
     * attempts the live flip.
     */
    public static void ensure(final Plugin context, final MiniConfig config, final NcrLog log) {
        if (!config.fixServerProperties()) {
            lastStatus = "disabled in config.yml";
            log.info("The enforce-secure-profile fix is disabled in config.yml; set "
                + "`enforce-secure-profile=false` in server.properties yourself for full "
                + "No-Chat-Reports support.");
            return;
        }

        // A relative path, so it resolves against the process working directory.
        final Path propertiesFile = Path.of("server.properties");
        try {
            final PatchResult result = patchFile(propertiesFile);
            // backup is non-null only when the file was rewritten.
            if (result.backup() != null) {
                log.info("Stored a backup of the original server.properties at " + result.backup());
            }
            if (result.changed()) {
                // Both success strings begin with "false in server.properties", and NcrCommand
                // uses that prefix to decide the fix worked, so changing the wording changes what
                // /ncr reports.
                lastStatus = "false in server.properties; restart recommended";
                log.info("Set enforce-secure-profile=false in " + propertiesFile.toAbsolutePath()
                    + ". A restart applies it to the vanilla server itself; chat packets are "
                    + "already rewritten live.");
            } else {
                lastStatus = "false in server.properties";
                log.info("enforce-secure-profile is already disabled in " + propertiesFile.toAbsolutePath() + ".");
            }
        } catch (final IOException e) {
            // The status keeps the exception message so /ncr can show why patching failed.
            lastStatus = "could not patch server.properties (" + e.getMessage() + ")";
            log.warn("Could not patch server.properties: " + e);
            log.warn("For full No-Chat-Reports support, set `enforce-secure-profile=false` "
                + "in server.properties manually.");
        }

        // Also flip it on the running server; the file change only applies after a restart.
        attemptLiveFlip(log);
    }

    /** The outcome recorded by the last {@link #ensure} run, for the {@code /ncr} command. */
    public static String status() {
        return lastStatus;
    }

    /**
     * Ensures the properties file has a line setting {@code enforce-secure-profile}
     * to false, appending it when the property is absent or replacing the first line
     * that sets it to anything else. Other lines are kept as read.
     *
     * @return what changed, so callers can also react to the previous value
     */
    static PatchResult patchFile(final Path propertiesFile) throws IOException {
        final List<String> lines = new ArrayList<>();
        // A missing file is treated as empty, so the patch creates it with just the false line.
        if (Files.exists(propertiesFile)) {
            lines.addAll(Files.readAllLines(propertiesFile, StandardCharsets.UTF_8));
        }

        final String falseLine = PROPERTY + "=false";
        boolean changed = false;
        boolean keyWasPresent = false;
        for (int i = 0; i < lines.size(); i++) {
            final String trimmed = lines.get(i).trim();
            // Matching uses the trimmed text only; every line that is not replaced is written back
            // exactly as read.
            if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                continue;
            }
            final int equals = trimmed.indexOf('=');
            // equals <= 0 also skips lines that begin with '=', which have an empty key.
            if (equals <= 0) {
                continue; // not a key=value line; left untouched
            }
            // For example, "  Enforce-Secure-Profile = TRUE" matches the key, its value becomes
            // "true", and the whole line is replaced by "enforce-secure-profile=false", dropping
            // the original spacing.
            if (!PROPERTY.equalsIgnoreCase(trimmed.substring(0, equals).trim())) {
                continue;
            }
            keyWasPresent = true;
            final String value = trimmed.substring(equals + 1).trim().toLowerCase(Locale.ROOT);
            // "FALSE" or " false " normalize to "false" and leave the line as it is; the loop
            // stops after the first matching key either way.
            if (!value.equals("false")) {
                lines.set(i, falseLine);
                changed = true;
            }
            // Only the first occurrence is looked at.
            break;
        }

        if (!keyWasPresent) {
            // A blank separator is added only after a non-empty last line, so ["motd=A"] becomes
            // ["motd=A", "", "enforce-secure-profile=false"], while an empty file gets just the
            // one line.
            if (!lines.isEmpty() && !lines.get(lines.size() - 1).isEmpty()) {
                lines.add("");
            }
            lines.add(falseLine);
            changed = true;
        }
        // With nothing changed, no backup is taken and the file is not written.
        if (!changed) {
            return new PatchResult(false, keyWasPresent, null);
        }

        // Keep one copy of the pre-patch file so the change is easy to revert; later
        // runs must never overwrite it, it stays the user's true original.
        final Path backup = propertiesFile.resolveSibling(propertiesFile.getFileName() + BACKUP_SUFFIX);
        // The copy is made only when the original exists and no backup is there yet, so a second
        // patch after a manual revert keeps the first backup.
        if (Files.exists(propertiesFile) && !Files.exists(backup)) {
            Files.copy(propertiesFile, backup, StandardCopyOption.REPLACE_EXISTING);
        }

        // The whole file is rewritten from the list, in UTF-8.
        Files.write(propertiesFile, lines, StandardCharsets.UTF_8);
        return new PatchResult(true, keyWasPresent, backup);
    }

    /**
     * Best-effort runtime disable: looks for an {@code enforceSecureProfile} boolean on
     * the server object returned by the Bukkit server's {@code getServer()}, or on a
     * properties object it holds. When none is found, the console explains the restart.
     */
    private static void attemptLiveFlip(final NcrLog log) {
        try {
            final Object bukkitServer = Bukkit.getServer();
            // getServer is looked up by name on the Bukkit server's runtime class; if it is
            // missing, the exception falls into the Throwable catch below and the restart message
            // is logged.
            final Object nmsServer = bukkitServer.getClass().getMethod("getServer").invoke(bukkitServer);
            if (flipBooleanChain(nmsServer, 0)) {
                // Appended, so the status keeps its leading text and NcrCommand still recognises
                // it.
                lastStatus = lastStatus + "; live fix applied";
                log.info("Disabled enforce-secure-profile on the running server as well.");
            } else {
                log.info("The running server does not expose a togglable enforce-secure-profile "
                    + "flag; the server.properties change applies after a restart.");
            }
        } catch (final Throwable t) {
            log.info("Live enforce-secure-profile fix unavailable (" + t.getClass().getSimpleName()
                + "); the server.properties change applies after a restart.");
        }
    }

    /**
     * Hunts for an {@code enforceSecureProfile} flag in the object graph: as a boolean
     * field on {@code holder}, then in fields whose type name contains "properties", up
     * to two levels deep. Returns true when at least one flag was set.
     */
    private static boolean flipBooleanChain(final Object holder, final int depth) {
        // The server object is depth 0; properties-typed fields are followed at depths 0 and 1, so
        // objects are inspected down to depth 2 and no deeper.
        if (holder == null || depth > 2) {
            return false;
        }
        boolean flipped = false;
        // getDeclaredFields returns only the fields of that exact class, so the superclass chain
        // is walked to reach inherited fields.
        for (Class<?> type = holder.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (final Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                if (field.getType() == boolean.class) {
                    // This is a substring match, so any boolean field whose name contains
                    // enforceSecureProfile qualifies.
                    if (field.getName().contains("enforceSecureProfile")) {
                        // |= keeps scanning after a hit, so every matching field in reach is set,
                        // not just the first.
                        flipped |= setBoolean(holder, field, false);
                    }
                } else if (depth < 2 && field.getType().getName().toLowerCase(Locale.ROOT).contains("properties")) {
                    try {
                        // setAccessible can throw a runtime exception that this catch does not
                        // cover; that exception ends the whole search in attemptLiveFlip's catch.
                        field.setAccessible(true);
                        flipped |= flipBooleanChain(field.get(holder), depth + 1);
                    } catch (final ReflectiveOperationException ignored) {
                        // try the next field
                    }
                }
            }
        }
        return flipped;
    }

    private static boolean setBoolean(final Object holder, final Field field, final boolean value) {
        try {
            field.setAccessible(true);
            // Returns true as soon as the plain reflective write succeeds.
            field.setBoolean(holder, value);
            return true;
        } catch (final Exception permissionDenied) {
            // When reflection is refused, fall back to sun.misc.Unsafe to force the write.
            try {
                // The singleton is read from its private static field, then the field's object
                // offset is used to write the boolean directly.
                final Field unsafeField = Unsafe.class.getDeclaredField("theUnsafe");
                unsafeField.setAccessible(true);
                final Unsafe unsafe = (Unsafe) unsafeField.get(null);
                final long offset = unsafe.objectFieldOffset(field);
                unsafe.putBoolean(holder, offset, value);
                return true;
            } catch (final Throwable alsoFailed) {
                // Any failure here just counts as not flipped, so the caller moves on to other
                // fields.
                return false;
            }
        }
    }
}
