/*
 * Tests ServerPropertiesFix.patchFile on server.properties files in a temporary folder. A missing
 * enforce-secure-profile key is appended, a true value in any case and spacing is replaced after
 * taking a backup, and a false value causes neither a write nor a backup.
 */
package nl.ralvaria.nochatreports.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerPropertiesFixTest {

    @TempDir
    Path folder;

    @Test
    void anAbsentKeyIsAppendedAfterABlankLine() throws IOException {
        final Path file = Files.writeString(folder.resolve("server.properties"), "motd=A\n");
        // keyWasPresent reports false when the key had to be added, and a blank line separates the
        // appended key from the existing content.
        assertFalse(ServerPropertiesFix.patchFile(file).keyWasPresent());
        assertEquals(List.of("motd=A", "", "enforce-secure-profile=false"), Files.readAllLines(file));
    }

    @Test
    void trueInAnySpellingIsReplacedAndTheFirstBackupKept() throws IOException {
        final Path file = Files.writeString(folder.resolve("server.properties"), "# mine\n  Enforce-Secure-Profile = TRUE\n");
        final Path backup = ServerPropertiesFix.patchFile(file).backup();
        assertEquals(List.of("# mine", "enforce-secure-profile=false"), Files.readAllLines(file));
        // A second patch after the file changes again must leave the first backup alone, so the
        // backup keeps the text from before any patching.
        Files.writeString(file, "enforce-secure-profile=yes\n");
        ServerPropertiesFix.patchFile(file);
        assertEquals("# mine\n  Enforce-Secure-Profile = TRUE\n", Files.readString(backup));
    }

    @Test
    void falseIsLeftAloneWithoutBackupOrWrite() throws IOException {
        final Path file = Files.writeString(folder.resolve("server.properties"), "ENFORCE-SECURE-PROFILE = False \n");
        assertNull(ServerPropertiesFix.patchFile(file).backup());
        assertEquals("ENFORCE-SECURE-PROFILE = False \n", Files.readString(file));
        assertFalse(Files.exists(folder.resolve("server.properties.ncr-backup")));
    }
}
