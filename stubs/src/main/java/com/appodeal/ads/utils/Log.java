/*
 * Stand-in for the Appodeal SDK (com.appodeal.ads.utils): its log levels.
 */
package com.appodeal.ads.utils;

public class Log {

    public enum LogLevel {
        none, debug, verbose
    }
}
