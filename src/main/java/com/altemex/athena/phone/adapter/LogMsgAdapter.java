/*
 * Binds LogMessage rows that show the type, spoken answer, optional extra answer, recognition text
 * and receive time, with a play/stop button for the recording and a link to a detail screen. The
 * constructor builds one UniExoPlayer for the whole list and registers the adapter as its
 * callback, so each player state change triggers a full redraw. During that redraw getView
 * compares playPosition with each row to pick the stop or play icon. playPosition is set by the
 * play button's click listener, and release stops the shared player.
 */
package com.altemex.athena.phone.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.altemex.athena.phone.R;
import com.altemex.athena.phone.meida.MusicPlayer;
import com.altemex.athena.phone.meida.UniExoPlayer;
import com.altemex.athena.phone.message.bean.LogMessage;
import com.altemex.athena.phone.ui.LogDetailActivity;
import com.altemex.vui.util.LogMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * 日志消息适配器，点击状态按钮播放录音
 */

public class LogMsgAdapter extends BaseAdapter implements MusicPlayer.Callback {
    /**
     * When playPosition is -1, every row shows the play state.
     */
    private static final String TAG = "LogMsgAdapter";
    private Context context;
    /**
     * Starts empty so getCount returns 0 before setData.
     */
    private List<LogMessage> messageList = new ArrayList<>();
    private UniExoPlayer uniExoPlayer;
    /**
     * Index of the row whose button was last tapped for playback; stays -1 until the first such
     * tap.
     */
    private int playPosition = -1;

    public LogMsgAdapter(Context context) {
        this.context = context;
        uniExoPlayer = new UniExoPlayer.ExoplayerFactory(context).newInstance();
        uniExoPlayer.registerCallback(this);
    }

    /**
     * Rows never take list item clicks or selection; only the button listeners set in getView
     * respond to touches.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Stores the reference without calling notifyDataSetChanged, so the caller must refresh the
     * list; a null list makes getCount throw.
     */
    public void setData(List<LogMessage> messageList) {
        this.messageList = messageList;
    }

    @Override
    public int getCount() {
        return messageList.size();
    }

    @Override
    public LogMessage getItem(int position) {
        return messageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final LogMessage item = getItem(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_log_msg, parent, false);
           holder.tvMessageType =  (TextView) convertView.findViewById(R.id.tv_msg_title);
            holder.tvTTSAnswer =  (TextView) convertView.findViewById(R.id.tv_msg_answer);
           holder.tvTTSAnswerExtra =  (TextView) convertView.findViewById(R.id.tv_msg_answer_extra);
            holder.tvReconResult = (TextView) convertView.findViewById(R.id.tv_recon_content);
            holder.ivStateBg = (ImageView) convertView.findViewById(R.id.iv_operate_state);
            holder.tvRecTime = (TextView) convertView.findViewById(R.id.tv_rec_time);
            holder.tvMore = (TextView) convertView.findViewById(R.id.tv_more);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rows without extra answer text hide that view, so a recycled row does not keep an
        // earlier row's extra text.
        if (item != null && !TextUtils.isEmpty(item.getTtsAnswerExtra())) {
            holder.tvTTSAnswerExtra.setVisibility(View.VISIBLE);
            holder.tvTTSAnswerExtra.setText(item.getTtsAnswerExtra());
        } else {
            holder.tvTTSAnswerExtra.setVisibility(View.GONE);
        }
        holder.tvMessageType.setText(item.getMessageType());
        holder.tvTTSAnswer.setText(item.getTtsAnswer());
        holder.tvReconResult.setText(item.getRecongniseResult());
        holder.tvRecTime.setText(item.getReceivedTime());

        // Only the row at playPosition can show the stop state. Every other row, recycled views
        // included, shows the play state.
        if (playPosition == position) {
            if (uniExoPlayer.isPlaying()) {
                holder.ivStateBg.setBackground(context.getResources().getDrawable(R.drawable.list_btn_stop));
            } else {
                holder.ivStateBg.setBackground(context.getResources().getDrawable(R.drawable.list_btn_play));
            }
        } else {
            holder.ivStateBg.setBackground(context.getResources().getDrawable(R.drawable.list_btn_play));
        }
        // Local recordings and rows without a URL only show a toast. Otherwise, if the player is
        // already playing anything, the tap pauses it rather than starting this row's URL. In
        // either case this row becomes playPosition, and its icon changes on the next redraw, such
        // as the one onPlayStateChanged requests.
        holder.ivStateBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.isLocalRec()) {
                    Toast.makeText(context, context.getString(R.string.log_localRec_no_record), Toast.LENGTH_SHORT).show();
                } else {
                    String audioAddress = item.getRecordUrl();
                    if (TextUtils.isEmpty(audioAddress)) {
                        Toast.makeText(context, context.getString(R.string.log_localRec_no_find), Toast.LENGTH_SHORT).show();
                    } else {
                        if (uniExoPlayer.isPlaying()) {
                            uniExoPlayer.pause();
                        } else {
                            uniExoPlayer.play(item.getRecordUrl(), true);
                        }
                        playPosition = position;
                    }
                }
            }
        });
        // Opens LogDetailActivity with the row's detail text under the extra key "logContent",
        // which that screen reads back with the same key.
        holder.tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LogDetailActivity.class);
                intent.putExtra("logContent", item.getDetailContent());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Stops and releases the player once the screen showing this list is gone.
     */
    public void release() {
        uniExoPlayer.stop();
    }

    /**
     * Any state change redraws all rows so the play and stop icons follow the player.
     */
    @Override
    public void onPlayStateChanged(int playStatus) {
        LogMgr.d(TAG, "onPlayStateChanged:" + playStatus);
        notifyDataSetChanged();
    }

    /**
     * Command changes are ignored.
     */
    @Override
    public void onOperateCommandChange(int operateCommand) {

    }

    @Override
    public void onPlayerError(String error) {
        LogMgr.d(TAG, "onPlayerError:" + error);

        if (uniExoPlayer != null) {
            uniExoPlayer.stop();
        }
    }

    /**
     * Views of one log row, stored in the row tag by getView.
     */
    public static class ViewHolder {
         TextView tvMessageType;
         TextView tvTTSAnswer;
         TextView tvTTSAnswerExtra;
         TextView tvReconResult;
         TextView tvRecTime;
         ImageView ivStateBg;
         TextView tvMore;
    }
}
