/*
 * Robolectric tests that drive the app through a Device harness against StubServer, checking likes
 * and comments on the audio-book, MP4 and page-player screens. Every test first calls started() to
 * reach the hub picker, signed in as customer 1 or not. It then opens a player screen with an
 * Intent, taps the like or comment controls, and checks both the on-screen counts and what
 * StubServer recorded. Failures are staged through StubServer.broken, which maps a service method
 * to a canned reply body, and StubServer.dropped, which holds methods whose requests fail. Each is
 * set just before the action it targets and cleared before the next step, so their order matters.
 */
package calrivo.hungkimminhcorp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import calrivo.hungkimminhcorp.Login.LoginActivity;
import calrivo.hungkimminhcorp.MediaPlayer.Audio_Book;
import calrivo.hungkimminhcorp.MediaPlayer.FormatsViewPage;
import calrivo.hungkimminhcorp.MediaPlayer.MediaPlayer_MP4;
import calrivo.hungkimminhcorp.MediaPlayer.Media_Player_HubApp;
import calrivo.hungkimminhcorp.Model.BookModel;
import calrivo.hungkimminhcorp.Model.PageModel;
import calrivo.hungkimminhcorp.RandomCode.SelectHub_Activity;
import calrivo.hungkimminhcorp.Utils.Utilities;
import calrivo.hungkimminhcorp.comments.CommentAdapterSectionAsFacebook;
import calrivo.hungkimminhcorp.comments.CommentsActivity;
import stubhost.Device;
import stubserver.StubServer;

