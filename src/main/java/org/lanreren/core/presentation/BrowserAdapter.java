/*
 * Backs a list of one directory's contents. setCurrentDirectory lists the entries that pass the
 * filter, sorts folders before files and each group by name, puts the parent folder first and
 * hands the list to the view. getView then marks that parent entry with an up arrow and its full
 * path, folders with a folder icon, and everything else with a book icon.
 */
package org.lanreren.core.presentation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ehubly.upcoin.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BrowserAdapter extends BaseAdapter
{
    /**
     * Empty until setCurrentDirectory or setFiles runs, so getCount starts at 0.
     */
    private List<File> files = Collections.emptyList();
    private final Context context;
    private final FileFilter filter;
    private File currentDirectory;

    public BrowserAdapter(Context context, FileFilter filter)
    {
        this.context = context;
        this.filter = filter;
    }

    @Override
    public int getCount()
    {
        return files.size();
    }

    @Override
    public File getItem(int position)
    {
        return files.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View itemView = LayoutInflater.from(context).inflate(R.layout.browseritem, parent, false);
        ImageView itemIcon = (ImageView) itemView.findViewById(R.id.browserItemIcon);
        File file = files.get(position);
        TextView textView = (TextView)itemView.findViewById(R.id.browserItemText);
        textView.setText(file.getName());
        // Needs setCurrentDirectory to have run first; a list supplied only through setFiles
        // leaves currentDirectory null here.
        if (file.equals(currentDirectory.getParentFile()))
        {
            itemIcon.setImageResource(R.drawable.arrowup);
            textView.setText(file.getAbsolutePath());
        }
        else if (file.isDirectory())
        {
            itemIcon.setImageResource(R.drawable.folderopen);
        }
        else
        {
            itemIcon.setImageResource(R.drawable.book);
        }
        return itemView;
    }

    public void setCurrentDirectory(File currentDirectory)
    {
        File[] files = currentDirectory.listFiles(filter);
        // listFiles returns null when the path is not a readable directory, and that becomes an
        // empty list.
        List<File> fileList = new ArrayList<File>(files != null ? Arrays.<File>asList(files) : Collections.<File>emptyList());
        this.currentDirectory = currentDirectory;
        Collections.sort(fileList, new Comparator<File>()
        {

            // Name order uses String.compareTo, so it is case-sensitive: "Zeta" sorts before
            // "alpha".
            @Override
            public int compare(File lhs, File rhs)
            {
                if(lhs.isDirectory() && rhs.isFile()){
                    return -1;
                }else
                if(lhs.isFile() && rhs.isDirectory()){
                    return 1;
                }else
                    return lhs.getName().compareTo(rhs.getName());
            }
        });
        // Added after sorting so it stays at index 0; the filesystem root has no parent and gets
        // no such entry.
        if(currentDirectory.getParentFile() != null)
            fileList.add(0, currentDirectory.getParentFile());
        setFiles(fileList);
    }

    public void setFiles(List<File> files)
    {
        // Stores the list as given and tells the view to rebuild every row.
        this.files = files;
        notifyDataSetInvalidated();
    }

    public File getCurrentDirectory()
    {
        return currentDirectory;
    }
}
