/*
 * Supplies a ViewPager with one page per PageModel, inflating one shared item layout and choosing
 * by page type whether the page shows an HTML WebView, a zoomable image, or a button that opens
 * the HTML in a full-screen dialog. Image pages are fetched with Glide at original size and handed
 * to SubsamplingScaleImageView, and the progress bar is hidden once loading succeeds or fails.
 * Tapping the content or the image, or touching the WebView, broadcasts ACTION_IMAGE_ADAPTER and
 * stores a media URL that callers read back through getUrlMp3. The adapter keeps the caller's list
 * by reference, and delete clears that same list.
 */
package calrivo.hungkimminhcorp.Adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.util.ArrayList;

import calrivo.hungkimminhcorp.MediaPlayer.Media_Player_HubApp;
import calrivo.hungkimminhcorp.Model.PageModel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.Utils.Cache;

public class ViewPagerAdapter extends PagerAdapter {
    /**
     * Replaced by the caller's list in the constructor, but only when a context is given;
     * otherwise it stays this empty list.
     */
    ArrayList<PageModel> arrPage = new ArrayList<>();
    String htmlHeader = "<html><body>";
    String htmlFooter = "</body></html>";
    /**
     * Empty until the constructor sets it; it is then put in front of every HTML string that
     * either WebView loads.
     */
    String head = "";
    int width = 0;
    int height = 0;
    SharedPreferences sp;
    LayoutInflater inflater;
    Context context;
    /**
     * The URL picked by the most recent tap or touch on any page; it is null until the first one.
     */
    public String urlMp3;

