package co.beltenor.core.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * ISO-8601 dates as the server sends them, always in UTC with milliseconds, for example
 * 2026-01-02T03:04:05.678Z.
 */
public class DateUtil {

    private static final String ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final String ISO_FORMAT_NO_MILLIS = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private static SimpleDateFormat format(String pattern) {
        // A new formatter per call, because SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        return format;
    }

    /**
     * Null gives null.
     */
    public static String toIsoDate(Date date) {
        if (date == null)
            return null;
        return format(ISO_FORMAT).format(date);
    }

    /**
     * Accepts the string with or without milliseconds. Null, empty or unparseable text gives null.
     */
    public static Date fromIsoDate(String isoDate) {
        if (isoDate == null || isoDate.isEmpty())
            return null;
        try {
            return format(ISO_FORMAT).parse(isoDate);
        } catch (ParseException e) {
            try {
                return format(ISO_FORMAT_NO_MILLIS).parse(isoDate);
            } catch (ParseException e2) {
                e2.printStackTrace();
                return null;
            }
        }
    }

    /**
     * The date moved by millis milliseconds (negative moves it back). A null date counts as now.
     */
    public static Date addDate(Date date, int millis) {
        long base = (date != null) ? date.getTime() : System.currentTimeMillis();
        return new Date(base + millis);
    }

    /**
     * Now plus millis milliseconds.
     */
    public static Date getFuture(int millis) {
        return addDate(utcNow(), millis);
    }

    /**
     * The current instant. A Date carries no zone, so this is the same instant in UTC and locally.
     */
    public static Date utcNow() {
        return new Date();
    }
}
