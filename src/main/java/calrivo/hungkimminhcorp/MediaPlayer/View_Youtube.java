/*
 * Shows one page of a video book full screen. The page and the book come in as serialized intent
 * extras, and the page's video plays in a YouTubePlayerFragment. When the page has HTML, a text
 * button opens it in TextPagerItem. CommentUtils is handed the like and comment views for the
 * book. A receiver, registered in onCreate and removed in onDestroy, keeps the comment count in
 * step with ACTION_CHANGE_NUMBER_COMMENT broadcasts.
 */
package calrivo.hungkimminhcorp.MediaPlayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;

import calrivo.hungkimminhcorp.Config.Config;
import calrivo.hungkimminhcorp.Model.BookModel;
import calrivo.hungkimminhcorp.Model.PageModel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.Utils.Utilities;
import calrivo.hungkimminhcorp.comments.CommentUtils;

/**
 * Plays one YouTube page (FormatsViewPage.PAGER_MODEL) of a video book ("bookModel"), with the
 * page's text and the book's like and comment counts.
 */
public class View_Youtube extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {
    /**
     * The simple class name is appended, so the action is
     * "ACTION_CHANGE_NUMBER_COMMENT_View_Youtube". It is registered with Config.PRIVATE_BROADCAST
     * as the permission, so only senders holding that permission reach the receiver.
     */
    public static final String ACTION_CHANGE_NUMBER_COMMENT = "ACTION_CHANGE_NUMBER_COMMENT_" +
            View_Youtube.class.getSimpleName();
    /**
     * Read in onCreate and used again in onInitializationSuccess. The player is only initialized
     * when this is non-null, so that callback never sees null.
     */
    PageModel pageModel;
    private BookModel bookModel;
    private TextView txtLike, txtComment;
    private ImageView imgLike;
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_youtube);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView txtTitlePage = (TextView) findViewById(R.id.txtTitlePage);
        ImageView imgText = (ImageView) findViewById(R.id.imgText);
        txtLike = (TextView) findViewById(R.id.txtLike);
        txtComment = (TextView) findViewById(R.id.txtComment);
        imgLike = (ImageView) findViewById(R.id.imgLike);

        // Without this extra the title, the text button and the player are all skipped, and the
        // screen shows only the back button and the counts.
        pageModel = (PageModel) getIntent().getSerializableExtra(FormatsViewPage.PAGER_MODEL);
        if (pageModel != null) {
            txtTitlePage.setText(pageModel.getPageName());
            // The page's text opens full screen.
            if (!TextUtils.isEmpty(pageModel.getHTML())) {
                imgText.setVisibility(View.VISIBLE);
                // The button is made visible and clickable only for non-empty HTML. Otherwise it
                // keeps the visibility the layout gives it.
                imgText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(View_Youtube.this, TextPagerItem.class);
                        intent.putExtra(TextPagerItem.STRING_HTML, pageModel.getHTML());
                        startActivity(intent);
                    }
                });
            }
            YouTubePlayerFragment youTubePlayerFragment = YouTubePlayerFragment.newInstance();
            // The fragment is added to the youtube_fragment container before initialize, which
            // later calls back onInitializationSuccess or onInitializationFailure on this
            // activity.
            getFragmentManager().beginTransaction().replace(R.id.youtube_fragment, youTubePlayerFragment).commit();
            youTubePlayerFragment.initialize(Cache.KEY_YOUTUBE, this);
        }

        bookModel = (BookModel) getIntent().getSerializableExtra("bookModel");
        if (bookModel != null) {
            // The like and comment views and the book id go to CommentUtils. After that, the
            // receiver below changes only the comment count.
            new CommentUtils(this, txtLike, txtComment, imgLike).getBookModelInfo(bookModel.getBookId());
        }
        // Registered even when bookModel is null, because the receiver checks for null itself.
        registerReceiver();
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        // loadVideo starts playing at once. wasRestored is ignored, so a restored player loads the
        // video again from the start. The id comes from Utilities.getVideoId applied to the page's
        // video URL.
        youTubePlayer.loadVideo(Utilities.getVideoId(pageModel.getVideoUrl()));
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

    }

    /** CommentsActivity sends the book's new comment count. */
    private void registerReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (bookModel != null) {
                    // A broadcast without COMMENT_COUNT sets the count to 0. The value is stored
                    // on bookModel and shown through the number_comments string.
                    bookModel.setCommentCount(intent.getIntExtra("COMMENT_COUNT", 0));
                    txtComment.setText(getString(R.string.number_comments, bookModel.getCommentCount()));
                }
            }
        };
        registerReceiver(receiver, new IntentFilter(ACTION_CHANGE_NUMBER_COMMENT), Config.PRIVATE_BROADCAST, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver stays active for the whole life
        // of the activity, even while the activity is hidden.
        unregisterReceiver(receiver);
    }
}
