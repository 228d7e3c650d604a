/*
 * Robolectric tests of start-up, the hub picker, hub codes, search, viewed hubs, the paid-hub
 * gate, a hub's splash and push links, run against StubServer. Each test gets a fresh Device and
 * the app's Database. After each test, restoreBuild() puts back the Config statics IS_APP_PORTAL
 * and SIZE_MORE. The helpers share one pattern: tap() clicks and then steps the device, and
 * section() and card() find picker views by section title and hub name. last() and waitOpened()
 * search device.opened, the Intents started so far, from newest to oldest. Failures are staged
 * with StubServer.dropped and StubServer.broken, and many checks compare StubServer.calls before
 * and after a settle to prove no request was re-sent.
 */
package calrivo.hungkimminhcorp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import calrivo.hungkimminhcorp.BuyCode.WebViewByCode;
import calrivo.hungkimminhcorp.Config.Config;
import calrivo.hungkimminhcorp.Login.HubViewedActivity;
import calrivo.hungkimminhcorp.Login.LoginActivity;
import calrivo.hungkimminhcorp.Login.ProfileUser;
import calrivo.hungkimminhcorp.MediaPlayer.Media_Player_HubApp;
import calrivo.hungkimminhcorp.MediaPlayer.Media_Player_Service_HubApp;
import calrivo.hungkimminhcorp.Model.AppMenuModel;
import calrivo.hungkimminhcorp.Model.AppModel;
import calrivo.hungkimminhcorp.Model.BookModel;
import calrivo.hungkimminhcorp.Model.CustomerModel;
import calrivo.hungkimminhcorp.Model.AdV2.LocalAdModel;
import calrivo.hungkimminhcorp.RandomCode.MoreAppPublishActivity;
import calrivo.hungkimminhcorp.RandomCode.SelectHub_Activity;
import calrivo.hungkimminhcorp.Social.SocialWebView;
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.Utils.Utilities;
import calrivo.hungkimminhcorp.chat_function.amazon.NotifyClass;
import calrivo.hungkimminhcorp.chat_function.utils.MyUtils;
import calrivo.hungkimminhcorp.database.Database;
import calrivo.hungkimminhcorp.database.TinyDB;
import calrivo.hungkimminhcorp.epapersmartAds.EpapersmartAdsActivity;
import calrivo.hungkimminhcorp.search.SearchActivity;
import stubhost.Device;
import stubserver.StubServer;

/** Jobs H1-H13: start, hub picker, codes, search, opening a hub, the paid-hub gate. */
@RunWith(RobolectricTestRunner.class)
public class HubsTest {
    private Device device;
    private Database db;

    @Before
    public void start() throws Exception {
        // Boolean.getBoolean reads the system property hubs.print and gives false when it is
        // unset.
        device = new Device(Boolean.getBoolean("hubs.print"));
        // Tests insert viewed hubs into this database directly and read back what the app stored
        // there.
        db = Database.getInstance(device.app);
    }

    @After
    public void restoreBuild() {
        // These Config fields are static and some tests change them, so they are reset after every
        // test.
        Config.IS_APP_PORTAL = true;
        Config.SIZE_MORE = 15;
    }

    @Test
    public void launchShowsSplashThenPickerWithServiceHubs() {
        // launch() returns the first screen, which must be the start-up splash.
        assertTrue(device.launch() instanceof SplashHubs);
        assertTrue(device.until(() -> device.current() instanceof SelectHub_Activity, 20000));

        // The splash passes the hub list it fetched to the picker. The server offers 4 hubs, DEMO
        // first.
        ArrayList<AppModel> hubs = (ArrayList<AppModel>) device.current().getIntent().getSerializableExtra(SplassScreen.APP_INFO);
        assertEquals(4, hubs.size());
        assertEquals("DEMO", hubs.get(0).AppCode);
        assertTrue(device.until(() -> device.screen().contains("Thư Viện Demo") && device.screen().contains("Khóa Học Cao Cấp"), 10000));
        // Start-up stores the language as vi and a positive image width.
        assertEquals("vi", PreferenceManager.getDefaultSharedPreferences(device.app).getString("LANG", ""));
        assertTrue(device.app.getSharedPreferences("MyFileRef", Context.MODE_PRIVATE).getInt(Cache.WIDTH_HINH, 0) > 0);

        // Service unreachable: neither the splash (its widget list, its own) nor the picker re-sends; the picker shows the offline snackbar.
        StubServer.dropped.add("GetAppFeatureList");
        // The first picker is kept so the wait below can tell the relaunched picker apart from it.
        Object first = device.current();
        device.launch();
        assertTrue(device.until(() -> device.current() instanceof SelectHub_Activity && device.current() != first
                && device.screen().contains("Không có kết nối Internet"), 20000));
        // The count taken right after the snackbar must not grow during the settle that follows.
        int sent = StubServer.calls("GetAppFeatureList");
        device.settle(1000, 3000);
        assertEquals(sent, StubServer.calls("GetAppFeatureList"));
    }

