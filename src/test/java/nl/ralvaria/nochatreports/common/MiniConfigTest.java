/*
 * Tests MiniConfig.parse on raw text: which boolean words it accepts in any case, that comments,
 * blank lines and CRLF endings cause no warnings, and how bad lines are reported as file:line
 * warnings while parsing carries on.
 */
package nl.ralvaria.nochatreports.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.logging.Logger;

import nl.ralvaria.nochatreports.TestLog;

import org.junit.jupiter.api.Test;

class MiniConfigTest {

    private final TestLog log = new TestLog(Logger.getAnonymousLogger());

    @Test
    void acceptsEveryWordInAnyCaseWithCommentsAndCrlf() {
        for (String word : List.of("TRUE", "yes", "On", "enabled")) {
            assertTrue(MiniConfig.parse("verbose: " + word, "config.yml", log.ncr).verbose(), word);
        }
        for (String word : List.of("false", "NO", "Off", "Disabled")) {
            assertFalse(MiniConfig.parse("safe-server-ping: " + word, "config.yml", log.ncr).safeServerPing(), word);
        }
        // The commented-out verbose: no must be ignored and the trailing # loud stripped, so only
        // verbose: on counts.
        assertTrue(MiniConfig.parse("# verbose: no\r\n\r\nverbose: on # loud\r\n", "config.yml", log.ncr).verbose());
        // Whitespace-only input yields the defaults, where verbose is off, with no warning.
        assertFalse(MiniConfig.parse(" \n", "config.yml", log.ncr).verbose());
        assertEquals(List.of(), log.lines);
    }

    @Test
    void badLinesAreWarnedByLineNumberOnlyTheFirstUnknownKeyAndLaterKeysWin() {
        final MiniConfig config = MiniConfig.parse(
            "verbose: true\nsafe-server-ping: sure\n: on\nfoo: on\nbar: off\nverbose: off\n", "config.yml", log.ncr);
        assertEquals(List.of(
            "WARNING config.yml:2: `safe-server-ping` must be true or false, using the default instead",
            "WARNING config.yml:3 is not a key/value entry, ignoring it",
            "WARNING config.yml:4: unknown option `foo`, valid options are: fix-server-properties, "
                + "safe-server-ping, strip-chat-signatures, suppress-secure-profile, verbose"), log.lines);
        assertTrue(config.safeServerPing());
        assertFalse(config.verbose());
    }
}
