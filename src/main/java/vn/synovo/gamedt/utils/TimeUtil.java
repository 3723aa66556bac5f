package vn.synovo.gamedt.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import vn.synovo.gamedt.models.KeyConfig;

public class TimeUtil {
    /**
     * Reads a server date (KeyConfig.FORMAT_DATE_TIME_RESPONSE, e.g. "20240101080000") and writes
     * it with the given pattern. Text that is not in the server form, such as a date already
     * formatted, comes back unchanged.
     */
    public static String converDateTimeToStringByFormat(String dateTime, String format) {
        SimpleDateFormat input = new SimpleDateFormat(KeyConfig.FORMAT_DATE_TIME_RESPONSE, Locale.US);
        ParsePosition position = new ParsePosition(0);
        Date date = input.parse(dateTime, position);
        if (date == null || position.getIndex() != dateTime.length()) {
            return dateTime;
        }
        return new SimpleDateFormat(format, Locale.US).format(date);
    }
}
