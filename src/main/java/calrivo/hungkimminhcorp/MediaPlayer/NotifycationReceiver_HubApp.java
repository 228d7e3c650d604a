/*
 * Handles the play/pause and delete buttons of the media notification by rebuilding its
 * RemoteViews and posting it again. Each broadcast loads the saved book list and page from files,
 * picks the screen the notification opens from the static Cache.ViewType, and builds a fresh
 * ongoing notification. The play action toggles the player held by Media_Player_Service_HubApp,
 * swaps the icon, reposts under the service's NOTIFICATION_ID and broadcasts
 * ACTION_NOTIFY_RECEIVER so player screens refresh. Delete cancels the notification, pauses the
 * player, stops the service and clears MEDIA_URL. Any exception is caught and printed, and the
 * broadcast ends without rethrowing.
 */
package calrivo.hungkimminhcorp.MediaPlayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import java.io.Serializable;
import java.util.ArrayList;

import calrivo.hungkimminhcorp.Model.PageModel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.Utils.Utilities;

public class NotifycationReceiver_HubApp extends BroadcastReceiver {

    /**
     * Reassigned on every broadcast before use, so nothing from an earlier call is reused.
     */
    Notification notification;
    SharedPreferences sp;

    SharedPreferences.Editor editor;

    @Override
    public void onReceive(final Context context, Intent intent) {

        // A null context returns at once, before any resource or preference is touched.
        if (context == null) {
            return;
        }

        try {

            // A single RemoteViews serves as both the collapsed and the expanded layout.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.player_big_notification);

            sp = context.getSharedPreferences("MyFileRef", Context.MODE_PRIVATE);


            // bookModels may be null; the size check below guards every read from it.
            ArrayList bookModels = (ArrayList) Utilities.
                    loadListFromFile(context, "OBJECT_BOOK");

            // The OBJECT_PAGE file is cast to one PageModel; any other stored type throws
            // ClassCastException, which the catch below takes.
            PageModel pageModel = (PageModel) Utilities.
                    loadListFromFile(context, Cache.OBJECT_PAGE);


            Intent activityClickIntent = null;

            // 1 reopens the player with the saved book, 2 the audio book, 3 the page viewer with
            // the saved page; other values, such as the 4 MediaPlayer_MP4 sets, leave
            // activityClickIntent null.
            if (Cache.ViewType == 1) {
                activityClickIntent = new Intent(context, Media_Player_HubApp.class);
                // CLEAR_TOP with SINGLE_TOP brings a running instance forward and hands it this
                // intent instead of stacking a new one; NEW_TASK lets a non-activity context start
                // it.
                activityClickIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                activityClickIntent.putExtra("main", "main");


                // VITRI_BAI indexes the book list, defaulting to 0; with three books, index 2
                // picks the third, while index 3 adds no book extra.
                int vitriBai = sp.getInt(Cache.VITRI_BAI, 0);

                if (bookModels != null && bookModels.size() > vitriBai) {
                    activityClickIntent.putExtra("bookModel", (Serializable) bookModels.get(vitriBai));
                }
            } else if (Cache.ViewType == 2) {
                activityClickIntent = new Intent(context, Audio_Book.class);

                activityClickIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                activityClickIntent.putExtra("isMain", true);
            } else if (Cache.ViewType == 3) {
                activityClickIntent = new Intent(context, FormatsViewPage.class);
                activityClickIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                activityClickIntent.putExtra("isMainFor", true);
                activityClickIntent.putExtra(FormatsViewPage.PAGER_MODEL, pageModel);
            }

            // Request code 0 with FLAG_UPDATE_CURRENT puts these extras into any existing pending
            // intent that matches this one.
            PendingIntent pendingIntentClick = PendingIntent.getActivity(context, 0, activityClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            String channelId = context.getString(R.string.notification_channel_id);
            String channelName = context.getString(R.string.notification_channel_name);


            // Ongoing and not auto-cancelled, so it cannot be swiped away and stays after being
            // tapped.
            NotificationCompat.Builder builderNoti = new NotificationCompat.Builder(context, channelId)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pendingIntentClick);

            notification = builderNoti.build();


            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Channels only exist from Android O; creating an existing channel id again does not
            // reset the user's settings, so running this on every broadcast is allowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
                notificationChannel.enableLights(true);
                notificationChannel.enableVibration(true);
                notificationChannel.setLightColor(Color.GREEN);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationChannel.setShowBadge(false);
                notificationManager.createNotificationChannel(notificationChannel);
            }


            // bigContentView exists from Jelly Bean; both fields point at the same RemoteViews.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                notification.bigContentView = remoteViews;
            notification.contentView = remoteViews;


            NotificationManager notifyNotication = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            remoteViews.setImageViewResource(R.id.imgDeleteNotify, R.drawable.ic_close_white_24dp);
            remoteViews.setImageViewResource(R.id.imgCover, R.drawable.ic_logo_epapersamart_notify);
            // Cover art and book name come from static Cache fields, so they show whatever was
            // last stored there.
            remoteViews.setImageViewBitmap(R.id.player_album_art, Cache.bitmapCoverBook);
            remoteViews.setTextViewText(R.id.txtBookName, Cache.bookName);

            if (intent != null) {
                // The action is compared directly, so an intent with no action throws
                // NullPointerException, which the catch below takes.
                if (intent.getAction().equals("hubapp.notifycation.congdongmarketervietnam.action.button.play")) {
                    Intent playIntent = new Intent(context, NotifycationReceiver_HubApp.class);
                    playIntent.setAction("hubapp.notifycation.congdongmarketervietnam.action.button.play");
                    // Both buttons use request code 0 and flags 0; their different actions keep
                    // the two pending intents distinct.
                    PendingIntent pendingIntentPlay = PendingIntent.getBroadcast(context,
                            0, playIntent, 0);

                    Intent deleteIntent = new Intent(context, NotifycationReceiver_HubApp.class);
                    deleteIntent.setAction("hubapp.notifycation.congdongmarketervietnam.action.delete");
                    PendingIntent pendingIntentDelete = PendingIntent.getBroadcast(context,
                            0, deleteIntent, 0);
                    // Toggle: a playing player is paused and shows the play icon with
                    // playNotifycation true; a paused one is started and shows the pause icon with
                    // playNotifycation false.
                    if (Media_Player_Service_HubApp.getMp().isPlaying()) {
                        Cache.playNotifycation = true;
                        Media_Player_Service_HubApp.getMp().pause();
                        remoteViews.setOnClickPendingIntent(R.id.imgPlayNoti, pendingIntentPlay);
                        remoteViews.setOnClickPendingIntent(R.id.imgDeleteNotify, pendingIntentDelete);
                        remoteViews.setImageViewResource(R.id.imgPlayNoti, R.drawable.ic_play_arrow_white_48dp);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            notification.bigContentView = remoteViews;
                        notification.contentView = remoteViews;
                        // Posting again under the service's id replaces the notification already
                        // shown.
                        notifyNotication.notify(Media_Player_Service_HubApp.NOTIFICATION_ID, notification);

                    } else {

                        Cache.playNotifycation = false;
                        Media_Player_Service_HubApp.getMp().start();

                        remoteViews.setOnClickPendingIntent(R.id.imgPlayNoti, pendingIntentPlay);
                        remoteViews.setOnClickPendingIntent(R.id.imgDeleteNotify, pendingIntentDelete);
                        remoteViews.setImageViewResource(R.id.imgPlayNoti, R.drawable.ic_pause_white_48dp);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            notification.bigContentView = remoteViews;
                        notification.contentView = remoteViews;
                        notifyNotication.notify(Media_Player_Service_HubApp.NOTIFICATION_ID, notification);
                    }

                    // One broadcast for each screen's ACTION_NOTIFY_RECEIVER constant plus the
                    // plain string, so every listening screen refreshes its play state.
                    Intent intent7 = new Intent();
                    intent7.setAction(Media_Player_HubApp.ACTION_NOTIFY_RECEIVER);
                    context.sendBroadcast(intent7);

                    Intent intent8 = new Intent();
                    intent8.setAction(Audio_Book.ACTION_NOTIFY_RECEIVER);
                    context.sendBroadcast(intent8);

                    Intent intent9 = new Intent();
                    intent9.setAction(FormatsViewPage.ACTION_NOTIFY_RECEIVER);
                    context.sendBroadcast(intent9);

                    Intent intentX = new Intent();
                    intentX.setAction("ACTION_NOTIFY_RECEIVER");
                    context.sendBroadcast(intentX);
                } else if (intent.getAction().equals("hubapp.notifycation.congdongmarketervietnam.action.delete")) {
                    // Cancels first, then pauses and stops the service; clearing MEDIA_URL means
                    // MediaPlayer_MP4 later starts from the beginning instead of seeking to the
                    // service's position.
                    notifyNotication.cancel(Media_Player_Service_HubApp.NOTIFICATION_ID);
                    Media_Player_Service_HubApp.getMp().pause();


                    context.stopService(new Intent(context, Media_Player_Service_HubApp.class));
                    editor = sp.edit();
                    editor.putBoolean(Cache.AUDIO, true);
                    editor.putString(Cache.MEDIA_URL, "");
                    editor.apply();

                    Intent intent7 = new Intent();
                    intent7.setAction(Media_Player_HubApp.ACTION_NOTIFY_RECEIVER);
                    context.sendBroadcast(intent7);

                    Intent intent8 = new Intent();
                    intent8.setAction(Audio_Book.ACTION_NOTIFY_RECEIVER);
                    context.sendBroadcast(intent8);

                    Intent intent9 = new Intent();
                    intent9.setAction(FormatsViewPage.ACTION_NOTIFY_RECEIVER);
                    context.sendBroadcast(intent9);

                    Intent intentX = new Intent();
                    intentX.setAction("ACTION_NOTIFY_RECEIVER");
                    context.sendBroadcast(intentX);

                    // After the screens are told, ACTION_STOP_FOREGROUND is broadcast as a final
                    // step of the delete path.
                    Intent intentStopService = new Intent();
                    intentStopService.setAction(Media_Player_Service_HubApp.ACTION_STOP_FOREGROUND);
                    context.sendBroadcast(intentStopService);
                }
            }


        } catch (Exception e) {
            // Every exception in the block ends here; the receiver only prints it and returns
            // normally.
            e.printStackTrace();
        }


    }


}
