/*
 * Shows a list of book covers, each loaded as a full-size bitmap from the book's large cover URL.
 * Tapping a cover opens Media_Player_HubApp with the tapped position and the whole book list, so
 * the player can move between books. Each holder keeps its Glide target so a rebind can cancel the
 * previous load.
 */
package calrivo.hungkimminhcorp.Adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

import calrivo.hungkimminhcorp.MediaPlayer.Media_Player_HubApp;
import calrivo.hungkimminhcorp.Model.BookModel;
import calrivo.hungkimminhcorp.R;

public class LayoutAdapter extends RecyclerView.Adapter<LayoutAdapter.SimpleViewHolder> {

    private final Context mContext;
    SharedPreferences sp;
    public RecyclerView mRecyclerView;
    ArrayList<BookModel> arrBook;

    SharedPreferences.Editor editor;

    public LayoutAdapter(final Context context, RecyclerView recyclerView, ArrayList<BookModel>
            arrBook) {
        mContext = context;
        this.mRecyclerView = recyclerView;
        this.arrBook = arrBook;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_item, parent, false);
        sp = view.getContext().getSharedPreferences("MyFileRef", Context.MODE_PRIVATE);
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, final int position) {

        // SIZE_ORIGINAL loads the full-resolution bitmap instead of one scaled to the ImageView,
        // and the bitmap is applied by hand in onResourceReady. A recycled holder's earlier load
        // is cancelled first, so its late bitmap cannot land on this row.
        if (holder.cover != null) {
            Glide.clear(holder.cover);
        }
        // The target is stored on the holder so the next bind can clear it. error() supplies the
        // drawable that onLoadFailed shows.
        holder.cover = Glide.with(holder.imageItem.getContext()).load(arrBook.get(position).getCoverLarge())
                .asBitmap()
                .error(R.drawable.ic_image_error)
                .into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                    @Override
                    public void onResourceReady(final Bitmap bitmap, final GlideAnimation<? super
                            Bitmap> glideAnimation) {
                        // The view is made visible once a bitmap, or on failure the error drawable, arrives.
                        holder.imageItem.setVisibility(View.VISIBLE);
                        holder.imageItem.setImageBitmap(bitmap);

                    }


                    @Override
                    public void onLoadStarted(final Drawable placeholder) {
                        super.onLoadStarted(placeholder);

                    }

                    @Override
                    public void onLoadFailed(final Exception e, final Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        holder.imageItem.setVisibility(View.VISIBLE);
                        holder.imageItem.setImageDrawable(errorDrawable);

                    }
                });

        // The position is captured at bind time, so the tap always sends the index this row had
        // when last bound.
        holder.imageItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent intent = new Intent(holder.imageItem.getContext(), Media_Player_HubApp
                        .class);
                intent.putExtra("position", position);
                // The list goes through putExtra(String, Serializable), so every BookModel in it
                // must be serializable for the intent to be delivered.
                intent.putExtra("arrBook", arrBook);
                v.getContext().startActivity(intent);


            }
        });
    }

    @Override
    public int getItemCount() {
        return arrBook.size();
    }

    public class SimpleViewHolder extends RecyclerView.ViewHolder{
        ImageView imageItem;
        /**
         * The pending or finished cover load for this row, replaced on every bind.
         */
        Target<Bitmap> cover;

        public SimpleViewHolder(View itemView) {
            super(itemView);

            imageItem = (ImageView) itemView.findViewById(R.id.imageItem);
        }
    }
}
