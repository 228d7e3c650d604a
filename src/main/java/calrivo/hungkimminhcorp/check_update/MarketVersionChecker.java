package calrivo.hungkimminhcorp.check_update;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import calrivo.hungkimminhcorp.Utils.Utilities;

/**
 * Reads the version of a package on its store page. Runs network I/O: call it off the main thread.
 */
public class MarketVersionChecker {
    private static final Pattern VERSION = Pattern.compile("Current Version.*?>([0-9][0-9.]*)<", Pattern.DOTALL);

    /** The store's version name of the package, or null when the page can't be had or shows none. */
    public static String getMarketVersion(String packageName) {
        try {
            Matcher m = VERSION.matcher(Utilities.readUrl("https://play.google.com/store/apps/details?hl=en&id=" + packageName));
            return m.find() ? m.group(1) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
