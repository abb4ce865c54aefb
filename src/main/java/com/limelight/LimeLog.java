package com.limelight;

import java.util.logging.Logger;

public abstract class LimeLog {
    public static final Logger LOGGER = Logger.getLogger("KheloSlot");

    public static void info(String msg) {
        LOGGER.info(msg);
    }

    public static void warning(String msg) {
        LOGGER.warning(msg);
    }

    public static void severe(String msg) {
        LOGGER.severe(msg);
    }
}
