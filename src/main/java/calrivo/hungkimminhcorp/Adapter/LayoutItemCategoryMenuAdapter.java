/*
 * Shows book-set names as a menu and highlights the entry whose index is stored in isClick. A tap
 * records that index and broadcasts "ACTION_ITEM_MENU" with the position for a receiver to act on.
 * The adapter does not notify itself, so the highlight changes only when rows are rebound. After
 * every bind it posts a task that measures the row and broadcasts "ACTION_HEIGHT_ITEM_MENU", so
 * scrolling sends one height broadcast per bound row.
 */
package calrivo.hungkimminhcorp.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import calrivo.hungkimminhcorp.Config.Config;
import calrivo.hungkimminhcorp.Model.BookSetModel;
import calrivo.hungkimminhcorp.R;

public class LayoutItemCategoryMenuAdapter extends RecyclerView.Adapter<LayoutItemCategoryMenuAdapter.DataObjectHolder> {

    Context context;
    ArrayList<BookSetModel> mDataset;
    private int heightItem;
    /**
     * Index of the highlighted row; the default 0 highlights the first entry until something else
     * is chosen.
     */
    int isClick = 0;

    public LayoutItemCategoryMenuAdapter(ArrayList<BookSetModel> mDataset, Context context) {
        this.context = context;
        this.mDataset = mDataset;
    }

    public int getIsClick() {
        return isClick;
    }

    public void setIsClick(int isClick) {
        this.isClick = isClick;
    }


    @Override
    public DataObjectHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view
                = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_item_category, parent, false);

        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);

        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {
        holder.txtCategory.setText(mDataset.get(position).getBookSetName());

        // The selected row gets orange_700 and all others white; setting both colours is needed
        // because recycled views keep their old text colour.
        if (isClick == position) {
            holder.txtCategory.setTextColor(holder.txtCategory.getContext().getResources().getColor(R
                    .color.orange_700));
        } else {
            if (isClick == position) {
                holder.txtCategory.setTextColor(holder.txtCategory.getContext().getResources().getColor(R
                        .color.orange_700));
            } else {
                holder.txtCategory.setTextColor(holder.txtCategory.getContext().getResources().getColor(R
                        .color.white));
            }
        }

        holder.relaItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the stored index changes here; the old and new rows keep their colours
                // until rebound.
                isClick = position;
                Intent intent = new Intent();
                intent.setAction("ACTION_ITEM_MENU");
                intent.putExtra(Config.ITEM_POSITION, position);
                context.sendBroadcast(intent);
            }
        });
        // Report the measured item height once the view is laid out
        holder.itemView.post(new Runnable() {
            @Override
            public void run() {
                // The posted task runs after the current layout pass, so the height is the
                // laid-out row size; each row overwrites heightItem with its own value.
                int height = holder.itemView.getHeight();
                setHeightItem(height);
                Intent intent = new Intent();
                intent.setAction("ACTION_HEIGHT_ITEM_MENU");
                intent.putExtra(Config.HEIGHT_ITEM_MENU, getHeightItem());
                context.sendBroadcast(intent);
            }
        });
    }


    @Override
    public int getItemCount() {
        return mDataset.size();
    }


    public int getHeightItem() {
        return heightItem;
    }

    public void setHeightItem(int heightItem) {
        this.heightItem = heightItem;
    }

    public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txtCategory;
        RelativeLayout relaItem;

        public DataObjectHolder(View view) {
            super(view);

            // relaItem is the row's click target, wired in onBindViewHolder.
            relaItem = (RelativeLayout) view.findViewById(R.id.relaItem5);
            txtCategory = (TextView) view.findViewById(R.id.txtCategory);

        }

        @Override
        public void onClick(View view) {
        }


    }
}