    @Test
    public void pickerListsViewedAndOtherHubsOfflineThenReconnectsAndRefreshes() throws Exception {
        // A viewed hub is stored before the offline launch, so the picker has local data to show.
        db.insertAppInfo(hub(201, "DEMO", "Thư Viện Demo"));
        online(false);
        device.launch();
        assertTrue(device.until(() -> device.current() instanceof SelectHub_Activity, 20000));
        // Offline, the splash hands the picker no hub list.
        assertNull(device.current().getIntent().getSerializableExtra(SplassScreen.APP_INFO));
        assertEquals(1, section(R.string.hub_da_xem).getAdapter().getItemCount());
        // The other-hubs section is not built at all until the list arrives.
        assertNull(section(R.string.hub_khac));
        assertTrue(device.screen().contains("Không có kết nối Internet"));

        online(true);
        // The snackbar's retry action runs only after the network is back.
        tap("Thử lại");
        assertTrue(device.until(() -> section(R.string.hub_khac) != null, 10000));
        assertEquals(4, section(R.string.hub_khac).getAdapter().getItemCount());
        // 4 public hubs fit within SIZE_MORE of 15, so the "more" link stays hidden.
        assertEquals(View.GONE, ((View) section(R.string.hub_khac).getParent()).findViewById(R.id.txtThem).getVisibility());

        for (int id = 202; id <= 205; id++) db.insertAppInfo(hub(id, "H" + id, "Hub " + id));
        SwipeRefreshLayout swipe = device.current().findViewById(R.id.swRefLayHubs);
        assertTrue(device.pull(swipe));
        // The pull rereads the database, where there are now 5 viewed hubs.
        assertTrue(device.until(() -> section(R.string.hub_da_xem).getAdapter().getItemCount() == 5 && !swipe.isRefreshing(), 10000));
        View viewed = (View) section(R.string.hub_da_xem).getParent();
        // With 5 viewed hubs the next arrow shows and the previous one does not, so the row starts
        // at its first item.
        assertEquals(View.VISIBLE, viewed.findViewById(R.id.imgNextAppSave).getVisibility());
        assertEquals(View.GONE, viewed.findViewById(R.id.imgPreAppSave).getVisibility());

        // The service drops the refresh: the spinner stops, the offline snackbar shows, nothing re-sends.
        StubServer.dropped.add("GetAppFeatureList");
        assertTrue(device.pull(swipe));
        assertTrue(device.until(() -> !swipe.isRefreshing() && device.screen().contains("Không có kết nối Internet"), 10000));
        int sent = StubServer.calls("GetAppFeatureList");
        device.settle(1000, 3000);
        assertEquals(sent, StubServer.calls("GetAppFeatureList"));
    }

    @Test
    public void enteringCodesShowsTheMessageOrTheAboutThenOpensTheHub() {
        SelectHub_Activity picker = picker();
        // Tapping done with no code opens no dialog.
        picker.findViewById(R.id.imageDoneCode).performClick();
        device.settle(300, 2000);
        assertNull(ShadowDialog.getLatestDialog());

        // The service drops the code's request: the offline snackbar shows and nothing re-sends.
        StubServer.dropped.add("GetAppInfo");
        enterCode("demo");
        assertTrue(device.until(() -> device.screen().contains("Không có kết nối Internet"), 10000));
        int sent = StubServer.calls("GetAppInfo");
        device.settle(1000, 3000);
        assertEquals(sent, StubServer.calls("GetAppInfo"));
        StubServer.dropped.clear();

        enterCode("nope");
        // The server's own message for an unknown code is shown.
        assertTrue(device.until(() -> device.screen().contains("No hub has the code NOPE"), 10000));
        tap("Đóng");

        enterCode("demo");
        // The DEMO code first shows the hub's about dialog; its next button opens the hub's
        // splash.
        tap(about("A demo library").findViewById(R.id.txtNextApp));
        AppModel opened = (AppModel) waitOpened(SplassScreen.class).getSerializableExtra(SplassScreen.APP_INFO);
        assertEquals("DEMO", opened.getAppCode());
        // Opening the hub stores it as viewed under id 201.
        assertEquals("DEMO", db.getAppInfo("201").getAppCode());
    }

    @Test
    public void searchFindsAHubByNameAndOpensIt() {
        picker();
        // Search needs the list of public hubs, cached to file, so the test waits for it.
        assertTrue(device.until(() -> Utilities.loadListFromFile(device.app, Cache.LIST_APP_PUBLISH) != null, 10000));
        // The code field acts as a button that opens the search screen.
        tap((View) device.current().findViewById(R.id.edCode));
        assertTrue(device.current() instanceof SearchActivity);
        ((EditText) device.current().findViewById(R.id.edSearch)).setText("sang");
        // One step lets the filter run on the typed text.
        device.step();
        RecyclerView results = device.current().findViewById(R.id.recyclerView1);
        // Of the four public hubs, only one matches "sang".
        assertEquals(1, results.getAdapter().getItemCount());
        tap(results.findViewHolderForAdapterPosition(0).itemView);

        AppModel opened = (AppModel) waitOpened(SplassScreen.class).getSerializableExtra(SplassScreen.APP_INFO);
        assertEquals("NEWS", opened.getAppCode());
        // The match is the NEWS hub, stored as viewed under 202 once opened.
        assertTrue(db.isExistsAppInfo(202));
    }

