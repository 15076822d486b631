/*
 * Checks that StatusJsonPatcher.patch hands back the very same String instance for truncated JSON,
 * a JSON array and blank text.
 */
package nl.ralvaria.nochatreports.common;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import org.junit.jupiter.api.Test;

class StatusJsonPatcherTest {

    @Test
    void whatIsNotAJsonObjectIsHandedBackUnchanged() {
        for (String status : List.of("{\"description\":", "[1]", "  ")) {
            assertSame(status, StatusJsonPatcher.patch(status));
        }
    }
}
