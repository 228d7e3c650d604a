/*
 * Runs the app under Robolectric, opens the DEMO hub as its home shortcut does, and checks its
 * main screen: toolbar, drawer rows, the paged book grid with banners, search, drawer actions, the
 * rotating ad strip, back handling and offline behaviour. Each test starts from openDemo, which
 * builds a fresh Device and returns the MainActivity in front. The helpers main, grid, tapRow,
 * opened, search and tapAd then act on whatever screen is current. Counts are paired with
 * stubserver.StubServer's data: the first category pages 19, 19 and 7 books, "Tin sáng" has one
 * book and "Sách mới" none.
 */
package calrivo.hungkimminhcorp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import calrivo.hungkimminhcorp.Adapter.BannerAdapter;
import calrivo.hungkimminhcorp.Gioi_thieu.Gioi_thieu;
import calrivo.hungkimminhcorp.Login.ProfileUser;
import calrivo.hungkimminhcorp.MediaPlayer.Media_Player_HubApp;
import calrivo.hungkimminhcorp.Model.BookModel;
import calrivo.hungkimminhcorp.Model.CustomerModel;
import calrivo.hungkimminhcorp.RandomCode.SelectHub_Activity;
import calrivo.hungkimminhcorp.Setting.Setting;
import calrivo.hungkimminhcorp.Social.SocialWebView;
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.Utils.Utilities;
import calrivo.hungkimminhcorp.Widget.AutoScrollViewPager;
import calrivo.hungkimminhcorp.epapersmartAds.EpapersmartAdsActivity;
import calrivo.hungkimminhcorp.lien_he.LienHeActivity;
import stubhost.Device;
import stubserver.StubServer;

