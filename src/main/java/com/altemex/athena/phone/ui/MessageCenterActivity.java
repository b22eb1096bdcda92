/*
 * Lists stored messages from the local database, and lets the user either open a message or mark
 * its check box in edit mode. Messages are loaded once when the screen is created and shown in
 * reverse of the order findAll returns them. The manage button turns edit mode on and off across
 * every item. A tap outside edit mode marks the item read, saves it, and opens a navigation or a
 * web page screen based on its type. The list is redrawn when that screen returns.
 */
package com.altemex.athena.phone.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.altemex.athena.phone.R;
import com.altemex.athena.phone.adapter.MessageAdapter;
import com.altemex.athena.phone.message.bean.Msg;
import com.altemex.athena.phone.push.bean.PoiServerBean;
import com.altemex.athena.phone.push.bean.PushMessage;
import com.altemex.athena.phone.util.JsonTool;
import com.altemex.vui.util.LogMgr;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.litepal.crud.DataSupport;

public class MessageCenterActivity extends BaseActivity implements OnItemClickListener {

	public static final String EXTRA_URL = "extra_url";

	private static final int REQUEST_CODE = 1;

	private TextView mTvManage;
	private ImageView mIvBack;
	private ListView mLvMessage;

	/**
	 * Starts empty, so size() works even if the database read throws. A successful read replaces
	 * it with the stored rows.
	 */
	private List<Msg> msgs = new ArrayList<Msg>();

	private boolean isEdit;// 当前item的勾选框是否是编辑状态
	private MessageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center);

		initViews();
		initEvents();
		initDatas();
	}

	private void initViews() {
		mLvMessage = (ListView) findViewById(R.id.lv_messages);
		mTvManage = (TextView) findViewById(R.id.tv_manage);
		mIvBack = (ImageView) findViewById(R.id.iv_back);
	}

	private void initEvents() {
		mTvManage.setOnClickListener(this);
		mIvBack.setOnClickListener(this);
		mLvMessage.setOnItemClickListener(this);
	}

	private void initDatas() {
		try {
			msgs = DataSupport.findAll(Msg.class);
		} catch (Exception e) {
			LogMgr.d("MessageCenterActivity", "has an exception:" + e);
		}
		// With no messages, no adapter is created and adapter stays null, which is why the click
		// handlers check it.
		if (msgs.size() > 0) {
			Collections.reverse(msgs);
			adapter = new MessageAdapter(this, msgs);
			mLvMessage.setAdapter(adapter);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_manage:
			// Entering edit mode clears every item's check mark and shows the check boxes. Leaving
			// edit mode only hides them, so check marks stay until edit mode is entered again.
			isEdit = !isEdit;
			if (isEdit) {
				mTvManage.setText(R.string.cancle);
				for (int i = 0; i < msgs.size(); i++) {
					Msg msg = msgs.get(i);
					msg.setCheck(false);
					msg.setEdit(true);
				}
			} else {
				for (int i = 0; i < msgs.size(); i++) {
					Msg msg = msgs.get(i);
					msg.setEdit(false);
				}
				mTvManage.setText(R.string.manage);
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (adapter != null) {
			Msg item = adapter.getItem(position);
			boolean edit = item.isEdit();
			if (edit) {
				// In edit mode, a tap toggles the item's check flag and swaps that row's icon
				// directly instead of redrawing the whole list.
				ImageView mIvChoose = (ImageView) view.findViewById(R.id.iv_choose);
				boolean check = item.isCheck();
				if (check) {
					item.setCheck(false);
					mIvChoose.setImageResource(R.drawable.icon_choose2);
				} else {
					item.setCheck(true);
					mIvChoose.setImageResource(R.drawable.icon_choose1);

				}
			} else {
				// Marked read before the next screen opens. The change is saved by the update call
				// after the intent is started.
				item.setIsRead(1);
				if ("pushNavi".equals(item.getMsgType())) {
					Intent intent = new Intent(this, PushNaviActivity.class);
					PushMessage<List<PoiServerBean>> message = new PushMessage<List<PoiServerBean>>();
					Type type = new TypeToken<List<PoiServerBean>>() {
					}.getType();
					// For "pushNavi", the stored content is parsed as a JSON list of PoiServerBean
					// and wrapped in a PushMessage extra. Any other type passes the raw content as
					// the URL extra.
					message.setInfo(JsonTool.fromJson(item.getMsgContent(), type));
					intent.putExtra("com.altemex.athena.EXTRA_NAVI_DATAS", message);
					startActivityForResult(intent, REQUEST_CODE);
				} else {
					Intent intent = new Intent(this, CookBookActivity.class);
					intent.putExtra(EXTRA_URL, item.getMsgContent());
					startActivityForResult(intent, REQUEST_CODE);
				}
				item.update(item.getId());
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE) {
			// Redraws the list on return so the read state set before leaving is shown.
			adapter.notifyDataSetChanged();
		}
	}

}
