package calrivo.hungkimminhcorp.MediaPlayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import java.util.Locale;

import calrivo.hungkimminhcorp.Config.Config;
import calrivo.hungkimminhcorp.MainActivity;
import calrivo.hungkimminhcorp.Model.ObjectPosition;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.database.Database;

/**
 * Streams one media URL (a page's audio, or a video's sound handed over by a screen) in the
 * foreground, with notification 102. The screens drive it with the ACTION_* broadcasts below and
 * hear back through their own actions: time labels and progress every second, prepared, complete
 * and prepare errors. While it plays, MEDIA_URL holds its URL and CURRENT_DURATION where it is.
 */
public class Media_Player_Service_HubApp extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    public static final String ACTION_PLAY_MP3 = "ACTION_PLAY_MP3";
    public static final String ACTION_PAUSE_MP3 = "ACTION_PAUSE_MP3";
    public static final String ACTION_FORWARD = "ACTION_FORWARD";
    public static final String ACTION_BACK_FORWARD = "ACTION_BACK_FORWARD";
    public static final String ACTION_START_PROGRESSBAR = "ACTION_START_PROGRESSBAR";
    public static final String ACTION_STOP_PROGRESSBAR = "ACTION_STOP_PROGRESSBAR";
    /** A player screen is open again: prepared and complete go to it. */
    public static final String ACTION_MAIN = "ACTION_MAIN_PLAYER_SERVICE";
    /** The player screen was left while the audio goes on: MainActivity's footer takes over. */
    public static final String ACTION_MEDIA_PLAYER = "ACTION_MEDIA_PLAYER";
    public static final String ACTION_STOP_FOREGROUND = "ACTION_STOP_FOREGROUND";
    /** True after the last URL given could not be opened; a new start clears it. */
    public static boolean IS_PREPARE_ERROR = false;
    static final int NOTIFICATION_ID = 102;
    private static final int SEEK_TIME = 5000;
    private static MediaPlayer mp;
    private static boolean isPrepared = false;
    /**
     * Set by ACTION_MEDIA_PLAYER, cleared by ACTION_MAIN. It outlives one service, because the
     * footer starts the next page in a new one; a stop that leaves MEDIA_URL empty ends it.
     */
    private static boolean isBackground = false;

    SharedPreferences sp;
    SharedPreferences.Editor editor;
    Database db;
    BroadcastReceiver receiver;
    Handler handler = new Handler();
    int bookId = 0, positionPlay = 0;

    public static boolean isMediaPlayerCreate() {
        return mp != null;
    }

    public static MediaPlayer getMp() {
        return mp;
    }

    /** Whether the audio is playing now. */
    public static boolean isCheckMediaPlay() {
        return mp != null && isPrepared && mp.isPlaying();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sp = getSharedPreferences("MyFileRef", Context.MODE_PRIVATE);
        db = Database.getInstance(this);
        mp = new MediaPlayer();
        isPrepared = false;
        mp.setOnPreparedListener(this);
        mp.setOnCompletionListener(this);
        mp.setOnErrorListener(this);
        registerReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started with startForegroundService from Android O, so it goes to the foreground at once.
        startForeground(NOTIFICATION_ID, buildNotification());
        String url = intent == null ? null : intent.getStringExtra("MEDIA_URL");
        if (!TextUtils.isEmpty(url)) {
            bookId = intent.getIntExtra("bookId", bookId);
            // The same URL again resumes where it was left; a handed-over video gives its place.
            positionPlay = intent.getIntExtra("positionPlay",
                    url.equals(sp.getString(Cache.MEDIA_URL, "")) ? sp.getInt(Cache.CURRENT_DURATION, 0) : 0);
            editor = sp.edit();
            editor.putString(Cache.MEDIA_URL, url);
            if (intent.getBooleanExtra("IS_YOUTUBE_LINK", false)) {
                editor.putString(Cache.MEDIA_URL_YOUTUBE, url);
            }
            editor.apply();
            play(url);
        }
        return START_NOT_STICKY;
    }

    private void play(String url) {
        handler.removeCallbacks(updateUI);
        IS_PREPARE_ERROR = false;
        isPrepared = false;
        try {
            mp.reset();
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setDataSource(url);
            mp.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            IS_PREPARE_ERROR = true;
            sendBroadcast(new Intent(Audio_Book.ACTION_ERROR_PREPARE_AUDIO_BOOK));
            sendBroadcast(new Intent(MainActivity.ACTION_ERROR_PREPARE_MAIN));
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        isPrepared = true;
        if (positionPlay > 0) {
            player.seekTo(positionPlay);
        }
        player.start();
        sendToScreens(new Intent(), Audio_Book.ACTION_PREPARED, FormatsViewPage.ACTION_PREPARED);
        sendBroadcast(new Intent(MainActivity.ACTION_PREPARED_MAIN));
        updateNotification();
        handler.post(updateUI);
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        handler.removeCallbacks(updateUI);
        editor = sp.edit();
        editor.putInt(Cache.CURRENT_DURATION, 0);
        editor.apply();
        sendToScreens(new Intent(), Audio_Book.ACTION_COMPLETE_AUDIO, FormatsViewPage.ACTION_COMPLETE_AUDIO);
        // The footer moves on to the next page only while no player screen is open.
        if (isBackground) {
            sendBroadcast(new Intent(MainActivity.ACTION_COMPLETION_LISTENER_MAIN));
        }
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        handler.removeCallbacks(updateUI);
        isPrepared = false;
        sendBroadcast(new Intent(Audio_Book.ACTION_ERROR_PREPARE_LISTENER_AUDIO_BOOK));
        sendBroadcast(new Intent(MainActivity.ACTION_ERROR_PREPARE_MAIN));
        // Handled: no completion follows.
        return true;
    }

    /** Every second while prepared: the time labels and the progress in percent, kept as CURRENT_DURATION. */
    private Runnable updateUI = new Runnable() {
        @Override
        public void run() {
            int current = mp.getCurrentPosition();
            int total = mp.getDuration();
            Intent intent = new Intent();
            intent.putExtra("songTotalDurationLabel", toTimer(total));
            intent.putExtra("songCurrentDurationLabel", toTimer(current));
            intent.putExtra("progress", total > 0 ? (int) (current * 100L / total) : 0);
            sendToScreens(intent, Audio_Book.ACTION_UPDATE_UI, FormatsViewPage.ACTION_UPDATE_UI);
            editor = sp.edit();
            editor.putInt(Cache.CURRENT_DURATION, current);
            editor.apply();
            handler.postDelayed(this, 1000);
        }
    };

    /** For example 65000 ms gives "1:05", 3725000 ms "1:02:05". */
    private static String toTimer(int millis) {
        int seconds = millis / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Audio_Book and FormatsViewPage add the package name to their actions when they open, so the
     * names are read now. Once both screens have opened they may be the same name: it is sent once.
     */
    private void sendToScreens(Intent intent, String audioBookAction, String formatsViewPageAction) {
        sendBroadcast(new Intent(intent).setAction(audioBookAction));
        if (!formatsViewPageAction.equals(audioBookAction)) {
            sendBroadcast(new Intent(intent).setAction(formatsViewPageAction));
        }
    }

    private void registerReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(ACTION_PLAY_MP3)) {
                    if (isPrepared) {
                        mp.start();
                        updateNotification();
                    }
                } else if (action.equals(ACTION_PAUSE_MP3)) {
                    if (isCheckMediaPlay()) {
                        bookId = intent.getIntExtra("bookId", bookId);
                        mp.pause();
                        savePosition();
                        updateNotification();
                    }
                } else if (action.equals(ACTION_FORWARD)) {
                    if (isPrepared) {
                        mp.seekTo(Math.min(mp.getCurrentPosition() + SEEK_TIME, mp.getDuration()));
                    }
                } else if (action.equals(ACTION_BACK_FORWARD)) {
                    if (isPrepared) {
                        mp.seekTo(Math.max(mp.getCurrentPosition() - SEEK_TIME, 0));
                    }
                } else if (action.equals(ACTION_START_PROGRESSBAR)) {
                    // The user drags the bar: no updates until it is let go.
                    handler.removeCallbacks(updateUI);
                } else if (action.equals(ACTION_STOP_PROGRESSBAR)) {
                    if (isPrepared) {
                        // "getProgress" is in percent, as the progress sent.
                        mp.seekTo((int) (intent.getIntExtra("getProgress", 0) * (long) mp.getDuration() / 100));
                        handler.removeCallbacks(updateUI);
                        handler.post(updateUI);
                    }
                } else if (action.equals(ACTION_MAIN)) {
                    isBackground = false;
                } else if (action.equals(ACTION_MEDIA_PLAYER)) {
                    isBackground = true;
                    startForeground(NOTIFICATION_ID, buildNotification());
                } else if (action.equals(ACTION_STOP_FOREGROUND)) {
                    stopForeground(true);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_PLAY_MP3);
        filter.addAction(ACTION_PAUSE_MP3);
        filter.addAction(ACTION_FORWARD);
        filter.addAction(ACTION_BACK_FORWARD);
        filter.addAction(ACTION_START_PROGRESSBAR);
        filter.addAction(ACTION_STOP_PROGRESSBAR);
        filter.addAction(ACTION_MAIN);
        filter.addAction(ACTION_MEDIA_PLAYER);
        filter.addAction(ACTION_STOP_FOREGROUND);
        registerReceiver(receiver, filter, Config.PRIVATE_BROADCAST, null);
    }

    /** Keeps where the audio stopped, in the preferences and on the book's saved page. */
    private void savePosition() {
        editor = sp.edit();
        editor.putInt(Cache.CURRENT_DURATION, mp.getCurrentPosition());
        editor.apply();
        if (db.isExistsBookPlay(bookId)) {
            ObjectPosition position = new ObjectPosition();
            position.setIdBook(bookId);
            position.setPosPage(db.getPositionPage(bookId));
            position.setTimePlay(mp.getCurrentPosition());
            db.updatePositionBookPage(position);
        }
    }

    /**
     * The same layout and buttons as NotifycationReceiver_HubApp draws: play/pause and close reach
     * that receiver.
     */
    private Notification buildNotification() {
        String channelId = getString(R.string.notification_channel_id);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent playIntent = new Intent(this, NotifycationReceiver_HubApp.class);
        playIntent.setAction("hubapp.notifycation.congdongmarketervietnam.action.button.play");
        Intent deleteIntent = new Intent(this, NotifycationReceiver_HubApp.class);
        deleteIntent.setAction("hubapp.notifycation.congdongmarketervietnam.action.delete");

        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.player_big_notification);
        remoteViews.setImageViewResource(R.id.imgDeleteNotify, R.drawable.ic_close_white_24dp);
        remoteViews.setImageViewResource(R.id.imgCover, R.drawable.ic_logo_epapersamart_notify);
        remoteViews.setImageViewBitmap(R.id.player_album_art, Cache.bitmapCoverBook);
        remoteViews.setTextViewText(R.id.txtBookName, Cache.bookName);
        remoteViews.setImageViewResource(R.id.imgPlayNoti, isCheckMediaPlay()
                ? R.drawable.ic_pause_white_48dp : R.drawable.ic_play_arrow_white_48dp);
        remoteViews.setOnClickPendingIntent(R.id.imgPlayNoti, PendingIntent.getBroadcast(this, 0, playIntent, 0));
        remoteViews.setOnClickPendingIntent(R.id.imgDeleteNotify, PendingIntent.getBroadcast(this, 0, deleteIntent, 0));

        Notification notification = new NotificationCompat.Builder(this, channelId)
                .setAutoCancel(false)
                .setOngoing(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .build();
        notification.contentView = remoteViews;
        notification.bigContentView = remoteViews;
        return notification;
    }

    private void updateNotification() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, buildNotification());
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(updateUI);
        unregisterReceiver(receiver);
        stopForeground(true);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        if (TextUtils.isEmpty(sp.getString(Cache.MEDIA_URL, ""))) {
            isBackground = false;
        }
        mp.release();
        mp = null;
        isPrepared = false;
        super.onDestroy();
    }
}
