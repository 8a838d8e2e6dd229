package com.pririvex.compat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's logger, handed on to the game's SLF4J logging: {@code {}} placeholders, and a trailing
 * {@link Throwable} printed with its stack trace.
 */
public final class ModLog {

    private final Logger logger;

    private ModLog(Logger logger) {
        this.logger = logger;
    }

    public static ModLog get(String name) {
        return new ModLog(LoggerFactory.getLogger(name));
    }

    public void debug(String message, Object... args) {
        logger.debug(message, args);
    }

    public void info(String message, Object... args) {
        logger.info(message, args);
    }

    public void warn(String message, Object... args) {
        logger.warn(message, args);
    }

    public void error(String message, Object... args) {
        logger.error(message, args);
    }
}
