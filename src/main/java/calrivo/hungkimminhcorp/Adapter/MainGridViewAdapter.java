/*
 * Shows books in a staggered RecyclerView grid, with an optional auto-scrolling banner header, a
 * loading footer and Facebook native ad cells mixed into the list. Ads are placed by adding a
 * BookModel placeholder titled "nativeAd" to the book list, and getItemViewType turns that entry
 * into an ad cell. A scroll listener set up in the constructor calls OnLoadMoreListener near the
 * end of the list. Callers then add books with addAll or setDataChange and call setLoaded so the
 * next page can be requested. Tapping a cover counts clicks for interstitial ads, then opens a
 * player, viewer or list screen chosen by the book's view type id.
 */
package calrivo.hungkimminhcorp.Adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import calrivo.hungkimminhcorp.MainActivity;
import calrivo.hungkimminhcorp.MediaPlayer.Audio_Book;
import calrivo.hungkimminhcorp.MediaPlayer.List_Youtube;
import calrivo.hungkimminhcorp.MediaPlayer.Media_Player_HubApp;
import calrivo.hungkimminhcorp.MediaPlayer.Media_Player_Service_HubApp;
import calrivo.hungkimminhcorp.Model.AdV2.AdConfigModel;
import calrivo.hungkimminhcorp.Model.AdV2.AdsAppModel;
import calrivo.hungkimminhcorp.Model.AdV2.LocalAdModel;
import calrivo.hungkimminhcorp.Model.AppBannerModel;
import calrivo.hungkimminhcorp.Model.BookModel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.SplassScreen;
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.Utils.Utilities;
import calrivo.hungkimminhcorp.Widget.AutoScrollViewPager;
import calrivo.hungkimminhcorp.Widget.InkPageIndicator;
import calrivo.hungkimminhcorp.database.Database;
import calrivo.hungkimminhcorp.epapersmartAds.EpapersmartAdsActivity;
import calrivo.hungkimminhcorp.epub.EpubViewerActivity;

/**
 * Adapter positions depend on the header. With a non-empty banner list, position 0 is the header,
 * positions 1..n are mDataset indexes 0..n-1 and n+1 is the footer. Without banners, the books
 * start at 0 and the footer sits at n.
 */
