/*
 * A java.util.logging file handler that appends to the given file instead of truncating it, and
 * formats records with NGNDevelopmentLogFormatter.
 */
package se.fennevik.tradingclient.common.loggingtools;

import java.io.IOException;
import java.util.logging.FileHandler;

/**
 * Custom Log handler extending FileHandler.
 */
public class NGMDevelopmentLogHandler extends FileHandler {

    public NGMDevelopmentLogHandler(String logFilePath) throws SecurityException, IOException {
        super(logFilePath, true);
        setFormatter(new NGNDevelopmentLogFormatter());
    }
}
