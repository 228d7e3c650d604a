/*
 * Robolectric tests cover buying: a hub code bought through the portal WebView, portal sign-in
 * that fetches the customer, the profile's buy rows, which depend on the app's price, entering and
 * sharing codes, and two adapters bound in a bare host activity. Portal redirects are simulated by
 * calling the page's WebViewClient.shouldOverrideUrlLoading directly, and the new URL each one
 * loads is checked. The static helpers have package access, so other tests in the package can
 * reuse them. Each test builds its own Device; StubServer's dropped and broken tables and the
 * static Config.APP_ID are changed only inside a test and reset within it.
 */
package calrivo.hungkimminhcorp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import calrivo.hungkimminhcorp.Adapter.LayoutAdapter;
import calrivo.hungkimminhcorp.Adapter.LayoutItemCategoryMenuAdapter;
import calrivo.hungkimminhcorp.BuyCode.WebViewByCode;
import calrivo.hungkimminhcorp.Config.Config;
import calrivo.hungkimminhcorp.Login.ProfileUser;
import calrivo.hungkimminhcorp.MediaPlayer.Media_Player_HubApp;
import calrivo.hungkimminhcorp.Model.BookModel;
import calrivo.hungkimminhcorp.Model.BookSetModel;
import calrivo.hungkimminhcorp.Model.CustomerModel;
import calrivo.hungkimminhcorp.RandomCode.SelectHub_Activity;
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.Utils.Utilities;
import calrivo.hungkimminhcorp.buy_app.InputCodeActivity;
import calrivo.hungkimminhcorp.buy_app.ShareCodeActivity;
import stubhost.Device;
import stubserver.StubServer;

/** Jobs P1-P3 and L2: buying a hub code and the app, entering and sharing codes, the spare adapters. */
@RunWith(RobolectricTestRunner.class)
public class BuyingTest {
    /**
     * Every expected portal URL is built from this prefix.
     */
    static final String PORTAL = "https://portal.vendor.example/User/";

    /** Signs customer 1 in the way LoginActivity keeps a customer. */
    static void signIn(Device device) {
        // The customer is written to the Cache.CUSTOMER file and its id is set, so screens find a
        // signed-in user without the login screen.
        CustomerModel customer = new Gson().fromJson(StubServer.customer("lan@example.com"), CustomerModel.class);
        Utilities.writeListToFile(device.app, customer, Cache.CUSTOMER);
        new Utilities(device.app).setCustomerID(customer.getCustomerId());
    }

    static WebView portal(Device device) {
        return (WebView) device.current().findViewById(R.id.wvSocial);
    }

    /** The portal redirects the page it shows to this URL. */
    static void redirect(WebView web, String url) {
        // The assert requires the client to take the URL over (return true) rather than let the
        // WebView load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
    }

    @Test
    public void buyHubCodeGoesToPaymentThenPaySuccessAsksServiceAgain() throws Exception {
        Device device = new Device(false);
        signIn(device);
        device.launch();
        assertTrue(device.until(() -> device.current() instanceof SelectHub_Activity, 20000));
        ((EditText) device.current().findViewById(R.id.edCode)).setText("PAID");
        device.current().findViewById(R.id.imageDoneCode).performClick();
        assertTrue(device.until(() -> device.current() instanceof WebViewByCode, 20000));
        assertEquals(PORTAL + "BuyCode?id=203&a=98", shadowOf(portal(device)).getLastLoadedUrl());

        // With a customer cached, the SignIn redirect is replaced by the payment form. The id, t
        // and p values of the decoded returnUrl reappear in the form's URL.
        redirect(portal(device), PORTAL + "SignIn?returnUrl=%2FUser%2FBuyCode%3Fid%3D203%26t%3D0%26p%3Dfalse");
        assertEquals(PORTAL + "PaymentForm?c=1&id=203&t=0&p=false", shadowOf(portal(device)).getLastLoadedUrl());

        Activity buying = device.current();
        redirect(portal(device), PORTAL + "PaySuccess");
        // Nothing paid: the splash asks again, the service still answers 102, the portal comes back.
        assertTrue(device.until(() -> device.current() instanceof WebViewByCode && device.current() != buying, 20000));
        // device.stack holds activity controllers; neither the main screen nor the splash may
        // remain.
        assertFalse(device.stack.stream().anyMatch(c -> c.get() instanceof MainActivity || c.get() instanceof SplassScreen));
    }

