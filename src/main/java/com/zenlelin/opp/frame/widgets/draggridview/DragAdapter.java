/*
 * Backs a draggable image grid whose entries are maps keyed "isLocal", "item_image" and
 * "item_text". getView builds each cell from one map. Local entries supply a Bitmap; other entries
 * supply a file name that is appended to API.QINIUURL and loaded through Universal Image Loader.
 * Through DragGridBaseAdapter, the grid blanks the dragged cell with setHideItem and moves entries
 * with reorderItems. addAvatar inserts new entries before the last one and caps the list at eight.
 */
package com.zenlelin.opp.frame.widgets.draggridview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlelin.opp.frame.utils.UniversalImageLoaderUtil;
import com.zenlelin.opp.youjie.R;
import com.zenlelin.opp.youjie.api.API;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;

public class DragAdapter extends BaseAdapter implements DragGridBaseAdapter {
    /**
     * -1 means no cell is hidden.
     */
    private int mHidePosition = -1;
    private Context context;
    private LinkedList<HashMap<String, Object>> list;
    private LayoutInflater mInflater;
    private DisplayImageOptions options;
    private int visibility;
    String url;

    class ViewHolder {
        ImageView image;
        TextView text;
    }

    public DragAdapter(Context context, LinkedList<HashMap<String, Object>> list) {
        this.context = context;
        this.list = list;
        this.mInflater = LayoutInflater.from(context);
        options = UniversalImageLoaderUtil.getInstance();
        url=API.QINIUURL;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new view on every call; convertView is not reused.
        View view = mInflater.inflate(R.layout.item_drag_grid, parent, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.item_image);
        TextView textView = (TextView) view.findViewById(R.id.item_text);
        ImageView deleteView = (ImageView) view.findViewById(R.id.delete);
        HashMap<String, Object> map = list.get(position);
        // Every map must hold a Boolean under "isLocal"; a missing key fails on unboxing.
        if((Boolean)map.get("isLocal"))
        {
            imageView.setImageBitmap((Bitmap)map.get("item_image"));
        }
        else
        {
            String fileName = (String)map.get("item_image");
            ImageLoader.getInstance().displayImage(url + fileName, imageView, options);

        }

        // Entries whose text is "-2" show no delete icon.
        if(map.get("item_text").equals("-2"))
        {
            deleteView.setVisibility(View.INVISIBLE);
        }
        else {
            deleteView.setVisibility(View.VISIBLE);
        }
        textView.setText((CharSequence) map.get("item_text"));
        // Defaults to 0, which is View.VISIBLE, until setVisibility is called.
        textView.setVisibility(getVisibility());
        if (position == mHidePosition) {
            // The cell keeps its place in the layout but draws nothing, leaving a gap for the
            // dragged item.
            view.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    public void addAvatar(HashMap<String, Object> map){
        int len=list.size();
        // At eight entries the last entry is replaced by the new one, so the size stays at eight.
        if(len==8){
            list.remove(7);
            list.add(map);
        }
        if(list.size()<8)
            list.add(len - 1,map);
        notifyDataSetChanged();
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    @Override
    public void reorderItems(int oldPosition, int newPosition) {
        HashMap<String, Object> temp = list.get(oldPosition);
        // Adjacent swaps carry the moved entry along and shift the entries between the two
        // positions by one. For old 1 and new 3, [a, b, c, d] becomes [a, c, d, b]. This method
        // does not notify the view itself.
        if (oldPosition < newPosition) {
            for (int i = oldPosition; i < newPosition; i++) {
                Collections.swap(list, i, i + 1);
            }
        } else if (oldPosition > newPosition) {
            for (int i = oldPosition; i > newPosition; i--) {
                Collections.swap(list, i, i - 1);
            }
        }
        list.set(newPosition, temp);
    }

    @Override
    public void setHideItem(int hidePosition) {
        this.mHidePosition = hidePosition;
        notifyDataSetChanged();
    }

    public void remove(HashMap<String, Object> item) {
        // Removes the first map whose contents are equal to item.
        list.remove(item);
        notifyDataSetChanged();
    }

    public void insert(HashMap<String, Object> item, int index) {
        list.add(index, item);
        notifyDataSetChanged();
    }

    public LinkedList<HashMap<String, Object>> getData() {
        // Returns the live list, so changes to it alter what the adapter shows.
        return list;
    }


    public void refresh(LinkedList<HashMap<String, Object>> list) {
        // Replaces the reference but keeps mHidePosition.
        this.list = list;
        notifyDataSetChanged();
    }

}
