/*
 * The one log every class writes through: info, warn and severe lines. console wraps the
 * platform's java.util.logging Logger and writes at INFO, WARNING and SEVERE.
 */
package nl.ralvaria.nochatreports.common;

import java.util.logging.Logger;

/**
 * Platform-independent log for NoChatReports.
 */
public final class NcrLog {

    private final Logger logger;

    private NcrLog(Logger logger) {
        this.logger = logger;
    }

    /** A log writing to the given logger, such as a plugin's. */
    public static NcrLog console(Logger logger) {
        return new NcrLog(logger);
    }

    public void info(String message) {
        logger.info(message);
    }

    public void warn(String message) {
        logger.warning(message);
    }

    public void severe(String message) {
        logger.severe(message);
    }
}
