// Replacement for MPAndroidChart's PercentFormatter, written for this app: shows a value as a percent with one decimal.
package com.github.mikephil.charting.formatter;

import java.util.Locale;

public class PercentFormatter {
    /**
     * There is no digit grouping here, unlike MPAndroidChart: 1234.5 gives "1234.5 %" rather than
     * "1,234.5 %".
     */
    public String getFormattedValue(float value) {
        return String.format(Locale.US, "%.1f %%", value);
    }
}
