package calrivo.hungkimminhcorp.Utils;

import android.graphics.Bitmap;

/**
 * Names and state shared by the screens. The upper-case Strings are keys: of the "MyFileRef"
 * preferences, or of the files of Utilities.writeListToFile / loadListFromFile. The rest is state
 * kept while the app runs.
 */
public class Cache {
    // Preference keys ("MyFileRef").
    public static final String APP_DESTROY = "APP_DESTROY";
    public static final String CLICK_PLAY = "CLICK_PLAY";
    public static final String MEDIA_URL = "MEDIA_URL";
    public static final String MEDIA_URL_YOUTUBE = "MEDIA_URL_YOUTUBE";
    public static final String AUDIO = "AUDIO";
    public static final String POSITION_SCROLL_VIEW = "POSITION_SCROLL_VIEW";
    public static final String WIDTH_HINH = "WIDTH_HINH";
    public static final String HEIGHT_HINH = "HEIGHT_HINH";
    public static final String INCH = "INCH";
    public static final String TITLE_MP3 = "TITLE_MP3";
    public static final String HINH_PLAYING_BOTTOM_BAR = "HINH_PLAYING_BOTTOM_BAR";
    public static final String VITRI_BAI = "VITRI_BAI";
    public static final String CURRENT_DURATION = "CURRENT_DURATION";

    // File keys (Utilities.writeListToFile / loadListFromFile).
    public static final String CUSTOMER = "CUSTOMER";
    public static final String OBJECT_ADS = "OBJECT_ADS";
    public static final String OBJECT_CACHE = "OBJECT_CACHE";
    public static final String CACHE_HINH = "CACHE_HINH";
    public static final String OBJECT_PAGE = "OBJECT_PAGE";
    public static final String OBJECT_HUB_APP_PUBLISH = "OBJECT_HUB_APP_PUBLISH";
    /** The full list of public hubs (MyUtils.writeListAppModelToFile), for the "more" screen. */
    public static final String LIST_APP_PUBLISH = "LIST_APP_PUBLISH";

    public static final String KEY_YOUTUBE = "YOUTUBE_KEY_PLACEHOLDER";
    /** The logo shown for a hub that has none. */
    public static final String URL_IMG = "android.resource://calrivo.hungkimminhcorp/mipmap/ic_launcher";
    /** Book taps between two interstitial ads. */
    public static final int NUMBER_CLICK_SHOW_ADS = 3;

    public static double LatitudeCurrent = 0.0d;
    public static double LongitudeCurrent = 0.0d;
    public static String NationCurrent = "Việt Nam";
    public static String CityCurrent = "Hồ Chí Minh";
    /** "Wifi" or "3G". */
    public static String STATUS_CONNECT = "";
    public static String TimeCurrentStart = "";
    public static boolean isAutoMain = false;
    public static String byPeriod = "";

    public static int mCountClickItem = 0;
    public static int PosMenuEpaperSmart = 0;
    /** 1 page book, 2 audio book, 3 video list, 4 MP4. */
    public static int ViewType = 0;
    public static int PosClickListPageAudioBook = 0;
    /** True when playback was paused from the notification. */
    public static boolean playNotifycation = false;
    public static String bookName = "";
    public static Bitmap bitmapCoverBook;
    public static String strNamePage = "";
    public static String titleBookAudioBook = "";
    public static String titlePageAudioBook = "";
    public static String imageCoverAudioBook = "";
}