/** Jobs M1-M7: the hub's main screen, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Replaced by each openDemo call and read by every helper, so a helper must not run before
     * openDemo in a test.
     */
    private Device device;

    @Test
    public void showsTheHubLayoutAndDrawerRowsByMenuType() throws Exception {
        MainActivity main = openDemo();
        // The colours are full-alpha ARGB values, so a translucent background of the same RGB
        // would fail.
        assertEquals(0xFF1565C0, ((ColorDrawable) main.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals(0xFFE3F2FD, ((ColorDrawable) main.findViewById(R.id.relaMain).getBackground()).getColor());
        assertEquals("Sách hay", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        ImageView logo = main.findViewById(R.id.imgMenuLogo);
        assertTrue(device.until(() -> logo.getDrawable() != null, 10000));

        // One entry per drawer row in order, giving the icon resource each row must show; 0 marks
        // a separator row that has no icon. The array length (11) must equal the row count.
        int[] icons = {R.drawable.ic_logo_epapersmart, R.drawable.ic_logo_epapersmart, 0, R.drawable.ic_logo_epapersmart,
                R.drawable.ic_facebook, R.drawable.ic_youtube, R.drawable.ic_gioi_thieu, R.drawable.ic_map,
                R.drawable.ic_chat, R.drawable.ic_contact, R.drawable.ic_logo_epapersmart};
        LinearLayout rows = main.findViewById(R.id.relaItemCategory);
        assertEquals(icons.length, rows.getChildCount());
        for (int i = 0; i < icons.length; i++) {
            View row = rows.getChildAt(i);
            // A separator row hides its clickable item and shows only the vSeparator line.
            if (icons[i] == 0) {
                assertEquals(View.GONE, row.findViewById(R.id.relaItem5).getVisibility());
                assertEquals(View.VISIBLE, row.findViewById(R.id.vSeparator).getVisibility());
            } else {
                ImageView icon = row.findViewById(R.id.imag5);
                // getCreatedFromResId compares the resource the drawable was loaded from, not the
                // pixels.
                assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            }
        }
    }

    @Test
    public void gridShowsBannersInTwoColumnsLoadsMoreAndRefreshes() throws Exception {
        MainActivity main = openDemo();
        RecyclerView grid = grid();
        assertEquals(2, ((StaggeredGridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(19 + 2, grid.getAdapter().getItemCount()); // the banner header, a page of books, the footer
        // Adapter position 0 is the banner header, which holds the auto-scrolling pager; the two
        // pages come from the hub's two banners.
        AutoScrollViewPager banners = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.pager);
        assertTrue(banners.getAdapter() instanceof BannerAdapter);
        assertEquals(2, banners.getAdapter().getCount());

        // Scrolling far past the end reaches the footer and starts the next page: 19 + 19 = 38
        // books plus the header and footer.
        grid.scrollBy(0, 100000);
        assertTrue(device.until(() -> grid.getAdapter().getItemCount() == 38 + 2, 10000));
        // The pull only starts once the grid is back at its top, because SwipeRefreshLayout
        // ignores a pull while its child can still scroll up.
        grid.scrollBy(0, -100000);
        device.step();
        assertTrue(device.pull(main.findViewById(R.id.swRefLay)));
        // grid() is looked up again on each check because a refresh may rebuild the grid's
        // adapter; a refresh drops the extra pages and shows only the first 19.
        assertTrue(device.until(() -> grid().getAdapter().getItemCount() == 19 + 2, 10000));
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swRefLay)).isRefreshing());

        grid().scrollBy(0, 100000);
        assertTrue(device.until(() -> grid().getAdapter().getItemCount() == 38 + 2, 10000));
        grid().scrollBy(0, 100000); // the third page: the last book and the footer sit in the second column
        // The third page adds the last 7 books (38 + 7 = 45), so index 44 is the last book.
        assertTrue(device.until(() -> grid().getAdapter().getItemCount() == 45 + 2, 10000));
        assertEquals("Sách 45", main.arrBook.get(44).getBookTitle());
        grid().scrollBy(0, -100000); // back to the top after two load-mores: the pull still refreshes
        device.step();
        assertTrue(device.pull(main.findViewById(R.id.swRefLay)));
        assertTrue(device.until(() -> grid().getAdapter().getItemCount() == 19 + 2, 10000));

        grid().scrollBy(0, 800); // not to the end; the next category's grid starts at its top
        tapRow("Tin sáng");
        // This category holds one book, so the grid shows it plus one extra row (1 + 1) instead of
        // the first category's header and footer.
        assertTrue(device.until(() -> main.arrBook.size() == 1, 10000));
        assertTrue(device.pull(main.findViewById(R.id.swRefLay)));
        assertTrue(device.until(() -> main.arrBook.size() == 1 && grid().getAdapter().getItemCount() == 1 + 1, 10000));
    }

    @Test
    public void drawerRowsOpenCategoriesPagesAndTheirBook() throws Exception {
        MainActivity main = openDemo();
        // An empty category shows the black logo in place of the grid.
        tapRow("Sách mới"); // an empty category
        assertTrue(device.until(() -> main.findViewById(R.id.imgLogoEpapersmartBlack).isShown(), 10000));
        assertFalse(grid().isShown());

        tapRow("Tin sáng");
        assertTrue(device.until(() -> grid().isShown() && device.screen().contains("Bản Tin Sáng"), 10000));
        assertEquals(1 + 1, grid().getAdapter().getItemCount());

        assertEquals("https://www.facebook.com/demo.library", opened("Facebook", SocialWebView.class).getStringExtra(SocialWebView.URL_SOCIAL));
        assertEquals("https://www.youtube.com/channel/demo-library", opened("Youtube", SocialWebView.class).getStringExtra(SocialWebView.URL_SOCIAL));
        // Only the path ending is checked, because the start of the URL depends on the server's
        // address.
        assertTrue(opened("Giới thiệu", Gioi_thieu.class).getStringExtra(Gioi_thieu.WEB_VIEW).endsWith("/files/article.html"));
        assertEquals("Bản đồ", opened("Bản đồ", LienHeActivity.class).getStringExtra(LienHeActivity.TITLE));
        // The book's row hands the whole BookModel to the player under the key "bookModel".
        BookModel book = (BookModel) opened("Chuyện Khu Vườn", Media_Player_HubApp.class).getSerializableExtra("bookModel");
        assertEquals(1, book.getBookId());

        // Back on the first category after the book's row, a refresh keeps that category's banners.
        tapRow("Sách hay");
        assertTrue(device.until(() -> main.arrBook.size() == 19, 10000));
        opened("Chuyện Khu Vườn", Media_Player_HubApp.class);
        // The current adapter is kept so the next check can see that the refresh built a new one.
        RecyclerView.Adapter<?> shown = grid().getAdapter();
        assertTrue(device.pull(main.findViewById(R.id.swRefLay)));
        assertTrue(device.until(() -> grid().getAdapter() != shown && main.arrBook.size() == 19, 10000));
        // 21 rows after the refresh means the banner header is still there, even though the book's
        // row was opened just before.
        assertEquals(19 + 2, grid().getAdapter().getItemCount());

        // The book's request fails: no more requests than the tap's own (OkHttp itself retries a
        // dropped connection once), the spinner stops and the notice shows.
        StubServer.dropped.add("GetBookInfo");
        int asked = StubServer.calls("GetBookInfo");
        tapRow("Chuyện Khu Vườn");
        device.settle(1000, 5000);
        // At most two new requests: the tap's own, plus the single retry that OkHttp makes on a
        // dropped connection. A third would mean the app itself asks again.
        assertTrue(StubServer.calls("GetBookInfo") - asked <= 2);
        assertFalse(main.findViewById(R.id.progressLoading).isShown());
        assertTrue(device.screen().contains(main.getString(R.string.internet_not_connected)));
    }

    @Test
    public void searchFiltersTitlesWithoutAccentsAndClosingRestores() throws Exception {
        openDemo();
        MenuItem search = search(main());
        ((SearchView) search.getActionView()).setQuery("khu vuon", false);
        device.step();
        assertTrue(device.screen().contains("Chuyện Khu Vườn"));
        assertFalse(device.screen().contains("Truyện Dòng Sông"));

        search.collapseActionView();
        device.step();
        // Closing the search restores the full list, and the adapter again counts the books plus
        // the header and footer.
        assertTrue(main().arrBook.size() >= 19);
        assertEquals(main().arrBook.size() + 2, grid().getAdapter().getItemCount());
    }

    @Test
    public void drawerSharesRatesAndOpensContactProfileAndSettings() throws Exception {
        MainActivity main = openDemo();
        main.findViewById(R.id.relaItem6).performClick();
        device.step();
        // device.outside gathers the intents sent to other apps; the share row's intent is the
        // last one, wrapped in a chooser.
        assertEquals(Intent.ACTION_CHOOSER, device.outside.get(device.outside.size() - 1).getAction());
        main.findViewById(R.id.relaItem8).performClick();
        device.step();
        // The rate row opens the store's details page for this app's own package name.
        assertTrue(device.outside.get(device.outside.size() - 1).getDataString().contains("details?id=" + device.app.getPackageName()));
        main.findViewById(R.id.relaItemShortcut).performClick();
        device.step();
        // The shortcut row sends a launcher broadcast whose wrapped intent carries APP_CODE
        // "DEMO". openDemo's own start uses the same extra.
        Intent shortcut = shadowOf(device.app).getBroadcastIntents().get(shadowOf(device.app).getBroadcastIntents().size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals("DEMO", ((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getStringExtra("APP_CODE"));
        // Adding the shortcut must leave the main screen open.
        assertFalse(main.isFinishing());

        main.findViewById(R.id.relaItemLienHe).performClick();
        assertTrue(device.until(() -> device.current() instanceof LienHeActivity, 5000));
        // Signed in meanwhile, as LoginActivity keeps the customer.
        Utilities.writeListToFile(device.app, new Gson().fromJson(StubServer.customer("lan@example.com"), CustomerModel.class), Cache.CUSTOMER);
        device.back();
        assertTrue(device.until(() -> main.findViewById(R.id.linearUser).getVisibility() == View.VISIBLE, 5000));
        assertEquals("Trần Lan", ((TextView) main.findViewById(R.id.txtUser)).getText().toString());
        main.findViewById(R.id.linearUser).performClick();
        assertTrue(device.until(() -> device.current() instanceof ProfileUser, 5000));
        device.back();
        assertTrue(device.until(() -> device.current() == main, 5000));

        main.findViewById(R.id.relaItemCaiDat).performClick();
        assertTrue(device.until(() -> device.current() instanceof Setting, 5000));
        assertEquals("Cài đặt", ((TextView) main.findViewById(R.id.txtCaiDat)).getText().toString());
        ((RadioButton) device.current().findViewById(R.id.radioEn)).performClick();
        assertTrue(device.until(() -> main() != null && "Settings".equals(((TextView) main().findViewById(R.id.txtCaiDat)).getText().toString()), 10000));
    }

    @Test
    public void bottomBannerRotatesOwnAdsAndOpensTheirLinks() throws Exception {
        MainActivity main = openDemo();
        RelativeLayout strip = main.findViewById(R.id.relaAdmod);
        assertEquals(View.VISIBLE, strip.getVisibility());
        // The ad view is the strip's last child; it gets a click listener once the hub's own ads
        // have loaded.
        View ad = strip.getChildAt(strip.getChildCount() - 1);
        assertTrue(device.until(() -> ad.hasOnClickListeners(), 5000));
        // The listener is stored because a new one is set each time the ad rotates, which is how a
        // rotation is detected.
        View.OnClickListener first = shadowOf(ad).getOnClickListener();
        assertEquals("https://shop.example/offer-1", tapAd(ad));
        // Waits up to 7 s for a rotation that comes every 5 s, leaving 2 s of slack.
        assertTrue(device.until(() -> shadowOf(ad).getOnClickListener() != first, 7000)); // five seconds on
        assertEquals("https://shop.example/offer-2", tapAd(ad));
        device.back(); // leaves the hub: the rotation stops with the screen
        assertTrue(main.isDestroyed());
        View.OnClickListener last = shadowOf(ad).getOnClickListener();
        // assertFalse with a 6 s wait: no listener change for longer than one 5 s period shows the
        // rotation stopped when the screen was destroyed.
        assertFalse(device.until(() -> shadowOf(ad).getOnClickListener() != last, 6000));
    }

    @Test
    public void backFromAnotherCategoryReturnsToTheFirstElseLeaves() throws Exception {
        MainActivity main = openDemo();
        tapRow("Tin sáng");
        assertTrue(device.until(() -> device.screen().contains("Bản Tin Sáng"), 10000));
        device.back();
        // Back from another category does not leave; it reloads the first category's first page
        // (19 + 2 rows) and restores its title.
        assertTrue(device.until(() -> grid().getAdapter().getItemCount() == 19 + 2, 10000));
        assertEquals("Chuyện Khu Vườn", main.arrBook.get(0).getBookTitle());
        assertEquals("Sách hay", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        // false opens the drawer without animation, so the back that follows finds it already
        // open.
        drawer.openDrawer(Gravity.LEFT, false);
        device.back(); // only closes the drawer: the hub's ad config stays
        assertFalse(main.isFinishing());
        assertNotNull(Utilities.loadListFromFile(device.app, Cache.OBJECT_ADS));
        drawer.closeDrawer(Gravity.LEFT, false); // its slide ends, as a drawn frame would end it
        device.back();
        // A second back with the drawer closed finishes the hub and deletes the stored ad config,
        // so loadListFromFile gives null.
        assertTrue(main.isFinishing());
        assertNull(Utilities.loadListFromFile(device.app, Cache.OBJECT_ADS));
    }

    // The rules the jobs rest on.

    @Test
    public void nextPageFollowsLastIndexStopsAtTheEndAndRestartsForACategory() throws Exception {
        MainActivity main = openDemo();
        // LAST_INDEX is a static string holding the number of books loaded so far, and the next
        // page is asked after it: 19, then 38, then 45.
        assertEquals("19", MainActivity.LAST_INDEX);
        grid().scrollBy(0, 100000);
        assertTrue(device.until(() -> "38".equals(MainActivity.LAST_INDEX), 10000));
        grid().scrollBy(0, 100000);
        assertTrue(device.until(() -> "45".equals(MainActivity.LAST_INDEX), 10000));
        // A page asked after the 45th book comes back empty, so the book count and the row count
        // stay the same.
        grid().scrollBy(0, 100000); // past the last book: an empty page adds nothing
        device.settle(1000, 5000);
        assertEquals(45, main.arrBook.size());
        assertEquals(45 + 2, grid().getAdapter().getItemCount());

        // Switching category restarts paging from the first page, so the single book of "Tin sáng"
        // is at index 0.
        tapRow("Tin sáng"); // a category starts at its first page, not after "45"
        assertTrue(device.until(() -> main.arrBook.size() == 1, 10000));
        assertEquals("Bản Tin Sáng", main.arrBook.get(0).getBookTitle());
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-mdpi")
    public void aScreenOfSixInchesOrMoreShowsThreeColumns() throws Exception {
        openDemo();
        assertEquals(3, ((StaggeredGridLayoutManager) grid().getLayoutManager()).getSpanCount());
        // With three columns the load-more check must still reach the last book, which sits in the
        // third column.
        grid().scrollBy(0, 100000); // load more reads the third column's last book
        assertTrue(device.until(() -> main().arrBook.size() == 38, 10000));
    }

    @Test
    public void offlineShowsStoredBooksElseTheSnackbarUntilReconnected() throws Exception {
        MainActivity main = openDemo();
        tapRow("Tin sáng");
        // Showing "Tin sáng" once while online stores its books, so it can be shown again offline.
        assertTrue(device.until(() -> main.arrBook.size() == 1, 10000));
        tapRow("Sách hay");
        assertTrue(device.until(() -> main.arrBook.size() == 19, 10000));
        ConnectivityManager network = (ConnectivityManager) device.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network makes the app see no connection; the saved NetworkInfo is restored
        // later to reconnect.
        shadowOf(network).setActiveNetworkInfo(null);

        tapRow("Tin sáng"); // stored when it was shown
        assertTrue(device.until(() -> main.arrBook.size() == 1 && device.screen().contains("Bản Tin Sáng"), 5000));
        // An offline pull keeps the stored book and shows the not-connected notice instead of
        // clearing the list.
        assertTrue(device.pull(main.findViewById(R.id.swRefLay)));
        String offline = main.getString(R.string.internet_not_connected);
        assertTrue(device.until(() -> device.screen().contains(offline), 5000));
        assertEquals(1, main.arrBook.size());

        // A category never shown online has nothing stored, so only the snackbar appears.
        tapRow("Sách mới"); // never stored
        device.step();
        assertTrue(device.screen().contains(offline));
        shadowOf(network).setActiveNetworkInfo(online);
        // The snackbar's action button is found through the window's decor view, since the
        // snackbar is not part of the activity layout.
        TextView retry = main.getWindow().getDecorView().findViewById(R.id.snackbar_action);
        retry.performClick();
        // After reconnecting, the retry loads the category from the server, which has no books for
        // it, so the empty-category logo appears.
        assertTrue(device.until(() -> main.imgLogoEpapersmartBlack.isShown(), 10000)); // the server's empty category

        // Online, the category's request fails: no more requests than the tap's own (OkHttp itself
        // retries a dropped connection once), the spinner stops and the snackbar shows.
        StubServer.dropped.add("GetBookByBookSet");
        // The baseline count; the difference after the tap is bounded the same way as the book
        // request in drawerRowsOpenCategoriesPagesAndTheirBook.
        int asked = StubServer.calls("GetBookByBookSet");
        tapRow("Tin sáng");
        device.settle(1000, 5000);
        assertTrue(StubServer.calls("GetBookByBookSet") - asked <= 2);
        assertFalse(main.findViewById(R.id.progressLoading).isShown());
        assertTrue(device.screen().contains(offline));
    }

    @Test
    public void titleFilterIgnoresCaseAndAccentsAndMatchesParts() throws Exception {
        openDemo();
        // All three pages are loaded and the final empty page is allowed to settle first, so a
        // late page cannot change the counts while filtering.
        grid().scrollBy(0, 100000); // the whole category first, so that no page comes in between
        assertTrue(device.until(() -> main().arrBook.size() == 38, 10000));
        grid().scrollBy(0, 100000);
        assertTrue(device.until(() -> main().arrBook.size() == 45, 10000));
        grid().scrollBy(0, 100000);
        device.settle(1000, 5000);
        SearchView view = (SearchView) search(main()).getActionView();
        // Queries pair with the expected match counts by index; "VƯỜN" and "dong" must match
        // titles that differ in case or accents, and "xyz" matches none. Each count gets the
        // header and footer added.
        String[] queries = {"VƯỜN", "sách 1", "SÁCH 2", "dong", "xyz"};
        int[] found = {1, 10, 10, 1, 0};
        for (int i = 0; i < queries.length; i++) {
            view.setQuery(queries[i], false);
            device.step();
            // The query is the assertion message, so a failure names the query that went wrong.
            assertEquals(queries[i], found[i] + 2, grid().getAdapter().getItemCount());
        }
    }

    /** Starts the app, then opens the DEMO hub by its code, as its home shortcut does, and closes its interstitial. */
    private MainActivity openDemo() throws Exception {
        device = new Device(false);
        device.launch();
        // A cold start lands on the hub selection screen first.
        assertTrue(device.until(() -> device.current() instanceof SelectHub_Activity, 20000));
        // Opening the splash screen with APP_CODE "DEMO" skips choosing a hub by hand.
        device.open(new Intent(device.app, SplassScreen.class).putExtra("APP_CODE", "DEMO"));
        assertTrue(device.until(() -> device.current() instanceof EpapersmartAdsActivity, 20000));
        device.current().findViewById(R.id.imageView2).performClick();
        // Waits for the grid's adapter, not just for the activity, because the first page arrives
        // after the screen opens.
        assertTrue(device.until(() -> main() != null && main().mAdapter != null, 20000));
        device.settle(500, 3000);
        return main();
    }

    private MainActivity main() {
        // Gives null while another screen is in front, so grid() and tapRow throw if they are
        // called then.
        return device.current() instanceof MainActivity ? (MainActivity) device.current() : null;
    }

    private RecyclerView grid() {
        return main().findViewById(R.id.mRecyclerviewGridView);
    }

    private void tapRow(String name) {
        LinearLayout rows = main().findViewById(R.id.relaItemCategory);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Rows are matched on their exact label text, and the click goes to the row's
            // relaItem5, the part that carries the listener.
            if (name.equals(((TextView) rows.getChildAt(i).findViewById(R.id.txtCategory)).getText().toString())) {
                rows.getChildAt(i).findViewById(R.id.relaItem5).performClick();
                device.step();
                return;
            }
        }
        // Fails the test when no row has that label, rather than silently doing nothing.
        fail("no drawer row " + name);
    }

    /** Taps the drawer row, waits for the screen it opens, goes back and gives that screen's intent. */
    private Intent opened(String row, Class<? extends Activity> screen) {
        tapRow(row);
        assertTrue(row, device.until(() -> screen.isInstance(device.current()), 10000));
        // The intent is read before going back, while the opened screen is still current.
        Intent intent = device.current().getIntent();
        device.back();
        // Waits for the main screen to be in front again, so the next tapRow finds its rows.
        assertTrue(device.until(() -> main() != null, 5000));
        return intent;
    }

    private MenuItem search(MainActivity main) {
        MenuItem search = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        // The search item must be visible before it is expanded; the caller then sets its query.
        assertTrue(search.isVisible());
        search.expandActionView();
        device.step();
        return search;
    }

    private String tapAd(View ad) {
        int before = device.outside.size();
        ad.performClick();
        device.step();
        // Exactly one outside intent per tap; its data string is the ad's link.
        assertEquals(before + 1, device.outside.size());
        return device.outside.get(before).getDataString();
    }
}
