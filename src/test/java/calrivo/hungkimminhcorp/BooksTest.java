/*
 * Robolectric tests drive the app's book screens end to end, each starting with demo(), which
 * launches the app, picks the DEMO hub, closes its opening ad and waits for the main screen; tap()
 * then opens a book by its cover in the grid. The helpers read playback from two places together:
 * the static flags of Media_Player_Service_HubApp and the Cache.MEDIA_URL string in the
 * "MyFileRef" preferences. demo() sets the device and sp fields that every helper and the @After
 * hook use, so it must run before any of them. wait() advances the main looper's clock so that
 * tracks and videos can reach their end.
 */
package calrivo.hungkimminhcorp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import calrivo.hungkimminhcorp.Adapter.LayoutItemYoutubeAdapter;
import calrivo.hungkimminhcorp.MediaPlayer.Audio_Book;
import calrivo.hungkimminhcorp.MediaPlayer.FormatsViewPage;
import calrivo.hungkimminhcorp.MediaPlayer.List_Youtube;
import calrivo.hungkimminhcorp.MediaPlayer.MediaPlayer_MP4;
import calrivo.hungkimminhcorp.MediaPlayer.Media_Player_HubApp;
import calrivo.hungkimminhcorp.MediaPlayer.Media_Player_Service_HubApp;
import calrivo.hungkimminhcorp.MediaPlayer.NotifycationReceiver_HubApp;
import calrivo.hungkimminhcorp.MediaPlayer.TextPagerItem;
import calrivo.hungkimminhcorp.MediaPlayer.View_Youtube;
import calrivo.hungkimminhcorp.Model.PageModel;
import calrivo.hungkimminhcorp.RandomCode.SelectHub_Activity;
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.database.Database;
import calrivo.hungkimminhcorp.epapersmartAds.EpapersmartAdsActivity;
import calrivo.hungkimminhcorp.epub.EpubViewerActivity;
import org.geometerplus.android.fbreader.FullReaderActivity;
import org.robolectric.android.controller.ServiceController;
import stubhost.Device;
import stubserver.StubServer;

/** Jobs B1-B9: opening books, the page player, the audio book, videos, EPUB, the player service. */
@RunWith(RobolectricTestRunner.class)
public class BooksTest {
    /**
     * These titles are matched against the card text in tap() and against device.screen(), so they
     * must equal the titles the DEMO hub's main screen shows.
     */
    private static final String PAGE_BOOK = "Chuyện Khu Vườn", AUDIO_BOOK = "Học Tiếng Anh Qua Bài Hát",
            VIDEO_LIST = "Bài Giảng Video", EPUB = "Truyện Dòng Sông";
    private Device device;
    /**
     * Holds the "MyFileRef" preferences, where playing() reads Cache.MEDIA_URL and the position
     * test reads Cache.CURRENT_DURATION.
     */
    private SharedPreferences sp;

    /**
     * Runs after each test. It relies on demo() having set device and sp, and it destroys every
     * service the device started so that none outlives the test.
     */
    @After
    public void stopServices() {
        // The app is closed with nothing left to play; the next test starts it afresh.
        sp.edit().putString(Cache.MEDIA_URL, "").commit();
        // Cache.playNotifycation is a static field, so it would carry into the next test in the
        // same JVM if it were not reset here.
        Cache.playNotifycation = false;
        for (ServiceController<?> s : device.services.values()) s.destroy();
    }

    /** Starts the app, picks the hub DEMO and closes its opening ad: the main screen with its books. */
    private MainActivity demo() throws Exception {
        // A new Device per test keeps activity stacks and started services from one test out of
        // the next.
        device = new Device(false);
        sp = device.app.getSharedPreferences("MyFileRef", Context.MODE_PRIVATE);
        device.launch();
        // The launcher lands on hub selection first; the 20 s budget covers app start-up.
        assertTrue(device.until(() -> device.current() instanceof SelectHub_Activity, 20000));
        // Opening the splash with APP_CODE "DEMO" stands in for entering the hub code on the
        // selection screen.
        device.open(new Intent(device.app, SplassScreen.class).putExtra("APP_CODE", "DEMO"));
        // closeAd() runs inside the wait condition, so an ad that appears at any check is
        // dismissed. The wait ends only when MainActivity is on top and the page book's title is
        // on screen.
        assertTrue(device.until(() -> closeAd() && device.screen().contains(PAGE_BOOK), 30000));
        return (MainActivity) device.current();
    }

