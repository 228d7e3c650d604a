/*
 * Shows the signed-in customer's profile screen and lets the user edit details, change password,
 * view history, sign out, enter or share a code, buy the app, or replace the avatar. init draws
 * the cached CustomerModel and starts two server lookups: one decides whether the buy section is
 * shown, the other fills customerAppInfoModel for the share row. An avatar change runs in this
 * order: choice dialog, camera or gallery, rotation correction in onActivityResult, getCustomerSAS
 * for an upload link, a background Azure blob upload, then updateCustomerAvatar, whose reply
 * whenLoginSuccess caches before redrawing through init. mCurrentPhotoPath carries the chosen
 * image from capture to upload, and a private broadcast receiver lets other screens reload or
 * close this one.
 */
package calrivo.hungkimminhcorp.Login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.google.gson.Gson;
import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.StorageUri;
import com.microsoft.azure.storage.blob.BlobProperties;
import com.microsoft.azure.storage.blob.CloudBlockBlob;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.unbescape.json.JsonEscape;

import calrivo.hungkimminhcorp.BuyCode.WebViewByCode;
import calrivo.hungkimminhcorp.Config.Config;
import calrivo.hungkimminhcorp.LibRetrofix.WebServicesRetrofix;
import calrivo.hungkimminhcorp.MediaPlayer.Media_Player_Service_HubApp;
import calrivo.hungkimminhcorp.Model.CustomerModel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.Utils.Utilities;
import calrivo.hungkimminhcorp.Widget.CircleTransform;
import calrivo.hungkimminhcorp.buy_app.CustomerAppInfoModel;
import calrivo.hungkimminhcorp.buy_app.InputCodeActivity;
import calrivo.hungkimminhcorp.buy_app.ShareCodeActivity;
import calrivo.hungkimminhcorp.buy_app.StoreAppModel;
import calrivo.hungkimminhcorp.chat_function.utils.MyUtils;

public class ProfileUser extends AppCompatActivity {
    private Context context = this;
    /**
     * The two request codes let onActivityResult tell a camera result from a gallery result; their
     * values only need to differ.
     */
    private static final int REQUEST_CODE_TAKE_PICTURE = 1;
    private static final int REQUEST_CODE_PICK_PICTURE = 2;
    /**
     * The class's simple name is appended, so the action string is
     * "ACTION_RELOAD_USER_ProfileUser"; the finish action is built the same way.
     */
    public static final String ACTION_RELOAD_USER = "ACTION_RELOAD_USER_" + ProfileUser.class.getSimpleName();
    public static final String ACTION_FINISH_ACTIVITY = "ACTION_FINISH_ACTIVITY_" + ProfileUser.class.getSimpleName();

    CookieManager cookieManager;
    ImageView imgUser;
    TextView txtUserName;
    CustomerModel customerModel;
    Utilities utilities;
    TextView txt1, txt2, txt3, txt4, txt5, txt6, txt7, txt8, txt9;
    private LinearLayout linearBuyApp;
    CustomerAppInfoModel customerAppInfoModel;
    private ProgressDialog dialog;
    /**
     * Request headers are built once in onCreate and attached to every server call made from this
     * screen.
     */
    private Map<String, String> headers;

