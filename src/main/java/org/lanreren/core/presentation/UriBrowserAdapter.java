/*
 * Shows a list of Uris, each with a book icon and its last path segment as the label; setUris
 * replaces the list and invalidates the view.
 */
package org.lanreren.core.presentation;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ehubly.upcoin.R;

import java.util.Collections;
import java.util.List;

public class UriBrowserAdapter extends BaseAdapter
{
    /**
     * Empty until setUris runs, so the list starts with no rows.
     */
    private List<Uri> uris = Collections.emptyList();

    @Override
    public int getCount()
    {
        return uris.size();
    }

    @Override
    public Uri getItem(int position)
    {
        return uris.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are positions, so they change whenever setUris replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.browseritem, parent, false);
        ImageView itemIcon = (ImageView) itemView.findViewById(R.id.browserItemIcon);
        Uri uri = uris.get(position);
        TextView textView = (TextView)itemView.findViewById(R.id.browserItemText);
        // A Uri with no path gives a null segment, which the TextView shows as empty text.
        textView.setText(uri.getLastPathSegment());
        itemIcon.setImageResource(R.drawable.book);
        return itemView;
    }

    public void setUris(List<Uri> uris)
    {
        this.uris = uris;
        notifyDataSetInvalidated();
    }
}
