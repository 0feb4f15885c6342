/*
 * Keeps one Logger per pair of tag and class name, cached in a static two-level map, and formats
 * each message with String.format in the default locale. Every level method first sends the
 * formatted text to the Crashlytics log, once initFabric has run, and then to CustomLogger at the
 * matching level, which decides whether it reaches logcat. Exceptions from formatting or sending
 * are caught and reported through CustomLogger.e, so a bad format string or argument doesn't throw
 * to the caller.
 */
package com.lormeren.appengine.log;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Logger {

    private static final String DEFAULT_TAG = "AELogger";

    /**
     * Shared by all loggers and set only after Fabric.with returns; until then each message goes
     * to a CustomLogger debug line instead of Crashlytics.
     */
    private static boolean fabricInitialized = false;
    /**
     * The outer key is the logger name, used as the tag, and the inner key is the logging class
     * name.
     */
    private static Map<String, Map<String, Logger>> loggers = new HashMap<String, Map<String, Logger>>();

    private String loggerName;
    private final String loggingClass;

    private Logger(final String loggerName,
                   final String loggingClass) {
        this.loggerName = loggerName;
        this.loggingClass = loggingClass;
    }

    /**
     * Sets the static flag in CustomLogger, so it turns forced logging on or off for every logger,
     * not just this one.
     */
    public void forceLog(final boolean shouldForce) {
        CustomLogger.forceLog(shouldForce);
    }

    public static void initFabric(final Context context, final Kit...kits) {
        Fabric.with(context, kits);
        fabricInitialized = true;
    }

    public static Logger getLogger(final String loggingClass) {
        return getLogger(DEFAULT_TAG, loggingClass);
    }

    /**
     * Synchronized on the class, so threads that ask for the same pair get the same instance; for
     * example, ("AppEngine", "Foo") asked for twice returns the one Logger made on the first call.
     */
    public static synchronized Logger getLogger(final String loggerName,
                                   final String loggingClass) {
        Map<String, Logger> classLoggers;

        if(loggers.containsKey(loggerName)) {
            classLoggers = loggers.get(loggerName);
        } else {
            classLoggers = new HashMap<String, Logger>();
            loggers.put(loggerName, classLoggers);
        }

        if(classLoggers.containsKey(loggingClass)) {
            return classLoggers.get(loggingClass);
        } else {
            Logger logger = new Logger(loggerName, loggingClass);
            classLoggers.put(loggingClass, logger);
            return logger;
        }
    }

    private String formatMessage(final String message) {
        // For example, class "com.x.Foo" and message "ready" give "(com.x.Foo) ready"; the tag
        // goes to CustomLogger as a separate argument.
        return String.format(Locale.getDefault(), "(%s) %s", loggingClass, message);
    }

    private void sendToCrashlytics(final String level, final String message) {
        if(fabricInitialized) {
            // The Crashlytics line also carries the level and the tag, for example "info
            // [AppEngine] (com.x.Foo) ready".
            Crashlytics.log(String.format("%s [%s] (%s) %s", level, loggerName, loggingClass, message));
        } else {
            CustomLogger.d(loggerName, "Cannot send to Crashlytics. Fabric is not initialized. Message:" + message);
        }
    }

    public void verbose(final String message) {
        // The message is the argument of "%s", so a '%' in it prints unchanged.
        verbose("%s", message);
    }

    /**
     * message stays null if String.format itself throws, for example "%d" given a String argument,
     * so the fallback line then ends in "null".
     */
    public void verbose(final String formattedMsg, final Object... args) {
        String message = null;
        try {
            message = String.format(Locale.getDefault(), formattedMsg, args);
            sendToCrashlytics("verbose", message);
            CustomLogger.v(loggerName, formatMessage(message));
        } catch (Exception e) {
            CustomLogger.e(loggerName, "Error logging message: "+message);
        }
    }

    public void debug(final String message) {
        debug("%s", message);
    }

    public void debug(final String formattedMsg, final Object... args) {
        String message = null;
        try {
            message = String.format(Locale.getDefault(), formattedMsg, args);
            sendToCrashlytics("debug", message);
            CustomLogger.d(loggerName, formatMessage(message));
        } catch (Exception e) {
            CustomLogger.e(loggerName, "Error logging message: "+message);
        }
    }

    public void info(final String message) {
        info("%s", message);
    }

    public void info(final String formattedMsg, final Object... args) {
        String message = null;
        try {
            message = String.format(Locale.getDefault(), formattedMsg, args);
            sendToCrashlytics("info", message);
            CustomLogger.i(loggerName, formatMessage(message));
        } catch (Exception e) {
            CustomLogger.e(loggerName, "Error logging message: "+message);
        }
    }

    public void warn(final String message) {
        warn("%s", message);
    }

    public void warn(final String formattedMsg, final Object... args) {
        String message = null;
        try {
            message = String.format(Locale.getDefault(), formattedMsg, args);
            sendToCrashlytics("warn", message);
            CustomLogger.w(loggerName, formatMessage(message));
        } catch (Exception e) {
            CustomLogger.e(loggerName, "Error logging message: "+message);
        }
    }

    public void error(final String message) {
        error("%s", message);
    }

    public void error(final String formattedMsg, final Object... args) {
        String message = null;
        try {
            message = String.format(Locale.getDefault(), formattedMsg, args);
            sendToCrashlytics("error", message);
            CustomLogger.e(loggerName, formatMessage(message));
        } catch (Exception e) {
            CustomLogger.e(loggerName, "Error logging message: "+message);
        }
    }

    /**
     * Crashlytics receives only the formatted text; the throwable's message is added only on the
     * CustomLogger line.
     */
    public void error(final Throwable t, final String formattedMsg, final Object... args) {
        String message = null;
        try {
            message = String.format(Locale.getDefault(), formattedMsg, args);
            sendToCrashlytics("error", message);
            CustomLogger.e(loggerName, formatMessage(message), t);
        } catch (Exception e) {
            CustomLogger.e(loggerName, "Error logging message: "+message);
        }
    }

}
