/*
 * Checks ConfigUtil.load against a real temporary folder: a config.yml that already exists is
 * parsed but left byte for byte as written, and a folder path that is really a file yields the
 * MiniConfig defaults plus one warning, read from the lines the TestLog handler keeps.
 */
package nl.ralvaria.nochatreports.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Logger;

import nl.ralvaria.nochatreports.TestLog;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigUtilTest {

    @TempDir
    Path folder;

    private final TestLog log = new TestLog(Logger.getAnonymousLogger());

    @Test
    void anExistingFileIsKeptAsTheUserLeftIt() throws IOException {
        Files.writeString(folder.resolve("config.yml"), "verbose: on # mine\n");
        assertTrue(ConfigUtil.load(folder, log.ncr).verbose());
        assertEquals("verbose: on # mine\n", Files.readString(folder.resolve("config.yml")));
    }

    @Test
    void aFolderThatCannotBeMadeGivesTheDefaultsWithAWarning() throws IOException {
        // A plain file named plugins stands where the config folder should be, so neither creating
        // that folder nor reading a config.yml inside it can succeed.
        final Path notAFolder = Files.writeString(folder.resolve("plugins"), "");
        final MiniConfig config = ConfigUtil.load(notAFolder, log.ncr);
        assertTrue(config.safeServerPing());
        assertFalse(config.verbose());
        assertTrue(log.lines.get(0).startsWith("WARNING Could not read config.yml"), log.lines::toString);
    }
}
