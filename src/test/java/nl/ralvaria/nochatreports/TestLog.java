package nl.ralvaria.nochatreports;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import nl.ralvaria.nochatreports.common.NcrLog;

/** Keeps what a logger logs as "LEVEL message" lines; {@link #ncr} writes to that logger. */
public final class TestLog extends Handler {

    public final List<String> lines = new ArrayList<>();
    public final NcrLog ncr;

    public TestLog(Logger logger) {
        logger.addHandler(this);
        ncr = NcrLog.console(logger);
    }

    @Override
    public void publish(LogRecord record) {
        lines.add(record.getLevel() + " " + record.getMessage());
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
}
