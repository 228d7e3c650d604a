/*
 * Builds a three-page pager for one audio book and moves playback between on-screen players and
 * Media_Player_Service_HubApp. instantiateItem fills page 0 with the media of the page at index
 * PosClickListPageAudioBook, page 1 with a list of all pages, and page 2 with the description in a
 * WebView. Page 0 shows a YouTube player fragment, a VideoView driven by VideoController, or the
 * page image while the service plays its audio. That choice rests on the page's media type, the
 * MEDIA_URL entry in the "MyFileRef" preferences, and a play position saved in Database.
 * Broadcasts to Audio_Book show or hide its audio toolbar and report a finished YouTube video, and
 * getOnPause and getOnResumes hand video or audio between screen and service using the same index
 * and preference.
 */
package calrivo.hungkimminhcorp.Adapter;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;

import java.util.ArrayList;

import calrivo.hungkimminhcorp.MediaPlayer.Audio_Book;
import calrivo.hungkimminhcorp.MediaPlayer.Media_Player_Service_HubApp;
import calrivo.hungkimminhcorp.Model.ObjectPosition;
import calrivo.hungkimminhcorp.Model.PageModel;
import calrivo.hungkimminhcorp.ProgressBar.ProgressWheel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.Widget.VideoController;
import calrivo.hungkimminhcorp.chat_function.utils.MyUtils;
import calrivo.hungkimminhcorp.database.Database;
import calrivo.hungkimminhcorp.itemanimator.ItemAnimatorFactory;
import calrivo.hungkimminhcorp.youtube.YouTubeUriExtractor;
import calrivo.hungkimminhcorp.youtube.YtFile;

import static android.content.Context.MODE_PRIVATE;
import static calrivo.hungkimminhcorp.Utils.Cache.HEIGHT_HINH;
import static calrivo.hungkimminhcorp.Utils.Cache.KEY_YOUTUBE;
import static calrivo.hungkimminhcorp.Utils.Cache.MEDIA_URL;
import static calrivo.hungkimminhcorp.Utils.Cache.PosClickListPageAudioBook;
import static calrivo.hungkimminhcorp.Utils.Cache.WIDTH_HINH;
import static calrivo.hungkimminhcorp.Utils.Utilities.getVideoId;

/**
 * Implements OnInitializedListener so the player fragment built in viewPage1 reports back to this
 * adapter; getOnResumes passes its own anonymous listener instead.
 */
public class ViewPagerAdapter_AudioBook extends PagerAdapter implements YouTubePlayer.OnInitializedListener {
    private YouTubeBaseActivity activity;
    /**
     * Every lookup indexes this list with PosClickListPageAudioBook, so that index must lie inside
     * it whenever page 0, a player callback or the pause and resume methods run.
     */
    ArrayList<PageModel> arrPage = new ArrayList<>();
    /**
     * Null until a player fragment reports success; getOnResumes rebuilds the YouTube player only
     * when it is set.
     */
    YouTubePlayer _youTubePlayer = null;
    /**
     * Whether MEDIA_URL in these preferences is empty steers page 0, getOnPause and getOnResumes;
     * the editor is taken anew before each write.
     */
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    YouTubePlayerFragment youTubePlayerFragment;
    private Database dbase;
    /**
     * HTML fragment for page 2; when empty, that page loads nothing.
     */
    String mDescription = "";
    /**
     * Holds the spinner of whichever page was inflated last, since each instantiateItem call
     * overwrites it.
     */
    ProgressWheel proWhe;
    /**
     * Assigned only when page 0 shows an MP4 video; getOnPause reads its position and getOnResumes
     * its first-item flag.
     */
    VideoController videoController;
    /**
     * Set by the YouTube error callback; nothing shown here resets it.
     */
    boolean isErrorYoutube = false;
    /**
     * True from getOnPause until the next getOnResumes.
     */
    boolean onPause = false;

    public ViewPagerAdapter_AudioBook(YouTubeBaseActivity context, ArrayList<PageModel> arrPage, String mDescription) {
        this.arrPage = arrPage;
        this.activity = context;
        // WIDTH_HINH, HEIGHT_HINH and MEDIA_URL are read from this file, so whatever writes them
        // must use the same name.
        sp = context.getSharedPreferences("MyFileRef", MODE_PRIVATE);
        this.mDescription = mDescription;
        dbase = new Database(context);
        // A single ObjectPosition, reused by every playPosNew call.
        objectPosition = new ObjectPosition();
    }

