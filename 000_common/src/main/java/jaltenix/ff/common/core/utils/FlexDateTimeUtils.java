/*
 * Converts between Date and text with SimpleDateFormat patterns in a given time zone, parsing
 * strictly. Both conversions return null for null input.
 */
package jaltenix.ff.common.core.utils;

import jaltenix.ff.common.core.exceptions.FlexCheckedException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date conversions with SimpleDateFormat patterns.
 */
public final class FlexDateTimeUtils {

    private FlexDateTimeUtils() {
    }

    public static Date stringToDate(String pValue, String pPattern, TimeZone pTimeZone) throws FlexCheckedException {
        if (pValue == null) {
            return null;
        }
        try {
            // parse accepts a match at the start of the text, so trailing characters after a valid
            // date are ignored.
            return formatter(pPattern, pTimeZone).parse(pValue);
        } catch (ParseException e) {
            throw new FlexCheckedException("Unable to convert [" + pValue + "] to a date with format [" + pPattern + "]", e);
        }
    }

    public static String dateToString(Date pDate, String pPattern, TimeZone pTimeZone) {
        return pDate == null ? null : formatter(pPattern, pTimeZone).format(pDate);
    }

    public static boolean inPast(Date pDate) {
        return pDate.getTime() < System.currentTimeMillis();
    }

    private static SimpleDateFormat formatter(String pPattern, TimeZone pTimeZone) {
        // A fresh formatter is built on each call, so no SimpleDateFormat instance is shared
        // between threads.
        SimpleDateFormat format = new SimpleDateFormat(pPattern);
        // Strict parsing rejects out-of-range fields such as month 13 or day 32 with
        // ParseException, instead of rolling them over.
        format.setLenient(false);
        format.setTimeZone(pTimeZone);
        return format;
    }
}
