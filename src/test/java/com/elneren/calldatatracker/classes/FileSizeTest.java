/*
 * Checks that FileSize.fromBytes(...).toReadableString() steps from B to KB, MB and GB by dividing
 * by 1024, drops needless decimals and always prints a dot as the decimal mark, while the default
 * locale is set to German for the test.
 */
package com.elneren.calldatatracker.classes;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FileSizeTest {
    @Test
    public void readableSizeStepsThroughBKbMbGbAtEach1024WithADotDecimalMarkEvenInAGermanLocale() {
        Locale saved = Locale.getDefault();
        // German formatting normally uses a comma as the decimal mark, so this locale shows that
        // the dot does not depend on the locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("0 B", FileSize.fromBytes(0).toReadableString());
            assertEquals("1023 B", FileSize.fromBytes(1023).toReadableString());
            assertEquals("1 KB", FileSize.fromBytes(1024).toReadableString());
            assertEquals("512 KB", FileSize.fromBytes(512 * 1024).toReadableString());
            assertEquals("1.5 MB", FileSize.fromBytes(1536 * 1024).toReadableString());
            // 1280 MB / 1024 = 1.25 GB. The next line shows that GB is the top unit: 2048 GB is
            // not carried over into a larger one.
            assertEquals("1.25 GB", FileSize.fromBytes(1280L * 1024 * 1024).toReadableString());
            assertEquals("2048 GB", FileSize.fromBytes(2048L * 1024 * 1024 * 1024).toReadableString());
        } finally {
            Locale.setDefault(saved);
        }
    }
}
