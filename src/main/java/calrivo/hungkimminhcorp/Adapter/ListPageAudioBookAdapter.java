/*
 * The current page is kept in the static Cache.PosClickListPageAudioBook, which other code can
 * read and set, and rows are colored against it on every bind. A tap writes the page to that
 * field, to the database as the book's saved position, and to the "MyFileRef" preferences. It then
 * stops Media_Player_Service_HubApp, broadcasts ACTION_REFRESH_ACTIVITY and redraws every row.
 */
package calrivo.hungkimminhcorp.Adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import calrivo.hungkimminhcorp.MediaPlayer.Audio_Book;
import calrivo.hungkimminhcorp.MediaPlayer.Media_Player_Service_HubApp;
import calrivo.hungkimminhcorp.Model.ObjectPosition;
import calrivo.hungkimminhcorp.Model.PageModel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.database.Database;

/**
 * The audio book's pages, the current one (Cache.PosClickListPageAudioBook) marked. A tap makes a
 * page current: its position is saved, the service stops and Audio_Book rebuilds its pager, which
 * plays the saved page.
 */
public class ListPageAudioBookAdapter extends RecyclerView.Adapter<ListPageAudioBookAdapter.DataObjectHolder> {
    private Context context;
    private ArrayList<PageModel> arrPage;
    /**
     * The same "MyFileRef" preferences file that the page player reads and writes. A new editor is
     * taken on each tap.
     */
    SharedPreferences sp;
    SharedPreferences.Editor editor;

    public ListPageAudioBookAdapter(Context context, ArrayList<PageModel> arrPage) {
        this.context = context;
        this.arrPage = arrPage;
        sp = context.getSharedPreferences("MyFileRef", Context.MODE_PRIVATE);
    }

    public static class DataObjectHolder extends RecyclerView.ViewHolder {
        TextView txtPageName;

        public DataObjectHolder(View itemView) {
            super(itemView);
            txtPageName = (TextView) itemView.findViewById(R.id.txtPageName);
        }
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_page_audio_book, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, final int position) {
        holder.txtPageName.setText(arrPage.get(position).getPageName());
        // Every row is set one way or the other, so a recycled holder never keeps an earlier row's
        // grey. Only the row equal to the shared index is grey.
        holder.itemView.setBackgroundResource(position == Cache.PosClickListPageAudioBook
                ? R.color.grey_300 : R.color.transparent);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Cache.PosClickListPageAudioBook = position;
                ObjectPosition objectPosition = new ObjectPosition();
                objectPosition.setIdBook(arrPage.get(position).getBooId());
                objectPosition.setPosPage(position);
                // Time 0 records no playback progress for the newly chosen page.
                objectPosition.setTimePlay(0);
                objectPosition.setMediaUrl(arrPage.get(position).getAudioUrl());
                Database.getInstance(context).insertPositionPage(objectPosition);
                // An empty MEDIA_URL lets the rebuilt pager start the page from its beginning.
                editor = sp.edit();
                editor.putString(Cache.MEDIA_URL, "");
                // The saved playback time is cleared together with the URL.
                editor.putInt(Cache.CURRENT_DURATION, 0);
                editor.apply();
                // Stopping the service first means the previous page does not go on playing while
                // Audio_Book refreshes.
                context.stopService(new Intent(context, Media_Player_Service_HubApp.class));
                context.sendBroadcast(new Intent(Audio_Book.ACTION_REFRESH_ACTIVITY));
                // Redraws every row so that the grey moves from the old current page to the tapped
                // one.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrPage.size();
    }
}
