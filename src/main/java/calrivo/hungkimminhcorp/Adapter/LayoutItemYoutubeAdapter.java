/*
 * Shows a list of pages as cards in a RecyclerView, each with a thumbnail sized to a stored card
 * width, a title and icons chosen by page type and media type. Pages arrive through addAll, which
 * appends them to mDataset and records each page's video id. onBindViewHolder calls setImageItem
 * to size the card and load the thumbnail, then wires clicks by type: YouTube pages go to
 * clickPlayButton, MP4 pages to clickMediaButton, and other pages open FormatsViewPage directly.
 * Each click path writes the page to the OBJECT_PAGE cache file before starting an activity. The
 * sp and widthItem fields are only set in onCreateViewHolder, which RecyclerView runs before
 * binding any holder.
 */
package calrivo.hungkimminhcorp.Adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

import calrivo.hungkimminhcorp.MediaPlayer.FormatsViewPage;
import calrivo.hungkimminhcorp.MediaPlayer.MediaPlayer_MP4;
import calrivo.hungkimminhcorp.MediaPlayer.Media_Player_Service_HubApp;
import calrivo.hungkimminhcorp.MediaPlayer.View_Youtube;
import calrivo.hungkimminhcorp.Model.BookModel;
import calrivo.hungkimminhcorp.Model.PageModel;
import calrivo.hungkimminhcorp.ProgressBar.ProgressWheel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.Utils.Utilities;

public class LayoutItemYoutubeAdapter extends RecyclerView.Adapter<LayoutItemYoutubeAdapter.DataObjectHolder> {

    /**
     * Passed as the "bookModel" extra to both player activities.
     */
    private BookModel bookModel;
    private Context context;
    /**
     * Pages in display order, indexed by adapter position; only addAll grows it.
     */
    ArrayList<PageModel> mDataset = new ArrayList<>();
    /**
     * One video id per page, appended in the same order as mDataset, so index i matches adapter
     * position i.
     */
    ArrayList<String> arrVideoID = new ArrayList<>();
    /**
     * Filled by titleYoutube in the order of the list it is given, one entry per request,
     * including "" for failed requests.
     */
    ArrayList<String> arrTitleYoutube = new ArrayList<>();

    /**
     * Set in onCreateViewHolder; the click handlers read and edit it, so they rely on a holder
     * having been created first.
     */
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    /**
     * The last page opened through the image click of a non-video page; null until that happens.
     */
    PageModel pageModelClick;
    /**
     * Card width in pixels read from preferences, 0 if never stored; used as the card's layout
     * width and as the width of the Glide target.
     */
    int widthItem = 0;
    /**
     * Index into the list given to titleYoutube of the next title to fetch; it lives across calls.
     */
    int titleIndex = 0;


    /**
     * Holds the views of one card. Holders are recycled, so each bind resets every visibility and
     * listener it depends on.
     */
    public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imgView, playButton, mediaButton;
        TextView txtTitleYoutube;
        ProgressWheel progressWheel;
        CardView card_view;
        ImageView imgAudio, imgText;
        /**
         * The pending or finished Glide target for this card, kept so setImageItem can cancel it
         * on rebind.
         */
        SimpleTarget<Bitmap> thumbnail;

        public DataObjectHolder(View itemView) {
            super(itemView);

            imgView = (ImageView) itemView.findViewById(R.id.imgVideoView);
            txtTitleYoutube = (TextView) itemView.findViewById(R.id.txtTitleYoutube);
            progressWheel = (ProgressWheel) itemView.findViewById(R.id.progressBarItemYoutube);
            playButton = (ImageView) itemView.findViewById(R.id.btnYoutube_player);
            mediaButton = (ImageView) itemView.findViewById(R.id.btnMediaPlayer);
            card_view = (CardView) itemView.findViewById(R.id.card_view);
            imgAudio = (ImageView) itemView.findViewById(R.id.imgAudio);
            imgText = (ImageView) itemView.findViewById(R.id.imgText);

        }

