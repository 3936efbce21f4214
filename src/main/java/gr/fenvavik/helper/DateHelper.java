package gr.fenvavik.helper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats timestamps in milliseconds for clusters and digests. Null, zero, negative or failing
 * input always gives an empty string.
 */
public class DateHelper {


    /** Formats the given timestamp to a time string
     * @param timestamp The timestamp to format (can be null to prevent null checking)
     * @return The formatted string.
     */
    public static String formatClusterTime(final Long timestamp){
        try {
            if (timestamp != null && timestamp > 0) {
                final Date currentDate = new Date(timestamp);
                // Day and month names follow LocalizedStatics.LOCALE, but the clock time uses the
                // device's default time zone. A new formatter per call means none is shared
                // between threads.
                return new SimpleDateFormat("HH:mm", LocalizedStatics.LOCALE).format(currentDate);
            }
        }
        catch (Exception e){
            return "";
        }
        return "";
    }


    /** Formats the given timestamp to a date string
     * @param timestamp The timestamp to format (can be null to prevent null checking)
     * @return The formatted string.
     */
    public static String formatClusterDateTime(final Long timestamp, final String newLine){
        try {
            if (timestamp != null && timestamp > 0) {
                final Date currentDate = new Date(timestamp);
                // newLine becomes part of the pattern, so it must hold no unquoted letters or
                // quotes. "\n" puts the date on one line and the time on the next. An invalid
                // pattern throws, is caught and gives "".
                return new SimpleDateFormat("dd MMM yyyy"  + newLine + "HH:mm", LocalizedStatics.LOCALE).format(currentDate);
            }
        }
        catch (Exception e){
            return "";
        }
        return "";
    }

    /** Formats the given timestamp to a date string
     * @param timestamp The timestamp to format (can be null to prevent null checking)
     * @return The formatted string.
     */
    public static String formatDigestDateTime(final Long timestamp){
        try {
            if (timestamp != null && timestamp > 0) {
                final Date currentDate = new Date(timestamp);
                return new SimpleDateFormat("EEEE, dd MMM yyyy", LocalizedStatics.LOCALE).format(currentDate);
            }
        }
        catch (Exception e){
            return "";
        }
        return "";
    }

    /** Formats the given timestamp to a date string
     * @param timestamp The timestamp to format (can be null to prevent null checking)
     * @return The formatted string.
     */
    public static String formatFullDigestDateTime(final Long timestamp){
        try {
            if (timestamp != null && timestamp > 0) {
                final Date currentDate = new Date(timestamp);
                // MMMM gives the full month name, where formatDigestDateTime uses the short MMM
                // form.
                return new SimpleDateFormat("EEEE, dd MMMM yyyy", LocalizedStatics.LOCALE).format(currentDate);
            }
        }
        catch (Exception e){
            return "";
        }
        return "";
    }
}
