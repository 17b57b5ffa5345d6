/*
 * Builds one line of model spec text from a height and a fitting size; each part is left out when
 * its input is null or empty, and the result is null only when both are.
 */
package app.common;

import java.util.Locale;

public abstract class ProductInfoFormatter {

    private static String formatHeight(String height) {
        if(height != null && !height.isEmpty()) {
            return String.format(Locale.US, "モデル身長 %scm", height);
        } else {
            return null;
        }
    }

    private static String formatFitting(String fitting) {
        if(fitting != null && !fitting.isEmpty()) {
            return String.format(Locale.US, "着用サイズ %s", fitting);
        } else {
            return null;
        }
    }

    public static String formatSpecs(String height, String fitting) {
        String modelHeight = formatHeight(height);
        String usedSize = formatFitting(fitting);
        if(modelHeight == null) {
            return usedSize == null ? null : usedSize;
        } else {
            return usedSize == null ? modelHeight : String.format(Locale.US, "%s　%s", modelHeight, usedSize);
        }
    }
}
