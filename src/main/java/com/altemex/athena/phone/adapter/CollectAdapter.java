/*
 * List adapter over a caller-supplied list of collected songs. Each row shows the title, the album
 * value, a favourite icon chosen by the collected flag, and a cover image that Glide loads from
 * the item's URL. Rows are reused through a ViewHolder stored in the view tag.
 */
package com.altemex.athena.phone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.altemex.athena.phone.R;
import com.altemex.athena.phone.message.bean.CollectMusicInfo;

import java.util.List;

public class CollectAdapter extends BaseAdapter {
    private Context context;
    private List<CollectMusicInfo.CollectMusic> collectMusics;

    public CollectAdapter(Context context, List<CollectMusicInfo.CollectMusic> collectMusics) {
        this.context = context;
        // The list is kept by reference, so getCount and getItem follow later changes to it once
        // the adapter is notified.
        this.collectMusics = collectMusics;
    }

    @Override
    public int getCount() {
        return collectMusics.size();
    }

    @Override
    public Object getItem(int position) {
        return collectMusics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CollectMusicInfo.CollectMusic collectRemind = (CollectMusicInfo.CollectMusic) getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // With a null parent, the layout_ attributes on the item layout's root are not applied
            // to the row.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_collect, null);
            holder.ivCover = (ImageView) convertView.findViewById(R.id.iv_cover);
            holder.ivFav = (ImageView) convertView.findViewById(R.id.iv_fav);
            holder.tvSongName = (TextView) convertView.findViewById(R.id.tv_song_name);
            holder.tvSongAuthor = (TextView) convertView.findViewById(R.id.tv_song_author);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Any exception while binding is discarded and the row is still returned, keeping whatever
        // fields were already set.
        try {
            holder.tvSongName.setText(collectRemind.getTitle());
            holder.tvSongAuthor.setText(collectRemind.getAlbum());
            if (collectRemind.isIsCollected()) {
                holder.ivFav.setImageResource(R.drawable.icon_fav_selected);
            } else {
                holder.ivFav.setImageResource(R.drawable.icon_fav);
            }

            // Glide cancels an earlier pending load into the same reused ImageView, so a recycled
            // row doesn't end up with the previous song's cover.
            Glide.with(context).load(collectRemind.getImgUrl())
                    .into(holder.ivCover);
        } catch (Exception e) {

        }
        return convertView;
    }

    class ViewHolder {
        ImageView ivCover;
        ImageView ivFav;

        TextView tvSongName;
        TextView tvSongAuthor;
    }
}
