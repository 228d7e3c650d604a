package calrivo.hungkimminhcorp.chat_function.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.androidnetworking.error.ANError;

import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import calrivo.hungkimminhcorp.Config.Config;
import calrivo.hungkimminhcorp.Model.AppModel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.Utils.Utilities;

/**
 * Helpers for the screens that call the service through AndroidNetworking: its headers, the
 * notices and toasts, and the image and file steps of the avatar upload.
 */
public class MyUtils {

    /**
     * The headers of WebServicesRetrofix.initializeRes for AndroidNetworking calls: who calls
     * (app, device, customer, push token) and from where. No value is null.
     */
    public static Map<String, String> getHeader(Context context) {
        Map<String, String> headers = new HashMap<>();
        headers.put("UserName", Config.USERNAME);
        headers.put("Password", Config.PASSWORD);
        headers.put("AppID", Config.APP_ID);
        headers.put("TagId", Config.TagId);
        headers.put("DeviceId", Utilities.getUserDeviceID(context));
        headers.put("AppCode", Config.APP_CODE);
        headers.put("Token", getToken(context));
        headers.put("CustomerId", new Utilities(context).getCustomerID());
        headers.put("PublisherId", "0");
        headers.put("PublisherGroupId", "0");
        headers.put("Lat", String.valueOf(Cache.LatitudeCurrent));
        headers.put("Long", String.valueOf(Cache.LongitudeCurrent));
        try {
            headers.put("City", URLEncoder.encode(Cache.CityCurrent, "UTF-8"));
            headers.put("Nation", URLEncoder.encode(Cache.NationCurrent, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return headers;
    }

    /** The push token saved by the splash ("" before it has one). */
    public static String getToken(Context context) {
        return context.getSharedPreferences(context.getString(R.string.preferences), Context.MODE_PRIVATE)
                .getString("SNS_TOKEN_DEVICE", "");
    }

    public static boolean checkInternetConnection(Context context) {
        return Utilities.checkInternetConnection(context);
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** The "no Internet connection" notice. */
    public static void showThongBao(Context context) {
        new AlertDialog.Builder(context).setTitle(R.string.notify).setMessage(R.string.internet_not_connected)
                .setPositiveButton(R.string.close, null).show();
    }

    /** A notice with the message; closing it finishes the activity when finishActivity is true. */
    public static void showThongBaoWithMessage(final Activity activity, String message, final boolean finishActivity) {
        new AlertDialog.Builder(activity).setTitle(R.string.notify).setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (finishActivity) {
                            activity.finish();
                        }
                    }
                }).show();
    }

    /** A failed AndroidNetworking call: no answer shows the connection notice, an HTTP error its code. */
    public static void controlError(Context context, ANError error) {
        if (error.getErrorCode() == 0) {
            showThongBao(context);
        } else {
            showToast(context, "Error " + error.getErrorCode());
        }
    }

    public static boolean isEmail(String text) {
        return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    /** A phone number: 9 to 12 digits, with an optional leading "+". */
    public static boolean isMobile(String text) {
        return !TextUtils.isEmpty(text) && text.matches("\\+?[0-9]{9,12}");
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Starts the player service, in the foreground from Android O on. */
    public static void startService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void openWebLink(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Keeps the full list of public hubs for the "more" screen (Cache.LIST_APP_PUBLISH). */
    public static void writeListAppModelToFile(ArrayList<AppModel> list, Context context) {
        Utilities.writeListToFile(context, list, Cache.LIST_APP_PUBLISH);
    }

    public static String getUnsignedString(String text) {
        return Utilities.getUnsignedString(text);
    }

    /** A blob name for an avatar file, unique by the time of upload. */
    public static String azureCreateAttachLinkAvatar(String fileName) {
        return "avatar_" + System.currentTimeMillis() + "_" + fileName;
    }

    /** How far a photo is turned, in degrees, by its EXIF orientation. */
    public static int getRotationForImage(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /** The photo at path, scaled down to about width x height and turned upright by rotate degrees. */
    public static Bitmap handleCameraPhotoCamera(String path, int rotate, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = Math.max(1, Math.min(options.outWidth / Math.max(1, width), options.outHeight / Math.max(1, height)));
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Writes the bitmap as a JPEG to path and returns path. */
    public static String saveBitmap(Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    public static void log(String message) {
        Log.d("MyUtils", String.valueOf(message));
    }
}
