/*
 * Feeds a ViewPager one page per banner. Each page is a full-size, center-cropped ImageView that
 * Glide fills from the banner's image URL. The view itself serves as the page key, so creating,
 * matching and removing a page all deal in that one ImageView.
 */
package calrivo.hungkimminhcorp.Adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import calrivo.hungkimminhcorp.Model.AppBannerModel;

/**
 * The banners of a category, one image to a page, for the header of the book grid.
 */
public class BannerAdapter extends PagerAdapter {
    private final Context context;
    private final ArrayList<AppBannerModel> banners;

    public BannerAdapter(Context context, ArrayList<AppBannerModel> banners) {
        this.context = context;
        this.banners = banners;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This holds because instantiateItem returns the ImageView itself as the key for its page.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context).load(banners.get(position).getImageUrl()).into(image);
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added to the container for this position.
        container.removeView((View) object);
    }
}
