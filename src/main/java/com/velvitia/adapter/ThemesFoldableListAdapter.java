/*
 * Feeds theme thumbnails to a list view: each position's asset name is loaded through
 * BaseActivity.themeHandler into an ImageView, and row views are reused through a holder kept in
 * the view's tag.
 */
package com.velvitia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velvitia.R;
import com.velvitia.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ThemesFoldableListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    /**
     * Replaced by the caller's list, not a copy; its size is the row count.
     */
    private List<String> thumbsList = new ArrayList<>();

    public ThemesFoldableListAdapter(Context context, List<String> thumbsList) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.thumbsList = thumbsList;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A null view means there is no row to recycle, so one is inflated and its holder is
        // stored in the tag for the else branch to read back.
        if (view == null) {
            view = inflater.inflate(R.layout.item_theme_thumb, null, false);
            viewHolder = new ViewHolder();
            viewHolder.imgThemePage = (ImageView) view.findViewById(R.id.imgThemePage);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) view.getTag();
        }
        // The bitmap is loaded again on every call, recycled rows included.
        viewHolder.imgThemePage.setImageBitmap(BaseActivity.themeHandler.getBitmapFromAssets(context, thumbsList.get(pos), 2));
        return view;
    }


    static class ViewHolder {
        ImageView imgThemePage;
    }

    @Override
    public int getCount() {
        return thumbsList.size();
    }

    /**
     * Returns the position itself, not the thumbnail name, so callers of getItem get the index
     * back.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


}