        /**
         * Clicks are handled by listeners set per view in onBindViewHolder; this method does
         * nothing.
         */
        @Override
        public void onClick(View v) {
        }
    }


    /**
     * Starts with no pages; data comes later through addAll.
     */
    public LayoutItemYoutubeAdapter(Context context, BookModel bookModel) {
        this.context = context;
        this.bookModel = bookModel;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_item_youtube, parent, false);

        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);

        // Re-reads the stored width each time a holder is created, so a value changed in
        // preferences reaches later-created holders too.
        sp = parent.getContext().getSharedPreferences("MyFileRef", Context.MODE_PRIVATE);
        widthItem = sp.getInt(Cache.WIDTH_HINH, 0);

        return dataObjectHolder;
    }


    /**
     * The old size is taken before adding so the notification covers exactly the new range: with 5
     * pages held and 3 added, it reports an insert of 3 items at position 5.
     */
    public void addAll(ArrayList<PageModel> arrPage) {
        int sizeOld = getItemCount();
        mDataset.addAll(arrPage);
        notifyItemRangeInserted(sizeOld, arrPage.size());

        // Each page's video URL becomes one entry, keeping arrVideoID the same length and order as
        // mDataset.
        for (int i = 0; i < arrPage.size(); i++) {
            arrVideoID.add(Utilities.getVideoId(arrPage.get(i).getVideoUrl()));
        }
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {

        // Runs for every page type, before the type-specific branches below.
        setImageItem(holder.itemView.getContext(), position, holder);

        // Pages of this type take one of two media branches; any other media type matches neither,
        // and the buttons keep whatever states they already had.
        if (mDataset.get(position).getPageType().equals(PageModel.PAGE_TYPE_VIDEO_TEXT)) {
            // A reused holder may have hidden the title for a nameless text page.
            holder.txtTitleYoutube.setVisibility(View.VISIBLE);

            if (mDataset.get(position).getMediaType().equals(PageModel.MEDIA_TYPE_YOUTUBE)) {

                holder.playButton.setVisibility(View.VISIBLE);
                holder.mediaButton.setVisibility(View.GONE);
                holder.imgAudio.setVisibility(View.GONE);
                holder.imgText.setVisibility(View.GONE);

                // Fetches the video title from YouTube's oEmbed JSON off the main thread and puts
                // it in this holder when it returns, if the holder still shows this page. Any URL,
                // network or JSON failure yields "" and leaves the title blank.
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... voids) {
                        URL embededURL = null;
                        String strTitle = "";
                        try {
                            // The page's video URL is appended as is, without URL encoding, into
                            // the oEmbed query.
                            embededURL = new URL("http://www.youtube.com/oembed?url=" + mDataset.get(position).getVideoUrl() + "&format=json");
                            strTitle = new JSONObject(IOUtils.toString(embededURL)).getString("title");
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return strTitle;
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        // The holder may have been rebound while the request ran; if a holder
                        // bound at position 3 is reused for position 10, the late title for 3 is
                        // dropped.
                        if (holder.getLayoutPosition() == position) {
                            holder.txtTitleYoutube.setText(s);
                        }
                    }
                }.execute();

                // The play button and the thumbnail both lead to the same handler.
                holder.playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickPlayButton(view, holder, position);
                    }
                });

                holder.imgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickPlayButton(v, holder, position);
                    }
                });

                // The text icon is shown only when the page has HTML; it was hidden above first.
                if (!TextUtils.isEmpty(mDataset.get(position).getHTML())) {
                    holder.imgText.setVisibility(View.VISIBLE);
                }
            }


            //Media mp4
            else if (mDataset.get(position).getMediaType().equals(PageModel.MEDIA_TYPE_MP4)) {
                holder.playButton.setVisibility(View.GONE);
                holder.mediaButton.setVisibility(View.VISIBLE);
                holder.imgAudio.setVisibility(View.GONE);
                holder.imgText.setVisibility(View.GONE);

                // MP4 titles come from the page name, with no network request.
                holder.txtTitleYoutube.setText(mDataset.get(position).getPageName());

                // The media button and the thumbnail both open the MP4 player.
                holder.mediaButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickMediaButton(holder, position);
                    }
                });

                holder.imgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickMediaButton(holder, position);
                    }
                });

                if (!TextUtils.isEmpty(mDataset.get(position).getHTML())) {
                    holder.imgText.setVisibility(View.VISIBLE);
                }
            }
        }

        //Format text, text audio, text hinh audio
        else {

            // All buttons and icons start hidden so a recycled holder shows none of its previous
            // page's controls.
            holder.playButton.setVisibility(View.GONE);
            holder.mediaButton.setVisibility(View.GONE);
            holder.imgAudio.setVisibility(View.GONE);
            holder.imgText.setVisibility(View.GONE);

            // Only these two types show audio and text icons. Each icon appears when its field is
            // non-empty; a reused holder's icons are hidden above first.
            if (mDataset.get(position).getPageType().equals(PageModel.PAGE_TYPE_HINH_TEXT_AUDIO) || mDataset.get(position).getPageType().equals(PageModel.PAGE_TYPE_TEXT_AUDIO)) {
                if (!TextUtils.isEmpty(mDataset.get(position).getAudioUrl())) {
                    holder.imgAudio.setVisibility(View.VISIBLE);
                }

                if (!TextUtils.isEmpty(mDataset.get(position).getHTML())) {
                    holder.imgText.setVisibility(View.VISIBLE);
                }

                if (TextUtils.isEmpty(mDataset.get(position).getAudioUrl()) && TextUtils.isEmpty(mDataset.get(position).getHTML())) {
                    holder.imgAudio.setVisibility(View.GONE);
                    holder.imgText.setVisibility(View.GONE);
                }
            }

            // Stops the player service and clears the stored media URL, then opens the page
            // viewer. The cover bitmap loads asynchronously at 300x300, so Cache.bitmapCoverBook
            // may be set after the viewer has already started.
            holder.imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final Intent i = new Intent(v.getContext(), Media_Player_Service_HubApp.class);
                    v.getContext().stopService(i);
                    editor = sp.edit();
                    editor.putString(Cache.MEDIA_URL, "");
                    editor.apply();

                    Intent intent = new Intent(holder.itemView.getContext(), FormatsViewPage.class);
                    intent.putExtra(FormatsViewPage.PAGER_MODEL, mDataset.get(position));
                    holder.itemView.getContext().startActivity(intent);

                    Utilities.writeListToFile(v.getContext(), mDataset.get(position), Cache.OBJECT_PAGE);
                    pageModelClick = mDataset.get(position);
                    Cache.strNamePage = mDataset.get(position).getPageName();
                    // Both static names receive the page name.
                    Cache.bookName = mDataset.get(position).getPageName();
                    Glide.with(v.getContext())
                            .load(mDataset.get(position).getPageThumbnailUrl())
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(new SimpleTarget<Bitmap>(300, 300) {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    Cache.bitmapCoverBook = resource;
                                }
                            });
                }
            });
            // A nameless page hides the title view entirely so it takes no space in the card.
            if (!TextUtils.isEmpty(mDataset.get(position).getPageName())) {
                holder.txtTitleYoutube.setVisibility(View.VISIBLE);
                holder.txtTitleYoutube.setText(mDataset.get(position).getPageName());
            } else {
                holder.txtTitleYoutube.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns null until a non-video page's image has been clicked.
     */
    public PageModel getPageModelClick() {
        return pageModelClick;
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Sizes the card from the page's full-size aspect ratio and the stored width, then loads the
     * thumbnail into a target of that size.
     */
    private void setImageItem(Context context, final int position, final DataObjectHolder holder) {
        double _w;
        double _h;
        Double _newHeight;
        // A reused holder's earlier load is cancelled and its image cleared, so neither a late
        // bitmap nor the previous page's image shows on this page.
        if (holder.thumbnail != null) {
            Glide.clear(holder.thumbnail);
        }
        holder.imgView.setImageDrawable(null);
        // Pages with no full size or no thumbnail URL keep the card size it already had.
        if (mDataset.get(position).getFullSize() != null && !TextUtils.isEmpty(mDataset.get(position).getPageThumbnailUrl())) {
            _w = mDataset.get(position).getFullSize().getWidth();
            _h = mDataset.get(position).getFullSize().getHeight();

            // Height keeps the full-size aspect ratio at the card width. For a 1280x720 page and
            // widthItem 600, 720/1280*600 = 337.5, and intValue gives 337.
            _newHeight = ((_h / _w)) * widthItem;
            holder.imgView.setVisibility(View.VISIBLE);
            // Card height is the title's measured height plus the image height. Before the title
            // view has been measured, its measured height is 0.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widthItem, holder.txtTitleYoutube.getMeasuredHeight() + _newHeight.intValue());
            // The same dimension resource sets the margin on all four sides.
            int margin_carview = (int) holder.itemView.getResources().getDimension(R.dimen.margin_carview);
            params.setMargins(margin_carview, margin_carview, margin_carview, margin_carview);
            holder.card_view.setLayoutParams(params);
            // A zero or negative dimension skips the load, though the card layout above has
            // already been set.
            if (_w > 0 && _h > 0) {

                holder.thumbnail = Glide.with(context)
                        .load(mDataset.get(position).getPageThumbnailUrl())
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(new SimpleTarget<Bitmap>(widthItem, _newHeight.intValue()) {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                // The progress wheel stops only when a bitmap arrives; on failure,
                                // or when no load starts, its state is left unchanged.
                                holder.imgView.setImageBitmap(resource);
                                holder.progressWheel.stopSpinning();
                                holder.progressWheel.setVisibility(View.GONE);
                            }
                        });

            }
        }
    }

    /**
     * Fetches titles one request at a time. Each request starts the next from onPostExecute, so
     * arrTitleYoutube fills in arrPage order. The field titleIndex carries across calls and is
     * not reset here, so arrPage must hold more than titleIndex entries when this is called.
     */
    private void titleYoutube(final ArrayList<PageModel> arrPage) {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                URL embededURL = null;
                String strTitle = "";
                try {
                    // The URL is built in the background thread from whatever titleIndex holds
                    // when the task runs.
                    embededURL = new URL("http://www.youtube.com/oembed?url=" + arrPage.get(titleIndex).getVideoUrl() + "&format=json");
                    strTitle = new JSONObject(IOUtils.toString(embededURL)).getString("title");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return strTitle;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // The empty string from a failed request is still added, so entry i always belongs
                // to the page at index i.
                arrTitleYoutube.add(s);
                titleIndex++;
                // The chain ends once every page has been tried. With 3 pages, titleIndex goes 0,
                // 1, 2, 3 and the third request starts no further one.
                if (titleIndex < arrPage.size()) {
                    titleYoutube(arrPage);
                }
            }
        }.execute();
    }


    /**
     * If the player service has a media player, pauses it by broadcast, resets the playback flags
     * and tells the toolbar to refresh. It then opens the YouTube viewer and stops the service in
     * every case.
     */
    private void clickPlayButton(View v, DataObjectHolder holder, int position) {
        if (Media_Player_Service_HubApp.isMediaPlayerCreate()) {
            Intent i = new Intent();
            i.setAction(Media_Player_Service_HubApp.ACTION_PAUSE_MP3);
            v.getContext().sendBroadcast(i);

            // Sets CLICK_PLAY and clears APP_DESTROY and MEDIA_URL; apply writes them without
            // blocking the click.
            editor = sp.edit();
            editor.putBoolean(Cache.CLICK_PLAY, true);
            editor.putString(Cache.APP_DESTROY, "");
            editor.putString(Cache.MEDIA_URL, "");
            editor.apply();

            Intent intent = new Intent();
            intent.setAction("ACTION_TOOLBAR_MEDIA");
            v.getContext().sendBroadcast(intent);
        }

        // The page is written to the cache file before the viewer starts.
        Utilities.writeListToFile(holder.itemView.getContext(), mDataset.get(position), Cache.OBJECT_PAGE);
        Intent intent = new Intent(holder.itemView.getContext(), View_Youtube.class);
        intent.putExtra(FormatsViewPage.PAGER_MODEL, mDataset.get(position));
        intent.putExtra("bookModel", bookModel);
        holder.itemView.getContext().startActivity(intent);

        Intent serviceIntent = new Intent(holder.itemView.getContext(), Media_Player_Service_HubApp.class);
        holder.itemView.getContext().stopService(serviceIntent);
    }


    /**
     * Opens the MP4 player with the page and book. It stops the player service only when this
     * page's media URL differs from the stored one, so re-opening the media that is already
     * playing leaves it running.
     */
    private void clickMediaButton(LayoutItemYoutubeAdapter.DataObjectHolder holder, int position) {
        Utilities.writeListToFile(holder.itemView.getContext(), mDataset.get(position), Cache.OBJECT_PAGE);
        Intent intent = new Intent(holder.itemView.getContext(), MediaPlayer_MP4.class);
        intent.putExtra(FormatsViewPage.PAGER_MODEL, mDataset.get(position));
        intent.putExtra("bookModel", bookModel);
        holder.itemView.getContext().startActivity(intent);


        // The stored URL defaults to "" when absent, so the service is stopped in that case unless
        // the page's media URL is also empty.
        if (!mDataset.get(position).getMediaUrl().equals(sp.getString(Cache.MEDIA_URL_YOUTUBE, ""))) {
            Intent serviceIntent = new Intent(holder.itemView.getContext(), Media_Player_Service_HubApp.class);
            holder.itemView.getContext().stopService(serviceIntent);
        }

    }

}