    @Test
    public void portalSignInWithoutCachedCustomerFetchesItOnSignInSuccess() throws Exception {
        Device device = new Device(false);
        // No signIn() here, so no customer is cached.
        device.open(new Intent(device.app, WebViewByCode.class).putExtra("appID", 203));
        String signIn = PORTAL + "SignIn?returnUrl=%2FUser%2FBuyCode%3Fid%3D203%26t%3D0%26p%3Dtrue";
        redirect(portal(device), signIn);
        // Without a cached customer, the SignIn URL itself is loaded.
        assertEquals(signIn, shadowOf(portal(device)).getLastLoadedUrl());

        // A sign-in success without an id takes none; a lost connection fails the fetch once and
        // says so, and the next sign-in success fetches again.
        redirect(portal(device), PORTAL + "SignInSuccess");
        device.settle(500, 3000);
        // SignInSuccess with no id makes no GetCustomerInfo request.
        assertEquals(0, StubServer.calls("GetCustomerInfo"));
        StubServer.dropped.add("GetCustomerInfo");
        redirect(portal(device), PORTAL + "SignInSuccess?id=1");
        device.settle(1000, 5000);
        // One fetch (OkHttp itself tries once more when a kept-alive connection is found closed).
        assertTrue(StubServer.calls("GetCustomerInfo") <= 2);
        assertTrue(device.screen().contains(device.app.getString(R.string.internet_not_connected)));
        StubServer.dropped.clear();
        redirect(portal(device), PORTAL + "SignInSuccess?id=1");
        WebView form = (WebView) device.current().findViewById(R.id.wvSocialTemp);
        assertTrue(device.until(() -> form.getVisibility() == View.VISIBLE, 20000));
        // The second WebView shows the payment form with p=true, taken from this returnUrl.
        assertEquals(PORTAL + "PaymentForm?c=1&id=203&t=0&p=true", shadowOf(form).getLastLoadedUrl());
        // The fetched customer is cached in the same file that signIn() writes.
        CustomerModel cached = (CustomerModel) Utilities.loadListFromFile(device.app, Cache.CUSTOMER);
        assertEquals("lan@example.com", cached.getEmail());

        Activity buying = device.current();
        redirect(form, PORTAL + "PaySuccess");
        // PaySuccess finishes the buying screen and starts the splash again.
        assertTrue(buying.isFinishing());
        assertEquals(SplassScreen.class.getName(), shadowOf(device.app).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profileShowsBuyRowsForPricedAppAndBuyOpensPortal() throws Exception {
        Device device = new Device(false);
        signIn(device);
        Activity profile = device.open(new Intent(device.app, ProfileUser.class));
        // The buy rows appear only after the app's price has loaded, hence the wait.
        assertTrue(device.until(() -> profile.findViewById(R.id.linearBuyApp).getVisibility() == View.VISIBLE, 20000));
        // txt9 opens the portal's BuyApp page.
        profile.findViewById(R.id.txt9).performClick();
        device.step();
        assertTrue(device.current() instanceof WebViewByCode);
        assertEquals(PORTAL + "BuyApp?a=98", shadowOf(portal(device)).getLastLoadedUrl());
    }

    @Test
    public void profileHidesBuyRowsForAppWithoutPrice() throws Exception {
        Device device = new Device(false);
        signIn(device);
        // Config.APP_ID is static, so it is restored in finally; later tests would otherwise see
        // "201".
        String appId = Config.APP_ID;
        Config.APP_ID = "201";
        try {
            Activity profile = device.open(new Intent(device.app, ProfileUser.class));
            // A fixed settle, rather than a wait, gives the answer time to arrive before checking
            // that the rows stay hidden.
            device.settle(1500, 10000);
            assertEquals(View.GONE, profile.findViewById(R.id.linearBuyApp).getVisibility());
        } finally {
            Config.APP_ID = appId;
        }
    }

    @Test
    public void enterAnotherCustomersCodeAndShareMine() throws Exception {
        Device device = new Device(false);
        signIn(device);
        // Another customer is created first so there is a valid code to enter.
        String other = signUp("minh@example.com");
        Activity profile = device.open(new Intent(device.app, ProfileUser.class));
        assertTrue(device.until(() -> profile.findViewById(R.id.linearBuyApp).getVisibility() == View.VISIBLE, 20000));

        profile.findViewById(R.id.txt7).performClick();
        assertTrue(device.until(() -> device.current() instanceof InputCodeActivity, 5000));
        ((EditText) device.current().findViewById(R.id.edCode)).setText(other.toLowerCase());
        device.current().findViewById(R.id.btn1).performClick();
        assertTrue(device.until(() -> other.equals(StubServer.enteredCode("1")), 20000));
        assertTrue(device.until(() -> device.screen().contains("Code accepted"), 5000));
        close();
        assertTrue(device.until(() -> device.current() == profile, 5000));
        profile.findViewById(R.id.txt8).performClick();
        assertTrue(device.until(() -> device.current() instanceof ShareCodeActivity, 5000));
        assertTrue(device.screen().contains("C1001"));
        device.current().findViewById(R.id.btn1).performClick();
        device.step();
        // device.outside holds intents that leave the app; the last is a chooser whose
        // EXTRA_INTENT carries the shared text.
        Intent share = device.outside.get(device.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("C1001", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void emptyOrUnknownCodeIsRefusedAndScreenStays() throws Exception {
        Device device = new Device(false);
        signIn(device);
        Activity input = device.open(new Intent(device.app, InputCodeActivity.class));
        // An empty field is refused with a toast before any request is made.
        input.findViewById(R.id.btn1).performClick();
        assertEquals(input.getString(R.string.please_input_info), ShadowToast.getTextOfLatestToast());
        ((EditText) input.findViewById(R.id.edCode)).setText("NOPE");
        input.findViewById(R.id.btn1).performClick();
        assertTrue(device.until(() -> device.screen().contains("This code is not valid"), 20000));
        close();
        device.step();
        // A plain-text error page (no braces) as the answer: a toast says so, the screen stays.
        StubServer.broken.put("UpdateShareCode", "Service Unavailable");
        input.findViewById(R.id.btn1).performClick();
        assertTrue(device.until(() -> input.getString(R.string.server_answer_unreadable).equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertTrue(device.current() == input && !input.isFinishing());
        // No code is recorded for customer 1 after either refusal.
        assertNull(StubServer.enteredCode("1"));
    }

    /** Taps "close" on the message shown. */
    static void close() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Another user signs up on the service; returns their share code. */
    static String signUp(String email) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StubServer.url()
                + "/DataService.svc/json/SignUpCustomer?Email=" + email + "&Password=pw123456&CustomerName=Minh").openConnection();
        // The request is a POST with an empty body; reading the response makes it run. The new
        // code is then read back from StubServer.
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(new byte[0]);
        }
        c.getInputStream().close();
        return StubServer.customer(email).get("CustomerCode").getAsString();
    }

    static RecyclerView list(Activity host, RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(adapter);
        host.setContentView(list);
        // Exact 480×800 specs make the list lay out rows, so getChildAt() finds them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void coverTapOpensPagePlayer() throws Exception {
        Device device = new Device(false);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<BookModel> books = new Gson().fromJson("[{\"BookId\":5,\"BookTitle\":\"Sách 5\"},{\"BookId\":1,\"BookTitle\":\"Chuyện Khu Vườn\"}]",
                new TypeToken<ArrayList<BookModel>>() {}.getType());
        // Row 1 holds book 1, the page book, which the tap at the end opens.
        RecyclerView list = list(host, new LayoutAdapter(host, null, books));
        // A cover bound again before its image arrives shows its new book's only: here, no cover, the error image.
        LayoutAdapter covers = new LayoutAdapter(host, null, new Gson().fromJson("[{\"BookId\":1,\"CoverLarge\":\"" + StubServer.url()
                + "/files/cover1.png\"},{\"BookId\":5}]", new TypeToken<ArrayList<BookModel>>() {}.getType()));
        // card and other are two holders on the same adapter, so they share its image loading.
        LayoutAdapter.SimpleViewHolder card = covers.createViewHolder(list, 0), other = covers.createViewHolder(list, 0);
        covers.bindViewHolder(card, 0);
        covers.bindViewHolder(other, 0); // the same cover, loaded once for both
        // card is bound to book 5, which has no cover, before book 1's image arrives; it must then
        // show the error image, not book 1's cover.
        covers.bindViewHolder(card, 1);
        // Once other has its image, book 1's answer has arrived.
        assertTrue(device.until(() -> ((android.widget.ImageView) other.itemView.findViewById(R.id.imageItem)).getDrawable() != null, 10000));
        device.step();
        assertEquals(R.drawable.ic_image_error, shadowOf(((android.widget.ImageView) card.itemView.findViewById(R.id.imageItem)).getDrawable()).getCreatedFromResId());
        list.getChildAt(1).findViewById(R.id.imageItem).performClick();
        assertTrue(device.until(() -> device.current() instanceof Media_Player_HubApp, 10000));
        // The player's action bar title is the tapped book's title.
        assertEquals("Chuyện Khu Vườn", ((android.support.v7.app.AppCompatActivity) device.current()).getSupportActionBar().getTitle());
    }

    @Test
    public void categoryRowTapSendsItemMenu() throws Exception {
        Device device = new Device(false);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> got = new ArrayList<>();
        host.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // -1 is recorded if the broadcast carries no position.
                got.add(intent.getIntExtra(Config.ITEM_POSITION, -1));
            }
        }, new IntentFilter("ACTION_ITEM_MENU"));
        ArrayList<BookSetModel> sets = new Gson().fromJson("[{\"BookSetName\":\"Truyện\"},{\"BookSetName\":\"Bài hát\"}]",
                new TypeToken<ArrayList<BookSetModel>>() {}.getType());
        RecyclerView list = list(host, new LayoutItemCategoryMenuAdapter(sets, host));
        // Tapping row 1 sends exactly one broadcast, with position 1.
        list.getChildAt(1).findViewById(R.id.relaItem5).performClick();
        device.step();
        assertEquals(java.util.Collections.singletonList(1), got);
    }
}