    /** Closes the interstitial ad if it shows; true when the main screen is on top. */
    private boolean closeAd() {
        if (device.current() instanceof EpapersmartAdsActivity) {
            // imageView2 is the ad's close control; step() lets the screen finish before the top
            // activity is checked again.
            device.current().findViewById(R.id.imageView2).performClick();
            device.step();
        }
        // back() and leave() wait on this result, so they return only once any ad is gone and the
        // main screen is back on top.
        return device.current() instanceof MainActivity;
    }

    /** Taps the cover of a book on the main screen; the screen it opens. */
    private Activity tap(String title) {
        // The grid only creates holders for rows near the screen, so each index is scrolled to and
        // stepped before its holder is looked up.
        RecyclerView grid = device.current().findViewById(R.id.mRecyclerviewGridView);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            grid.scrollToPosition(i);
            device.step();
            RecyclerView.ViewHolder h = grid.findViewHolderForAdapterPosition(i);
            // A null holder means the row was not laid out; that row is skipped.
            TextView t = h == null ? null : h.itemView.findViewById(R.id.txtTileBook);
            // contentEquals is used because getText() returns a CharSequence, which may not be a
            // String.
            if (t != null && title.contentEquals(t.getText())) {
                // The main screen is kept so the wait below can end on any other activity coming
                // to the top.
                Activity main = device.current();
                h.itemView.findViewById(R.id.imageItem).performClick();
                assertTrue(device.until(() -> device.current() != main, 10000));
                return device.current();
            }
        }
        // Reached when no card in the whole adapter carries the title.
        throw new AssertionError("no book " + title);
    }

    private void back() {
        // System back, then wait until the main screen is on top again, closing an ad if one
        // shows.
        device.back();
        assertTrue(device.until(this::closeAd, 10000));
    }

    /** The screen's own back arrow. */
    private void leave() {
        // Unlike back(), this taps the screen's own imgBack view, so it tests that button's
        // handler.
        click(R.id.imgBack);
        assertTrue(device.until(this::closeAd, 10000));
    }

    private boolean playing(String url) {
        // True only while the service reports playing and the stored URL ends with the given
        // suffix. Callers pass a file name such as "garden-1.mp3" and leave out the server base.
        // The "" default can never end with a non-empty suffix.
        return Media_Player_Service_HubApp.isCheckMediaPlay() && sp.getString(Cache.MEDIA_URL, "").endsWith(url);
    }

    private void click(int id) {
        // performClick() returns true only when a click listener ran, so a view with no handler
        // fails the test here.
        assertTrue(device.current().findViewById(id).performClick());
        device.step();
    }

    private boolean shown(int id) {
        // isShown() is true only when the view and all of its ancestors are visible and it is
        // attached.
        return device.current().findViewById(id).isShown();
    }

    /** The clock runs on while the device does nothing else, as when a user waits. */
    private void wait(int millis) {
        // idleFor moves the main looper's clock forward and runs every task that falls due, so
        // timers such as the end of a track fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        device.step();
    }

    // B1
    @Test
    public void aBookOfEachTypeOpensItsScreen() throws Exception {
        // One book of each view type, each followed by back(), so every tap starts from the main
        // screen.
        demo();
        assertTrue(tap(PAGE_BOOK) instanceof Media_Player_HubApp);
        back();
        assertTrue(tap(AUDIO_BOOK) instanceof Audio_Book);
        back();
        assertTrue(tap(VIDEO_LIST) instanceof List_Youtube);
        back();
        Activity reader = tap(EPUB);
        // Either reader class is accepted for the EPUB book.
        assertTrue(reader instanceof EpubViewerActivity || reader instanceof FullReaderActivity);
    }

    // B1: a book whose pages are kept opens them with no connection.
    @Test
    public void aStoredBookOpensOffline() throws Exception {
        // The page is stored before demo() so the database already holds it when the book is
        // opened.
        storeOnePage();
        demo();
        // Going offline only after demo() lets the main screen load first; the player then has
        // just the stored page.
        offline();
        Activity player = tap(PAGE_BOOK);
        assertTrue(player instanceof Media_Player_HubApp);
        // Online, the same book has two pages (see openPagePlayer), so a count of 1 shows the
        // stored page was used.
        assertEquals(1, ((ViewPager) player.findViewById(R.id.viewPager)).getAdapter().getCount());
        click(R.id.btnPlay);
        assertTrue(device.until(() -> playing("/files/kept.mp3"), 10000));
        // Its only page ends while the main screen shows it: the book is over.
        back();
        // Idling Device.MEDIA_MILLIS lets the one stored track reach its end while the main screen
        // is shown.
        wait(Device.MEDIA_MILLIS);
        device.settle(500, 3000);
        // With no next page, the service no longer holds a player.
        assertFalse(Media_Player_Service_HubApp.isMediaPlayerCreate());
    }

    /** Keeps book 1 with one page of its own, as an earlier reading kept it. */
    private static void storeOnePage() {
        // Gson's fromJson accepts the unquoted names and single quotes. BooId is written as the
        // model spells it.
        PageModel page = new Gson().fromJson("{BooId:1,PageName:'Kept',PageType:'TextAudio',MediaType:'Audio',"
                + "HTML:'<p>kept</p>',AudioUrl:'/files/kept.mp3',MediaUrl:'/files/kept.mp3'}", PageModel.class);
        Database.getInstance(RuntimeEnvironment.getApplication()).insertPages(new ArrayList<>(Arrays.asList(page)));
    }

    private void offline() {
        // With no active network info, getActiveNetworkInfo() returns null, which the platform
        // treats as having no connection.
        shadowOf((ConnectivityManager) device.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    // B2
    @Test
    public void pagePlayerSwipesPlaysAPageAndShowsItsText() throws Exception {
        // Text icon, then media icon on page 1, then a swipe to page 2 and a tap on its content,
        // then btnPlay twice: each step's effect is checked before the next.
        demo();
        ViewPager pager = openPagePlayer();
        // The first page is the one whose imgText is visible.
        View first = page(pager, R.id.imgText);
        first.findViewById(R.id.imgText).performClick();
        device.step();
        // The text icon opens a dialog whose WebView is given the page HTML through
        // loadDataWithBaseURL.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shadowOf((android.webkit.WebView) ShadowDialog.getLatestDialog().findViewById(R.id.wvTextPage))
                .getLastLoadDataWithBaseURL().data.contains("The garden wakes up."));
        ShadowDialog.getLatestDialog().dismiss();
        first.findViewById(R.id.imageMediaItem).performClick();
        assertTrue(device.until(() -> playing("garden-1.mp3"), 10000));
        // setCurrentItem(1) is a swipe to the second page; step() lets the pager lay it out.
        pager.setCurrentItem(1);
        device.step();
        // The second page is found by its visible WebView, then its content area is tapped to play
        // its audio.
        page(pager, R.id.wvTextPage).findViewById(R.id.relaContenMediaItem).performClick();
        assertTrue(device.until(() -> playing("garden-2.mp3"), 10000));
        // The first tap pauses; the second resumes the same track, garden-2, rather than going
        // back to page 1.
        click(R.id.btnPlay);
        assertTrue(device.until(() -> !Media_Player_Service_HubApp.isCheckMediaPlay(), 5000));
        click(R.id.btnPlay);
        assertTrue(device.until(() -> playing("garden-2.mp3"), 5000));
    }

    /** Opens the page book's player and waits for its two pages. */
    private ViewPager openPagePlayer() {
        ViewPager pager = tap(PAGE_BOOK).findViewById(R.id.viewPager);
        // The adapter is set after the pages load, so both its presence and the count of 2 are
        // awaited.
        assertTrue(device.until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2, 10000));
        return pager;
    }

    /** The page of the pager that shows this view. */
    private static View page(ViewPager pager, int id) {
        // The pager keeps off-screen neighbours as children too, so the page is picked by which
        // child shows the view, not by child order.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(id).getVisibility() == View.VISIBLE) return pager.getChildAt(i);
        }
        throw new AssertionError("no such page");
    }

    // B3
    @Test
    public void audioBookPlaysPausesSeeksAndOpensItsPages() throws Exception {
        demo();
        // Play tapped while the pages could not be had: nothing to play yet, the screen stays.
        StubServer.dropped.add("GetBookPage");
        tap(AUDIO_BOOK);
        // This waits until the request has been made, so the failure has already happened when
        // Play is tapped.
        assertTrue(device.until(() -> StubServer.calls("GetBookPage") > 0, 10000));
        device.settle(500, 3000);
        // Play is tapped twice with no pages; neither tap may leave the screen or crash.
        click(R.id.btnPlay);
        click(R.id.btnPlay);
        assertTrue(device.current() instanceof Audio_Book);
        leave();
        // Clearing the list lets the second opening fetch its pages.
        StubServer.dropped.clear();
        Audio_Book book = (Audio_Book) tap(AUDIO_BOOK);
        // "1:00" is the track's total time shown on screen, 60 000 ms, which the seek numbers
        // below are based on.
        assertTrue(device.until(() -> playing("song-1.mp3") && device.screen().contains("1:00"), 10000));
        assertTrue(device.screen().contains("Bài 2"));
        // The description page gets the text whole: as loadData's data, the style's "#" would end it.
        View about = page(book.findViewById(R.id.viewPagerAudioBook), R.id.webViewAudioBook).findViewById(R.id.webViewAudioBook);
        assertTrue(shadowOf((android.webkit.WebView) about).getLastLoadDataWithBaseURL().data.contains("An audio book of songs."));
        click(R.id.btnPlay);
        assertTrue(device.until(() -> !Media_Player_Service_HubApp.isCheckMediaPlay(), 5000));
        click(R.id.btnPlay);
        assertTrue(device.until(() -> Media_Player_Service_HubApp.isCheckMediaPlay(), 5000));
        // The current player is kept so the test can later see that a new one replaced it.
        MediaPlayer mp = Media_Player_Service_HubApp.getMp();
        SeekBar bar = book.findViewById(R.id.songProgressBar);
        bar.setProgress(50);
        // setProgress() from code does not call onStopTrackingTouch, so the hook is called here as
        // a finished drag would. Progress 50 of 100 on a 60 000 ms track seeks to 30 000 ms.
        book.onStopTrackingTouch(bar);
        device.step();
        assertEquals(30000, mp.getCurrentPosition(), 1500);
        // Forward adds 5 s: 30 000 → 35 000 ms. Two backward taps then give 35 000 − 2 × 5 000 =
        // 25 000 ms, each within 1 500 ms.
        click(R.id.btnForward);
        assertEquals(35000, mp.getCurrentPosition(), 1500);
        click(R.id.btnBackward);
        click(R.id.btnBackward);
        assertEquals(25000, mp.getCurrentPosition(), 1500);
        // The page chosen again in the list starts over. Home and back before its audio is ready
        // shows pause, as it plays then, and a tap pauses it.
        pageList(book).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Runs the tasks the row tap posted before the activity goes through Home and back.
        shadowOf(Looper.getMainLooper()).idle();
        // Driving the top controller through pause, stop, restart and resume is the lifecycle of
        // pressing Home and coming back.
        device.stack.get(device.stack.size() - 1).pause().stop().restart().resume();
        // getCreatedFromResId tells which drawable resource the play button shows.
        assertEquals(R.drawable.btn_pause, shadowOf(((android.widget.ImageView) book.findViewById(R.id.btnPlay)).getDrawable()).getCreatedFromResId());
        // A different MediaPlayer shows that the chosen page started over with a new player.
        assertTrue(device.until(() -> playing("song-1.mp3") && mp != Media_Player_Service_HubApp.getMp(), 10000));
        click(R.id.btnPlay);
        assertTrue(device.until(() -> !Media_Player_Service_HubApp.isCheckMediaPlay(), 5000));

        RecyclerView pages = pageList(book);
        // Row 1 is a YouTube page, which shows a YouTubePlayerFragment in youtube_fragment.
        pages.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(device.until(() -> book.getFragmentManager().findFragmentById(R.id.youtube_fragment) instanceof YouTubePlayerFragment, 10000));
        // Row 2 is a video page, shown in the pager's VideoView.
        pageList(book).findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(device.until(() -> videoShown(book), 10000));
    }

    private RecyclerView pageList(Activity book) {
        ViewPager pager = book.findViewById(R.id.viewPagerAudioBook);
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = pager.getChildAt(i).findViewById(R.id.recyclerViewAudioBook);
            if (list.getVisibility() == View.VISIBLE) {
                // Measuring and laying out the list makes it create holders for rows 0 to 2.
                list.measure(0, 0);
                list.layout(0, 0, 480, 800);
                return list;
            }
        }
        throw new AssertionError("no page list");
    }

    private static boolean videoShown(Activity book) {
        ViewPager pager = book.findViewById(R.id.viewPagerAudioBook);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // True when any pager child shows its videoView.
            if (pager.getChildAt(i).findViewById(R.id.videoView).getVisibility() == View.VISIBLE) return true;
        }
        return false;
    }

    // B4, B9
    @Test
    public void videoListOpensEachKindOfPage() throws Exception {
        demo();
        tap(VIDEO_LIST);
        RecyclerView list = device.current().findViewById(R.id.mRecyclerviewYoutube);
        // The video list has four rows; openRow() below uses rows 0 to 3.
        assertTrue(device.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4, 10000));
        // A card bound again before its video's title and image arrive shows only the page it now holds.
        LayoutItemYoutubeAdapter pages = (LayoutItemYoutubeAdapter) list.getAdapter();
        // A fifth page, index 4, with no video data.
        pages.addAll(new ArrayList<>(Arrays.asList(new Gson().fromJson("{BooId:3,PageName:'Bài giảng 5',PageType:'TextAudio'}", PageModel.class))));
        LayoutItemYoutubeAdapter.DataObjectHolder card = pages.createViewHolder(list, 0);
        // The same holder is bound to row 0 and then to row 4 before row 0's title and image can
        // arrive, as a recycled card would be.
        pages.bindViewHolder(card, 0);
        pages.bindViewHolder(card, 4);
        device.settle(500, 3000);
        // The card shows page 5's own title and no image, so row 0's late answer did not reach it.
        assertEquals("Bài giảng 5", ((TextView) card.itemView.findViewById(R.id.txtTitleYoutube)).getText().toString());
        assertEquals(null, ((android.widget.ImageView) card.itemView.findViewById(R.id.imgVideoView)).getDrawable());
        // Each row opens its own screen through a different control: row 0 YouTube, row 1 MP4, row
        // 2 the formats page.
        assertTrue(openRow(list, 0, R.id.btnYoutube_player) instanceof View_Youtube);
        click(R.id.imgText);
        assertTrue(device.until(() -> device.current() instanceof TextPagerItem, 5000));
        assertTrue(shadowOf((android.webkit.WebView) device.current().findViewById(R.id.wvTextPage)).getLastLoadDataWithBaseURL().data.contains("Lesson one."));
        // Two backs: from the text page and then from the YouTube view, back to the list.
        device.back();
        device.back();
        assertTrue(openRow(list, 1, R.id.btnMediaPlayer) instanceof MediaPlayer_MP4);
        device.back();
        assertTrue(openRow(list, 2, R.id.imgVideoView) instanceof FormatsViewPage);
    }

    private Activity openRow(RecyclerView list, int row, int button) {
        assertTrue(device.until(() -> device.current() instanceof List_Youtube, 5000));
        list.scrollToPosition(row);
        device.step();
        // The row is scrolled into view first, since only laid-out rows have holders.
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(button).performClick();
        assertTrue(device.until(() -> !(device.current() instanceof List_Youtube), 5000));
        return device.current();
    }

    // B5
    @Test
    public void mp4PlaysGoesFullScreenShowsTextAndGoesOnInTheServiceWhenLeft() throws Exception {
        demo();
        tap(VIDEO_LIST);
        RecyclerView list = device.current().findViewById(R.id.mRecyclerviewYoutube);
        assertTrue(device.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4, 10000));
        Activity video = openRow(list, 1, R.id.btnMediaPlayer);
        VideoView view = video.findViewById(R.id.videoViewPlayer);
        // The VideoView starts playing as soon as the screen opens.
        assertTrue(view.isPlaying());
        // Robolectric's VideoView decodes nothing: the device reports the video prepared.
        MediaPlayer decoded = new MediaPlayer();
        decoded.setDataSource(StubServer.url() + "/files/lesson-2.mp4");
        decoded.prepare();
        shadowOf(view).getOnPreparedListener().onPrepared(decoded);
        // Full screen asks for landscape; a second tap goes back to portrait.
        click(R.id.imgFullScreen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
        click(R.id.imgFullScreen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, video.getRequestedOrientation());
        // The text icon opens the page text in a dialog, which is dismissed before leaving.
        click(R.id.imgText);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // Home: the screen goes to the background and its sound to the service.
        device.stack.get(device.stack.size() - 1).pause().stop();
        assertTrue(device.until(() -> playing("lesson-2.mp4"), 10000));
        // The video URL is also stored under Cache.MEDIA_URL_YOUTUBE.
        assertTrue(sp.getString(Cache.MEDIA_URL_YOUTUBE, "").endsWith("lesson-2.mp4"));
    }

    // B6
    @Test
    public void formatsPageShowsImageOrHtmlWithItsAudio() throws Exception {
        // Row 2 is an image page and row 3 an HTML page; each plays its own audio on opening.
        demo();
        tap(VIDEO_LIST);
        RecyclerView list = device.current().findViewById(R.id.mRecyclerviewYoutube);
        assertTrue(device.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4, 10000));
        openRow(list, 2, R.id.imgVideoView);
        // The image layout is shown and the WebView hidden.
        assertTrue(shown(R.id.imageMediaItem) && shown(R.id.imgText) && !shown(R.id.wvTextPage));
        assertTrue(device.until(() -> playing("lesson-3.mp3"), 10000));
        click(R.id.btnPlay);
        assertTrue(device.until(() -> !Media_Player_Service_HubApp.isCheckMediaPlay(), 5000));
        // The audio is paused before going back, so lesson-4 later has to start on its own.
        device.back();
        openRow(list, 3, R.id.imgVideoView);
        // The HTML page shows the reverse: the WebView is shown and the image hidden.
        assertTrue(shown(R.id.wvTextPage) && !shown(R.id.imageMediaItem));
        assertTrue(shadowOf((android.webkit.WebView) device.current().findViewById(R.id.wvTextPage)).getLastLoadDataWithBaseURL().data.contains("Lesson four."));
        assertTrue(device.until(() -> playing("lesson-4.mp3"), 10000));
    }

    // B7
    @Test
    public void epubDownloadsOnceThenOpensAtOnce() throws Exception {
        demo();
        // The book is kept under ebooks/ in the public Documents folder.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "ebooks/river_tales.epub");
        // The file must not exist yet, so the first opening has to download it.
        assertFalse(file.exists());
        tap(EPUB);
        assertTrue(device.until(() -> device.current() instanceof FullReaderActivity, 20000));
        assertTrue(file.length() > 0);
        assertTrue(device.screen().contains(EPUB));
        back();
        // A last-modified time of 1000 ms marks the file. The same value after the second opening
        // shows the file was not written again.
        assertTrue(file.setLastModified(1000));
        tap(EPUB);
        assertTrue(device.until(() -> device.current() instanceof FullReaderActivity, 5000));
        assertEquals(1000, file.lastModified());
    }

    // B7
    @Test
    public void epubWithStorageRefusedShowsTheMessage() throws Exception {
        demo();
        // Both storage permissions are denied before the reader opens.
        shadowOf(device.app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity reader = tap(EPUB);
        // A book's own script may not read the device's files through the reader's file base URL.
        assertFalse(((android.webkit.WebView) reader.findViewById(R.id.webView)).getSettings().getAllowUniversalAccessFromFileURLs());
        // The user taps "deny" in the permission dialog.
        reader.onRequestPermissionsResult(123, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        device.step();
        // The denial message is taken from the app's own string resource.
        assertTrue(device.screen().contains(device.app.getString(R.string.please_allow_permission_for_use)));
    }

    // B8
    @Test
    public void leavingTheAudioBookKeepsPlayingInTheFooter() throws Exception {
        demo();
        Activity book = tap(AUDIO_BOOK);
        assertTrue(device.until(() -> playing("song-1.mp3"), 10000));
        leave();
        // The footer shows the current page, "Bài 1", and the service goes on playing after the
        // screen is left.
        assertTrue(shown(R.id.player_footer_bg) && device.screen().contains("Bài 1"));
        assertTrue(Media_Player_Service_HubApp.isCheckMediaPlay());
        click(R.id.btnPlay);
        assertTrue(device.until(() -> !Media_Player_Service_HubApp.isCheckMediaPlay(), 5000));
        click(R.id.btnPlay);
        assertTrue(device.until(() -> Media_Player_Service_HubApp.isCheckMediaPlay(), 5000));
        // The service's notification is looked up by id 102.
        Notification n = shadowOf((NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(102);
        assertNotNull(n);
        // Tapping the footer goes back to the audio book.
        click(R.id.relaDangPhat);
        assertTrue(device.until(() -> device.current() instanceof Audio_Book, 5000));
        // The left screen's local ads rotate no more: nothing reaches its banner.
        android.view.ViewGroup ads = book.findViewById(R.id.relaAdmod);
        View ad = ads.getChildAt(ads.getChildCount() - 1);
        ad.setOnClickListener(null);
        device.settle(6000, 6000);
        assertFalse(ad.hasOnClickListeners());
        // A video list opened as a push to it opens it, the audio going on in its footer: the
        // footer tapped while the list's pages could not be had leaves the list as it is.
        leave();
        StubServer.dropped.add("GetBookPage");
        // The list is opened straight from an intent carrying a BookModel with ViewTypeId 3, as a
        // push opens it.
        device.open(new Intent(device.app, List_Youtube.class).putExtra("bookModel",
                new Gson().fromJson("{BookId:3,BookTitle:'" + VIDEO_LIST + "',ViewTypeId:3}", calrivo.hungkimminhcorp.Model.BookModel.class)));
        // This waits for the loading dialog to close and the footer to appear.
        assertTrue(device.until(() -> !ShadowDialog.getLatestDialog().isShowing() && shown(R.id.relaDangPhat), 10000));
        // With GetBookPage dropped, tapping the footer must leave List_Youtube on top.
        click(R.id.relaDangPhat);
        assertTrue(device.current() instanceof List_Youtube);
    }

    // Rules: the next page follows when one ends, in the audio book and in the footer, until the book ends.
    @Test
    public void theNextPageFollowsUntilTheBookEnds() throws Exception {
        demo();
        Audio_Book book = (Audio_Book) tap(AUDIO_BOOK);
        assertTrue(device.until(() -> playing("song-1.mp3"), 10000));
        // Song 1 ends, so the next page, a YouTube page, opens its fragment.
        wait(Device.MEDIA_MILLIS);
        assertTrue(device.until(() -> book.getFragmentManager().findFragmentById(R.id.youtube_fragment) instanceof YouTubePlayerFragment, 5000));
        // The database now holds position 1 for book 2.
        assertEquals(1, Database.getInstance(device.app).getPositionPage(2));
        // Idling YouTubePlayer.PLAY_MILLIS lets the video end; the next page is a video page.
        wait(YouTubePlayer.PLAY_MILLIS);
        assertTrue(device.until(() -> videoShown(book), 5000));
        leave();

        openPagePlayer();
        click(R.id.btnPlay);
        assertTrue(device.until(() -> playing("garden-1.mp3"), 10000));
        // The page book's tracks then run out from the footer: garden-1, garden-2, and then
        // nothing plays.
        back();
        wait(Device.MEDIA_MILLIS);
        assertTrue(device.until(() -> playing("garden-2.mp3"), 10000));
        wait(Device.MEDIA_MILLIS);
        device.settle(500, 3000);
        assertFalse(Media_Player_Service_HubApp.isCheckMediaPlay());
    }

    // Rules: where the audio stopped is kept, and a stopped player starts there again.
    @Test
    public void thePlayPositionIsKeptAndResumed() throws Exception {
        demo();
        openPagePlayer();
        click(R.id.btnPlay);
        assertTrue(device.until(() -> playing("garden-1.mp3"), 10000));
        // 20 s of playing before pausing from the footer, so the kept position must be at least 20
        // 000 ms.
        wait(20000);
        back();
        click(R.id.btnPlay);
        assertTrue(device.until(() -> !Media_Player_Service_HubApp.isCheckMediaPlay(), 5000));
        int kept = sp.getInt(Cache.CURRENT_DURATION, 0);
        assertTrue(kept >= 20000);
        // The system stops the service; the footer's play starts it again where it was.
        device.services.remove(new ComponentName(device.app, Media_Player_Service_HubApp.class)).destroy();
        click(R.id.btnPlay);
        assertTrue(device.until(() -> playing("garden-1.mp3"), 10000));
        // The new player starts within 1 500 ms of the kept position.
        assertEquals(kept, Media_Player_Service_HubApp.getMp().getCurrentPosition(), 1500);
    }

    // Rules: the notification's play/pause and close.
    @Test
    public void notificationPlaysPausesAndCloses() throws Exception {
        demo();
        tap(AUDIO_BOOK);
        assertTrue(device.until(() -> playing("song-1.mp3"), 10000));
        // The play button sent twice first pauses and then resumes.
        notificationButton("play");
        assertTrue(device.until(() -> !Media_Player_Service_HubApp.isCheckMediaPlay(), 5000));
        notificationButton("play");
        assertTrue(device.until(() -> Media_Player_Service_HubApp.isCheckMediaPlay(), 5000));
        notificationButton("delete");
        assertTrue(device.until(() -> !Media_Player_Service_HubApp.isMediaPlayerCreate(), 5000));
        // The "x" default tells an absent key apart from one cleared to "".
        assertEquals("", sp.getString(Cache.MEDIA_URL, "x"));
        NotificationManager nm = (NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(null, shadowOf(nm).getNotification(102));
    }

    /** What the notification's button sends when tapped. */
    private void notificationButton(String which) {
        // Any value other than "play" sends the delete action.
        String action = "hubapp.notifycation.congdongmarketervietnam.action." + (which.equals("play") ? "button.play" : "delete");
        // The explicit component sends the broadcast straight to the notification receiver.
        device.app.sendBroadcast(new Intent(device.app, NotifycationReceiver_HubApp.class).setAction(action));
        device.step();
    }
}
