/*
 * Drives the app's account screens end to end under Robolectric. Each test starts the hub picker
 * on a fresh Device, then taps, types and answers dialogs as a user would, while StubServer plays
 * the backend. StubServer can be told to answer a named call with a plain-text error page (broken)
 * or to drop the connection (dropped). Assertions check the screens on the back stack, toasts, the
 * customer cached through Utilities, and what StubServer recorded. The helpers at the end wrap
 * device actions; each non-static one reads the device field that picker() sets.
 */
package calrivo.hungkimminhcorp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import calrivo.hungkimminhcorp.Login.AddUserInfoActivity;
import calrivo.hungkimminhcorp.Login.ChangePasswordActivity;
import calrivo.hungkimminhcorp.Login.ForgetPasswordActivity;
import calrivo.hungkimminhcorp.Login.HubViewedActivity;
import calrivo.hungkimminhcorp.Login.LoginActivity;
import calrivo.hungkimminhcorp.Login.ProfileUser;
import calrivo.hungkimminhcorp.Model.AppModel;
import calrivo.hungkimminhcorp.Model.CustomerModel;
import calrivo.hungkimminhcorp.RandomCode.SelectHub_Activity;
import calrivo.hungkimminhcorp.User.LoginAccount;
import calrivo.hungkimminhcorp.User.LoginAccount1;
import calrivo.hungkimminhcorp.User.RegisterAccountActivity;
import calrivo.hungkimminhcorp.User.RegisterEmailAccountActivity;
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.Utils.Utilities;
import stubhost.Device;
import stubserver.StubServer;