public class MainGridViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Stays empty unless an AdMob or Facebook interstitial unit id is configured. While it is
     * empty, cover taps never request an interstitial.
     */
    private String mFullscreen_ad_unit_id = "";
    private ArrayList<AppBannerModel> arrAppBanner;
    /**
     * Returned by getItemViewType and matched in onCreateViewHolder. onBindViewHolder picks the
     * binding by holder class instead.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;
    private static final int TYPE_ADS_NATIVE = 3;
    /**
     * Column count: 3 when the stored INCH preference is at least 6, otherwise 2. The stored
     * screen width is divided by it to get the cell width.
     */
    private int mCot = 2;

    /**
     * One entry per span, filled by the scroll listener with the last fully visible position of
     * each span.
     */
    private int lastVisibleItem[];
    private int totalItemCount;
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * Blocks repeated load-more calls. The scroll listener sets it after firing, and only
     * setLoaded clears it.
     */
    private boolean isLoading;
    private int mLastVisibleItem = 0;
    private final Random RANDOMISER = new Random();

    /**
     * Static, so every adapter instance shares it. Each constructor call replaces it with a new
     * InterstitialAd for its own context.
     */
    private static InterstitialAd mInterstitialAd;
    private Database db;
    SharedPreferences sp;

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.mOnLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Callers must call this after new data arrives, or the scroll listener never requests another
     * page.
     */
    public void setLoaded() {
        isLoading = false;
    }

    /**
     * Sets the same flag the scroll listener sets, which stops load-more until setLoaded is
     * called.
     */
    public void setDisLoaded() {
        isLoading = true;
    }


    /**
     * Created only by initNativeAd. onBindViewHolder and setAdPageTwo take ads from it, which only
     * happens once an ad has loaded.
     */
    private NativeAdsManager manager;

    private static String android_id = "";
    /**
     * Requests up to 3 native ads. When they load, the first one is kept and a placeholder is
     * inserted at a random index in [0, ITEM_PAGE_BOOK / 2). For example, if ITEM_PAGE_BOOK were
     * 20, the index would be 0..9. If that index is not below the current book count, nothing is
     * inserted.
     */
    private void initNativeAd(String adIdNative) {
        manager = new NativeAdsManager(context, adIdNative, 3);
        manager.loadAds();
        manager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                nativeAd = manager.nextNativeAd();
                manager.getUniqueNativeAdCount();
                int nSize = mDataset.size();
                // nextInt needs a positive bound, so ITEM_PAGE_BOOK must be at least 2 here.
                int rand = RANDOMISER.nextInt(SplassScreen.ITEM_PAGE_BOOK / 2);
                if (rand < nSize) {
                    ADS_POSITION = rand;
                    isHaveAdsNative = true;
                    BookModel bkAds = new BookModel();
                    bkAds.setBookTitle("nativeAd");
                    // The insert shifts every later book down by one. The full refresh that
                    // follows re-binds every position.
                    mDataset.add(ADS_POSITION, bkAds);
                    notifyDataSetChanged();
                }

            }

            @Override
            public void onAdError(AdError adError) {

            }
        });
    }

    /**
     * Resolves the header and footer from the raw position, then shifts by one when a header
     * exists, so the ad checks below use an mDataset index.
     */
    @Override
    public int getItemViewType(int position) {
        if (arrAppBanner != null && arrAppBanner.size() > 0) {
            if (isPositionHeader(position)) {
                return TYPE_HEADER;
            }
            if (isPositionFooter(position)) {
                return TYPE_FOOTER;
            }
            // With a header, adapter position 1 is mDataset index 0.
            position = position - 1;
        } else {
            if (isPositionFooter(position)) {
                return TYPE_FOOTER;
            }
        }

        // Here position is the mDataset index. A "nativeAd" placeholder whose ad is not loaded
        // falls through to TYPE_ITEM.
        if (isHaveAdsNative && ADS_POSITION == position && nativeAd != null && nativeAd.isAdLoaded()) {
            return TYPE_ADS_NATIVE;
        } else if (isHaveAdsNative && ADS_POSITION_2 >= SplassScreen.ITEM_PAGE_BOOK) {
            if (mDataset.get(position).getBookTitle().equals("nativeAd")
                    && nativeAd != null && nativeAd.isAdLoaded()) {
                return TYPE_ADS_NATIVE;
            }
        }


        return TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * Example: 10 books with a header gives a count of 12, and the footer is at 11. Without a
     * header the count is 11, and the footer is at 10.
     */
    private boolean isPositionFooter(int position) {
        if (arrAppBanner != null && arrAppBanner.size() > 0) {
            return position == mDataset.size() + 1;
        } else {
            return position == mDataset.size();
        }
    }

    // Provide a suitable constructor (depends on the kind of dataset)
public MainGridViewAdapter(Context context, RecyclerView recyclerView, ArrayList<BookModel> arrBook,
                           ArrayList<AppBannerModel> arrAddBanner, final StaggeredGridLayoutManager staggeredGridLayoutManager) {
    // With a null context nothing below runs. The adapter keeps only the empty list from its field
    // initializer and has no preferences, database or ads.
    if (context != null) {
        this.context = context;
        this.sp = this.context.getSharedPreferences("MyFileRef", Context.MODE_PRIVATE);
        db = Database.getInstance(context);
        this.arrAppBanner = new ArrayList<>();
        mInterstitialAd = new InterstitialAd(context);
        // Resets the shared click counter that decides when an interstitial is requested.
        Cache.mCountClickItem = 0;
        this.arrAppBanner = arrAddBanner;
        // Measured before the list is replaced, so it counts only header and footer over the
        // initializer's empty list.
        int sizeOld = getItemCount();
        this.mDataset = arrBook;
        notifyItemRangeInserted(sizeOld, mDataset.size());
        this.staggeredGridLayoutManager = staggeredGridLayoutManager;
        // Saves the current list under the name "OBJECT_BOOK". addAll saves it again after each
        // append.
        Utilities.writeListToFile(context, mDataset, "OBJECT_BOOK");
        if (sp.getFloat(Cache.INCH, 0) >= 6) {
            mCot = 3;
        } else {
            mCot = 2;
        }

        // Must run after context and sp are set, because the native and Facebook ad setup build
        // their objects from the context field.
        setUpQuangCao(context);

        margin = (int) (context.getResources().getDimension(R.dimen.margin_carview)) / 2;
        // Example: a stored width of 1080 with 2 columns gives 540 px, and a default height of 756
        // px. onBindViewHolder recomputes height per book.
        width = sp.getInt(Cache.WIDTH_HINH, 0) / (double) mCot;
        height = width * (1.4);


        // Taken from the RecyclerView itself, not from the layout manager passed in.
        final StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView
                .getLayoutManager();
        recyclerView
                .addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        // Passing null makes the layout manager allocate an array sized to the
                        // span count. That array is then reused as the output for the
                        // last-position lookup below.
                        int lastVisibleItemArr[] = layoutManager.findFirstCompletelyVisibleItemPositions(null);
                        totalItemCount = layoutManager
                                .getItemCount();
                        lastVisibleItem = layoutManager
                                .findLastCompletelyVisibleItemPositions(lastVisibleItemArr);

                        // Reads three spans when INCH is at least 6, matching mCot, so the grid's
                        // span count must agree with that preference.
                        if (sp.getFloat(Cache.INCH, 0) >= 6) {
                            mLastVisibleItem = Math.max(lastVisibleItem[0], Math.max(lastVisibleItem[1], lastVisibleItem[2]));
                        } else {
                            mLastVisibleItem = Math.max(lastVisibleItem[0], lastVisibleItem[1]);
                        }


                        // Fires when the last fully visible item is within two of the end.
                        // Example: 22 items with the last visible at 20 triggers a load.
                        if (!isLoading && totalItemCount <= (mLastVisibleItem
                                + 2)) {
                            if (mOnLoadMoreListener != null) {
                                mOnLoadMoreListener.onLoadMore();
                            }
                            // Set even without a listener, so scrolling stays blocked until
                            // setLoaded.
                            isLoading = true;
                        }
                    }
                });
    }

}

    // Now define the view holder for Normal list item
    public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageItem;
        CardView card_view;
        TextView txtTileBook;

        /**
         * Cover image, card and title for one book. Cover clicks go to the listener set in
         * onBindViewHolder, not to this holder's onClick.
         */
        public DataObjectHolder(View itemView) {
            super(itemView);
            imageItem = itemView.findViewById(R.id.imageItem);
            card_view = itemView.findViewById(R.id.card_view);
            txtTileBook = itemView.findViewById(R.id.txtTileBook);
            // A MeasureSpec of 0 is UNSPECIFIED mode, so the title is measured at its natural
            // size.
            txtTileBook.measure(0, 0);
        }

        @Override
        public void onClick(View v) {

        }

    }

    // Now define the view holder for Footer
    // progress bar will be showed
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        /**
         * Whether the spinner shows is decided by dataset size in onBindViewHolder.
         */
        private ProgressBar progressBar;

        private LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
        }
    }

    private class AdsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public MediaView media;
        TextView title;
        Button btnInstall;
        LinearLayout adChoice;
        LinearLayout container;

        /**
         * The media, title and button found here become the clickable views registered with the
         * native ad.
         */
        private AdsHolder(View itemView) {
            super(itemView);
            media = itemView.findViewById(R.id.native_ad_media);
            title = itemView.findViewById(R.id.native_ad_title);
            btnInstall = itemView.findViewById(R.id.native_ad_call_to_action);
            adChoice = itemView.findViewById(R.id.ad_choices_container);
            container = itemView.findViewById(R.id.native_ad_unit);
        }


        @Override
        public void onClick(View view) {

        }
    }

    private class DataHeaderHolder extends RecyclerView.ViewHolder {
        private AutoScrollViewPager autoScrollViewPager;
        private InkPageIndicator inkPageIndicator;

        private DataHeaderHolder(View itemView) {
            super(itemView);
            autoScrollViewPager = (AutoScrollViewPager) itemView.findViewById((R.id.pager));
            inkPageIndicator = (InkPageIndicator) itemView.findViewById(R.id.indicator);
            // The banner pager is 30% of the stored screen height. For example, the default 1080
            // gives 324 px.
            LinearLayout.LayoutParams paramsBanner = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) (sp.getInt(Cache.HEIGHT_HINH, 1080) * 0.3));
            autoScrollViewPager.setLayoutParams(paramsBanner);
        }
    }


    /**
     * Used for ads, intents and resources. It stays null when the constructor gets a null context.
     */
    private Context context;
    /**
     * Holds books plus any "nativeAd" placeholders. The whole list, placeholders included, is
     * passed to the player screens.
     */
    private ArrayList<BookModel> mDataset = new ArrayList<>();
    private int mNumRandom = 0;
    /**
     * Cell size in pixels. width is fixed per adapter, while height is overwritten on each item
     * bind.
     */
    private Double width = 0.0;
    private Double height = 0.0;
    private int margin = 0;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_header_recycle, parent, false);
            DataHeaderHolder dataHeaderHolder = new DataHeaderHolder(view);
            return dataHeaderHolder;
        } else if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item, parent, false);
            DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
            return dataObjectHolder;
        } else if (viewType == TYPE_FOOTER) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_loading_item, parent, false);

            return new LoadingViewHolder(v);
        } else if (viewType == TYPE_ADS_NATIVE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_ads_native, parent, false);
            AdsHolder adsHolder = new AdsHolder(view);
            return adsHolder;
        }

        return null;
    }

    /**
     * The banner list is replaced before counting, so sizeOld already reflects whether the new
     * state has a header. Example: 10 books with a header gives sizeOld 12, and the new books are
     * announced from position 11.
     */
    public void addAll(ArrayList<BookModel> arrBook, ArrayList<AppBannerModel> arrAppBanner, final StaggeredGridLayoutManager staggeredGridLayoutManager) {
        this.arrAppBanner = arrAppBanner;
        int sizeOld = getItemCount();
        this.mDataset.addAll(arrBook);

        // The new books go in before the footer, which sat at sizeOld - 1.
        notifyItemRangeInserted(sizeOld - 1, arrBook.size());
        this.staggeredGridLayoutManager = staggeredGridLayoutManager;
        Utilities.writeListToFile(context, mDataset, "OBJECT_BOOK");

    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
    }

    /**
     * The native ad currently shown. onBindViewHolder and setAdPageTwo replace it with the
     * manager's next ad.
     */
    private NativeAd nativeAd;
    /**
     * Starts true and is only ever set to true, so getItemViewType's ad checks depend on nativeAd
     * being loaded.
     */
    private boolean isHaveAdsNative = true;
    /**
     * -1 matches no dataset index, so no first-page ad cell exists until initNativeAd inserts one.
     */
    private int ADS_POSITION = -1;
    private int ADS_POSITION_2 = 16;

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof DataHeaderHolder) {
            final DataHeaderHolder dataHeaderHolder = (DataHeaderHolder) holder;
            if (arrAppBanner != null && arrAppBanner.size() > 0) {
                StaggeredGridLayoutManager.LayoutParams layoutParams =
                        (StaggeredGridLayoutManager.LayoutParams) dataHeaderHolder.itemView.getLayoutParams();
                // Full span makes the header stretch across every column of the staggered grid.
                layoutParams.setFullSpan(true);
                // A new BannerAdapter is built on every bind of the header.
                BannerAdapter bannerAdapter = new BannerAdapter(context, arrAppBanner);
                dataHeaderHolder.autoScrollViewPager.startAutoScroll();

                dataHeaderHolder.autoScrollViewPager.setAdapter(bannerAdapter);
                // The indicator is only attached on Jelly Bean (API 16) and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    dataHeaderHolder.inkPageIndicator.setViewPager(dataHeaderHolder.autoScrollViewPager);
                }
            }
        } else if (holder instanceof DataObjectHolder) {
            final int finalPosition;
            final BookModel bookModel;
            final DataObjectHolder dataHolder = (DataObjectHolder) holder;
            if (arrAppBanner != null && arrAppBanner.size() > 0) {
                bookModel = mDataset.get(position - 1);
                finalPosition = position - 1;
            } else {
                bookModel = mDataset.get(position);
                finalPosition = position;
            }

            dataHolder.txtTileBook.setText(bookModel.getBookTitle());
            // Example: a width of 540 and a ratio of 1.5 give an 810 px cover.
            height = width * bookModel.getRatio();
            // Looked up at bind time and captured by the click listener. A true result sends the
            // tap straight to the player with the whole list.
            final boolean isExists = db.IsExistsPageBookImage(String.valueOf(bookModel.getBookId()));
            paramsCarView = new RelativeLayout.LayoutParams(width.intValue(), height.intValue());
            paramsCarView.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, margin, margin, margin);
            params.addRule(RelativeLayout.BELOW, R.id.imageItem);

            dataHolder.imageItem.setLayoutParams(paramsCarView);
            dataHolder.txtTileBook.setLayoutParams(params);
            // If no width was stored, width is 0 and no cover load is started.
            if (width.intValue() > 0 && height.intValue() > 0) {
                Glide
                        .with(dataHolder.imageItem.getContext())
                        .load(bookModel.getCoverSmall())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .override(width.intValue(), height.intValue())
                        .centerCrop()
                        .into(dataHolder.imageItem);

            }
            dataHolder.imageItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Static counter shared across screens. When it equals NUMBER_CLICK_SHOW_ADS
                    // it is reset below, or in showAdEpapersmart.
                    Cache.mCountClickItem += 1;
                    editor = sp.edit();
                    editor.putBoolean(Cache.CLICK_PLAY, false);
                    // Saves the dataset index, not the adapter position, so the header offset is
                    // already removed.
                    editor.putInt(Cache.VITRI_BAI, finalPosition);
                    editor.apply();
                    Cache.PosClickListPageAudioBook = 0;
                    Cache.bookName = bookModel.getBookTitle();
                    // Loads the cover asynchronously into the shared Cache bitmap at 300x300. It
                    // may finish after the next screen has opened.
                    Glide.with(dataHolder.imageItem.getContext()).
                            load(bookModel.getCoverSmall()).
                            asBitmap()
                            .error(R.drawable.ic_logo_epapersmart)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .into(new SimpleTarget<Bitmap>(300, 300) {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    Cache.bitmapCoverBook = resource;
                                }
                            });
                    // Stops any running playback service before a new book is opened.
                    Intent serviceIntent = new Intent(holder.itemView.getContext(),
                            Media_Player_Service_HubApp.class);
                    holder.itemView.getContext().stopService(serviceIntent);

                    if (!TextUtils.isEmpty(mFullscreen_ad_unit_id)) {
                        if (Cache.mCountClickItem == Cache.NUMBER_CLICK_SHOW_ADS) {
                            Cache.mCountClickItem = 0;
                            // This only loads the next interstitial. Showing it is left to callers
                            // of showFullBanner.
                            requestNewInterstitial();
                        }
                    }

                    ToGoClassPlay(view, dataHolder, finalPosition, isExists);


                }
            });

        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            // The spinner shows only when at least ITEM_COUNT entries exist and the count is a
            // multiple of 50. Example: 100 entries shows it, while 101 after an ad insert hides
            // it.
            if (mDataset.size() < MainActivity.ITEM_COUNT) {
                loadingViewHolder.progressBar.setVisibility(ProgressBar.GONE);
            } else {
                if (mDataset.size() >= MainActivity.ITEM_COUNT && mDataset.size() % 50 == 0) {
                    loadingViewHolder.progressBar.setVisibility(ProgressBar.VISIBLE);
                    loadingViewHolder.progressBar.setIndeterminate(true);
                } else {
                    loadingViewHolder.progressBar.setVisibility(ProgressBar.GONE);
                }
            }
        } else if (holder instanceof AdsHolder) {
            // Takes the manager's next ad on each bind. AdsHolder only exists once an ad has
            // loaded, and that only happens after initNativeAd created the manager.
            nativeAd = manager.nextNativeAd();
            final AdsHolder dataAdsHolder = (AdsHolder) holder;
            dataAdsHolder.title.setText(nativeAd.getAdTitle());
            dataAdsHolder.media.setNativeAd(nativeAd);
            dataAdsHolder.btnInstall.setText(nativeAd.getAdCallToAction());
            // Create Ad Choices icon
            dataAdsHolder.adChoice.removeAllViews();
            AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
            adChoicesView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping AdChoices re-binds the whole grid.
                    notifyDataSetChanged();
                }
            });
            dataAdsHolder.adChoice.addView(adChoicesView);
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(dataAdsHolder.media);
            clickableViews.add(dataAdsHolder.title);
            clickableViews.add(dataAdsHolder.btnInstall);

            // Only the container and these three views report clicks to the ad.
            nativeAd.registerViewForInteraction(dataAdsHolder.container, clickableViews);
        }
    }

    /**
     * Inclusive on both ends and needs max >= min. Example: min 20, max 29 gives nextInt(10) + 20,
     * so 20..29.
     */
    private int generateRandomNumber(int min, int max) {
        return RANDOMISER.nextInt((max + 1) - min) + min;
    }

    /**
     * An empty dataset still reports one item, the footer, or two with a header.
     */
    @Override
    public int getItemCount() {
        if (arrAppBanner != null && arrAppBanner.size() > 0) {
            return mDataset.size() + 2;
        } else {
            return mDataset.size() + 1;
        }
    }

    // setFilter
    public void setFilter(ArrayList<BookModel> filterModelList) {
        if (filterModelList != null) {
            mDataset = new ArrayList<>();
            mDataset.addAll(filterModelList);
            notifyDataSetChanged();
        }
    }

    /**
     * Gives setAdPageTwo a chance to insert a placeholder before the full refresh, which
     * setAdPageTwo does not trigger itself.
     */
    public void setnotifyDataSetChanged() {

        setAdPageTwo();
        notifyDataSetChanged();
    }

    /**
     * Adds a second placeholder at a random index in [LAST_INDEX, size - 1], but only when that
     * index is at least ITEM_PAGE_BOOK. Example: LAST_INDEX 20 and 40 entries give 20..39.
     * LAST_INDEX must parse as an int, or parseInt throws NumberFormatException.
     */
    private void setAdPageTwo() {
        if (mDataset != null && isHaveAdsNative
                && mDataset.size() > SplassScreen.ITEM_PAGE_BOOK && nativeAd != null
                && nativeAd.isAdLoaded()
                && Integer.parseInt(MainActivity.LAST_INDEX) < mDataset.size()) {
            int nRandom = generateRandomNumber(Integer.parseInt(MainActivity.LAST_INDEX), mDataset.size() - 1);
            // The ad advances even when no placeholder is inserted below.
            nativeAd = manager.nextNativeAd();
            if (nRandom >= SplassScreen.ITEM_PAGE_BOOK && nRandom < mDataset.size()) {
                ADS_POSITION_2 = nRandom;
                isHaveAdsNative = true;
                BookModel bkAds = new BookModel();
                bkAds.setBookTitle("nativeAd");
                mDataset.add(ADS_POSITION_2, bkAds);
            }
        }
    }

    /**
     * Appends and may insert an ad placeholder, then refreshes everything. Unlike addAll, it
     * neither saves the list to file nor replaces the banner list.
     */
    public void setDataChange(ArrayList<BookModel> list) {
        if (mDataset != null && list != null) {
            this.mDataset.addAll(list);
            setAdPageTwo();

        }

        notifyDataSetChanged();
    }

    private RelativeLayout.LayoutParams paramsCarView;


    /**
     * Measures the text with its width capped and its height unbounded, and returns the height it
     * would need.
     */
    public static int getHeight(TextView mTextView, int width) {
        mTextView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return mTextView.getMeasuredHeight();
    }


    /**
     * Converts dp to pixels with the screen density. Example: 8 dp at density 2.0 gives 16 px.
     */
    private int dp2px(Context context, int dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Shared field, and each write path assigns a fresh editor before applying.
     */
    private SharedPreferences.Editor editor;

    /**
     * Books already in the local page-image table open the player with the whole list and the
     * index. Others need a network connection and are routed by view type id 3, 1, 4 or 2. Any
     * other id does nothing once online.
     */
    private void ToGoClassPlay(final View viewItem, final DataObjectHolder holderPlay, final int pos, final boolean isExists) {
        if (isExists) {
            Intent go = new Intent(holderPlay.imageItem.getContext(), Media_Player_HubApp.class);
            go.putExtra("position", pos);
            // pos is a dataset index, so it lines up with this list even when a header is shown.
            go.putExtra("arrBook", mDataset);
            go.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            viewItem.getContext().startActivity(go);
        } else {
            if (Utilities.checkInternetConnection(holderPlay.imageItem.getContext())) {
                editor = sp.edit();
                editor.putString(Cache.MEDIA_URL, "");
                editor.apply();
                if (mDataset.get(pos).getViewTypeId() == 3) {
                    Cache.ViewType = 3;
                    Intent goLY = new Intent(holderPlay.imageItem.getContext(), List_Youtube.class);
                    goLY.putExtra("bookModel", mDataset.get(pos));
                    viewItem.getContext().startActivity(goLY);
                } else if (mDataset.get(pos).getViewTypeId() == 1) {
                    Cache.ViewType = 1;
                    Intent goTTS = new Intent(holderPlay.imageItem.getContext(), Media_Player_HubApp.class);
                    goTTS.putExtra("bookModel", mDataset.get(pos));
                    goTTS.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    viewItem.getContext().startActivity(goTTS);
                } else if (mDataset.get(pos).getViewTypeId() == 4) {
                    Cache.ViewType = 1;
                    Intent serviceIntent = new Intent(holderPlay.itemView.getContext(),
                            Media_Player_Service_HubApp.class);
                    holderPlay.itemView.getContext().stopService(serviceIntent);
                    // Started from the adapter's context, not the view's. The broadcast below is
                    // sent after the viewer has been started.
                    Intent intentBook = new Intent(context, EpubViewerActivity.class);
                    intentBook.putExtra("BOOK_MODEL", mDataset.get(pos));
                    context.startActivity(intentBook);

                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("ACTION_TOOLBAR_MEDIA");
                    context.sendBroadcast(broadcastIntent);
                } else if (mDataset.get(pos).getViewTypeId() == 2) {
                    Intent serviceIntent = new Intent(holderPlay.itemView.getContext(),
                            Media_Player_Service_HubApp.class);
                    holderPlay.itemView.getContext().stopService(serviceIntent);
                    editor = sp.edit();
                    editor.putString(Cache.MEDIA_URL, "");
                    editor.apply();
                    Cache.ViewType = 2;
                    Intent goAudio = new Intent(holderPlay.itemView.getContext(), Audio_Book.class);
                    goAudio.putExtra("bookModel", mDataset.get(pos));
                    goAudio.putExtra("isMain", false);
                    viewItem.getContext().startActivity(goAudio);

                }
            } else {
                Intent serviceIntent = new Intent(holderPlay.itemView.getContext(),
                        Media_Player_Service_HubApp.class);
                holderPlay.itemView.getContext().stopService(serviceIntent);
                String title = holderPlay.itemView.getContext().getText(R.string.notify)
                        .toString();
                String message = holderPlay.itemView.getContext()
                        .getText(R.string.internet_not_connected).toString();
                Utilities.showAlertDialog(holderPlay.imageItem.getContext(),
                        title, message);
            }
        }

    }


    /**
     * Picks which interstitial network requestNewInterstitial and showFullBanner use. It stays
     * true unless a Facebook interstitial is configured.
     */
    private boolean isAdmob = true;

    /**
     * Reads the ad configuration saved under Cache.OBJECT_ADS. If none is stored, no native or
     * interstitial ads are set up.
     */
    private void setUpQuangCao(Context context) {
        android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        AdsAppModel appModel = (AdsAppModel) Utilities.loadListFromFile(context, Cache.OBJECT_ADS);
        if (appModel != null) {
            AdConfigModel native_Config = appModel.getNative();
            // Native ads are only set up for network id 3 with a non-empty unit id.
            if (native_Config != null && native_Config.getAdNetworkId() == 3) {
                if (!TextUtils.isEmpty(native_Config.getExternalAd().getAdUnitId())) {
                    String mAdNative = native_Config.getExternalAd().getAdUnitId();
                    initNativeAd(mAdNative);
                }
            }
            AdConfigModel fullbanner = appModel.getInterstitial();
            if (fullbanner != null) {
                // Network id 1 uses local ads, which leaves mFullscreen_ad_unit_id empty, so cover
                // taps never request a network interstitial.
                if (fullbanner.getAdNetworkId() == 1) {
                    isEpapersmart = true;
                    setupEpapersmartFullscreen(fullbanner);
                } else {
                    String mFullscreen = fullbanner.getExternalAd().getAdUnitId();
                    if (!TextUtils.isEmpty(mFullscreen)) {
                        mFullscreen_ad_unit_id = mFullscreen;
                        // Id 2 selects AdMob and id 3 selects Facebook. For other ids the unit id
                        // is stored but no interstitial is built.
                        if (fullbanner.getAdNetworkId() == 2) {
                            isAdmob = true;
                            setupAdmodFullBanner(mFullscreen_ad_unit_id);
                        } else if (fullbanner.getAdNetworkId() == 3) {
                            isAdmob = false;
                            setupFacebookFullscreen(mFullscreen_ad_unit_id);
                        }
                    }
                }
            }

        }
    }

    /**
     * Sets the unit on the shared AdMob interstitial and loads the first ad right away. The
     * listener overrides only call the superclass.
     */
    private void setupAdmodFullBanner(final String idFullBanner) {
        if (!TextUtils.isEmpty(idFullBanner)) {
            mInterstitialAd.setAdUnitId(idFullBanner);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }
            });
            requestNewInterstitial();
        }
    }

    /**
     * Loads on whichever network was selected and skips quietly if that object was never created.
     */
    private void requestNewInterstitial() {
        if (isAdmob) {
            if (mInterstitialAd != null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
            }
        } else {
            if (facebookInterstitialAd != null) {
                facebookInterstitialAd.loadAd();
            }
        }
    }

    /**
     * Shows an interstitial only if one has finished loading. With local ads configured, it also
     * tries the local ad screen, which has its own click-count check.
     */
    public void showFullBanner() {
        if (isAdmob) {
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }

        } else {
            if (facebookInterstitialAd != null
                    && facebookInterstitialAd.isAdLoaded()) {
                facebookInterstitialAd.show();
            }
        }
        if (isEpapersmart) {
            showAdEpapersmart();
        }
    }

    private com.facebook.ads.InterstitialAd facebookInterstitialAd;

    /**
     * Only creates the ad and its listener. The first load happens when the click count reaches
     * the threshold.
     */
    private void setupFacebookFullscreen(String idFullBanner) {
        facebookInterstitialAd = new com.facebook.ads.InterstitialAd(context, idFullBanner);
        facebookInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }
        });

    }

    /**
     * Releases the Facebook interstitial and clears the static AdMob reference held by
     * SplassScreen. The adapter's own AdMob object and native manager are left untouched.
     */
    public void destroyAds() {
        if (facebookInterstitialAd != null) {
            facebookInterstitialAd.destroy();
        }
        if (SplassScreen.admobInterstitialAd != null) {
            SplassScreen.admobInterstitialAd = null;
        }
    }


    private boolean isEpapersmart = false;
    /**
     * Local ads from the interstitial config, filled only when network id 1 is set up.
     */
    ArrayList<LocalAdModel> list = new ArrayList<>();

    private void setupEpapersmartFullscreen(AdConfigModel fullbanner) {
        if (fullbanner != null) {
            list = fullbanner.getLocalAds();
        }
    }


    /**
     * Opens the first local ad only when the shared counter equals NUMBER_CLICK_SHOW_ADS, then
     * resets it. Because the tap handler resets the counter first when an external unit id exists,
     * this mainly applies to the local-ad setup.
     */
    private void showAdEpapersmart() {
        if (list != null && list.size() > 0 && Cache.mCountClickItem == Cache.NUMBER_CLICK_SHOW_ADS) {
            Cache.mCountClickItem = 0;
            Intent goAds = new Intent(context, EpapersmartAdsActivity.class);
            goAds.putExtra("LOCAL_MODEL", list.get(0));
            goAds.putExtra("IS_ONLY_CLOSE", true);
            context.startActivity(goAds);
        }

    }
}
