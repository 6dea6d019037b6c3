/*
 * Grid adapter for the module list under the chart. Each ModuleEntity gets a cell showing its icon
 * as background and its name. Recycled cells reuse the ViewHolder stored in their tag, so
 * findViewById runs only when a cell is inflated. A null list or an out-of-range position yields
 * no entity.
 */
package com.coloros.cloud.widget.chart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.coloros.cloud.R;

import java.util.ArrayList;

public class SpaceModuleAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<ModuleEntity> mEntityList;

    public SpaceModuleAdapter(ArrayList<ModuleEntity> entitylist, Context context) {
        mEntityList = entitylist;
        mContext = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mEntityList != null ? mEntityList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        ModuleEntity entity = null;
        if ((mEntityList != null) && (position >= 0) && (position < mEntityList.size())) {
            entity = mEntityList.get(position);
        }
        return entity;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.cs_space_module_item, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.module_icon);
            holder.label = (TextView) convertView.findViewById(R.id.module_label);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ModuleEntity entity = null;
        if ((mEntityList != null) && (position >= 0) && (position < mEntityList.size())) {
            entity = mEntityList.get(position);
        }
        if (entity != null) {
            // An iconRes of 0 passed to setBackgroundResource removes the background.
            holder.icon.setBackgroundResource(entity.iconRes);
            holder.label.setText(entity.name);
        }
        return convertView;
    }

    class ViewHolder {
        public ImageView icon;
        public TextView label;
    }
}