    @Override
    public int getCount() {
        // Always three pages (media, page list, description), whatever the size of arrPage.
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated root as the page key, so an identity check is
        // enough.
        return view == object;
    }

    /**
     * Position of the latest instantiateItem call; the pager may build neighbouring pages too, so
     * this need not be the visible one.
     */
    int mPosition = 0;

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        this.mPosition = position;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching because the filled view is added to the container at the end.
        View itemView = inflater.inflate(R.layout.layout_view_audio_book, container, false);

        final RelativeLayout relaMain = (RelativeLayout) itemView.findViewById(R.id.relaMain);
        final ImageView imgAudioBook = (ImageView) itemView.findViewById(R.id.imgAudioBook);
        final RecyclerView recyclerViewAudioBook = (RecyclerView) itemView.findViewById(R.id.recyclerViewAudioBook);
        final FrameLayout youtubeFragment = (FrameLayout) itemView.findViewById(R.id.youtube_fragment);
        WebView webViewAudioBook = (WebView) itemView.findViewById(R.id.webViewAudioBook);
        final VideoView videoView = (VideoView) itemView.findViewById(R.id.videoView);

        proWhe = (ProgressWheel) itemView.findViewById(R.id.progressBarAudioBook);

        // Image width and height come from preferences and are 0 when never stored.
        if (position == 0) {
            webViewAudioBook.setVisibility(View.GONE);
            Context mContext = itemView.getContext();
            viewPage1(mContext, imgAudioBook, arrPage, sp.getInt(WIDTH_HINH, 0), sp.getInt(HEIGHT_HINH, 0), youtubeFragment, recyclerViewAudioBook, videoView, proWhe);
        } else if (position == 1) {
            webViewAudioBook.setVisibility(View.GONE);
            Context mContext = itemView.getContext();
            // Page 1 lists every page; page 2 below shows the description.
            viewPage2(mContext, recyclerViewAudioBook, youtubeFragment, arrPage, videoView);
        } else {
            // The description is wrapped in a styled paragraph and loaded with JavaScript off and
            // a transparent background.
            if (!TextUtils.isEmpty(mDescription)) {
                webViewAudioBook.setVisibility(View.VISIBLE);
                String text = "";
                text = text + "<html><body>" + "<p style=\"background-color:transparent; color:#37474F;text-align: justify; font-family: \"Times New Roman\", Georgia, Serif; font-size:20px;line-height: 2.0;\">";
                text = text + mDescription;
                text = text + "</body></html>";
                webViewAudioBook.getSettings().setJavaScriptEnabled(false);
                webViewAudioBook.setBackgroundColor(Color.TRANSPARENT);
                // The mime string carries the charset so non-ASCII text in the description decodes
                // as UTF-8. Unlike loadData, this takes the text unencoded, so the "#" of the
                // style's colour does not end the page.
                webViewAudioBook.loadDataWithBaseURL(null, text, "text/html; charset=utf-8", "UTF-8", null);
            }
        }

        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast needs the root of layout_view_audio_book to be a RelativeLayout; any other root
        // throws ClassCastException here.
        container.removeView((RelativeLayout) object);
    }

    /**
     * Called by both video branches of viewPage1.
     */
    private void setHideToolbarAudio() {
        Intent intent = new Intent();
        intent.setAction(Audio_Book.ACTION_HIDE_TOOLBAR_AUDIO);
        activity.sendBroadcast(intent);
    }

    /**
     * Called by viewPage1 only after it starts or resumes audio in the image branch.
     */
    private void setShowToolbarAudio() {
        Intent intent = new Intent();
        intent.setAction(Audio_Book.ACTION_SHOW_TOOLBAR_AUDIO);
        activity.sendBroadcast(intent);
    }


    private void setHideYoutube(FrameLayout youtubeFragment) {
        youtubeFragment.setVisibility(View.GONE);
    }

    /**
     * Picks one of three displays by the selected page's media type: YouTube, MP4, or anything
     * else, including an empty type, which shows the page image.
     */
    private void viewPage1(Context mContext, ImageView imgAudioBook, ArrayList<PageModel> pages, int Width, int Height, FrameLayout youtubeFragment, RecyclerView recyclerViewAudioBook, VideoView videoView, ProgressWheel proWhe) {
        recyclerViewAudioBook.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(pages.get(PosClickListPageAudioBook).getMediaType())
                && pages.get(PosClickListPageAudioBook).getMediaType().equals(PageModel.MEDIA_TYPE_YOUTUBE)) {
            // Extraction runs apart from the player; its result only lands in
            // linkExtractorYoutube.
            getExtractorYoutube(activity, pages.get(PosClickListPageAudioBook).getVideoUrl());
            setHideToolbarAudio();

            youtubeFragment.setVisibility(View.VISIBLE);
            imgAudioBook.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            proWhe.setVisibility(View.GONE);
            // A fresh fragment replaces whatever sits in youtube_fragment and goes on the back
            // stack; initialize with this adapter leads to onInitializationSuccess, which loads
            // the video.
            youTubePlayerFragment = YouTubePlayerFragment.newInstance();
            FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
            transaction.replace(R.id.youtube_fragment, youTubePlayerFragment);
            transaction.addToBackStack(null);
            transaction.commit();
            youTubePlayerFragment.initialize(KEY_YOUTUBE, this);

            // Clearing MEDIA_URL makes getOnResumes skip its handoff branch and lets image pages
            // start audio; then a row with time 0 is saved for this book, page and video URL.
            editor = sp.edit();
            editor.putString(MEDIA_URL, "");
            editor.apply();
            ObjectPosition position = new ObjectPosition();
            position.setIdBook(pages.get(PosClickListPageAudioBook).getBooId());
            position.setMediaUrl(pages.get(PosClickListPageAudioBook).getVideoUrl());
            position.setPosPage(PosClickListPageAudioBook);
            position.setTimePlay(0);
            dbase.insertPositionPage(position);
        } else if (!TextUtils.isEmpty(pages.get(PosClickListPageAudioBook).getMediaType())
                && pages.get(PosClickListPageAudioBook).getMediaType().equals(PageModel.MEDIA_TYPE_MP4)) {
            // MP4: the spinner runs while VideoController loads videoUrl into videoView; mContext
            // is the inflated view's context and must be an Activity for the cast.
            setHideToolbarAudio();
            setHideYoutube(youtubeFragment);
            imgAudioBook.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            proWhe.setVisibility(View.VISIBLE);
            proWhe.spin();
            String videoUrl = pages.get(PosClickListPageAudioBook).getVideoUrl();
           videoController = new VideoController(mContext, (Activity) mContext, videoView, null, proWhe, videoUrl, true);
        } else {
            // Audio starts only when the page has an audio URL and MEDIA_URL is empty; otherwise
            // just the selected page's image is shown.
            setHideYoutube(youtubeFragment);
            imgAudioBook.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            proWhe.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(pages.get(PosClickListPageAudioBook).getAudioUrl())
                    && TextUtils.isEmpty(sp.getString(MEDIA_URL, ""))) {

                PageModel pageModel = pages.get(PosClickListPageAudioBook);
                // With a saved row the book resumes its stored page; without one, playPosNew saves
                // a new row for the selected page and plays it.
                if (dbase.isExistsBookPlay(pageModel.getBooId())) {
                    // The stored page index goes straight into pages, so it must still fit
                    // this list. The service and image follow that stored page, while the toolbar
                    // title below uses the selected page.
                    int posPagePlay = dbase.getPositionPage(pageModel.getBooId());
                    Intent intent = new Intent(activity, Media_Player_Service_HubApp.class);
                    intent.putExtra("MEDIA_URL", pages.get(posPagePlay).getAudioUrl());
                    intent.putExtra("bookId", pages.get(posPagePlay).getBooId());
                    MyUtils.startService(activity, intent);

                    // The image follows the stored page's full-size URL, falling back to the logo
                    // at 200 by 200 when it has none.
                    if (!TextUtils.isEmpty(pages.get(posPagePlay).getPageFullSizeUrl())) {
                        Glide.with(mContext)
                                .load(pages.get(posPagePlay).getPageFullSizeUrl())
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .override(Width, Height)
                                .into(imgAudioBook);
                    } else {
                        Glide.with(mContext)
                                .load(R.drawable.ic_logo_epapersmart_black)
                                .override(200, 200)
                                .into(imgAudioBook);
                    }
                } else {
                    playPosNew(mContext, pageModel, imgAudioBook, Width, Height);
                }
                // Runs for both the resumed and the new case, so the toolbar appears whenever
                // audio was started here.
                setShowToolbarAudio();
                Cache.titlePageAudioBook = pages.get(PosClickListPageAudioBook).getPageName();
            } else {
                // No audio is started here: only the selected page's image is shown, with the same
                // logo fallback.
                if (!TextUtils.isEmpty(pages.get(PosClickListPageAudioBook).getPageFullSizeUrl())) {
                    Glide.with(mContext)
                            .load(pages.get(PosClickListPageAudioBook).getPageFullSizeUrl())
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .override(Width, Height)
                            .into(imgAudioBook);
                } else {
                    Glide.with(mContext)
                            .load(R.drawable.ic_logo_epapersmart_black)
                            .override(200, 200)
                            .into(imgAudioBook);
                }
            }
        }
    }

    /**
     * Saves a fresh position row for the book with the selected page and time 0, then starts the
     * service on that page's audio. It reads the arrPage field, not a passed list.
     */
    private void playPosNew(Context mContext, PageModel pageModel, final ImageView imgAudioBook, final int Width, final int Height) {
        // The row takes its values from pageModel while the service and image below read arrPage
        // at the same index; viewPage1 passes that same entry, so the two agree.
        objectPosition.setIdBook(pageModel.getBooId());
        objectPosition.setMediaUrl(pageModel.getAudioUrl());
        objectPosition.setPosPage(PosClickListPageAudioBook);
        objectPosition.setTimePlay(0);
        dbase.insertPositionPage(objectPosition);

        // Uses the same extra keys, MEDIA_URL and bookId, as the resume branch of viewPage1.
        Intent intent = new Intent(activity, Media_Player_Service_HubApp.class);
        intent.putExtra("MEDIA_URL", arrPage.get(PosClickListPageAudioBook).getAudioUrl());
        intent.putExtra("bookId", arrPage.get(PosClickListPageAudioBook).getBooId());
        MyUtils.startService(activity, intent);

        if (!TextUtils.isEmpty(arrPage.get(PosClickListPageAudioBook).getPageFullSizeUrl())) {
            Glide.with(mContext)
                    .load(arrPage.get(PosClickListPageAudioBook).getPageFullSizeUrl())
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .override(Width, Height)
                    .into(imgAudioBook);
        } else {
            Glide.with(mContext)
                    .load(R.drawable.ic_logo_epapersmart_black)
                    .override(200, 200)
                    .into(imgAudioBook);
        }

    }

    private void viewPage2(Context mContext, RecyclerView recyclerViewAudioBook, FrameLayout youtubeFragment, ArrayList<PageModel> pages, VideoView videoView) {
        // Only the list is shown; this page's YouTube frame and video view are hidden.
        recyclerViewAudioBook.setVisibility(View.VISIBLE);
        youtubeFragment.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerViewAudioBook.setLayoutManager(layoutManager);
        recyclerViewAudioBook.setItemAnimator(ItemAnimatorFactory.slidein());
        // A fixed size lets the list skip relayout when item changes do not alter its own size.
        recyclerViewAudioBook.setHasFixedSize(true);

        // Gets the same list object, so both pages see the same entries.
        ListPageAudioBookAdapter mAdapter = new ListPageAudioBookAdapter(mContext, pages);
        recyclerViewAudioBook.setAdapter(mAdapter);
    }

    public YouTubePlayer getYoutube() {
        // Same as returning the field: null until an initialization succeeds.
        if (_youTubePlayer != null)
            return _youTubePlayer;
        return null;
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        // Kept so getYoutube and getOnResumes can reach this player.
        _youTubePlayer = youTubePlayer;
        // The type is checked again at callback time; if it is no longer YouTube, the player is
        // kept but loads nothing.
        if (!TextUtils.isEmpty(arrPage.get(PosClickListPageAudioBook).getMediaType())
                && arrPage.get(PosClickListPageAudioBook).getMediaType().equals(PageModel.MEDIA_TYPE_YOUTUBE)) {

            // getVideoId turns the stored URL into the id loadVideo needs, and playback starts
            // from the beginning.
            youTubePlayer.loadVideo(getVideoId(arrPage.get(PosClickListPageAudioBook).getVideoUrl()));
            youTubePlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                @Override
                public void onLoading() {

                }

                @Override
                public void onLoaded(String s) {
                }

                @Override
                public void onAdStarted() {
                }

                @Override
                public void onVideoStarted() {
                }

                @Override
                public void onVideoEnded() {
                    // The end of the video is announced to Audio_Book as ACTION_COMPLETE_AUDIO.
                    Intent intent = new Intent();
                    intent.setAction(Audio_Book.ACTION_COMPLETE_AUDIO);
                    activity.sendBroadcast(intent);
                }

                @Override
                public void onError(YouTubePlayer.ErrorReason errorReason) {
                    isErrorYoutube = true;
                }
            });

            youTubePlayer.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
                @Override
                public void onPlaying() {
                    // Playing on screen clears Cache.playNotifycation, so later buffering no
                    // longer pauses this player.
                    Cache.playNotifycation = false;
                }

                @Override
                public void onPaused() {

                }

                @Override
                public void onStopped() {

                }

                @Override
                public void onBuffering(boolean b) {
                    // While the flag is still set, each buffering event pauses the player before
                    // it can play.
                    if (Cache.playNotifycation) {
                        youTubePlayer.pause();
                    }
                }

                @Override
                public void onSeekTo(int i) {

                }
            });
        }
    }

    /**
     * Failure does nothing, so _youTubePlayer keeps its earlier value, null on first use.
     */
    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

    }

    /**
     * Created once in the constructor and overwritten by each playPosNew call before its insert.
     */
    ObjectPosition objectPosition;

    /**
     * Acts only for an MP4 page with isEnableBackgound false; any other type, or background
     * enabled, leaves the service untouched.
     */
    public void getOnPause(Context mContext, boolean isEnableBackgound) {
        onPause = true;
        if (!TextUtils.isEmpty(arrPage.get(PosClickListPageAudioBook).getMediaType())
                && arrPage.get(PosClickListPageAudioBook).getMediaType().equals(PageModel.MEDIA_TYPE_MP4)) {
            if (!isEnableBackgound) {
                // With MEDIA_URL empty and the notification flag clear, the service is stopped and
                // started again on the video URL at VideoController's current position; otherwise
                // it is only stopped.
                if (TextUtils.isEmpty(sp.getString(MEDIA_URL, ""))
                        && !Cache.playNotifycation) {
                    mContext.stopService(new Intent(mContext, Media_Player_Service_HubApp.class));
                    Intent intent = new Intent(mContext,
                            Media_Player_Service_HubApp.class);
                    intent.putExtra("MEDIA_URL", arrPage.get(PosClickListPageAudioBook).getVideoUrl());
                    intent.putExtra("IS_YOUTUBE_LINK", true);
                    intent.putExtra("positionPlay", videoController.getCurrentPosition());
                    MyUtils.startService(mContext, intent);
                } else {
                    mContext.stopService(new Intent(mContext, Media_Player_Service_HubApp.class));
                }
            }
        }
    }

    /**
     * Acts only when MEDIA_URL is set and the list is not empty; otherwise it just clears
     * VideoController's first-item flag when a controller exists.
     */
    public void getOnResumes(Context mContext) {
        onPause = false;
        if (!TextUtils.isEmpty(sp.getString(MEDIA_URL, ""))
                && arrPage.size() > 0) {
            if (!TextUtils.isEmpty(arrPage.get(PosClickListPageAudioBook).getMediaType())
                    && arrPage.get(PosClickListPageAudioBook).getMediaType().equals(PageModel.MEDIA_TYPE_YOUTUBE)) {
                // The YouTube handoff needs a player from an earlier initialization; without one
                // nothing happens.
                if (_youTubePlayer != null) {
                    final String videoId = getVideoId(arrPage.get(PosClickListPageAudioBook).getVideoUrl());
                    // Pausing the service first fixes the position the new player reads later in
                    // its callback; loadVideo takes it as milliseconds, so 65000 starts the video
                    // at 1:05.
                    Media_Player_Service_HubApp.getMp().pause();
                    // Replaces the fragment as viewPage1 does, but its own listener starts the
                    // video at the service's position.
                    youTubePlayerFragment = YouTubePlayerFragment.newInstance();
                    FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
                    transaction.replace(R.id.youtube_fragment, youTubePlayerFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                    youTubePlayerFragment.initialize(KEY_YOUTUBE, new YouTubePlayer.OnInitializedListener() {
                        @Override
                        public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer youTubePlayer, boolean wasRestored) {
                            _youTubePlayer = youTubePlayer;
                            youTubePlayer.loadVideo(videoId, Media_Player_Service_HubApp.getMp().getCurrentPosition());
                            youTubePlayer.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
                                                                       @Override
                                                                       public void onPlaying() {
                                                                           Cache.playNotifycation = false;
                                                                       }

                                                                       @Override
                                                                       public void onPaused() {

                                                                       }

                                                                       @Override
                                                                       public void onStopped() {

                                                                       }

                                                                       @Override
                                                                       public void onBuffering(boolean b) {
                                                                           // Every buffering event, not just the first, stops
                                                                           // the service and clears MEDIA_URL, after which
                                                                           // viewPage1 and getOnResumes treat no handoff as
                                                                           // pending.
                                                                           if (Cache.playNotifycation) {
                                                                               youTubePlayer.pause();
                                                                           }
                                                                           Intent intent = new Intent(mContext, Media_Player_Service_HubApp.class);
                                                                           mContext.stopService(intent);
                                                                           editor = sp.edit();
                                                                           editor.putString(MEDIA_URL, "");
                                                                           editor.apply();
                                                                       }

                                                                       @Override
                                                                       public void onSeekTo(int i) {

                                                                       }
                                                                   }
                            );
                        }

                        @Override
                        public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

                        }
                    });
                }
            } else {
                if (!TextUtils.isEmpty(arrPage.get(PosClickListPageAudioBook).getMediaType())
                        && arrPage.get(PosClickListPageAudioBook).getMediaType().equals(PageModel.MEDIA_TYPE_MP4)) {
                    // MP4: the service player is paused and the controller is told it is no longer
                    // the first item.
                    Media_Player_Service_HubApp.getMp().pause();
                    videoController.setIsItemFirst(false);
                }
            }
        } else {
            if (videoController != null) {
                videoController.setIsItemFirst(false);
            }
        }
    }


    /**
     * Results arrive in onUrisAvailable, where a null map ends the search and the first 3gp format
     * in ascending itag order wins.
     */
    public void getExtractorYoutube(Context mContext, String url) {
        YouTubeUriExtractor ytEx = new YouTubeUriExtractor(mContext) {
            @Override
            public void onUrisAvailable(String videoId, String videoTitle, SparseArray<YtFile> ytFiles) {
                if (ytFiles == null) {
                    // Something went wrong we got no urls. Always check this.
                    return;
                }

                // Iterate over itags
                YtFile ytFile = null;
                for (int i = 0; i < ytFiles.size(); i++) {
                    int itag = ytFiles.keyAt(i);
                    YtFile yt = ytFiles.get(itag);
                    if (yt.getMeta().getExt().equals("3gp")) {
                        ytFile = yt;
                        break;
                    }
                }

                if (ytFile != null) {
                    // When no 3gp format is found, linkExtractorYoutube keeps its previous value,
                    // empty at first.
                    linkExtractorYoutube = ytFile.getUrl();
                }
            }
        };

        // WebM formats are left out and DASH formats are parsed before the search runs.
        ytEx.setIncludeWebM(false);
        ytEx.setParseDashManifest(true);
        ytEx.execute(url);
    }

    /**
     * Written only by the extractor callback in getExtractorYoutube.
     */
    String linkExtractorYoutube = "";
}
