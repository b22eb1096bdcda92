/*
 * Shows a reorderable list of response entries that the user can switch into an edit mode, then
 * drag to new positions or remove. onCreate binds the views and wires the clicks, then builds
 * fifty sample entries and hands that same list to ResponseAdapter, so the activity and the
 * adapter share one ArrayList. The drop and remove listeners of the DragSortListView change that
 * shared list and then ask the adapter to redraw. The edit toggle writes an edit flag into every
 * entry, and getView reads that flag for each row to show either the remove and drag controls or
 * the next arrow.
 */
package com.altemex.athena.phone.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altemex.athena.phone.R;
import com.altemex.athena.phone.message.bean.ResponseData;
import com.altemex.athena.phone.view.dragsortlistview.DragSortListView;

import java.util.ArrayList;
import java.util.List;

public class CustomizeResponseActivity extends BaseActivity {

    private TextView mTvEdit;
    private DragSortListView mLvResponse;
    /**
     * True while the list is in edit mode; it starts false, matching the false edit flag that
     * initDatas gives every entry, and onClick flips it after each toggle.
     */
    private boolean isCurrentEdit;
    /**
     * The adapter keeps this same reference, so any change made here appears after
     * notifyDataSetChanged.
     */
    private List<ResponseData> list;
    private ResponseAdapter adapter;
    private ImageView mIvBack;
    private ImageView mIvAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customize_response);
        initViews();
        initEvents();
        // initDatas comes last because it sets the adapter and listeners on the list view that
        // initViews looked up.
        initDatas();
    }

    private void initViews() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvAdd = (ImageView) findViewById(R.id.iv_add);
        mTvEdit = (TextView) findViewById(R.id.tv_edit);
        mLvResponse = (DragSortListView) findViewById(R.id.lv_respones);
    }

    private void initEvents() {
        mIvBack.setOnClickListener(this);
        mIvAdd.setOnClickListener(this);
        mTvEdit.setOnClickListener(this);
    }

    private void initDatas() {

        list = new ArrayList<>();

        // Fills the list with fifty entries, with indexes 0 to 49 in their titles, all starting
        // outside edit mode.
        for (int i = 0; i < 50; i++) {
            ResponseData dr = new ResponseData();
            dr.setTitle("Athena 魔盒# " + i);
            dr.setEdit(false);
            list.add(dr);
        }

        adapter = new ResponseAdapter(this, list);
        mLvResponse.setAdapter(adapter);

        mLvResponse.setDragEnabled(true);
        mLvResponse.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                // Removing and then reinserting moves one entry, and the target index counts
                // positions after the removal: moving from 2 to 5 on A B C D E F takes out C,
                // giving A B D E F, then inserts it at 5, giving A B D E F C.
                list.add(to, list.remove(from));
                adapter.notifyDataSetChanged();
            }
        });
        mLvResponse.setRemoveListener(new DragSortListView.RemoveListener() {
            @Override
            public void remove(int which) {
                // The reported row equals the list index because the adapter maps each row
                // straight to its list position.
                list.remove(which);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_edit:
                // Leaving edit mode resets the label and clears every entry's flag; entering it
                // does the reverse.
                if (isCurrentEdit) {
                    mTvEdit.setText(R.string.edit);
                    for (ResponseData dr : list) {
                        dr.setEdit(false);
                    }
                } else {
                    mTvEdit.setText(R.string.done);
                    for (ResponseData dr : list) {
                        dr.setEdit(true);
                    }
                }
                // One refresh after the loop redraws all rows with their new flags; the mode flips
                // only afterwards, so the branch above tests the mode being left.
                adapter.notifyDataSetChanged();
                isCurrentEdit = !isCurrentEdit;
                break;
            default:
                break;
        }
    }

    class ViewHolder {

        TextView title;
        ImageView clickRemove;
        ImageView dragHandle;
        ImageView ivNext;
        TextView question;
    }

    class ResponseAdapter extends BaseAdapter {

        private List<ResponseData> responseDatas;
        private Context context;

        public ResponseAdapter(Context context, List<ResponseData> responseDatas) {
            this.context = context;
            this.responseDatas=responseDatas;
        }

        @Override
        public int getCount() {
            return responseDatas.size();
        }

        @Override
        public ResponseData getItem(int position) {
            return responseDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids change when rows are moved or removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ResponseData item = getItem(position);
            ViewHolder viewHolder = null;
            // A null convertView means a fresh row must be inflated and its holder stored as the
            // tag; otherwise the recycled row's holder is reused.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_response, null);
                viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.clickRemove = (ImageView) convertView.findViewById(R.id.click_remove);
                viewHolder.dragHandle = (ImageView) convertView.findViewById(R.id.drag_handle);
                viewHolder.ivNext = (ImageView) convertView.findViewById(R.id.iv_next);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.title.setText(item.getTitle());
            boolean edit = item.isEdit();
            // Both branches set every control so that a recycled row never keeps the visibility
            // from its previous entry's mode.
            if (edit) {
                viewHolder.clickRemove.setVisibility(View.VISIBLE);
                viewHolder.dragHandle.setVisibility(View.VISIBLE);
                viewHolder.ivNext.setVisibility(View.GONE);
                viewHolder.dragHandle.setEnabled(true);
            } else {
                viewHolder.clickRemove.setVisibility(View.GONE);
                viewHolder.dragHandle.setVisibility(View.GONE);
                viewHolder.ivNext.setVisibility(View.VISIBLE);
                viewHolder.dragHandle.setEnabled(false);
            }
            return convertView;
        }
    }
}
