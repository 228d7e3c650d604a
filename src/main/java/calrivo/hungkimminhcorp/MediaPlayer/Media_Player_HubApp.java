/*
 * Plays a book's pages. onCreate finds the book in the intent and fills a ViewPager either from
 * the database or from a getBookPage request. It also registers one receiver for three actions.
 * ACTION_IMAGE_ADAPTER plays the page URL the adapter holds, ACTION_NOTIFY_RECEIVER updates the
 * play button, and ACTION_CHANGE_NUMBER_COMMENT refreshes the like and comment menu. What plays is
 * shared through the "MyFileRef" preferences, static Cache fields and the book's saved position in
 * the database. The play button either toggles the running service by broadcast or starts it on
 * the page on screen.
 */
package calrivo.hungkimminhcorp.MediaPlayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import calrivo.hungkimminhcorp.Adapter.ViewPagerAdapter;
import calrivo.hungkimminhcorp.Config.Config;
import calrivo.hungkimminhcorp.LibRetrofix.ReturnResult;
import calrivo.hungkimminhcorp.LibRetrofix.WebServicesRetrofix;
import calrivo.hungkimminhcorp.MainActivity;
import calrivo.hungkimminhcorp.Model.BookModel;
import calrivo.hungkimminhcorp.Model.ObjectPosition;
import calrivo.hungkimminhcorp.Model.PageModel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.Utils.Utilities;
import calrivo.hungkimminhcorp.chat_function.utils.MyUtils;
import calrivo.hungkimminhcorp.comments.CommentUtils2;
import calrivo.hungkimminhcorp.database.Database;

/**
 * The page player of a book of view type 1. It is started with "bookModel"; or with "position" in
 * "arrBook" (a book whose pages are stored); or, from the main screen's footer, also with "main"
 * and "titleBook", and then it opens at the page that plays. The pages come from the database
 * when stored, else from getBookPage, which stores them. A tap on a page plays its audio through
 * the service.
 */
