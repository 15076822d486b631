/*
 * Rewrites the server list status JSON so that preventsChatReports is true and enforcesSecureChat
 * is false, keeping every other field. patch parses the text with Gson, edits the resulting object
 * and serialises it again. Input that is null, blank, unparsable or not a JSON object is handed
 * back untouched, so callers can compare the result with the input to see whether anything
 * changed.
 */
package nl.ralvaria.nochatreports.common;

import nl.ralvaria.nochatreports.shaded.gson.JsonElement;
import nl.ralvaria.nochatreports.shaded.gson.JsonObject;
import nl.ralvaria.nochatreports.shaded.gson.JsonParser;

/**
 * Pure JSON manipulation for the server list ping status response.
 *
 * <p>No-Chat-Reports clients only show the green "Safe Server" marker when the
 * server advertises:
 * <pre>
 * "preventsChatReports": true
 * </pre>
 * in its status response JSON. This helper injects that flag (and sets
 * {@code enforcesSecureChat} to {@code false}) while leaving any other
 * information intact.
 *
 * <p>The patcher is intentionally tolerant: if the input is not a JSON object
 * it is returned unchanged instead of throwing.
 */
public final class StatusJsonPatcher {

    public static final String KEY_PREVENTS_CHAT_REPORTS = "preventsChatReports";
    public static final String KEY_ENFORCES_SECURE_CHAT = "enforcesSecureChat";

    private StatusJsonPatcher() {
        // utility class
    }

    /**
     * Returns {@code statusJson} with the No-Chat-Reports "this server prevents
     * chat reports" flags applied.
     *
     * @param statusJson the raw status JSON (vanilla or already partially patched)
     * @return the patched JSON, or the original string unchanged if it could not
     *         be parsed as a JSON object
     */
    public static String patch(String statusJson) {
        // Returns the very same reference for null or blank input.
        if (statusJson == null || statusJson.isBlank()) {
            return statusJson;
        }

        JsonElement element;
        try {
            element = JsonParser.parseString(statusJson);
        } catch (RuntimeException parseFailure) {
            // Not valid JSON; leave the response untouched rather than risk
            // breaking the ping.
            return statusJson;
        }

        // Valid JSON that is an array or a plain value, such as "[1]", has no object to carry the
        // flags and is returned as-is.
        if (!element.isJsonObject()) {
            return statusJson;
        }

        JsonObject status = element.getAsJsonObject();
        // Overwrite both keys:
        //  - preventsChatReports = true  -> No-Chat-Reports "Safe Server"
        //  - enforcesSecureChat  = false -> the server does not enforce secure chat
        status.addProperty(KEY_PREVENTS_CHAT_REPORTS, true);
        status.addProperty(KEY_ENFORCES_SECURE_CHAT, false);
        // The output is re-serialised: {"description":"hi"} becomes
        // {"description":"hi","preventsChatReports":true,"enforcesSecureChat":false}. Input
        // whitespace is not kept, so the result can differ from the input even when both flags
        // were already set.
        return status.toString();
    }
}
