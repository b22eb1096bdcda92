/*
 * Binds each RoomItem of the given list to a row showing the room name and a marker image:
 * icon_select when the item is selected, icon_point otherwise. Rows are recycled with a ViewHolder
 * stored as the view's tag, so the two child views are looked up only once per inflated row.
 */
package com.altemex.athena.phone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altemex.athena.phone.R;
import com.altemex.athena.phone.message.bean.RoomItem;

import java.util.List;

/**
 * Rooms of the home drawer: the room name and a marker that shows whether it is selected.
 */
public class RoomsAdapter extends BaseAdapter {
    private Context context;
    private List<RoomItem> rooms;

    public RoomsAdapter(Context context, List<RoomItem> rooms) {
        this.context = context;
        this.rooms = rooms;
    }

    @Override
    public int getCount() {
        return rooms.size();
    }

    @Override
    public RoomItem getItem(int position) {
        return rooms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_room, parent, false);
            // A new row gets its holder built once and stored in the tag; the else branch relies
            // on every recycled row having come through here.
            holder = new ViewHolder();
            holder.tvRepeat = (TextView) convertView.findViewById(R.id.tv_room_name);
            holder.ivSelect = (ImageView) convertView.findViewById(R.id.iv_selected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RoomItem item = getItem(position);
        holder.tvRepeat.setText(item.getRoomName());
        // Both branches set an image, so a recycled row never keeps the marker of the room it
        // showed before.
        holder.ivSelect.setImageResource(item.isSelected() ? R.drawable.icon_select : R.drawable.icon_point);
        return convertView;
    }
}