public class Media_Player_HubApp extends AppCompatActivity {
    /**
     * Each action name carries the class's simple name. The receiver accepts them only from
     * senders holding Config.PRIVATE_BROADCAST.
     */
    public static final String ACTION_NOTIFY_RECEIVER = "ACTION_NOTIFY_RECEIVER_" + Media_Player_HubApp.class.getSimpleName();
    public static final String ACTION_IMAGE_ADAPTER = "ACTION_IMAGE_ADAPTER_" + Media_Player_HubApp.class.getSimpleName();
    public static final String ACTION_CHANGE_NUMBER_COMMENT = "ACTION_CHANGE_NUMBER_COMMENT_" + Media_Player_HubApp.class.getSimpleName();
    /**
     * The same "MyFileRef" file that ListPageAudioBookAdapter writes. Here it holds the playing
     * URL, title, cover, page index and play flag.
     */
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    WebServicesRetrofix wsRef;
    Database db;
    BroadcastReceiver receiver;
    ViewPager viewPager;
    ViewPagerAdapter adapter;
    ImageView btnPlay;
    BookModel bookModel;
    /**
     * Null until the pages arrive. playAudio checks it before reading the page on screen.
     */
    ArrayList<PageModel> arrPage;
    CommentUtils2 commentUtils2;
    /**
     * When true, showPages opens the pager at the page saved under POSITION_SCROLL_VIEW.
     */
    boolean isMain = false;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_player_hub_app);
        sp = getSharedPreferences("MyFileRef", Context.MODE_PRIVATE);
        wsRef = new WebServicesRetrofix(this);
        db = Database.getInstance(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setBackgroundColor(MainActivity.getColorToolbar(getApplicationContext()));
        findViewById(R.id.player_footer_bg).setBackgroundColor(MainActivity.getColorToolbar(getApplicationContext()));
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        btnPlay = (ImageView) findViewById(R.id.btnPlay);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio();
            }
        });

        // Registered here and unregistered in onDestroy.
        registerReceiver();
        // This screen now shows what plays: the service tells it, not the main screen's footer.
        sendBroadcast(new Intent(Media_Player_Service_HubApp.ACTION_MAIN));

        Intent intent = getIntent();
        // Only the exact string "main" in the "main" extra counts. A missing extra gives false.
        isMain = "main".equals(intent.getStringExtra("main"));
        bookModel = (BookModel) intent.getSerializableExtra("bookModel");
        ArrayList<BookModel> arrBook = (ArrayList<BookModel>) intent.getSerializableExtra("arrBook");
        int position = intent.getIntExtra("position", 0);
        // A "bookModel" extra takes precedence. Otherwise "position" (default 0) picks a book from
        // "arrBook", and a position at or past the end leaves no book. Example: position 3 with
        // three books fails the check, and the screen stays empty.
        if (bookModel == null && arrBook != null && position < arrBook.size()) {
            bookModel = arrBook.get(position);
        }
        // Without a book nothing is loaded, and onCreateOptionsMenu also skips the like and
        // comment helper.
        if (bookModel != null) {
            String title = intent.getStringExtra("titleBook");
            // A non-empty "titleBook" extra replaces the book's own title in the toolbar.
            getSupportActionBar().setTitle(TextUtils.isEmpty(title) ? bookModel.getBookTitle() : title);
            String bookId = String.valueOf(bookModel.getBookId());
            // Stored pages are used whether or not the device is online. The network is asked only
            // when the database has no pages for this book id.
            if (db.IsExistsPageBookImage(bookId)) {
                showPages(db.getListPageBookDB(bookId));
            } else if (Utilities.checkInternetConnection(this)) {
                requestBookPage(bookModel.getBookId());
            } else {
                Utilities.showAlertDialog(this, getString(R.string.notify), getString(R.string.internet_not_connected));
            }
        }
    }

    /** Loads the pages, tags them with the book and stores them for reading offline. */
    private void requestBookPage(final int bookId) {
        // On Android, Retrofit delivers this callback on the main thread, so showPages can set the
        // pager directly.
        final Call<ReturnResult> call = wsRef.initializeRes().getBookPage(bookId);
        call.enqueue(new Callback<ReturnResult>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(Response<ReturnResult> response, Retrofit retrofit) {
                // A missing body or an empty result string leaves the pager empty and shows no
                // message.
                if (response.body() != null && !TextUtils.isEmpty(response.body().getGetBookPageResult())) {
                    ReturnResult returnResult = wsRef.parse(response.body().getGetBookPageResult(), PageModel.class);
                    if (returnResult.getData() != null) {
                        // parse is given PageModel.class and its Data is cast to a list of them,
                        // which is why the cast is unchecked.
                        ArrayList<PageModel> pages = (ArrayList<PageModel>) returnResult.getData();
                        for (PageModel page : pages) {
                            // Each page is tagged with this book's id before it is stored, so the
                            // stored rows belong to this book.
                            page.setBooId(bookId);
                        }
                        db.insertPages(pages);
                        showPages(pages);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // A failed request is only logged, and the screen stays without pages.
                t.printStackTrace();
            }
        });
    }

    private void showPages(ArrayList<PageModel> pages) {
        // playAudio reads this list at the pager's current index.
        arrPage = pages;
        adapter = new ViewPagerAdapter(this, pages);
        viewPager.setAdapter(adapter);
        if (isMain) {
            // Returns to the page that playPage last saved, or to page 0 if none was saved.
            viewPager.setCurrentItem(sp.getInt(Cache.POSITION_SCROLL_VIEW, 0));
        }
    }

    /**
     * Plays a page's audio in the service, unless that URL is already there, and keeps what the
     * main screen's footer and its next-page step read: title, cover, page and the saved position.
     */
    private void playPage(String url) {
        // Does nothing for an empty URL, or when the URL equals the saved MEDIA_URL and the
        // service's player exists. Example: tapping the page already playing does nothing, but the
        // same URL after the player is gone starts playback again.
        if (TextUtils.isEmpty(url) || (url.equals(sp.getString(Cache.MEDIA_URL, ""))
                && Media_Player_Service_HubApp.isMediaPlayerCreate())) {
            return;
        }
        int page = viewPager.getCurrentItem();
        // Static state that other screens can read to know a view-type-1 book is playing and what
        // it is called.
        Cache.ViewType = 1;
        Cache.bookName = bookModel.getBookTitle();
        ObjectPosition objectPosition = new ObjectPosition();
        objectPosition.setIdBook(bookModel.getBookId());
        objectPosition.setPosPage(page);
        objectPosition.setTimePlay(0);
        objectPosition.setMediaUrl(url);
        // Saves the book, page and URL, with time 0, as this book's current position.
        db.insertPositionPage(objectPosition);
        editor = sp.edit();
        editor.putString(Cache.TITLE_MP3, bookModel.getBookTitle());
        editor.putString(Cache.HINH_PLAYING_BOTTOM_BAR, bookModel.getCoverSmall());
        editor.putInt(Cache.POSITION_SCROLL_VIEW, page);
        // Same flag that playAudio sets to true when the user pauses, so false here means not
        // paused by the user.
        editor.putBoolean(Cache.CLICK_PLAY, false);
        editor.apply();

        Intent intent = new Intent(this, Media_Player_Service_HubApp.class);
        intent.putExtra("MEDIA_URL", url);
        intent.putExtra("bookId", bookModel.getBookId());
        MyUtils.startService(this, intent);
        // The button shows pause at once, before the service has reported anything.
        btnPlay.setImageResource(R.drawable.btn_pause);
    }

    /** Pauses or resumes the service; with none, plays the page on screen. */
    private void playAudio() {
        // Example: while audio plays, a tap sends ACTION_PAUSE_MP3, shows the play icon and stores
        // CLICK_PLAY as true. While paused, the same tap sends ACTION_PLAY_MP3 and stores false.
        if (Media_Player_Service_HubApp.isMediaPlayerCreate()) {
            boolean isPlaying = Media_Player_Service_HubApp.isCheckMediaPlay();
            sendBroadcast(new Intent(isPlaying ? Media_Player_Service_HubApp.ACTION_PAUSE_MP3
                    : Media_Player_Service_HubApp.ACTION_PLAY_MP3));
            btnPlay.setImageResource(isPlaying ? R.drawable.btn_play : R.drawable.btn_pause);
            editor = sp.edit();
            editor.putBoolean(Cache.CLICK_PLAY, isPlaying);
            editor.apply();
        } else if (arrPage != null && arrPage.size() > 0) {
            PageModel page = arrPage.get(viewPager.getCurrentItem());
            // A local copy is preferred to the streamed audio URL whenever its path is set.
            playPage(TextUtils.isEmpty(page.getLocalMediaUrl()) ? page.getAudioUrl() : page.getLocalMediaUrl());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_media_player, menu);
        // The like and comment items are wired only when a book is known. The helper then loads
        // that book's info by its id.
        if (bookModel != null) {
            commentUtils2 = new CommentUtils2(this, menu.findItem(R.id.action_like), menu.findItem(R.id.action_comment));
            commentUtils2.getBookModelInfo(bookModel.getBookId());
        }
        return true;
    }

    private void registerReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // One receiver serves all three actions and tells them apart by the action string.
                if (intent.getAction().equals(ACTION_IMAGE_ADAPTER)) {
                    // The adapter keeps the tapped page's URL.
                    playPage(adapter.getUrlMp3());
                } else if (intent.getAction().equals(ACTION_NOTIFY_RECEIVER)) {
                    setImagePlay();
                } else if (intent.getAction().equals(ACTION_CHANGE_NUMBER_COMMENT)) {
                    // The menu titles are read again from the service, the new count with them.
                    if (commentUtils2 != null) {
                        commentUtils2.refreshUI();
                    }
                }
            }
        };
        registerReceiver(receiver, new IntentFilter(ACTION_IMAGE_ADAPTER), Config.PRIVATE_BROADCAST, null);
        registerReceiver(receiver, new IntentFilter(ACTION_NOTIFY_RECEIVER), Config.PRIVATE_BROADCAST, null);
        registerReceiver(receiver, new IntentFilter(ACTION_CHANGE_NUMBER_COMMENT), Config.PRIVATE_BROADCAST, null);
    }

    private void setImagePlay() {
        // The icon follows the service's playing flag, so onResume and ACTION_NOTIFY_RECEIVER both
        // bring it back in line.
        btnPlay.setImageResource(Media_Player_Service_HubApp.isCheckMediaPlay() ? R.drawable.btn_pause : R.drawable.btn_play);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setImagePlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The three filters share this one receiver, so a single call removes every registration.
        unregisterReceiver(receiver);
        // Leaving: what plays goes on, and the main screen's footer shows it.
        if (isFinishing()) {
            if (Media_Player_Service_HubApp.isMediaPlayerCreate()) {
                sendBroadcast(new Intent(Media_Player_Service_HubApp.ACTION_MEDIA_PLAYER));
            }
            // Sent whether or not anything is playing.
            sendBroadcast(new Intent(Config.ACTION_FINISH_MEDIA_PLAYER_HKM));
        }
    }
}