/** Jobs A1-A6: sign-in, Facebook, sign-up, forgotten password, profile, web sign-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Set by picker(); every non-static helper below reads it, so each test must call picker()
     * before any other helper.
     */
    private Device device;

    @After
    public void noFacebookUser() {
        // JUnit runs this after every test, even a failed one, so a sign-in identity set through
        // this system property never leaks into the next test.
        System.clearProperty("hubs.facebook.user");
    }

    @Test
    public void signInByEmailThenAnotherCustomerByMobile() throws Exception {
        picker();
        tap(R.id.imgUser);
        assertTrue(device.until(() -> device.current() instanceof LoginActivity, 5000));
        type(R.id.edUsername, "lan@example.com");
        type(R.id.edPassword, "not-her-password");
        tap(R.id.btn1);
        toastSays("Wrong email or password");
        // A plain-text error page (no braces) as the answer: a toast says so, nobody is signed in.
        StubServer.broken.put("LoginByEmail", "Service Unavailable");
        tap(R.id.btn1);
        toastSays(device.app.getString(R.string.server_answer_unreadable));
        StubServer.broken.clear();
        // customer() reads the cached customer file; null proves neither failed attempt stored
        // anyone.
        assertNull(customer());

        type(R.id.edPassword, "lan12345");
        tap(R.id.btn1);
        // The wait covers both the screen change and the cached customer, so the name check below
        // can't run before the customer exists.
        assertTrue(device.until(() -> device.current() instanceof SelectHub_Activity && customer() != null, 20000));
        assertEquals("Trần Lan", customer().getCustomerName());

        // The user menu's action_3 item is expected to sign out, which the next wait confirms by
        // the emptied cache.
        popup(R.id.action_3);
        assertTrue(device.until(() -> customer() == null, 10000));
        // A second customer, this time by mobile number, signs in on the same device after the
        // sign-out; the id must be 2, not the first customer's.
        signIn("0912345678", "binh2024");
        assertEquals("2", customer().getCustomerId());
    }

    @Test
    public void signInInBackgroundStaysOnTheCaller() throws Exception {
        SelectHub_Activity caller = picker();
        // With LOGIN_IN_BACKGROUND, sign-in must close the login screen and return to the very
        // picker instance that opened it; the stack size of 1 shows that no second picker was
        // pushed.
        device.open(new Intent(device.app, LoginActivity.class).putExtra(LoginActivity.LOGIN_IN_BACKGROUND, true));
        type(R.id.edUsername, "0901234567");
        type(R.id.edPassword, "lan12345");
        tap(R.id.btn1);
        assertTrue(device.until(() -> customer() != null && device.current() == caller, 10000));
        assertEquals(1, device.stack.size());
    }

    @Test
    public void facebookSignInWithoutProfileCompletesItThenClosesLogin() throws Exception {
        picker();
        tap(R.id.imgUser);
        // Set after the picker starts and just before the second button, so only this sign-in sees
        // the id; noFacebookUser clears it afterwards.
        System.setProperty("hubs.facebook.user", "fb-7001");
        tap(R.id.btn2);
        assertTrue(device.until(() -> device.current() instanceof AddUserInfoActivity, 10000));
        // The form must have been opened with IS_UPDATE_USER_FACEBOOK true; the default of false
        // makes a missing extra fail.
        assertTrue(device.current().getIntent().getBooleanExtra(AddUserInfoActivity.IS_UPDATE_USER_FACEBOOK, false));
        type(R.id.txt1, "Phạm Hoa");
        type(R.id.txt2, "0934567890");
        type(R.id.txt3, "hoa@example.com");
        type(R.id.txt4, "hoa-pass");
        // A plain-text error page for the info, then for the password: a toast each, the screen stays.
        for (String call : new String[]{"UpdateCustomerInfo", "UpdateCustomerPassword"}) {
            // Reset so the toast check can't pass on the previous loop pass's toast, which has the
            // same text.
            ShadowToast.reset();
            StubServer.broken.put(call, "Service Unavailable");
            tap(R.id.btn1);
            toastSays(device.app.getString(R.string.server_answer_unreadable));
            assertTrue(device.current() instanceof AddUserInfoActivity);
            StubServer.broken.clear();
        }
        tap(R.id.btn1);
        // The login screen must be gone from the back stack, not merely hidden under the picker.
        assertTrue(device.until(() -> device.current() instanceof SelectHub_Activity && !shows(LoginActivity.class), 20000));
        assertEquals("Phạm Hoa", customer().getCustomerName());
        JsonObject hoa = StubServer.customer("hoa@example.com");
        assertEquals("fb-7001", hoa.get("FacebookId").getAsString());
        assertEquals("hoa-pass", hoa.get("Password").getAsString());
        // The password went in the request's body; only the customer's id is in its URL.
        assertEquals("CustomerId=" + hoa.get("CustomerId").getAsString(), StubServer.query("UpdateCustomerPassword"));

        // Once complete, the same Facebook account signs straight in.
        popup(R.id.action_3);
        assertTrue(device.until(() -> customer() == null, 10000));
        tap(R.id.imgUser);
        tap(R.id.btn2);
        // The id must equal the one stored at the first sign-in, so the existing record was reused
        // instead of a new one being made.
        assertTrue(device.until(() -> device.current() instanceof SelectHub_Activity && customer() != null, 20000));
        assertEquals(hoa.get("CustomerId").getAsString(), customer().getCustomerId());
        // No profile form opens this time, because the record is now complete.
        assertTrue(!shows(AddUserInfoActivity.class));
    }

    @Test
    public void signUpByEmailSignsTheNewCustomerIn() throws Exception {
        picker();
        tap(R.id.imgUser);
        tap(R.id.txtRegister);
        assertTrue(device.current() instanceof RegisterAccountActivity);
        // Checks the register screen's link to the other sign-in screen, then goes back to take
        // the email route.
        tap(R.id.lineDangNhap);
        assertTrue(device.current() instanceof LoginAccount1);
        device.back();
        tap(R.id.txtRegisterEmail);
        assertTrue(device.current() instanceof RegisterEmailAccountActivity);
        type(R.id.txt1, "Đỗ Nam");
        type(R.id.txt2, "lan@example.com");
        type(R.id.txt3, "0945678901");
        type(R.id.txt4, "nam-pass");
        tap(R.id.btn1);
        // The address typed first already belongs to an existing customer, so sign-up is refused
        // until it is changed.
        toastSays("This email or mobile already has an account");
        type(R.id.txt2, "nam@example.com");
        StubServer.broken.put("SignUpCustomer", "Service Unavailable");
        tap(R.id.btn1);
        toastSays(device.app.getString(R.string.server_answer_unreadable));
        StubServer.broken.clear();
        tap(R.id.btn1);
        assertTrue(device.until(() -> device.current() instanceof SelectHub_Activity && customer() != null, 20000));
        assertEquals(StubServer.customer("nam@example.com").get("CustomerId").getAsString(), customer().getCustomerId());
        assertEquals(1, device.stack.size()); // no sign-in or register screen is left behind the picker
        assertTrue(!StubServer.query("SignUpCustomer").contains("nam-pass")); // the password went in the body
        device.back();
        // Back on the picker asks for confirmation; its positive button must close the app and
        // leave no current screen.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertNull(device.current());
    }

    @Test
    public void forgottenPasswordByEmailOrMobileOnly() throws Exception {
        picker();
        tap(R.id.imgUser);
        // The same flow runs for an email and for a mobile number; each pass ends with the
        // dialog's OK returning to the login screen for the next pass.
        for (String user : new String[]{"lan@example.com", "0912345678"}) {
            tap(R.id.txtForgetPassword);
            assertTrue(device.current() instanceof ForgetPasswordActivity);
            type(R.id.edUsername, user);
            tap(R.id.btn1);
            assertTrue(device.until(() -> device.screen().contains("A new password was sent to " + user), 10000));
            answer(AlertDialog.BUTTON_POSITIVE);
            assertTrue(device.until(() -> device.current() instanceof LoginActivity, 5000));
        }
        tap(R.id.txtForgetPassword);
        type(R.id.edUsername, "lan at example");
        tap(R.id.btn1);
        // The malformed entry needs no server answer, so the test just lets the device settle and
        // then reads the latest toast.
        device.settle(500, 3000);
        assertEquals(device.app.getString(R.string.error_email_or_phone), ShadowToast.getTextOfLatestToast());
        // A server answering with a plain-text error page: a toast says so, the screen stays.
        StubServer.broken.put("RequestPassword", "Service Unavailable");
        type(R.id.edUsername, "lan@example.com");
        tap(R.id.btn1);
        toastSays(device.app.getString(R.string.server_answer_unreadable));
        assertTrue(device.current() instanceof ForgetPasswordActivity);
        // The record must hold just the two accepted requests in order; neither the malformed
        // entry nor the call answered with the error page appears.
        assertEquals(Arrays.asList("lan@example.com", "0912345678"), StubServer.passwordRequests());
    }

    @Test
    public void profileFromTheMainScreenShowsAndEditsTheCustomerThenLogsOut() throws Exception {
        picker();
        signIn("lan@example.com", "lan12345");
        openHub("NEWS");
        assertEquals("Trần Lan", ((TextView) device.current().findViewById(R.id.txtUser)).getText().toString());
        tap(R.id.linearUser);
        assertTrue(device.current() instanceof ProfileUser);
        assertTrue(device.screen().contains("Trần Lan"));

        tap(R.id.txt1);
        assertTrue(device.current() instanceof AddUserInfoActivity);
        // The password field is hidden when editing an existing profile, unlike the form that
        // completes a new social sign-in.
        assertEquals(View.GONE, device.current().findViewById(R.id.txt4).getVisibility());
        type(R.id.txt3, "binh@example.com");
        tap(R.id.btn1);
        // The address belongs to the other existing customer, so the update is refused as a
        // duplicate.
        toastSays("This email or mobile already has an account");
        StubServer.broken.put("UpdateCustomerInfo", "Service Unavailable");
        tap(R.id.btn1);
        toastSays(device.app.getString(R.string.server_answer_unreadable));
        StubServer.broken.clear();
        type(R.id.txt3, "lan.tran@example.com");
        type(R.id.txt1, "Trần Thị Lan");
        tap(R.id.btn1);
        assertTrue(device.until(() -> device.current() instanceof ProfileUser && device.screen().contains("Trần Thị Lan"), 10000));
        assertEquals("Trần Thị Lan", StubServer.customer("lan.tran@example.com").get("CustomerName").getAsString());

        tap(R.id.txt6);
        // txt6 on the profile signs out: the profile must close, the cache must empty, and the
        // stored customer id must fall back to "0".
        assertTrue(device.until(() -> device.current() instanceof SelectHub_Activity && !shows(ProfileUser.class), 10000));
        assertNull(customer());
        assertEquals("0", new Utilities(device.app).getCustomerID());
    }

    @Test
    public void passwordChangeRefusesEmptyMismatchAndSameThenChanges() throws Exception {
        picker();
        // Signed out, the screen closes at once: there is no customer to change.
        device.open(new Intent(device.app, ChangePasswordActivity.class));
        assertTrue(device.current() instanceof SelectHub_Activity);
        signIn("lan@example.com", "lan12345");
        popup(R.id.action_1);
        tap(R.id.txt3);
        assertTrue(device.current() instanceof ChangePasswordActivity);
        // Each new and confirmation pair lines up with the message at the same index: both empty,
        // then mismatched, then equal to the current password.
        String[][] refused = {{"", ""}, {"lan-new-1", "lan-new-2"}, {"lan12345", "lan12345"}};
        int[] messages = {R.string.please_input_info, R.string.new_password_not_match, R.string.old_pass_the_same_new_pass};
        type(R.id.txt1, "lan12345");
        for (int i = 0; i < refused.length; i++) {
            type(R.id.txt2, refused[i][0]);
            type(R.id.txt3, refused[i][1]);
            tap(R.id.btn1);
            assertEquals(device.app.getString(messages[i]), ShadowToast.getTextOfLatestToast());
        }
        // A wrong current password is tried only now, after every local check would pass, so the
        // refusal must come from the server side.
        type(R.id.txt1, "not-her-password");
        tap(R.id.btn1);
        toastSays("The current password is wrong");
        type(R.id.txt1, "lan12345");
        type(R.id.txt2, "lan-new-1");
        type(R.id.txt3, "lan-new-1");
        StubServer.broken.put("UpdateCustomerPassword", "Service Unavailable");
        tap(R.id.btn1);
        toastSays(device.app.getString(R.string.server_answer_unreadable));
        assertTrue(device.current() instanceof ChangePasswordActivity);
        StubServer.broken.clear();
        tap(R.id.btn1);
        assertTrue(device.until(() -> device.current() instanceof ProfileUser, 10000));
        assertEquals("lan-new-1", StubServer.customer("lan@example.com").get("Password").getAsString());
        // The passwords went in the request's body; only the customer's id is in its URL.
        assertEquals("CustomerId=1", StubServer.query("UpdateCustomerPassword"));
    }

    @Test
    public void avatarFromTheGalleryGoesUpAndComesBackAsTheProfilePicture() throws Exception {
        picker();
        signIn("0912345678", "binh2024");
        // BUTTON_NEUTRAL picks the gallery; the helper checks that the outgoing intent is
        // ACTION_PICK and returns it so that a result can be delivered for it.
        Intent pick = askForPicture(AlertDialog.BUTTON_NEUTRAL, Intent.ACTION_PICK);

        // The gallery: a picture on the device, handed back as a content Uri.
        File picture = picture(new File(device.app.getExternalFilesDir(null), "me 1.png"));
        Uri uri = Uri.parse("content://gallery.example/images/7");
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        row.setResults(new Object[][]{{picture.getAbsolutePath()}});
        // The content resolver answers a query on this Uri with one row whose DATA column holds
        // the file's path, as a media gallery would.
        shadowOf(device.app.getContentResolver()).setCursor(uri, row);
        // A plain-text error page for the upload link: the progress closes and a toast says so.
        StubServer.broken.put("GetCustomerAvatarSAS", "Service Unavailable");
        // Delivers the picked Uri to the profile as if the gallery had returned it.
        shadowOf(device.current()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        toastSays(device.app.getString(R.string.server_answer_unreadable));
        // The latest dialog is the upload progress, which must be dismissed after the failure.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        StubServer.broken.clear();
        // The same result is delivered again once the server is healthy, and this time the upload
        // goes through.
        shadowOf(device.current()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // The blob name ends with the file name, its space turned into an underscore: "me 1.png"
        // becomes "..._me_1.png".
        assertTrue(avatarIs(picture).endsWith("_me_1.png"));
        // The profile shows it, cut to a circle: the 6 by 4 picture becomes 4 by 4.
        ImageView shown = device.current().findViewById(R.id.imgUser);
        // Polled because the image appears only after the avatar has been loaded; getCurrent
        // reaches the drawable actually being shown.
        assertTrue(device.until(() -> shown.getDrawable() != null && shown.getDrawable().getCurrent().getIntrinsicWidth() == 4, 10000));
    }

    @Test
    public void avatarFromTheCameraGoesUpToo() throws Exception {
        picker();
        signIn("0912345678", "binh2024");
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Shoot";
        // Registers an activity for the capture action so the device reports an app that can take
        // a photo.
        shadowOf(device.app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Intent shoot = askForPicture(AlertDialog.BUTTON_POSITIVE, MediaStore.ACTION_IMAGE_CAPTURE);

        // The camera writes its photo where it was asked to.
        File photo = new File(((Uri) shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // mkdirs returns false when the directory already exists, so either outcome is accepted.
        assertTrue(photo.getParentFile().mkdirs() || photo.getParentFile().isDirectory());
        // A capture that wrote to EXTRA_OUTPUT returns no data intent, so the profile must read
        // the photo from that path.
        shadowOf(device.current()).receiveResult(shoot, Activity.RESULT_OK, null);
        // The expected name is "avatar_", digits, "_JPEG_", an eight-digit and a six-digit number,
        // then ".jpg".
        assertTrue(avatarIs(picture(photo)).matches("avatar_\\d+_JPEG_\\d{8}_\\d{6}_\\.jpg"));
    }

    @Test
    public void hubsViewedListsTheHubsOpenedAndARowOpensIt() throws Exception {
        picker();
        signIn("lan@example.com", "lan12345");
        // The first opening of the viewed-hubs list meets the error page; the second finds no
        // viewed hub yet.
        StubServer.broken.put("GetCustomerHubList", "Service Unavailable");
        popup(R.id.action_2);
        toastSays(device.app.getString(R.string.server_answer_unreadable));
        device.back();
        StubServer.broken.clear();
        popup(R.id.action_2);
        toastSays(device.app.getString(R.string.hub_have_not_viewed));
        device.back();
        openHub("NEWS");
        device.back();
        assertTrue(device.until(() -> device.current() instanceof SelectHub_Activity, 10000));
        type(R.id.edCode, "DEMO");
        tap(R.id.imageDoneCode);
        assertTrue(device.until(() -> device.screen().contains("Thư Viện Demo"), 10000));
        // Entering DEMO shows a dialog with the hub's name, and its delete view must take the
        // click; the hub still counts as viewed, as the list below shows.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.imageDelete).performClick());

        popup(R.id.action_2);
        assertTrue(device.current() instanceof HubViewedActivity);
        RecyclerView list = device.current().findViewById(R.id.recyclerView1);
        // Two rows are expected: the hub opened on its main screen and the one only previewed by
        // code.
        assertTrue(device.until(() -> list.getAdapter() != null && list.getChildCount() == 2, 10000));
        assertEquals(Arrays.asList("DEMO", "NEWS"), StubServer.viewedHubs("1"));
        // DEMO, viewed last, is listed above NEWS on screen, as it is in StubServer's record for
        // customer "1".
        assertTrue(device.screen().indexOf("Thư Viện Demo") < device.screen().indexOf("Tin Buổi Sáng"));
        // Position 1 holds NEWS; tapping it must open that hub's main screen and close the list.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(device.until(() -> shows(MainActivity.class) && !shows(HubViewedActivity.class), 20000));
        // The main screen receives the hub under the APP_MODEL extra, and its code confirms that
        // the right row was opened.
        assertEquals("NEWS", ((AppModel) find(MainActivity.class).getIntent().getSerializableExtra("APP_MODEL")).AppCode);
    }

    @Test
    public void webSignInCachesTheCustomerAndSignOutClearsIt() throws Exception {
        picker();
        LoginAccount in = (LoginAccount) device.open(new Intent(device.app, LoginAccount.class).putExtra("isImageUser", true));
        WebView page = in.findViewById(R.id.webView);
        // Opened with isImageUser, the web sign-in screen loads the sign-in page first.
        assertEquals(LoginAccount.URL_SIGNIN, shadowOf(page).getLastLoadedUrl());
        // The sign-in page itself has no id: none is taken from its URL.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, LoginAccount.URL_SIGNIN);
        device.settle(500, 3000);
        // A URL without an id query parameter makes no customer fetch, and the screen stays.
        assertEquals(0, StubServer.calls("GetCustomerInfo"));
        assertTrue(device.current() == in);
        // A popup the page opens is taken away when it closes itself.
        RelativeLayout content = in.findViewById(R.id.relaContent);
        int children = content.getChildCount();
        WebChromeClient chrome = shadowOf(page).getWebChromeClient();
        // onCreateWindow expects a message whose obj is a WebViewTransport, into which the app
        // places its new WebView; a main-looper handler lets that message be sent.
        Message opened = Message.obtain(new Handler(Looper.getMainLooper()));
        opened.obj = page.new WebViewTransport();
        chrome.onCreateWindow(page, false, true, opened);
        assertEquals(children + 1, content.getChildCount());
        // Closing the child WebView the app added must remove it from the layout again.
        chrome.onCloseWindow((WebView) content.getChildAt(children));
        assertEquals(children, content.getChildCount());
        // A lost connection fails the fetch once and says so; the next sign-in fetches again.
        StubServer.dropped.add("GetCustomerInfo");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, LoginAccount.URL_SIGNIN + "?id=2");
        // The longer settle gives the dropped call time to fail before the no-connection message
        // is checked.
        device.settle(1000, 5000);
        // One fetch (OkHttp itself tries once more when a kept-alive connection is found closed).
        assertTrue(StubServer.calls("GetCustomerInfo") <= 2);
        assertTrue(device.screen().contains(device.app.getString(R.string.internet_not_connected)));
        StubServer.dropped.clear();
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, LoginAccount.URL_SIGNIN + "?id=2");
        // With the connection back, the same id-bearing URL fetches customer 2 and returns to the
        // picker.
        assertTrue(device.until(() -> customer() != null && device.current() instanceof SelectHub_Activity, 10000));
        assertEquals("Lê Bình", customer().getCustomerName());

        // isAccount set to 1 makes the same screen load the sign-out page instead.
        LoginAccount out = (LoginAccount) device.open(new Intent(device.app, LoginAccount.class).putExtra("isAccount", 1));
        page = out.findViewById(R.id.webView);
        assertEquals(LoginAccount.URL_LOGOUT, shadowOf(page).getLastLoadedUrl());
        // Reaching the sign-out success URL must close the screen and clear the cached customer.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://web.app-portal.example/User/SignOutSuccess");
        assertTrue(device.until(() -> !shows(LoginAccount.class), 5000));
        assertNull(customer());
    }

    // The device, as a user holds it

    private SelectHub_Activity picker() throws Exception {
        device = new Device(false);
        // Each call starts a fresh Device, and the wait below allows up to 20 seconds for the
        // picker to appear.
        device.launch();
        assertTrue(device.until(() -> device.current() instanceof SelectHub_Activity, 20000));
        return (SelectHub_Activity) device.current();
    }

    /** From the picker's user icon: the login screen, then back on the picker signed in. */
    private void signIn(String user, String password) {
        tap(R.id.imgUser);
        assertTrue(device.until(() -> device.current() instanceof LoginActivity, 5000));
        type(R.id.edUsername, user);
        type(R.id.edPassword, password);
        tap(R.id.btn1);
        assertTrue(device.until(() -> device.current() instanceof SelectHub_Activity && customer() != null, 20000));
    }

    /** Enters a hub's code on the picker; the hub opens, and back leads to its main screen. */
    private void openHub(String code) {
        type(R.id.edCode, code);
        tap(R.id.imageDoneCode);
        assertTrue(device.until(() -> shows(MainActivity.class), 20000));
        device.settle(1000, 10000);
        // Opening a hub may stack further screens above its main screen; up to three back presses
        // unwind them, and the assertion fails if more remain.
        for (int i = 0; i < 3 && !(device.current() instanceof MainActivity); i++) device.back();
        assertTrue(device.current() instanceof MainActivity);
    }

    /** The profile's "change avatar", answered with this button: what it asks of another app. */
    private Intent askForPicture(int button, String action) {
        popup(R.id.action_1);
        assertTrue(device.current() instanceof ProfileUser);
        tap(R.id.txt2);
        answer(button);
        // Device.outside holds the intents sent to other apps, and the newest is the request for a
        // picture.
        Intent asked = device.outside.get(device.outside.size() - 1);
        assertEquals(action, asked.getAction());
        return asked;
    }

    private static File picture(File file) throws IOException {
        // A solid red 6 by 4 PNG gives a known non-square size for the circle check and fixed
        // bytes for the upload comparisons.
        Bitmap bitmap = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Waits for the customer's new avatar; the store and its URL hold the file. Its blob name. */
    private String avatarIs(File picture) throws IOException {
        assertTrue(device.until(() -> !customer().getAvatar().isEmpty(), 20000));
        // The blob name is everything after the URL's last slash.
        String url = customer().getAvatar(), blobName = url.substring(url.lastIndexOf('/') + 1);
        byte[] sent = Files.readAllBytes(picture.toPath());
        assertArrayEquals(sent, StubServer.blob(blobName));
        // Downloading the avatar URL must give back exactly the uploaded bytes.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(sent, readAll(in));
        }
        return blobName;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies in 4096-byte chunks until read reports no more bytes.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private void popup(int item) {
        tap(R.id.imgUser);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The shadow gives the popup's click listener, so the item is chosen without the menu
        // being shown; step then lets the app react.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        device.step();
    }

    /** Taps a button of the dialog on top. */
    private void answer(int button) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog may be a framework or a support-library AlertDialog, which share no type, so
        // each is cast separately to reach its button.
        assertTrue((d instanceof AlertDialog ? ((AlertDialog) d).getButton(button)
                : ((android.support.v7.app.AlertDialog) d).getButton(button)).performClick());
        device.step();
    }

    private void toastSays(String text) {
        // Polls for up to ten seconds because the toast may follow a server answer.
        assertTrue(device.until(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    private void tap(int id) {
        View v = device.current().findViewById(id);
        // performClick returns false when the view has no click listener, so tapping a dead
        // control fails the test.
        assertTrue(v.performClick());
        device.step();
    }

    private void type(int id, String text) {
        ((TextView) device.current().findViewById(id)).setText(text);
    }

    private boolean shows(Class<?> screen) {
        return find(screen) != null;
    }

    /** The screen of this kind on the back stack, or null. */
    private Activity find(Class<?> screen) {
        // Returns the first match in the order Device keeps its stack.
        for (ActivityController<?> c : device.stack) {
            if (screen.isInstance(c.get())) return c.get();
        }
        return null;
    }

    private CustomerModel customer() {
        // Re-reads the cache on every call, so each check sees the app's latest write; null means
        // no customer is cached.
        return (CustomerModel) Utilities.loadListFromFile(device.app, Cache.CUSTOMER);
    }
}
