/*
 * App-wide constants; because DEBUG is false, every LogHelper method returns without logging.
 */
package co.syvitro.utils.helper;

public class Statics {
    public static final boolean DEBUG = false;

    public static int DEFAULT_REQUEST_TIMEOUT = 60000;
}
