package com.elneren.calldatatracker.classes;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * A byte count shown as a number and a unit, B, KB, MB or GB, such as "512 KB" or "1.5 MB". The
 * number has a dot as decimal mark and plain digits in every locale, since the screens parse it
 * back.
 */
public class FileSize {
    private static final String[] UNITS = {"B", "KB", "MB", "GB"};
    private final long bytes;

    private FileSize(long bytes) {
        this.bytes = bytes;
    }

    public static FileSize fromBytes(long bytes) {
        return new FileSize(bytes);
    }

    public String toReadableString() {
        double value = bytes;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(value) + " " + UNITS[unit];
    }
}
