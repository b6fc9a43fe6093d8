/*
 * Binds the shared mGroupList to rows showing station name and a type label, with two buttons that
 * forward the row position to listeners set from outside. The list is the one MyGroupActivity
 * fills, so notifyDataSetChanged is all a refresh needs. Both listeners must be set before any
 * button is pressed, as the click handlers call them directly.
 */
package com.lanmevia.solarcloud.feature.person.exhibition;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lanmevia.solarcloud.R;
import com.lanmevia.solarcloud.data.bean.JsonMyGroup;
import com.lanmevia.solarcloud.util.ViewHolder;

import java.util.List;

public class MyGroupAdapter extends BaseAdapter {
    private List<JsonMyGroup.Group> mGroupList;
    private LayoutInflater mInflater;
    private Context mContext;
    private onItemRefuseListener mOnItemRefuseListener;
    private onItemAgreeListener mOnItemAgreeListener;

    public interface onItemRefuseListener {
        void onRefuseClick(int position);
    }

    public interface onItemAgreeListener {
        void onAgreeClick(int position);
    }

    public MyGroupAdapter(Context context, List<JsonMyGroup.Group> data) {
        mGroupList = data;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mGroupList.size();
    }

    @Override
    public Object getItem(int position) {
        return mGroupList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change when the list is reloaded.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when there is no recycled row to reuse.
            convertView = mInflater.inflate(R.layout.item_groud, parent, false);
        }
        //初始化界面动作
        TextView friendName = ViewHolder.get(convertView, R.id.main_friend);
        TextView station_type = ViewHolder.get(convertView, R.id.group_type);
        //设置数据
        friendName.setText(mGroupList.get(position).base.stationName);
        // systemType 1 shows the group_type_pv label; any other value, for example 3, shows
        // group_type_ups.
        if(mGroupList.get(position).base.systemType ==1)
        {
            station_type.setText(R.string.group_type_pv);
        }
        else
        {
            station_type.setText(R.string.group_type_ups);
        }

        //获取编辑和删除按钮
        Button refuseButton = ViewHolder.get(convertView,R.id.refuse_add);
        Button agreeButton = ViewHolder.get(convertView,R.id.agree_add);
        // Listeners are set again on each bind so a recycled row reports its current position, not
        // the one it was first built for.
        refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemRefuseListener.onRefuseClick(position);
            }
        });
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemAgreeListener.onAgreeClick(position);
            }
        });
        return convertView;

    }


    /**
     * Called by MyGroupActivity to route the refuse button to group editing.
     */
    public void setOnItemRefuseClickListener(onItemRefuseListener onItemRefuseListener){
        this.mOnItemRefuseListener = onItemRefuseListener;
    }

    public void setOnItemAgreeClickListener(onItemAgreeListener onItemAgreeListener){
        this.mOnItemAgreeListener = onItemAgreeListener;
    }
}
