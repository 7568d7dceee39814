package com.galmetra.qmsd.common.utils;

import java.util.Calendar;
import java.util.Locale;

public class DateUtil {

    /**
     * The current time's fields from index fromField to toField (0 year, 1 month, 2 day, 3 hour,
     * 4 minute, 5 second), run together when compact, else as "yyyy-MM-dd HH:mm:ss" would show
     * them.
     */
    public static String getNowTimeStr(boolean compact, int fromField, int toField) {
        Calendar now = Calendar.getInstance();
        int[] values = {now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND)};
        String[] separators = {"", "-", "-", " ", ":", ":"};
        StringBuilder text = new StringBuilder();
        for (int i = fromField; i <= toField; i++) {
            if (!compact && i > fromField) {
                text.append(separators[i]);
            }
            text.append(String.format(Locale.US, i == 0 ? "%04d" : "%02d", values[i]));
        }
        return text.toString();
    }
}
