/*
 * Supplies a grid with four test entries, built from three parallel arrays indexed by position:
 * the label text, the icon resource and the Activity class for that entry.
 */
package com.brarero.fhp2.module.lantest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarero.fhp2.R;
import com.dalrevex.sdk.BaseViewHolder;

public class LanGridAdapter extends BaseAdapter {
    private Context mContext;
    public String[] img_text = { "Ping测试", "Route测试", "TraceRoute", "Ifconfig"};
    public int[] imgs = { R.drawable.lantest_launcher, R.drawable.lantest_launcher, R.drawable.lantest_launcher,
            R.drawable.lantest_launcher };

    /**
     * Kept in the same order as img_text and imgs, so index i in every array refers to the same
     * test.
     */
    public Class[] classes = {PingTestActivity.class,RouteTestActivity.class,TracerouteTestActivity.class, IfconfigTestActivity.class};

    public LanGridAdapter(Context c) {
        mContext = c;
    }

    @Override
    public int getCount() {
        // The count comes from img_text alone, so imgs must be at least as long or getView throws
        // for the last positions.
        return img_text.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not an entry object; callers index the public arrays with
        // it.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused and only its icon and text are reset below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.main_grid_item, parent, false);
        }
        TextView tv = BaseViewHolder.get(convertView, R.id.tv_item);
        ImageView iv = BaseViewHolder.get(convertView, R.id.iv_item);
        iv.setBackgroundResource(imgs[position]);
        tv.setText(img_text[position]);
        return convertView;
    }


}
