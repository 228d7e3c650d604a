/*
 * Binds each hub to a row showing its name and its logo, loaded by Glide. A tap broadcasts
 * SelectHub_Activity.ACTION_CLICK_APP_MODEL with the hub under the "APP_MODEL" extra, then
 * finishes the hosting activity. For that reason the adapter holds an Activity rather than a plain
 * Context.
 */
package calrivo.hungkimminhcorp.Login;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import calrivo.hungkimminhcorp.Model.AppModel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.RandomCode.SelectHub_Activity;
import calrivo.hungkimminhcorp.Utils.Cache;

/**
 * Rows of hubs (logo, name). A tap hands the hub to the hub picker, which opens it, and closes the
 * list.
 */
public class HubViewedAdapter extends RecyclerView.Adapter<HubViewedAdapter.DataObjectHolder> {
    private Activity context;
    private ArrayList<AppModel> mDataset;

    public HubViewedAdapter(Activity context, ArrayList<AppModel> myDataset) {
        this.context = context;
        this.mDataset = myDataset;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DataObjectHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_item_hub_viewed, parent, false));
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        // final so that the click listener can send this row's hub. The extra requires AppModel to
        // be Serializable or Parcelable.
        final AppModel app = mDataset.get(position);
        holder.txtName.setText(app.getAppName());
        String logoUrl = Cache.URL_IMG;
        // Falls back to the default image at Cache.URL_IMG when the hub has no layout or its logo
        // URL is empty. Example: a hub with a null layout shows the default image.
        if (app.getLayout() != null && !TextUtils.isEmpty(app.getLayout().getLogoUrl())) {
            logoUrl = app.getLayout().getLogoUrl();
        }
        Glide.with(context).load(logoUrl).into(holder.imgLogo);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectHub_Activity.ACTION_CLICK_APP_MODEL);
                intent.putExtra("APP_MODEL", app);
                context.sendBroadcast(intent);
                // The list closes right after sending, whether or not any receiver acts on the
                // hub.
                context.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public static class DataObjectHolder extends RecyclerView.ViewHolder {
        ImageView imgLogo;
        TextView txtName;

        public DataObjectHolder(View itemView) {
            super(itemView);
            imgLogo = (ImageView) itemView.findViewById(R.id.imgLogo);
            txtName = (TextView) itemView.findViewById(R.id.txtName);
        }
    }
}