    /**
     * One listener serves all nine menu rows and picks the action from the clicked view's id; rows
     * without a case here do nothing when tapped.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.txt1:
                    intent = new Intent(context, AddUserInfoActivity.class);
                    intent.putExtra("IS_UPDATE_USER_FACEBOOK", false);
                    startActivity(intent);
                    break;
                case R.id.txt2:
                    Dialog dialog = createDialogChangeAvatar();
                    dialog.show();
                    break;
                case R.id.txt3:
                    intent = new Intent(context, ChangePasswordActivity.class);
                    startActivity(intent);
                    break;
                case R.id.txt5:
                    intent = new Intent(context, HubViewedActivity.class);
                    startActivity(intent);
                    break;
                // Sign-out clears the cached customer by writing null and sets the stored customer
                // ID to "0". It then broadcasts a recreate request, stops the media player service
                // and closes the screen.
                case R.id.txt6:
                    Utilities.writeListToFile(context, null, Cache.CUSTOMER);
                    utilities.setCustomerID("0");
                    intent = new Intent("ACTION_RECREATE_ACTIVITY");
                    sendBroadcast(intent);
                    intent = new Intent(context, Media_Player_Service_HubApp.class);
                    stopService(intent);
                    finish();
                    break;
                case R.id.txt7:
                    intent = new Intent(context, InputCodeActivity.class);
                    startActivity(intent);
                    break;
                // The share screen opens only when the account info has already arrived with a
                // code. Otherwise this tap starts the lookup instead, so the user has to tap again
                // once the reply has filled customerAppInfoModel.
                case R.id.txt8:
                    if (customerAppInfoModel != null && !TextUtils.isEmpty(customerAppInfoModel.getCustomerCode())) {
                        intent = new Intent(context, ShareCodeActivity.class);
                        intent.putExtra("SHARE_CODE", customerAppInfoModel.getCustomerCode());
                        startActivity(intent);
                    } else {
                        GetCustomerAppAccountInfo();
                    }

                    break;
                case R.id.txt9:
                    intent = new Intent(context, WebViewByCode.class);
                    intent.putExtra("IS_BUY_APP", true);
                    startActivity(intent);
                    break;
            }
        }
    };
    private BroadcastReceiver receiver;

    /**
     * Sets up the window, helpers and headers before init, because init's network calls use
     * headers. The receiver is registered last.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_profile_user);
        // Full-screen flag hides the status bar for this activity.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        utilities = new Utilities(context);
        headers = MyUtils.getHeader(context);
        init();
        registerReceiver();
    }

    /**
     * Safe to call again: besides the first setup, it is rerun by the reload broadcast and after a
     * successful avatar update. Each run re-reads the cached customer, redraws avatar and name,
     * resets the buy section and repeats both server lookups.
     */
    private void init() {
        imgUser = (ImageView) findViewById(R.id.imgUser);
        txtUserName = (TextView) findViewById(R.id.txtUserName);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_grey_900_24dp);
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.toolbar_title);
        title.setTextColor(Color.BLACK);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.profile);

        txt1 = (TextView) findViewById(R.id.txt1);
        txt2 = (TextView) findViewById(R.id.txt2);
        txt3 = (TextView) findViewById(R.id.txt3);
        txt4 = (TextView) findViewById(R.id.txt4);
        txt5 = (TextView) findViewById(R.id.txt5);
        txt6 = (TextView) findViewById(R.id.txt6);
        txt7 = (TextView) findViewById(R.id.txt7);
        txt8 = (TextView) findViewById(R.id.txt8);
        txt9 = (TextView) findViewById(R.id.txt9);
        linearBuyApp = (LinearLayout) findViewById(R.id.linearBuyApp);

        txt1.setOnClickListener(onClickListener);
        txt2.setOnClickListener(onClickListener);
        txt3.setOnClickListener(onClickListener);
        txt4.setOnClickListener(onClickListener);
        txt5.setOnClickListener(onClickListener);
        txt6.setOnClickListener(onClickListener);
        txt7.setOnClickListener(onClickListener);
        txt8.setOnClickListener(onClickListener);
        txt9.setOnClickListener(onClickListener);

        // The profile shown always comes from the on-disk cache, not from any network reply held
        // in memory.
        customerModel = (CustomerModel) Utilities.loadListFromFile(this, Cache.CUSTOMER);
        // Both branches size the image to 300x300 and crop it to a circle; an empty avatar link
        // falls back to the bundled placeholder drawable.
        if (TextUtils.isEmpty(customerModel.getAvatar())) {
            Glide.with(this)
                    .load(R.drawable.ic_user_login1)
                    .override(300, 300)
                    .transform(new BitmapTransformation[]{
                            new CircleTransform(context)
                    }).into(imgUser);
        } else {
            Glide.with(this)
                    .load(customerModel.getAvatar())
                    .override(300, 300)
                    .transform(new BitmapTransformation[]{
                            new CircleTransform(context)
                    })
                    .into(imgUser);
        }

        // The name is only overwritten when non-empty, so an empty name leaves whatever text the
        // view already holds.
        if (!TextUtils.isEmpty(customerModel.getCustomerName())) {
            txtUserName.setText(customerModel.getCustomerName());
        }

        // The buy section stays hidden until GetAppSaleInfo reports a positive price.
        linearBuyApp.setVisibility(View.GONE);
        GetAppSaleInfo();
        GetCustomerAppAccountInfo();

    }

    /**
     * Re-reads the cache each time the screen returns to the front and closes the screen when no
     * customer is stored any more.
     */
    @Override
    protected void onResume() {
        super.onResume();
        customerModel = (CustomerModel) Utilities.loadListFromFile(context, Cache.CUSTOMER);
        if (customerModel == null) {
            finish();
        }
    }

    /**
     * One receiver instance handles both actions. Passing Config.PRIVATE_BROADCAST as the
     * permission means only senders holding that permission can reach it.
     */
    private void registerReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equalsIgnoreCase(ProfileUser.ACTION_FINISH_ACTIVITY)) {
                    finish();
                }
                // A reload reruns init, which redraws from the cache and repeats both lookups.
                if (intent.getAction().equalsIgnoreCase(ProfileUser.ACTION_RELOAD_USER)) {
                    init();
                }
            }
        };
        registerReceiver(receiver, new IntentFilter(ACTION_RELOAD_USER), Config.PRIVATE_BROADCAST, null);
        registerReceiver(receiver, new IntentFilter(ACTION_FINISH_ACTIVITY), Config.PRIVATE_BROADCAST, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A single unregisterReceiver call removes the receiver from both filter registrations
        // made in registerReceiver.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * The positive button captures a new photo and the neutral button picks one from the gallery;
     * each starts its activity before dismissing the dialog.
     */
    private Dialog createDialogChangeAvatar() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.change_avatar_2));

        builder.setPositiveButton(getResources().getString(R.string.take_new_image), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                takePictureIntent();
                dialog.dismiss();
            }
        });
        builder.setNeutralButton(getResources().getString(R.string.pick_image_from_gallery),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pickImage(imgUser);
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }

    /**
     * Starts capture only when some app can handle the camera intent and a target file path was
     * produced. If either is missing, nothing happens and no result arrives.
     */
    private void takePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // An IOException leaves photoFile null, which the check below turns into a silent
                // no-op.
                photoFile = createImageFile();
            } catch (IOException ex) {
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                try {
                    // EXTRA_OUTPUT tells the camera app to write the photo to the same path that
                    // createImageFile stored in mCurrentPhotoPath. onActivityResult reads that
                    // path instead of the returned intent.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photoFile));
                    takePictureIntent.putExtra("return-data", true);
                    startActivityForResult(takePictureIntent, REQUEST_CODE_TAKE_PICTURE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Path of the image waiting to be uploaded. It is set by createImageFile or by the gallery
     * lookup, may be replaced by a rotated copy, and is read by getCustomerSAS, which skips upload
     * while it is empty.
     */
    private String mCurrentPhotoPath = "";

    /**
     * Only builds a path; constructing a File does not create anything on disk. The camera app
     * creates the file when it writes to the path.
     */
    private File createImageFile() throws IOException {
        // Together with the suffix below, the name takes the form "JPEG_yyyyMMdd_HHmmss_.jpg"
        // inside the public Pictures directory.
        String timeStamp = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
        String imageFileName = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES) + "/" + timeStamp + ".jpg";
        File file = null;
        try {
            file = new File(imageFileName);
            mCurrentPhotoPath = file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * The view argument is not read; the picker result arrives in onActivityResult under
     * REQUEST_CODE_PICK_PICTURE.
     */
    public void pickImage(View view) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_PICK_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks and captures are ignored.
        if (resultCode == RESULT_OK) {
            // Gallery picks hold a content Uri, so the MediaStore DATA column is queried to turn
            // it into a file path that the rotation and upload steps can open.
            if (requestCode == REQUEST_CODE_PICK_PICTURE) {
                Uri originalUri = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(originalUri,
                        filePathColumn, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    mCurrentPhotoPath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                    cursor.close();
                    // A non-zero rotation means the image has to be turned. It is redrawn into a
                    // square of the large avatar dimension and saved, and the path then points at
                    // the saved copy.
                    int rotate = MyUtils.getRotationForImage(mCurrentPhotoPath);
                    if (rotate != 0) {
                        int pixel = getResources().getDimensionPixelSize(R.dimen.avatar_size_large);
                        Bitmap result = MyUtils.handleCameraPhotoCamera(mCurrentPhotoPath, rotate, pixel, pixel);
                        mCurrentPhotoPath = MyUtils.saveBitmap(result, mCurrentPhotoPath);
                    }
                    MyUtils.log(mCurrentPhotoPath);
                    getCustomerSAS();
                }
            } else if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
                // The camera branch ignores the returned intent and works on the path prepared
                // before capture, applying the same rotation handling as the gallery branch.
                int rotate = MyUtils.getRotationForImage(mCurrentPhotoPath);
                if (rotate != 0) {
                    int pixel = getResources().getDimensionPixelSize(R.dimen.avatar_size_large);
                    Bitmap result = MyUtils.handleCameraPhotoCamera(mCurrentPhotoPath, rotate, pixel, pixel);
                    mCurrentPhotoPath = MyUtils.saveBitmap(result, mCurrentPhotoPath);
                }
                MyUtils.log(mCurrentPhotoPath);
                getCustomerSAS();
            }
        }
    }

    /**
     * Asks the server for an upload link for a blob name derived from the image path, uploads the
     * file there, then reports the new name. The progress dialog opened here is dismissed on every
     * outcome: error code, empty link, upload finished or failed, unreadable reply, or network
     * error.
     */
    private void getCustomerSAS() {
        if (!TextUtils.isEmpty(mCurrentPhotoPath)) {
            if (MyUtils.checkInternetConnection(context)) {
                dialog = ProgressDialog.show(context, "", "Uploading...");
                // The path is copied into a final local, so the upload uses the image chosen now
                // even if mCurrentPhotoPath changes later.
                final String file = mCurrentPhotoPath;
                // Keeps only the text after the last slash. For example, a path ending in "/My
                // photo.jpg" gives "My photo.jpg"; after the first helper, any spaces left become
                // underscores, and the second helper builds the final blob name.
                String filename = file.substring(file.lastIndexOf('/') + 1);
                filename = MyUtils.getUnsignedString(filename).replace(" ", "_");
                filename = MyUtils.azureCreateAttachLinkAvatar(filename);
                final String finalFilename = filename;
                AndroidNetworking.post(WebServicesRetrofix.GET_CUSTOMER_AVATAR_SAS + "BlobName=" + finalFilename).addHeaders(headers).build().getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The reply is cut from its first "{" to its last "}" and
                            // JSON-unescaped before parsing. For example, the quoted string
                            // "{\"ErrorCode\":0}" becomes {"ErrorCode":0}. A reply without braces
                            // makes substring throw, which the catch below reports as unreadable.
                            String xml = JsonEscape.unescapeJson(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                            JSONObject jsonObjectOut = new JSONObject(xml);
                            int ID = jsonObjectOut.getInt("ErrorCode");
                            if (ID == 0) {
                                // Data holds the upload link used to address the blob.
                                // finalFilename, not this link, is what is later sent as the new
                                // avatar.
                                final String ImageLink = jsonObjectOut.getString("Data");
                                if (!TextUtils.isEmpty(ImageLink)) {
                                    // The blob upload is network I/O, so it runs in doInBackground
                                    // off the main thread. onPostExecute then runs back on the
                                    // main thread, where it can touch the dialog and start the
                                    // next request.
                                    new AsyncTask<Void, Void, Boolean>() {
                                        @Override
                                        protected Boolean doInBackground(Void... voids) {
                                            try {
                                                CloudBlockBlob blob = new CloudBlockBlob(new StorageUri(URI.create(ImageLink)));
                                                blob.openOutputStream();

                                                File imageToUpload = new File(file);
                                                // The stream is closed by try-with-resources whether
                                                // or not the upload succeeds. The length passed is
                                                // the file's size in bytes.
                                                try (FileInputStream is = new FileInputStream(imageToUpload)) {
                                                    blob.upload(is, imageToUpload.length());
                                                }
                                                BlobProperties blobProperties = blob.getProperties();
                                                // After the content bytes are uploaded, the blob's
                                                // content type is set to image/jpeg and sent with
                                                // uploadProperties.
                                                blobProperties.setContentType("image/jpeg");
                                                blob.uploadProperties();
                                                // True only when the upload and the property update
                                                // both finished without an exception; any exception
                                                // falls through to false.
                                                return true;
                                            } catch (StorageException e) {
                                                e.printStackTrace();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            return false;
                                        }

                                        @Override
                                        protected void onPostExecute(Boolean aBoolean) {
                                            super.onPostExecute(aBoolean);
                                            if (aBoolean) {
                                                // The avatar record on the server is updated only
                                                // after a successful upload, so a failed upload
                                                // leaves the old avatar in place.
                                                updateCustomerAvatar(customerModel.getCustomerId(), finalFilename);
                                            }
                                            dialog.dismiss();
                                        }
                                    }.execute();
                                } else {
                                    dialog.dismiss();
                                }

                            } else {
                                // A non-zero ErrorCode ends the flow and shows the server's
                                // ErrorMessage text to the user.
                                dialog.dismiss();
                                MyUtils.showToast(context, jsonObjectOut.getString("ErrorMessage"));
                            }

                        } catch (JSONException | StringIndexOutOfBoundsException e) {
                            e.printStackTrace();
                            dialog.dismiss();
                            MyUtils.showToast(context, R.string.server_answer_unreadable);
                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        dialog.dismiss();
                        MyUtils.controlError(context, anError);
                    }
                });
            } else {
                // Without a connection no dialog is opened; MyUtils.showThongBao is called
                // instead.
                MyUtils.showThongBao(context);
            }
        }
    }

    /**
     * Sends the customer id and new blob name as query parameters; a reply of any content goes to
     * whenLoginSuccess.
     */
    private void updateCustomerAvatar(String customerId, String filename) {
        if (MyUtils.checkInternetConnection(context)) {
            AndroidNetworking.post(WebServicesRetrofix.UPDATE_CUSTOMER_AVATAR + "CustomerId=" + customerId + "&Avatar=" + filename)
                    .addHeaders(headers)
                    .build().getAsString(new StringRequestListener() {
                @Override
                public void onResponse(String response) {
                    whenLoginSuccess(response);
                }

                @Override
                public void onError(ANError anError) {
                    MyUtils.controlError(context, anError);
                }
            });

        } else {
            MyUtils.showThongBao(context);
        }
    }

    /**
     * Reads the same braced, escaped reply format as the other calls. On ErrorCode 0 with a
     * non-empty Data, it stores the returned customer as the new cached profile and ID, then
     * reruns init so the new avatar is shown.
     */
    private void whenLoginSuccess(String response) {
        try {
            String xml = JsonEscape.unescapeJson(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
            JSONObject jsonObjectOut = new JSONObject(xml);
            int ID = jsonObjectOut.getInt("ErrorCode");
            if (ID == 0) {
                String data = jsonObjectOut.getString("Data");
                if (!TextUtils.isEmpty(data)) {
                    Gson gson = new Gson();
                    // This local shadows the field; the field itself is refreshed when init
                    // reloads it from the cache written below.
                    CustomerModel customerModel = gson.fromJson(data, CustomerModel.class);
                    if (customerModel != null) {
                        utilities.setCustomerID(customerModel.getCustomerId());
                        Utilities.writeListToFile(context, customerModel, Cache.CUSTOMER);
                        init();
                        MyUtils.showToast(context, R.string.update_success);
                    }
                }
            } else {
                MyUtils.showToast(context, jsonObjectOut.getString("ErrorMessage"));
            }

        } catch (JSONException | StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides whether the buy section is shown. Without a connection the call is skipped and the
     * section stays hidden.
     */
    private void GetAppSaleInfo() {
        if (MyUtils.checkInternetConnection(context)) {
            AndroidNetworking.get(WebServicesRetrofix.GetAppSaleInfo + "AppId=" + Config.APP_ID)
                    .addHeaders(headers)
                    .build().getAsString(new StringRequestListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        String xml = JsonEscape.unescapeJson(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                        JSONObject jsonObjectOut = new JSONObject(xml);
                        int ID = jsonObjectOut.getInt("ErrorCode");
                        if (ID == 0) {
                            String data = jsonObjectOut.getString("Data");
                            if (!TextUtils.isEmpty(data)) {
                                Gson gson = new Gson();
                                StoreAppModel storeAppModel = gson.fromJson(data, StoreAppModel.class);
                                if (storeAppModel != null) {
                                    // The section is hidden only when both prices are zero or
                                    // less. For example, price 0 with period price 0 gives GONE,
                                    // while price 0 with period price 50 gives VISIBLE.
                                    if (storeAppModel.getAppPrice() <= 0
                                            && storeAppModel.getAppPricePeriod() <= 0) {
                                        linearBuyApp.setVisibility(View.GONE);
                                    } else {
                                        linearBuyApp.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        } else {
                            MyUtils.showToast(context, jsonObjectOut.getString("ErrorMessage"));
                        }

                    } catch (JSONException | StringIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ANError anError) {
                    MyUtils.controlError(context, anError);
                }
            });
        }
    }

    /**
     * Fills customerAppInfoModel, which the share row needs. Without a connection, or on a
     * non-zero ErrorCode, the field keeps its previous value, which may still be null.
     */
    private void GetCustomerAppAccountInfo() {
        if (MyUtils.checkInternetConnection(context)) {
            AndroidNetworking.post(WebServicesRetrofix.GetCustomerAppAccountInfo)
                    .addHeaders(headers)
                    .build().getAsString(new StringRequestListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        String xml = JsonEscape.unescapeJson(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                        JSONObject jsonObjectOut = new JSONObject(xml);
                        int ID = jsonObjectOut.getInt("ErrorCode");
                        if (ID == 0) {
                            String data = jsonObjectOut.getString("Data");
                            if (!TextUtils.isEmpty(data)) {
                                Gson gson = new Gson();
                                // Each successful reply with non-empty Data replaces the
                                // previously held account info.
                                customerAppInfoModel = gson.fromJson(data, CustomerAppInfoModel.class);
                            }
                        } else {
                            MyUtils.showToast(context, jsonObjectOut.getString("ErrorMessage"));
                        }

                    } catch (JSONException | StringIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ANError anError) {
                    MyUtils.controlError(context, anError);
                }
            });
        }
    }
}