    /**
     * Sets every field beyond its default only when context is non-null.
     */
    public ViewPagerAdapter(Context context, ArrayList<PageModel> arrPage) {
        if (context != null) {
            this.context = context;
            this.arrPage = arrPage;
            sp = context.getSharedPreferences("MyFileRef", Context.MODE_PRIVATE);
            // Read from the "MyFileRef" preferences under the Cache keys, and 0 when a key was
            // never stored.
            width = sp.getInt(Cache.WIDTH_HINH, 0);
            height = sp.getInt(Cache.HEIGHT_HINH, 0);
            // The img rule stretches every image to the WebView's width and keeps its aspect ratio
            // through height auto.
            head = "<head> <style>img{display: inline;height: auto;max-width: 100%; width:100%;}" +
                    "</style> <style>body {font-family: 'Roboto';  }</style></head>";
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

    }

    @Override
    public int getCount() {
        // Follows the shared list, so after delete() the pager has no pages.
        return  arrPage.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The cast in destroyItem needs the root of layout_media_player_item to be a
        // RelativeLayout, or it throws ClassCastException.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // With attachToRoot false, the call returns the item's own root; that root is added to the
        // container below and returned as this page's key.
        View itemView = inflater.inflate(R.layout.layout_media_player_item, container, false);
        final SubsamplingScaleImageView imageMedia = (SubsamplingScaleImageView) itemView.findViewById(R.id.imageMediaItem);
        imageMedia.setZoomEnabled(true);
        imageMedia.setDoubleTapZoomScale(5f);
        final ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        final ImageView imgText = (ImageView) itemView.findViewById(R.id.imgText);
        final RelativeLayout relaContent = (RelativeLayout) itemView.findViewById(R.id.relaContenMediaItem);
        final WebView wvTextPage = (WebView) itemView.findViewById(R.id.wvTextPage);
        wvTextPage.setBackgroundColor(context.getResources().getColor(R.color.grey_300));
        // Each branch sets visibility by page type, and a type matching none of the three keeps
        // the layout's defaults; the visibility chosen here later decides whether an image is
        // loaded.
        if (arrPage.get(position).getPageType().equals(PageModel.PAGE_TYPE_TEXT_AUDIO)) {
            // With HTML, the text is shown inline and the image is hidden; without HTML, the image
            // and spinner stay visible so the image load below runs.
            if (!TextUtils.isEmpty(arrPage.get(position).getHTML())) {
                wvTextPage.setVisibility(View.VISIBLE);
                imageMedia.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                imgText.setVisibility(View.GONE);
                // For example, an embedded tag with width="500" becomes width="100%" and then
                // fills the page.
                String newHtml = arrPage.get(position).getHTML().replace("width=\"500\"", "width=\"100%\"");
                String htmlText = "";
                htmlText += htmlHeader;
                htmlText += newHtml;
                htmlText += htmlFooter;

                wvTextPage.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(@NonNull WebView view, @NonNull String url) {
                        return false; // Force the new link to open within the webview
                    }
                });
                wvTextPage.setScrollbarFadingEnabled(false);
                // Enable JavaScript, disable zoom
                WebSettings webSettings = wvTextPage.getSettings();
                webSettings.setJavaScriptEnabled(true);
                // Fixed at 100 percent here, while the dialog view uses 124 with zoom on.
                webSettings.setTextZoom(100);
                webSettings.setSupportZoom(false);
                webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                // Because head comes before htmlHeader, the style block is the first thing in the
                // loaded string, ahead of the html tag.
                wvTextPage.loadDataWithBaseURL(null, head + htmlText, "text/html", "UTF-8", null);
            } else {
                wvTextPage.setVisibility(View.GONE);
                imageMedia.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                imgText.setVisibility(View.GONE);
            }


        } else if (arrPage.get(position).getPageType().equals(PageModel.PAGE_TYPE_VIDEO_TEXT)) {
            // The spinner is hidden either way, and the image stays visible only when there is no
            // video URL, so an image is fetched only for pages without video.
            wvTextPage.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(arrPage.get(position).getHTML()))
                imgText.setVisibility(View.VISIBLE);
            else
                imgText.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(arrPage.get(position).getVideoUrl()))
                imageMedia.setVisibility(View.GONE);
            else
                imageMedia.setVisibility(View.VISIBLE);

        } else if (arrPage.get(position).getPageType().equals(PageModel.PAGE_TYPE_HINH_TEXT_AUDIO)) {
            // The image and spinner are always shown here, and the text button appears only when
            // the page has HTML.
            wvTextPage.setVisibility(View.GONE);
            imageMedia.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(arrPage.get(position).getHTML()))
                imgText.setVisibility(View.VISIBLE);
            else
                imgText.setVisibility(View.GONE);
        }
        // The listener is set on every page, but a GONE view gets no clicks, so it fires only
        // where a branch above made imgText visible.
        imgText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String htmlText = "";
                htmlText += htmlHeader;
                // Each click builds a new dialog, and its back button only dismisses it.
                final Dialog dialog = new Dialog(context, R.style.Dialog_Fullscreen);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.setContentView(R.layout.layout_text_page_item);
                ImageView back = (ImageView) dialog.findViewById(R.id.imgBack);
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // Unlike the inline view, this copy of the HTML keeps its width="500" attributes.
                htmlText += arrPage.get(position).getHTML();
                htmlText += htmlFooter;
                WebView wvText = (WebView) dialog.findViewById(R.id.wvTextPage);
                wvText.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(@NonNull WebView view, @NonNull String url) {
                        return false; // Force the new link to open within the webview
                    }
                });
                WebSettings webSettings = wvText.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setTextZoom(124);
                webSettings.setSupportZoom(true);

                webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                wvText.loadDataWithBaseURL(null, head + htmlText, "text/html", "UTF-8", null);
                // The bottom_up animation is started on the WebView before the dialog is shown, so
                // it plays as the dialog appears.
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.bottom_up);
                wvText.startAnimation(animation);
                dialog.show();
            }
        });

        // Runs only for branches that left imageMedia visible; it shows the spinner again even
        // after the VIDEO_TEXT branch hid it.
        PageModel pageItem = arrPage.get(position);
        if (pageItem != null && imageMedia.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
            setImage(pageItem, context, imageMedia, progressBar);
        }
        // Both branches send the same broadcast; only the stored URL differs, which is the local
        // URL when it is non-empty and the media URL otherwise.
        relaContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(arrPage.get(position).getLocalMediaUrl())) {
                    Intent showImageAdapter = new Intent();
                    showImageAdapter.setAction(Media_Player_HubApp.ACTION_IMAGE_ADAPTER);
                    v.getContext().sendBroadcast(showImageAdapter);
                    setUrlMp3(arrPage.get(position).getLocalMediaUrl());
                } else {
                    Intent showImageAdapter = new Intent();
                    showImageAdapter.setAction(Media_Player_HubApp.ACTION_IMAGE_ADAPTER);
                    v.getContext().sendBroadcast(showImageAdapter);
                    setUrlMp3(arrPage.get(position).getMediaUrl());
                }

            }
        });
        // Same as the content tap, except that with no local URL it stores the audio URL instead
        // of the media URL.
        imageMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(arrPage.get(position).getLocalMediaUrl())) {
                    Intent showImageAdapter = new Intent();
                    showImageAdapter.setAction(Media_Player_HubApp.ACTION_IMAGE_ADAPTER);
                    v.getContext().sendBroadcast(showImageAdapter);
                    setUrlMp3(arrPage.get(position).getLocalMediaUrl());
                } else {
                    Intent showImageAdapter = new Intent();
                    showImageAdapter.setAction(Media_Player_HubApp.ACTION_IMAGE_ADAPTER);
                    v.getContext().sendBroadcast(showImageAdapter);
                    setUrlMp3(arrPage.get(position).getAudioUrl());
                }
            }
        });
        // Acts only on ACTION_DOWN, so a single gesture triggers one broadcast; returning false
        // lets the WebView still scroll and follow links.
        wvTextPage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!TextUtils.isEmpty(arrPage.get(position).getLocalMediaUrl())) {
                        Intent showImageAdapter = new Intent();
                        showImageAdapter.setAction(Media_Player_HubApp.ACTION_IMAGE_ADAPTER);
                        v.getContext().sendBroadcast(showImageAdapter);
                        setUrlMp3(arrPage.get(position).getLocalMediaUrl());
                    } else {
                        Intent showImageAdapter = new Intent();
                        showImageAdapter.setAction(Media_Player_HubApp.ACTION_IMAGE_ADAPTER);
                        v.getContext().sendBroadcast(showImageAdapter);
                        setUrlMp3(arrPage.get(position).getMediaUrl());
                    }
                }
                return false;
            }
        });
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the item view returned by instantiateItem, so this removes exactly the
        // page's root from the pager.
        container.removeView((RelativeLayout) object);

    }

    /**
     * Clears the caller's own list; the size check only skips clear when the list is already
     * empty.
     */
    public void delete() {
        if (arrPage.size() > 0)
            arrPage.clear();
    }

    /**
     * Returns null until a page has been tapped or touched.
     */
    public String getUrlMp3() {
        return urlMp3;
    }

    public void setUrlMp3(String url) {
        this.urlMp3 = url;
    }

    private void setImage(PageModel item, Context context, final SubsamplingScaleImageView imgMedia, final
    ProgressBar progressBar) {
        // The application context ties the request to the app's lifetime rather than to the
        // screen. A thumbnail at 0.0001 of full size can reach the same target before the full
        // image does.
        Glide.with(context.getApplicationContext())
                .load(item.getPageFullSizeUrl())
                .asBitmap()
                .priority(Priority.IMMEDIATE)
                .thumbnail(0.0001f)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .fitCenter()
                .into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL) {
                    // Target.SIZE_ORIGINAL asks Glide for the full-resolution bitmap, and the view
                    // then does its own scaling and zoom; the spinner is hidden on the first
                    // bitmap that arrives.
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        imgMedia.setImage(ImageSource.bitmap(resource));
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        // On failure the spinner is hidden and the image view is left without
                        // content.
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

}