/** Jobs C1-C2: likes and comments on the audio-book, MP4 and page-player screens. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
    /** The app started as the user starts it, up to the hub picker; signed in as customer 1 or not. */
    private static Device started(boolean signedIn) throws Exception {
        // The test goes on only once the hub picker is the current screen, so every screen opened
        // later sits above the picker.
        Device device = new Device(false);
        device.launch();
        assertTrue(device.until(() -> device.current() instanceof SelectHub_Activity, 20000));
        // The customer id is set after start-up, so the screens opened later send it; signed-out
        // tests leave it unset.
        if (signedIn) new Utilities(device.app).setCustomerID("1");
        return device;
    }

    private static BookModel book(int id) {
        // Only BookId is filled and every other field keeps its default. Ids 1, 2 and 3 are the
        // page-player, audio and MP4 books, and StubServer.likes and comments count by the same
        // id.
        return new Gson().fromJson("{\"BookId\":" + id + "}", BookModel.class);
    }

    /** The audio book's screen as the book grid opens it. */
    private static Activity audioBook(Device device) {
        return device.open(new Intent(device.app, Audio_Book.class).putExtra("bookModel", book(2)).putExtra("isMain", false));
    }

    /** The page player as the book grid opens it, and its toolbar's menu. */
    private static Menu pagePlayer(Device device) {
        Activity screen = device.open(new Intent(device.app, Media_Player_HubApp.class).putExtra("bookModel", book(1))
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        // The like and comment counts of this screen live in the titles of this menu's items, not
        // in text views.
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the comment count and waits for the first page of comments. */
    private static CommentsActivity openComments(Device device, Activity player) {
        // Tapping before a listener is attached would do nothing, so the test first waits for the
        // count view to get one.
        assertTrue(device.until(() -> player.findViewById(R.id.txtComment).hasOnClickListeners(), 20000));
        player.findViewById(R.id.txtComment).performClick();
        assertTrue(device.until(() -> device.current() instanceof CommentsActivity, 20000));
        // Settling after the switch gives the first page of comments time to arrive before the
        // caller counts sections.
        device.settle(1000, 10000);
        return (CommentsActivity) device.current();
    }

    private static int shown(CommentsActivity comments) {
        // Each section is one top-level comment, so this counts comments as shown, not rows.
        return ((CommentAdapterSectionAsFacebook) ((RecyclerView) comments.findViewById(R.id.recyclerView)).getAdapter()).getSectionCount();
    }

    @Test
    public void likeThenUnlikeOnAudioBookFollowsServer() throws Exception {
        Device device = started(true);
        Activity screen = audioBook(device);
        ImageView icon = screen.findViewById(R.id.imgLike);
        // The zero count must have loaded before the first tap, or that tap could land before the
        // screen knows the like state.
        assertTrue(device.until(() -> text(screen, R.id.txtLike).equals("0 lượt thích"), 20000));
        // A reply whose result holds no JSON object changes nothing.
        StubServer.broken.put("LikeBook", "{\"LikeBookResult\":\"Service unavailable\"}");
        icon.performClick();
        device.settle(1000, 5000);
        // The result holds a plain string rather than a JSON object, so after settling the count
        // is still zero.
        assertEquals("0 lượt thích", text(screen, R.id.txtLike));
        StubServer.broken.clear();
        // The same icon tapped again after the clear reaches a healthy server.
        icon.performClick();
        assertTrue(device.until(() -> text(screen, R.id.txtLike).equals("1 lượt thích"), 20000));
        assertEquals(1, StubServer.likes(2));
        // The icon's drawable tells which state the screen believes: the filled one after a like,
        // the outline one after an unlike.
        assertEquals(R.drawable.ic_like_fill, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The count text is a second control that toggles the like, here undoing it.
        screen.findViewById(R.id.txtLike).performClick();
        assertTrue(device.until(() -> text(screen, R.id.txtLike).equals("0 lượt thích"), 20000));
        assertEquals(0, StubServer.likes(2));
        assertEquals(R.drawable.ic_like_outline, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void likeThenUnlikeOnPagePlayerMenu() throws Exception {
        Device device = started(true);
        // The book's info can't be had: asked once, the connection notice shows; opened again, it loads.
        StubServer.dropped.add("GetBookInfo");
        // This first open fails on its book info, so its menu is never read.
        pagePlayer(device);
        device.settle(1000, 5000);
        // One request; the HTTP client tries a dropped kept-alive connection once more by itself.
        assertTrue(StubServer.calls("GetBookInfo") <= 2);
        assertEquals(device.app.getString(R.string.internet_not_connected), ShadowToast.getTextOfLatestToast());
        // Back lands on the picker, which clears the customer id (see the note above the next
        // line).
        device.back();
        // Back on the picker, which forgets an id it holds no customer of: signed in again.
        new Utilities(device.app).setCustomerID("1");
        StubServer.dropped.clear();
        Menu menu = pagePlayer(device);
        // The title joins the count and the liked state, so it changes only when the server's
        // answer has been applied.
        assertTrue(device.until(() -> String.valueOf(menu.findItem(R.id.action_like).getTitle()).equals("0 lượt thích (Chưa thích)"), 20000));
        assertEquals("2 bình luận", String.valueOf(menu.findItem(R.id.action_comment).getTitle()));
        // performIdentifierAction runs the item's handler as a menu tap would, with no menu on
        // screen.
        menu.performIdentifierAction(R.id.action_like, 0);
        assertTrue(device.until(() -> String.valueOf(menu.findItem(R.id.action_like).getTitle()).equals("1 lượt thích (Đã thích)"), 20000));
        assertEquals(1, StubServer.likes(1));
        menu.performIdentifierAction(R.id.action_like, 0);
        // Only the count prefix is compared after unliking; the state part of the title is left
        // unchecked.
        assertTrue(device.until(() -> StubServer.likes(1) == 0
                && String.valueOf(menu.findItem(R.id.action_like).getTitle()).startsWith("0 lượt thích"), 20000));
    }

    @Test
    public void signedOutLikeOrCommentsSignInInBackgroundThenLikes() throws Exception {
        Device device = started(false);
        // The key BooId is used as it stands. VideoUrl points at a file the server serves, so the
        // MP4 screen has something to load.
        PageModel page = new Gson().fromJson("{\"BooId\":3,\"PageName\":\"Bài giảng 2\",\"MediaType\":\"MP4\",\"VideoUrl\":\""
                + StubServer.url() + "/files/lesson-2.mp4\"}", PageModel.class);
        Activity screen = device.open(new Intent(device.app, MediaPlayer_MP4.class)
                .putExtra(FormatsViewPage.PAGER_MODEL, page).putExtra("bookModel", book(3)));
        assertTrue(device.until(() -> text(screen, R.id.txtLike).equals("0 lượt thích"), 20000));
        // Signed out, tapping the comment count opens the login screen; back returns to the same
        // player instance.
        screen.findViewById(R.id.txtComment).performClick();
        assertTrue(device.until(() -> device.current() instanceof LoginActivity, 20000));
        device.back();
        assertTrue(device.until(() -> device.current() == screen, 20000));
        screen.findViewById(R.id.imgLike).performClick();
        assertTrue(device.until(() -> device.current() instanceof LoginActivity, 20000));
        Activity login = device.current();
        // A like made while signed out asks for a login marked to run in the background, not a
        // full sign-in flow.
        assertTrue(login.getIntent().getBooleanExtra(LoginActivity.LOGIN_IN_BACKGROUND, false));
        ((EditText) login.findViewById(R.id.edUsername)).setText("lan@example.com");
        ((EditText) login.findViewById(R.id.edPassword)).setText("lan12345");
        // btn1 submits the filled credentials.
        login.findViewById(R.id.btn1).performClick();
        // A successful background login returns to the very same player, not a new instance.
        assertTrue(device.until(() -> device.current() == screen, 20000));
        device.settle(1000, 10000); // the sign-in's refresh of the counts lands first, as before a user's next tap
        screen.findViewById(R.id.imgLike).performClick();
        assertTrue(device.until(() -> text(screen, R.id.txtLike).equals("1 lượt thích"), 20000));
        assertEquals(1, StubServer.likes(3));
        // The like goes through with no second trip to the login screen.
        assertTrue(device.current() == screen);
    }

    @Test
    public void commentsLoadPageByPageOnScroll() throws Exception {
        Device device = started(true);
        // 25 top-level comments (parent 0) from customer "1" on book 2, more than one page.
        for (int i = 1; i <= 25; i++) StubServer.addComment(2, 0, "1", "Bình luận " + i);
        CommentsActivity comments = openComments(device, audioBook(device));
        // The first page holds 20 of the 25. Comment 25 is among them, so the newest come first.
        assertEquals(20, shown(comments));
        assertTrue(device.screen().contains("Bình luận 25"));
        RecyclerView list = comments.findViewById(R.id.recyclerView);
        // The next page fails: the notice shows, and that page is the one asked for next.
        StubServer.dropped.add("GetNewsCommentList");
        // Scrolling to the last row asks for the next page, which fails here.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(device.until(() -> device.screen().contains(device.app.getString(R.string.internet_not_connected)), 20000));
        // The notice is a dialog, and it must be closed before the list is used again.
        ShadowDialog.getLatestDialog().dismiss();
        StubServer.dropped.clear();
        // A new comment grows the list, so the end of it asks again: page 2 of the 26 now, the six
        // oldest, the first of which was shown already.
        ((EditText) comments.findViewById(R.id.editText1)).setText("Bình luận 26");
        comments.findViewById(R.id.imgSend).performClick();
        // The sent comment goes straight onto the list: 20 + 1 = 21.
        assertTrue(device.until(() -> shown(comments) == 21, 20000));
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Page 2 of 26 with 20 per page holds comments 6 to 1. All six are appended, so 21 + 6 =
        // 27, with comment 6 counted twice.
        assertTrue(device.until(() -> shown(comments) == 27, 20000));
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        device.settle(1000, 5000);
        // A page 3 of 26 holds nothing, so scrolling to the end again leaves 27.
        assertEquals(27, shown(comments));
    }

    @Test
    public void pullToRefreshShowsNewComments() throws Exception {
        Device device = started(true);
        StubServer.addComment(2, 0, "1", "Bình luận đầu");
        CommentsActivity comments = openComments(device, audioBook(device));
        assertEquals(1, shown(comments));
        // This second comment exists only on the server until a refresh.
        StubServer.addComment(2, 0, "1", "Bình luận mới");
        // A plain error page instead of the list leaves the list as it was.
        StubServer.broken.put("GetNewsCommentList", "Service unavailable");
        SwipeRefreshLayout swipe = comments.findViewById(R.id.swipe_container);
        // device.pull must report that the refresh started; the next wait then watches the spinner
        // stop.
        assertTrue(device.pull(swipe));
        assertTrue(device.until(() -> !swipe.isRefreshing(), 10000));
        // An unparsable answer keeps the single comment already shown.
        assertEquals(1, shown(comments));
        StubServer.broken.clear();
        assertTrue(device.pull(swipe));
        // The second, healthy pull shows both comments, the new one included.
        assertTrue(device.until(() -> shown(comments) == 2 && device.screen().contains("Bình luận mới"), 20000));
    }

    @Test
    public void addCommentIgnoresEmptyAndNewCountReachesAudioBook() throws Exception {
        Device device = started(true);
        Activity player = audioBook(device);
        assertTrue(device.until(() -> text(player, R.id.txtComment).equals("0 bình luận"), 20000));
        CommentsActivity comments = openComments(device, player);
        int toasts = ShadowToast.shownToastCount();
        // With the input empty, tapping send shows no toast and sends nothing.
        comments.findViewById(R.id.imgSend).performClick();
        device.settle(1000, 5000);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(0, StubServer.comments(2).size());
        EditText input = comments.findViewById(R.id.editText1);
        input.setText("Hay quá & dễ hiểu");
        // A plain error page as the answer: nothing is added and the text stays to send again.
        StubServer.broken.put("AddNewsComment", "Service unavailable");
        comments.findViewById(R.id.imgSend).performClick();
        device.settle(1000, 5000);
        // A failed send adds no row.
        assertEquals(0, shown(comments));
        assertEquals("Hay quá & dễ hiểu", input.getText().toString());
        StubServer.broken.clear();
        comments.findViewById(R.id.imgSend).performClick();
        assertTrue(device.until(() -> shown(comments) == 1 && device.screen().contains("Hay quá & dễ hiểu"), 20000));
        // The message reaches the server as typed, ampersand and all.
        assertEquals("Hay quá & dễ hiểu", StubServer.comments(2).get(0).get("Message").getAsString());
        // The input is cleared only after a send succeeds.
        assertEquals("", input.getText().toString());
        device.back();
        // Returning to the audio book shows the new count of 1, so the player rereads its counts
        // when it comes back.
        assertTrue(device.until(() -> device.current() == player && text(player, R.id.txtComment).equals("1 bình luận"), 20000));
    }

    @Test
    public void newCommentCountReachesPagePlayerMenu() throws Exception {
        Device device = started(true);
        Menu menu = pagePlayer(device);
        Activity player = device.current();
        // Book 1 starts with two comments on the server, both expected on the comments screen.
        assertTrue(device.until(() -> String.valueOf(menu.findItem(R.id.action_comment).getTitle()).equals("2 bình luận"), 20000));
        menu.performIdentifierAction(R.id.action_comment, 0);
        assertTrue(device.until(() -> device.current() instanceof CommentsActivity && device.screen().contains("Cuốn sách rất hay.")
                && device.screen().contains("Đọc lại lần hai vẫn thích."), 20000));
        CommentsActivity comments = (CommentsActivity) device.current();
        ((EditText) comments.findViewById(R.id.editText1)).setText("Đồng ý");
        comments.findViewById(R.id.imgSend).performClick();
        // The server count is polled because the send is asynchronous: two seeded comments plus
        // this one make 3.
        assertTrue(device.until(() -> StubServer.comments(1).size() == 3, 20000));
        device.back();
        // The same menu object from before now carries 3 in its title, so the player updates its
        // existing menu on return.
        assertTrue(device.until(() -> device.current() == player
                && String.valueOf(menu.findItem(R.id.action_comment).getTitle()).equals("3 bình luận"), 20000));
    }
}
