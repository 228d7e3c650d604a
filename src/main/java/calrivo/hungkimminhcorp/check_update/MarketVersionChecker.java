package calrivo.hungkimminhcorp.check_update;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the version of a package on its store page. Runs network I/O: call it off the main thread.
 */
public class MarketVersionChecker {
    private static final Pattern VERSION = Pattern.compile("Current Version.*?>([0-9][0-9.]*)<", Pattern.DOTALL);

    /** The store's version name of the package, or null when the page can't be had or shows none. */
    public static String getMarketVersion(String packageName) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("https://play.google.com/store/apps/details?hl=en&id=" + packageName).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    page.write(buffer, 0, n);
                }
            }
            Matcher m = VERSION.matcher(page.toString("UTF-8"));
            return m.find() ? m.group(1) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