    @Test
    public void hubCardsOpenAHubAndAViewedOneIsDeleted() {
        db.insertAppInfo(hub(202, "NEWS", "Tin Buổi Sáng"));
        db.insertAppInfo(hub(204, "CLUB", "Câu Lạc Bộ Sách"));
        picker();
        View viewed = card(R.string.hub_da_xem, "Tin Buổi Sáng");
        // A long press on a viewed card shows its delete control.
        assertTrue(viewed.performLongClick());
        // Scrolled away, its holder is bound to the other viewed hub: no delete control there.
        RecyclerView.ViewHolder holder = section(R.string.hub_da_xem).findContainingViewHolder(viewed);
        int at = holder.getAdapterPosition();
        RecyclerView.Adapter row = section(R.string.hub_da_xem).getAdapter();
        // Binding the holder to the other position must hide the delete control it showed; binding
        // it back restores the card under test.
        row.bindViewHolder(holder, 1 - at);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.imgDelete).getVisibility());
        row.bindViewHolder(holder, at);
        assertTrue(viewed.performLongClick());
        tap(viewed.findViewById(R.id.imgDelete));
        // Deleting removes the row from the database at once; the list then shrinks to 1.
        assertFalse(db.isExistsAppInfo(202));
        assertTrue(device.until(() -> section(R.string.hub_da_xem).getAdapter().getItemCount() == 1, 5000));

        // A failed request is not sent again and again: the dialog closes and the offline message shows.
        StubServer.dropped.add("GetAppInfo");
        int asked = StubServer.calls("GetAppInfo");
        // One viewed and one other hub are each tapped while GetAppInfo fails.
        for (View card : new View[]{card(R.string.hub_da_xem, "Câu Lạc Bộ Sách"), card(R.string.hub_khac, "Thư Viện Demo")}) {
            // Waiting for the earlier snackbar to go means the check after the tap sees this tap's
            // snackbar.
            assertTrue(device.until(() -> !device.screen().contains("Không có kết nối Internet"), 10000));
            tap(card);
            assertTrue(device.until(() -> device.screen().contains("Không có kết nối Internet"), 10000));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            device.settle(500, 3000);
            // One request; the HTTP client itself tries a dropped connection once more.
            assertTrue(StubServer.calls("GetAppInfo") <= asked + 2);
            asked = StubServer.calls("GetAppInfo");
        }
        StubServer.dropped.clear();

        tap(card(R.string.hub_khac, "Thư Viện Demo"));
        tap(about("A demo library").findViewById(R.id.txtNextApp));
        assertEquals("DEMO", ((AppModel) waitOpened(SplassScreen.class).getSerializableExtra(SplassScreen.APP_INFO)).getAppCode());
        assertTrue(db.isExistsAppInfo(201));
    }

    @Test
    public void paidHubAsksSignedOutToSignInAndSignedInToBuy() {
        picker();
        // Signed out, a paid hub's card opens the login screen.
        tap(card(R.string.hub_khac, "Khóa Học Cao Cấp"));
        waitOpened(LoginActivity.class);

        signIn();
        device.back();
        assertTrue(device.until(() -> device.current() instanceof SelectHub_Activity, 5000));
        tap(card(R.string.hub_khac, "Khóa Học Cao Cấp"));
        // Signed in, the same card opens the buy screen for app 203, and the paid hub is not
        // stored as viewed.
        assertEquals(203, waitOpened(WebViewByCode.class).getIntExtra("appID", 0));
        assertFalse(db.isExistsAppInfo(203));
    }

    @Test
    public void userIconSignsInOrOffersSearchProfileViewedHubsAndLogout() throws Exception {
        SelectHub_Activity picker = picker();
        tap((View) picker.findViewById(R.id.imgUser));
        waitOpened(LoginActivity.class);
        signIn();
        device.back();
        assertTrue(device.until(() -> device.current() == picker, 5000));
        // After sign-in the picker loads an https page in a web view kept for the session.
        assertTrue(shadowOf((WebView) picker.findViewById(R.id.wvReAssignSession)).getLastLoadedUrl().startsWith("https://"));

        // A GetAppInfo for NEWS under customer 1, sent straight to the server, gives the
        // viewed-hubs screen an entry to list.
        HttpURLConnection view = (HttpURLConnection) new URL(StubServer.url() + "/DataService.svc/json/GetAppInfo?AppCode=NEWS").openConnection();
        view.setRequestProperty("CustomerId", "1");
        view.getInputStream().close();
        // Popup items 2, 0 and 1 open viewed hubs, search and profile. Each is finished again so
        // the next popup comes from the picker.
        popup(R.id.action_2);
        assertTrue(device.current() instanceof HubViewedActivity);
        assertTrue(device.until(() -> device.screen().contains("Tin Buổi Sáng"), 10000));
        device.current().finish();
        device.step();
        popup(R.id.action_0);
        assertTrue(device.current() instanceof SearchActivity);
        device.current().finish();
        device.step();
        popup(R.id.action_1);
        assertTrue(device.current() instanceof ProfileUser);
        device.current().finish();
        device.step();

        // A running player service is started here so logout can be shown to stop it.
        device.app.startService(new Intent(device.app, Media_Player_Service_HubApp.class));
        device.step();
        assertEquals(1, device.services.size());
        // Item 3 logs out. The cached customer is gone, the id is back to "0", every service has
        // stopped and a fresh picker opens.
        popup(R.id.action_3);
        assertTrue(device.until(() -> device.current() instanceof SelectHub_Activity && device.current() != picker, 5000));
        assertNull(Utilities.loadListFromFile(device.app, Cache.CUSTOMER));
        assertEquals("0", new Utilities(device.app).getCustomerID());
        assertTrue(device.services.isEmpty());
    }

    @Test
    public void helpOpensMessengerOrItsStorePage() {
        SelectHub_Activity picker = picker();
        tap((View) picker.findViewById(R.id.imgHelp));
        // Without the messaging app installed, help shows a toast and starts an Intent to its
        // store page; device.outside records Intents that leave the app.
        assertEquals("Vui lòng cài Facebook Messenger để được hỗ trợ", ShadowToast.getTextOfLatestToast());
        assertTrue(device.outside.get(0).getDataString().endsWith("details?id=com.facebook.orca"));

        PackageInfo messenger = new PackageInfo();
        messenger.packageName = "com.facebook.orca";
        messenger.applicationInfo = new ApplicationInfo();
        messenger.applicationInfo.packageName = messenger.packageName;
        // Once the package is registered, help opens a chat link aimed directly at that package.
        shadowOf(device.app.getPackageManager()).installPackage(messenger);
        tap((View) picker.findViewById(R.id.imgHelp));
        assertEquals("http://m.me/examplesupport", device.outside.get(1).getDataString());
        assertEquals("com.facebook.orca", device.outside.get(1).getPackage());
    }

    @Test
    public void backOnPickerAsksBeforeExiting() {
        SelectHub_Activity picker = picker();
        device.back();
        // Back on the picker asks first. "Không" keeps the picker; "Có" finishes it and leaves no
        // screen.
        assertTrue(device.screen().contains("Bạn có muốn thoát ứng dụng?"));
        tap("Không");
        assertFalse(picker.isFinishing());

        device.back();
        tap("Có");
        assertTrue(picker.isFinishing());
        assertNull(device.current());
    }

    @Test
    public void pickerUploadsTheTokenAndWarnsOnceThatNotificationsAreOff() {
        // Notifications are turned off before the picker opens, so its warning appears.
        shadowOf((NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        picker();
        String token = MyUtils.getToken(device.app);
        assertFalse(token.isEmpty());
        // The device token is uploaded under this device's id.
        assertTrue(device.until(() -> token.equals(StubServer.token(Utilities.getUserDeviceID(device.app))), 10000));
        assertTrue(device.screen().contains("Thông báo của ứng dụng đang tắt"));
        // The new-version notice must not appear alongside the notifications warning.
        assertFalse(device.screen().contains("Đã có phiên bản mới"));
        tap("Không hiện lại");
        // "Không hiện lại" stores IS_SHOW_DIALOG as false, and the next picker then skips the
        // warning.
        assertFalse(new TinyDB(device.app).getBoolean("IS_SHOW_DIALOG", true));

        device.open(new Intent(device.app, SelectHub_Activity.class));
        device.settle(300, 3000);
        assertFalse(device.screen().contains("Thông báo của ứng dụng đang tắt"));
    }

    @Test
    public void hubSplashLoadsInfoBooksAndOwnAdThenOpensMainScreen() {
        // A hub splash started by code loads the hub, its books and its ad config.
        device.open(new Intent(device.app, SplassScreen.class).putExtra("APP_CODE", "DEMO"));
        Intent ad = waitOpened(EpapersmartAdsActivity.class);
        // DEMO has an own full-screen ad whose image comes from the server's files.
        assertTrue(((LocalAdModel) ad.getSerializableExtra("LOCAL_MODEL")).getImageUrl().endsWith("/files/banner1.png"));
        assertTrue(db.isExistsAppInfo(201));
        // The main screen waits until the ad is passed.
        assertNull(last(MainActivity.class));

        // Tapping the ad image continues to the hub's main screen.
        tap((View) device.current().findViewById(R.id.imageView2));
        Intent main = waitOpened(MainActivity.class);
        assertEquals("DEMO", ((AppModel) main.getSerializableExtra(MainActivity.APP_MODEL)).getAppCode());
        ArrayList<BookModel> books = (ArrayList<BookModel>) main.getSerializableExtra(MainActivity.ARR_BOOK);
        // The main screen gets one page of books, ITEM_PAGE_BOOK of them.
        assertEquals(SplassScreen.ITEM_PAGE_BOOK, books.size());
        assertEquals("Chuyện Khu Vườn", books.get(0).getBookTitle());
    }

    @Test
    public void pushLinkOpensTheHubThenTheTargetMenuOrBook() {
        // Target type 3 names a menu: for CLUB, menu 16 opens the main screen and then the social
        // page.
        push("CLUB", 3, "16");
        Intent main = waitOpened(MainActivity.class);
        assertEquals("CLUB", ((AppModel) main.getSerializableExtra(MainActivity.APP_MODEL)).getAppCode());
        assertEquals("https://www.facebook.com/book.club", waitOpened(SocialWebView.class).getStringExtra(SocialWebView.URL_SOCIAL));

        push("CLUB", 4, "1");
        // Target type 4 names a book: book 1 opens in the page player.
        assertEquals(1, ((BookModel) waitOpened(Media_Player_HubApp.class).getSerializableExtra("bookModel")).getBookId());

        // Through the hub's own full-screen ad, to a category: its title and books.
        push("DEMO", 3, "14");
        // DEMO is not a viewed hub here, so the about dialog shows first.
        tap(about("A demo library").findViewById(R.id.txtNextApp));
        assertTrue(device.until(() -> device.current() instanceof EpapersmartAdsActivity, 20000));
        tap((View) device.current().findViewById(R.id.imageView2));
        assertTrue(device.until(() -> showsCategory("Tin sáng", "Bản Tin Sáng"), 20000));

        // A hub whose first menu is a book opens the main screen without books; the target still follows.
        push("NEWS", 3, "12");
        assertTrue(device.until(() -> showsCategory("Chuyện kể", "Bản Tin Sáng"), 20000));
    }

    @Test
    public void singleHubBuildOpensItsHubAndRechecksItOnResume() {
        // Single-hub build: start-up goes to the NEWS hub, not to the picker.
        Config.IS_APP_PORTAL = false;
        Config.APP_CODE = "NEWS";
        device.launch();
        Intent main = waitOpened(MainActivity.class);
        assertEquals("NEWS", ((AppModel) main.getSerializableExtra(MainActivity.APP_MODEL)).getAppCode());
        assertNull(last(SelectHub_Activity.class));
        // The splash is started with no extras at all.
        assertNull(last(SplassScreen.class).getExtras());
        // Index 0 of the stack is its bottom, the hub's main screen under the book.
        View grid = device.stack.get(0).get().findViewById(R.id.mRecyclerviewGridView);
        assertTrue(device.until(() -> grid.getVisibility() == View.VISIBLE, 10000));

        // Back from the hub's book, the re-check fails on the network: no more requests than the
        // step's own (OkHttp itself retries a dropped connection once), the notice, the screen closes.
        StubServer.dropped.add("GetAppInfo");
        int asked = StubServer.calls("GetAppInfo");
        // Back from the book resumes the main screen, which checks its hub again and fails here.
        device.back();
        device.settle(1000, 5000);
        assertTrue(StubServer.calls("GetAppInfo") - asked <= 2);
        assertEquals(device.app.getString(R.string.not_found_app_model), ShadowToast.getTextOfLatestToast());
        // After the failed check the main screen is gone from the stack.
        assertTrue(device.stack.stream().noneMatch(c -> c.get() instanceof MainActivity));

        // The hub became paid and the answer names no hub: the signed-in user is sent to buy this one.
        StubServer.dropped.clear();
        device.opened.clear();
        device.launch();
        // The relaunch again opens the book on top of the main screen.
        waitOpened(Media_Player_HubApp.class);
        View again = device.stack.get(0).get().findViewById(R.id.mRecyclerviewGridView);
        assertTrue(device.until(() -> again.getVisibility() == View.VISIBLE, 10000));
        signIn();
        StubServer.broken.put("GetAppInfo", "{\"GetAppInfoResult\":\"{\\\"ErrorCode\\\":102,\\\"ErrorMessage\\\":\\\"\\\",\\\"Data\\\":null}\"}");
        device.back();
        // With an answer that names no hub, the buy screen gets NEWS's own id, 202.
        assertEquals(202, waitOpened(WebViewByCode.class).getIntExtra("appID", 0));
    }

    // Rules the jobs rest on.

    @Test
    public void appInfoCodesLeadToLoginPurchaseMessageOrTheHub() {
        picker();
        // A paid code opens login when signed out, and the buy screen for 203 once signed in.
        enterCode("PAID");
        waitOpened(LoginActivity.class);
        signIn();
        device.back();
        enterCode("PAID");
        assertEquals(203, waitOpened(WebViewByCode.class).getIntExtra("appID", 0));

        device.opened.clear();
        // A splash opened with the paid code also goes to buy and then closes.
        device.open(new Intent(device.app, SplassScreen.class).putExtra("APP_CODE", "PAID"));
        assertEquals(203, waitOpened(WebViewByCode.class).getIntExtra("appID", 0));
        assertTrue(device.until(() -> !(device.current() instanceof SplassScreen), 5000));

        // An unknown code shows the server's message; closing it closes the splash.
        device.open(new Intent(device.app, SplassScreen.class).putExtra("APP_CODE", "NOPE"));
        assertTrue(device.until(() -> device.screen().contains("No hub has the code NOPE"), 10000));
        tap("Đóng");
        assertFalse(device.current() instanceof SplassScreen);

        // Without APP_CODE or hub info, the splash shows a toast and closes.
        device.open(new Intent(device.app, SplassScreen.class).putExtra("OTHER", 1));
        assertEquals("Không tìm thấy mã ứng dụng", ShadowToast.getTextOfLatestToast());
        assertFalse(device.current() instanceof SplassScreen);

        db.insertAppInfo(hub(201, "DEMO", "Thư Viện Demo"));
        device.open(new Intent(device.app, SelectHub_Activity.class));
        // Dialogs shown earlier are cleared, so the check below sees only those from this code.
        ShadowDialog.reset();
        device.opened.clear();
        enterCode("DEMO");
        assertEquals("DEMO", ((AppModel) waitOpened(SplassScreen.class).getSerializableExtra(SplassScreen.APP_INFO)).getAppCode());
        // A code for a hub already viewed skips the about dialog and goes straight to its splash.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.findViewById(R.id.txtNextApp) != null));
    }

    @Test
    public void splashReconnectsMarksAStoppedPlayerSortsMenusSkipsStandInAdsAndGoesStraightOnType4() {
        // Offline, with the player stopped the splash marks the app as restarted; with it running, it doesn't.
        SharedPreferences sp = device.app.getSharedPreferences("MyFileRef", Context.MODE_PRIVATE);
        online(false);
        long clock = SystemClock.uptimeMillis();
        device.open(new Intent(device.app, SplassScreen.class).putExtra(SplassScreen.APP_INFO, hub(201, "DEMO", "Thư Viện Demo")));
        // The splash's two seconds don't hold the main thread: the device's clock hasn't moved while it opened.
        assertTrue(SystemClock.uptimeMillis() - clock < 2000);
        // With the player stopped, the splash writes APP_DESTROY under its own name as the value.
        assertEquals(Cache.APP_DESTROY, sp.getString(Cache.APP_DESTROY, ""));
        String reconnect = device.app.getString(R.string.reconnect);
        assertTrue(device.until(() -> device.screen().contains(reconnect), 5000));
        device.current().finish();
        device.step();
        ShadowDialog.reset();

        device.app.startService(new Intent(device.app, Media_Player_Service_HubApp.class));
        device.step();
        // The mark is cleared first, so the empty value below shows the splash left it unset with
        // the player running.
        sp.edit().putString(Cache.APP_DESTROY, "").commit();
        device.open(new Intent(device.app, SplassScreen.class).putExtra(SplassScreen.APP_INFO, hub(201, "DEMO", "Thư Viện Demo")));
        assertEquals("", sp.getString(Cache.APP_DESTROY, ""));
        assertTrue(device.until(() -> device.screen().contains(reconnect), 5000));
        online(true);
        // Once back online, the reconnect button carries on to the ad.
        tap(reconnect);
        waitOpened(EpapersmartAdsActivity.class);

        device.opened.clear();
        device.open(new Intent(device.app, SplassScreen.class).putExtra("APP_CODE", "CLUB"));
        Intent main = waitOpened(MainActivity.class);
        ArrayList<AppMenuModel> menus = ((AppModel) main.getSerializableExtra(MainActivity.APP_MODEL)).getMenus();
        // CLUB's menus reach the main screen in sorted order.
        assertEquals("Sách hay", menus.get(0).getItemName());
        assertEquals("Chuyện kể", menus.get(1).getItemName());
        assertEquals(SplassScreen.ITEM_PAGE_BOOK, ((ArrayList<?>) main.getSerializableExtra(MainActivity.ARR_BOOK)).size());
        // CLUB shows no ad on its way to the main screen.
        assertNull(last(EpapersmartAdsActivity.class));

        device.opened.clear();
        device.open(new Intent(device.app, SplassScreen.class).putExtra("APP_CODE", "NEWS"));
        // NEWS's first menu is a book, so the main screen gets an empty book list.
        assertTrue(((ArrayList<?>) waitOpened(MainActivity.class).getSerializableExtra(MainActivity.ARR_BOOK)).isEmpty());
    }

    @Test
    public void splashEndsOnceWhenARequestFailsNoAdCanShowOrTheUserLeftIt() {
        // The hub's info doesn't come: the splash says so and closes, and asks no more.
        StubServer.dropped.add("GetAppInfo");
        device.open(new Intent(device.app, SplassScreen.class).putExtra("APP_CODE", "DEMO"));
        device.settle(1000, 5000);
        assertTrue(StubServer.calls("GetAppInfo") <= 2); // one request; the HTTP client may try a stale pooled connection first
        assertEquals(device.app.getString(R.string.internet_not_connected), ShadowToast.getTextOfLatestToast());
        // The splash closed itself and left no screen.
        assertTrue(device.stack.isEmpty());
        StubServer.dropped.clear();
        int asked = StubServer.calls("GetAppInfo");
        StubServer.broken.put("GetAppInfo", "{}"); // an answer without the result, as an error page: the same, asked once
        device.open(new Intent(device.app, SplassScreen.class).putExtra("APP_CODE", "DEMO"));
        device.settle(1000, 5000);
        // An answer without the result field counts as a failure and is asked for exactly once.
        assertEquals(asked + 1, StubServer.calls("GetAppInfo"));
        assertTrue(device.stack.isEmpty());
        StubServer.broken.clear();

        // An ad config that can't be read, own ads without an ad, an unknown network: no ad, the main screen.
        for (String config : new String[]{"{\"Data\":{}}", "{\"ErrorCode\":0,\"Data\":{\"Interstitial\":{\"AdNetworkId\":1,\"LocalAds\":[]}}}",
                "{\"ErrorCode\":0,\"Data\":{\"Interstitial\":{\"AdNetworkId\":4}}}"}) {
            StubServer.broken.put("GetAdConfig", config);
            device.opened.clear();
            device.open(new Intent(device.app, SplassScreen.class).putExtra("APP_CODE", "DEMO"));
            // The config text is the failure message, naming the case that failed.
            assertTrue(config, device.until(() -> last(MainActivity.class) != null, 20000));
            assertNull(last(EpapersmartAdsActivity.class));
        }

        // The books don't come: the main screen opens once, without them, even when the service is back.
        StubServer.broken.clear();
        StubServer.dropped.add("GetBookByBookSet");
        device.opened.clear();
        device.open(new Intent(device.app, SplassScreen.class).putExtra("APP_CODE", "CLUB"));
        assertTrue(((ArrayList<?>) waitOpened(MainActivity.class).getSerializableExtra(MainActivity.ARR_BOOK)).isEmpty());
        StubServer.dropped.clear();
        device.settle(1000, 5000);
        // Even after the service recovers, the main screen was opened exactly once.
        assertEquals(1, device.opened.stream().filter(i -> i.getComponent().getClassName().equals(MainActivity.class.getName())).count());
        StubServer.broken.put("GetBookByBookSet", "{}"); // an answer without the result: the same, asked once
        device.opened.clear();
        device.open(new Intent(device.app, SplassScreen.class).putExtra("APP_CODE", "CLUB"));
        assertTrue(((ArrayList<?>) waitOpened(MainActivity.class).getSerializableExtra(MainActivity.ARR_BOOK)).isEmpty());
        StubServer.broken.clear();

        // The user leaves the splash before the hub's info comes: it still comes, and the hub is stored.
        synchronized (StubServer.class) { // the stand-in answers once this block ends
            device.open(new Intent(device.app, SplassScreen.class).putExtra("APP_CODE", "NEWS"));
            device.back();
        }
        // The late answer is still applied, and NEWS ends up stored as viewed.
        assertTrue(device.until(() -> db.isExistsAppInfo(202), 10000));
    }

    @Test
    public void viewedHubDatabaseAddsFindsByIdOrCodeAndDeletes() {
        db.insertAppInfo(hub(201, "DEMO", "Thư Viện Demo"));
        db.insertAppInfo(hub(202, "NEWS", "Tin Buổi Sáng"));
        // A second insert with id 201 replaces the first rather than adding a row.
        db.insertAppInfo(hub(201, "DEMO", "Thư Viện Demo 2"));
        ArrayList<AppModel> all = db.getArrayAppInfo();
        assertEquals(2, all.size());
        // The replaced entry comes first in the list.
        assertEquals("Thư Viện Demo 2", all.get(0).getAppName());
        assertEquals("NEWS", db.getAppInfo("202").getAppCode());
        // getAppInfo takes either an id or a code; getAppCode gives "" for an unknown id.
        assertEquals(202, db.getAppInfo("NEWS").getAppId());
        assertEquals("DEMO", db.getAppCode("201"));
        assertEquals("", db.getAppCode("999"));

        // deleteAppInfoAppID also takes a code or an id; after both deletes no viewed hubs remain.
        db.deleteAppInfoAppID("NEWS");
        db.deleteAppInfoAppID("201");
        assertFalse(db.isExistsAppInfo());
        assertNull(db.getAppInfo("DEMO"));
    }

    @Test
    public void publicListShowsFirstPageAndMoreShowsAll() {
        // With SIZE_MORE at 2, the other-hubs section shows 2 of the 4 public hubs and shows the
        // "more" link.
        Config.SIZE_MORE = 2;
        picker();
        RecyclerView others = section(R.string.hub_khac);
        assertEquals(2, others.getAdapter().getItemCount());
        tap(((View) others.getParent()).findViewById(R.id.txtThem));
        assertTrue(device.current() instanceof MoreAppPublishActivity);
        RecyclerView all = device.current().findViewById(R.id.recyclerView1);
        // The "more" screen lists all 4.
        assertTrue(device.until(() -> all.getAdapter().getItemCount() == 4, 5000));
    }

    // Helpers

    private SelectHub_Activity picker() {
        device.launch();
        // Ready means the picker is current and its other-hubs section has been built.
        assertTrue(device.until(() -> device.current() instanceof SelectHub_Activity && section(R.string.hub_khac) != null, 20000));
        device.settle(200, 2000);
        return (SelectHub_Activity) device.current();
    }

    private static AppModel hub(int id, String code, String name) {
        // Builds a hub with the given id, code and name. It has SolomoadsId 5 and one menu of
        // ItemType 1 referring to item 10.
        return new Gson().fromJson("{\"AppId\":" + id + ",\"AppCode\":\"" + code + "\",\"AppName\":\"" + name
                + "\",\"SolomoadsId\":5,\"Menus\":[{\"ItemType\":1,\"SortId\":1,\"ReferenceItemId\":10}]}", AppModel.class);
    }

    /** Signs in as LoginActivity does on success: the customer cached, its id kept for the headers. */
    private void signIn() {
        // The customer record comes from the server's data, so its id matches what the server
        // knows.
        CustomerModel customer = new Gson().fromJson(StubServer.customer("lan@example.com"), CustomerModel.class);
        Utilities.writeListToFile(device.app, customer, Cache.CUSTOMER);
        new Utilities(device.app).setCustomerID(customer.getCustomerId());
    }

    /** The about dialog of a hub, once shown; its text is in the web view. */
    private Dialog about(String text) {
        // The dialog counts as shown once its next label is on screen. Its text is checked in the
        // HTML the web view was given.
        assertTrue(device.until(() -> device.screen().contains(device.current().getString(R.string.label_next)), 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(shadowOf((WebView) dialog.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains(text));
        return dialog;
    }

    private void online(boolean on) {
        // A null active network means offline; the connected Wi-Fi info means online.
        shadowOf((ConnectivityManager) device.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    private void enterCode(String code) {
        EditText edCode = device.current().findViewById(R.id.edCode);
        edCode.setText(code);
        // The done action submits the code as the keyboard would.
        edCode.onEditorAction(EditorInfo.IME_ACTION_DONE);
        device.step();
    }

    private void popup(int item) {
        tap((View) device.current().findViewById(R.id.imgUser));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's item listener is called with the chosen item, as a tap on it would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        device.step();
    }

    /** The list of a section of the picker, by its title, or null. */
    private RecyclerView section(int title) {
        LinearLayout line = device.current().findViewById(R.id.lineAppPublish);
        // Sections are rows of lineAppPublish. A row is matched by its title text, and its list is
        // returned; null when there is no row or no layout.
        for (int i = 0; line != null && i < line.getChildCount(); i++) {
            TextView t = line.getChildAt(i).findViewById(R.id.txtSectionTitle);
            if (t != null && t.getText().toString().equals(device.app.getString(title))) {
                return line.getChildAt(i).findViewById(R.id.recyclerContentSection);
            }
        }
        return null;
    }

    private View card(int section, String name) {
        RecyclerView list = section(section);
        // Only cards attached to the list are searched, so a hub scrolled out of view is not found
        // and fails the test.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.txtTitleTask)).getText().toString().equals(name)) {
                return list.getChildAt(i).findViewById(R.id.card_view);
            }
        }
        throw new AssertionError("no card " + name);
    }

    private void tap(View v) {
        // performClick must report a listener ran; the step then lets the click's work happen.
        assertTrue(v.performClick());
        device.step();
    }

    /** Taps the view that shows this text, in the dialog first. */
    private void tap(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog is searched first, so a button there wins over one with the same text
        // behind it.
        View v = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
        tap(v != null ? v : find(device.current().getWindow().getDecorView(), text));
    }

    private static View find(View v, String text) {
        // Only a text view shown on screen with exactly this text matches; the search is
        // depth-first.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text) && v.isShown()) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** A push arrives with the app closed: whatever is open finishes, then the push opens the picker. */
    private void push(String hub, int targetType, String target) {
        // Every open screen is finished one step at a time before the push arrives.
        while (!device.stack.isEmpty()) {
            device.current().finish();
            device.step();
        }
        NotifyClass notify = new Gson().fromJson("{\"HubCode\":\"" + hub + "\",\"TargetType\":" + targetType
                + ",\"Target\":\"" + target + "\"}", NotifyClass.class);
        // The push is handed to the picker as NOTIFY_CLASS.
        device.open(new Intent(device.app, SelectHub_Activity.class).putExtra("NOTIFY_CLASS", notify));
    }

    /** Whether the main screen on top of the stack shows this category's title and its one book. */
    private boolean showsCategory(String title, String book) {
        // The search runs from the top of the stack, so the newest main screen is checked and
        // older ones are ignored.
        for (int i = device.stack.size() - 1; i >= 0; i--) {
            if (device.stack.get(i).get() instanceof MainActivity) {
                MainActivity main = (MainActivity) device.stack.get(i).get();
                // Exactly one book, with this title, and the toolbar showing the category's title.
                return main.arrBook != null && main.arrBook.size() == 1 && book.equals(main.arrBook.get(0).getBookTitle())
                        && title.equals(((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
            }
        }
        return false;
    }

    private Intent last(Class<?> type) {
        // Newest first, so the latest start of this screen is returned.
        for (int i = device.opened.size() - 1; i >= 0; i--) {
            if (device.opened.get(i).getComponent().getClassName().equals(type.getName())) return device.opened.get(i);
        }
        return null;
    }

    private Intent waitOpened(Class<?> type) {
        // The class's simple name is the failure message if the screen is never opened.
        assertTrue(type.getSimpleName(), device.until(() -> last(type) != null, 20000));
        return last(type);
    }
}
