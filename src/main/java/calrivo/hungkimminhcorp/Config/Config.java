/*
 * Holds process-wide settings as static fields, most of them mutable, read and written directly by
 * other classes. For example, WebViewByCode appends APP_ID to purchase URLs and sets APP_CODE from
 * a portal Hub URL before restarting SplassScreen. Nothing here is persisted, so writes last only
 * for the life of the process.
 */
package calrivo.hungkimminhcorp.Config;

import java.util.UUID;

import calrivo.hungkimminhcorp.R;

public class Config {
    public static String TagId = "";
    public static boolean isNhapCode = true;
    public static boolean isShowAppViewed = true;

    /**
     * Empty until set at runtime, for example by WebViewByCode from a Hub URL.
     */
    public static String APP_CODE = "";

    public static boolean IS_APP_PORTAL = true;
    /**
     * Kept as a string because it is concatenated straight into portal URLs.
     */
    public static String APP_ID = "98";

    public static String USERNAME = "Android";
    public static String PASSWORD = "PASSWORD_PLACEHOLDER";
    public static final int PUBLISHER_ID = 0;
    public static final int PUBLISHER_GROUP_ID = 0;
    public static String ARR_BOOK = "arrBook";
    public static String ARTICLE = "Article";

    public static boolean IS_BACKGROUND_4_TRANSPARENT = false;
    public static boolean IS_LOGO_AND_BACKGROUND_THE_SAME_COLOR = false;
    public static boolean IS_SHOW_FULL_LOGO = false;
    public static boolean IS_TEXT_COLOR_WHITE = true;
    /**
     * Holds a color resource id, not a color value, so it must be resolved through resources
     * before use.
     */
    public static int COLOR_BACKGROUND = R.color.light_blue_500;
    public static String HEIGHT_ITEM_MENU = "heightItemMenu";

    public static String ITEM_POSITION = "itemPosition";

    public static String MAP = "Map";
    public static String FACEBOOK = "Facebook";
    public static String YOUTUBE = "Youtube";


    /** The manifest's signature permission: the app's receivers take broadcasts only from senders holding it. */
    public static final String PRIVATE_BROADCAST = "calrivo.hungkimminhcorp.permission.PRIVATE_BROADCAST";

    /**
     * The random UUID suffix gives the action a new name in every process, so only code running in
     * this process can build a matching intent. The name is also computed at class load, not at
     * compile time.
     */
    public final static String ACTION_FINISH_MEDIA_PLAYER_HKM = "ACTION_FINISH_MEDIA_PLAYER_HKM" + UUID.randomUUID();

    public static Integer PROJECT_ID = 8902;
    public static Integer PROJECT_ADMIN_ID = 38;

    public static int SIZE_REQUEST = 20;
    public static int SIZE_MORE = 15;
    public static String POSITION_CLICK_ITEM_MENU = "positionItemMenu";

    public static String HUB_APP_ID = "7";
    public static String FAMIEDU_APP_ID = "51";
    public static String ACCESS_KEY_ADS = "ACCESS_KEY_PLACEHOLDER";

    public static String MY_X_TEAM_CHAT = "MyXteamChat";
    public static String MY_X_TEAM_CONTACT = "MyXteamContact";

}
