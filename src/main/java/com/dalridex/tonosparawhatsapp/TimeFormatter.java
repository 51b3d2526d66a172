/*
 * Formats milliseconds as minutes:seconds with two-digit seconds, truncating leftover
 * milliseconds: 125000 gives 125 seconds, which is "2:05".
 */
package com.dalridex.tonosparawhatsapp;

public final class TimeFormatter {
    public static String format(int ms) {
        int seconds = ms / 1000;
        int remainder = seconds % 60;
        return (seconds / 60) + (remainder < 10 ? ":0" : ":") + remainder;
    }
}
