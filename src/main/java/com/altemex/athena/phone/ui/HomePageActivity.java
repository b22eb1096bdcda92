/*
 * Runs the home screen: a bottom bar of five tabs switches fragments inside one container by
 * hiding them all and showing the chosen one, so each fragment is created once and then kept. A
 * left drawer lists rooms and is unlocked only on the control-center tab. A tapped room is sent to
 * listeners by a local ACTION_MENU_ROOM broadcast. Header buttons open the add-device or collect
 * screens, or broadcast edit and cancel actions. onCreate must restore tagged fragments and read
 * the connect flag before initViews, initEvents and initDatas run in that order, because initDatas
 * depends on both.
 */
package com.altemex.athena.phone.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.altemex.athena.phone.R;
import com.altemex.athena.phone.adapter.RoomsAdapter;
import com.altemex.athena.phone.message.bean.RoomItem;
import com.altemex.athena.phone.util.Host;
import com.altemex.athena.phone.util.ScreenUtils;
import com.altemex.athena.phone.util.SharedPerferenceUtil;
import com.altemex.athena.phone.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class HomePageActivity extends BaseActivity implements View.OnClickListener, DrawerLayout.DrawerListener,
		AdapterView.OnItemClickListener {

	private static final String TAG = "HomePageActivity";
	/**
	 * The tab constants also serve as fragment tags through String.valueOf, so tab 2 is stored
	 * under the tag "2" and found again by that tag after a recreation.
	 */
	private static final int TAB_ONE = 1;
	private static final int TAB_TWO = 2;
	private static final int TAB_THREE = 3;
	private static final int TAB_FOUR = 4;
	private static final int TAB_ZERO = 0;
	/**
	 * Matched in onActivityResult to tell the add-device screen's result apart from other results.
	 */
	public static final int REQUEST_CODE_ADD_DEVICE = 1;

	public static final String EXTRA_VOLUME = "volume_key";
	public static final String ACTION_VOLUME_UP = "com.altemex.athena.ACTION_VOLUME_UP";
	public static final String ACTION_VOLUME_DOWN = "com.altemex.athena.ACTION_VOLUME_DOWN";
	/**
	 * Action of the local broadcast sent by selectRoom; the room name travels under the extra key
	 * "MyDeviceFragment".
	 */
	public static final String ACTION_MENU_ROOM = "com.altemex.athena.ACTION_MENU_ROOM";

	private TextView controlCenter, smartConnect, chat, userCenter, logRecord;
	private Fragment controlCenterFragment, smartConnectFragment, chatManagerFragment, userCenterFragment, logMsgFragment;
	private FragmentManager fragmentManager;
	TextView text_title;

	private LinearLayout mHomepageBottom;

	private AudioManager mAudioManager;

	private ImageView ima_add;
	private ImageView ima_back;
	private TextView text_manage;
	private TextView text_cancle;
	private ImageView mIvAllRooms;

	// 添加收藏
	private TextView text_collect;

	private LinearLayout mContent;
	private DrawerLayout mDrawer;
	private ListView mLvRooms;
	private RoomsAdapter mRoomsAdapter;

	private LocalBroadcastManager mLocalBroadcastManager;

	/**
	 * Static, so one value is shared by every instance of this activity; the control-center tab
	 * opens only while it is true.
	 */
	public static boolean hasDevice = false;

	/**
	 * Registered in onResume and unregistered in onPause, so it is registered only while the
	 * activity is in the foreground.
	 */
	private BroadcastReceiver mControlReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getAction();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_page);

		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		fragmentManager = getSupportFragmentManager();
		// Fragments the system restored with a recreated activity are taken up again by their tab
		// tags, so setSelectTab shows and hides them instead of adding new ones over them.
		logMsgFragment = fragmentManager.findFragmentByTag(String.valueOf(TAB_ZERO));
		controlCenterFragment = fragmentManager.findFragmentByTag(String.valueOf(TAB_ONE));
		smartConnectFragment = fragmentManager.findFragmentByTag(String.valueOf(TAB_TWO));
		chatManagerFragment = fragmentManager.findFragmentByTag(String.valueOf(TAB_THREE));
		userCenterFragment = fragmentManager.findFragmentByTag(String.valueOf(TAB_FOUR));
		// Must be read before initDatas, which decides from this flag whether the add button or
		// the collect button shows.
		isDeviceConnect = SharedPerferenceUtil.getDeviceConnectstatus();
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		initViews();
		initEvents();
		initDatas();

		// The bottom bar colour follows the stored network mode and is set only here at creation.
		if (SharedPerferenceUtil.isOutNet()) {
			mHomepageBottom.setBackgroundResource(R.color.out_bg);
		} else {
			mHomepageBottom.setBackgroundResource(R.color.inner_bg);
		}
	}

	/**
	 * Selects TAB_TWO, shows either the add icon (not connected) or the collect entry (connected),
	 * and binds a fresh adapter over the three fixed rooms. Any earlier room selection is lost.
	 */
	private void initDatas() {
		setSelectTab(TAB_TWO);
		if (isDeviceConnect) {
			ima_add.setVisibility(View.GONE);
			text_collect.setVisibility(View.VISIBLE);
		} else {
			ima_add.setVisibility(View.VISIBLE);
			text_collect.setVisibility(View.GONE);
		}

		List<RoomItem> roomItems = getRoomContent();
		mRoomsAdapter = new RoomsAdapter(this, roomItems);
		mLvRooms.setAdapter(mRoomsAdapter);
	}

	private void initViews() {
		text_collect = (TextView) findViewById(R.id.text_collect);
		text_title = (TextView) findViewById(R.id.text_title);
		text_cancle = (TextView) findViewById(R.id.text_cancle);
		text_manage = (TextView) findViewById(R.id.text_manage);
		ima_back = (ImageView) findViewById(R.id.ima_back);
		ima_add = (ImageView) findViewById(R.id.ima_add);

		text_collect.setOnClickListener(this);
		ima_add.setOnClickListener(this);
		text_cancle.setOnClickListener(this);
		text_manage.setOnClickListener(this);
		ima_back.setOnClickListener(this);
		text_title.setOnClickListener(this);

		logRecord = (TextView) findViewById(R.id.tv_log_msg);
		controlCenter = (TextView) findViewById(R.id.tv_control_center);
		smartConnect = (TextView) findViewById(R.id.tv_smart_connect);
		chat = (TextView) findViewById(R.id.tv_chat);
		userCenter = (TextView) findViewById(R.id.tv_user_center);

		mDrawer = (DrawerLayout) findViewById(R.id.drawer);
		// A transparent scrim leaves the content visible while the drawer is open; onDrawerSlide
		// then shifts and shrinks that content instead.
		mDrawer.setScrimColor(Color.TRANSPARENT);

		mContent = (LinearLayout) findViewById(R.id.tv_recon_content);
		mLvRooms = (ListView) findViewById(R.id.lv_rooms);
		mIvAllRooms = (ImageView) findViewById(R.id.iv_all_rooms);

		mHomepageBottom = (LinearLayout) findViewById(R.id.home_page_bottom);
	}

	private void initEvents() {
		logRecord.setOnClickListener(this);
		controlCenter.setOnClickListener(this);
		smartConnect.setOnClickListener(this);
		chat.setOnClickListener(this);
		userCenter.setOnClickListener(this);

		mDrawer.setDrawerListener(this);
		mLvRooms.setOnItemClickListener(this);
		mIvAllRooms.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Here sendBroadcast(Intent) is the Activity's system-wide broadcast. The private
		// sendBroadcast(String, int) further down is a separate overload that sends local
		// broadcasts.
		Intent intent = null;
		switch (v.getId()) {

			case R.id.ima_back:

				ima_back.setVisibility(View.GONE);
				break;
			case R.id.ima_add:
				intent = new Intent(this, AddDeviceAPActivity.class);
				startActivityForResult(intent, REQUEST_CODE_ADD_DEVICE);
				break;
			// The cancel and manage buttons swap visibility, so one of the pair is visible at a
			// time. Each tap also broadcasts the matching edit or cancel action.
			case R.id.text_cancle:
				Intent cancelIntent = new Intent("com.altemex.athena.ACTION_CANCEL_DIALOGUE");
				sendBroadcast(cancelIntent);

				text_cancle.setVisibility(View.GONE);
				text_manage.setVisibility(View.VISIBLE);
				break;
			case R.id.text_manage:
				Intent editIntent = new Intent("com.altemex.athena.ACTION_EDIT_DIALOGUE");
				sendBroadcast(editIntent);
				text_manage.setVisibility(View.GONE);
				text_cancle.setVisibility(View.VISIBLE);
				break;

			case R.id.text_collect:
				Intent collectIntent = new Intent(this, CollectActivity.class);
				startActivity(collectIntent);
				break;

			case R.id.tv_log_msg:
				setSelectTab(TAB_ZERO);
				break;
			// Without the static hasDevice flag the tab stays unchanged and only a toast appears.
			// onActivityResult can still open this tab directly.
			case R.id.tv_control_center:
				if(hasDevice) {
					setSelectTab(TAB_ONE);
				}else{
					Utils.showToast(this, R.string.no_device);
				}
				break;
			// Repeats the add/collect visibility rule from initDatas, so the header matches the
			// connect flag each time this tab is picked.
			case R.id.tv_smart_connect:
				setSelectTab(TAB_TWO);
				if (isDeviceConnect) {
					ima_add.setVisibility(View.GONE);
					text_collect.setVisibility(View.VISIBLE);
				} else {
					ima_add.setVisibility(View.VISIBLE);
					text_collect.setVisibility(View.GONE);
				}
				break;
			case R.id.tv_chat:
				setSelectTab(TAB_THREE);
				break;
			case R.id.tv_user_center:
				setSelectTab(TAB_FOUR);
				break;
			// Marks the all-rooms icon, clears every row flag, and sends the all_room string as
			// the room name before closing the drawer.
			case R.id.iv_all_rooms:
				// 全部房间
				mIvAllRooms.setImageResource(R.drawable.icon_select);
				resetMenuItemStatus();
				selectRoom(getString(R.string.all_room));
				mDrawer.closeDrawer(Gravity.LEFT);
				break;
		}
	}

	private ArrayList<Host> hosts;

	public ArrayList<Host> getHosts() {
		return hosts;
	}

	private boolean isDeviceConnect;

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		registerReceiver(mControlReceiver, intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Balances the registration made in onResume; unregistering a receiver that is not
		// registered throws IllegalArgumentException, so the two calls must stay paired.
		unregisterReceiver(mControlReceiver);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// A new intent rereads the connect flag (cleared by an unbind) and reruns initDatas, which
		// selects TAB_TWO again and replaces the rooms adapter with fresh items, so any room
		// selection is cleared.
		isDeviceConnect = SharedPerferenceUtil.getDeviceConnectstatus();
		initDatas();
	}

	/**
	 * Only fragments already created or restored are hidden; null ones have not been added yet, so
	 * nothing needs hiding.
	 */
	private void hideAllFragment(FragmentTransaction transaction) {
		if (logMsgFragment != null) {
			transaction.hide(logMsgFragment);
		}
		if (controlCenterFragment != null) {
			transaction.hide(controlCenterFragment);
		}
		if (smartConnectFragment != null) {
			transaction.hide(smartConnectFragment);
		}
		if (chatManagerFragment != null) {
			transaction.hide(chatManagerFragment);
		}
		if (userCenterFragment != null) {
			transaction.hide(userCenterFragment);
		}
	}

	/**
	 * Builds a new fragment for the tab index; an index outside 0 to 4 returns null.
	 */
	private Fragment getFragment(int index) {
		Fragment fragment = null;
		if (index == TAB_ZERO) {
			fragment = new LogMsgManagerFragment();
		} else if (index == TAB_ONE) {
			fragment = new MyDeviceFragment();
		} else if (index == TAB_TWO) {
			fragment = new SmartConnectFragment();
		} else if (index == TAB_THREE) {
			fragment = new ChatManagerFragment();
		} else if (index == TAB_FOUR) {
			fragment = new UserCenterFragment();
		}
		return fragment;
	}

	/**
	 * Every tab locks the drawer closed first, and only TAB_ONE unlocks it again. For example,
	 * picking TAB_THREE for the first time resets the bar, hides any existing fragments, adds a
	 * new chat fragment tagged "3", shows it, highlights its label in white and commits. On later
	 * picks the add step is skipped and the kept fragment is only shown. An unknown index leaves
	 * all fragments hidden and every label grey.
	 */
	private void setSelectTab(int index) {

		mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		// 初始化
		resetBottomStatus();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 隐藏所有Fragment
		hideAllFragment(transaction);

		switch (index) {
			case TAB_ZERO:
				if (logMsgFragment == null) {
					logMsgFragment = getFragment(TAB_ZERO);
					transaction.add(R.id.home_page_content, logMsgFragment, String.valueOf(TAB_ZERO));
				}
				transaction.show(logMsgFragment);
				logRecord.setSelected(true);
				logRecord.setTextColor(getResources().getColor(R.color.white));
				break;

			case TAB_ONE:
				mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				if (controlCenterFragment == null) {
					controlCenterFragment = getFragment(TAB_ONE);
					transaction.add(R.id.home_page_content, controlCenterFragment, String.valueOf(TAB_ONE));
				}
				transaction.show(controlCenterFragment);
				controlCenter.setSelected(true);
				controlCenter.setTextColor(getResources().getColor(R.color.white));
				break;

			case TAB_TWO:
				if (smartConnectFragment == null) {
					smartConnectFragment = getFragment(TAB_TWO);
					transaction.add(R.id.home_page_content, smartConnectFragment, String.valueOf(TAB_TWO));
				}
				transaction.show(smartConnectFragment);
				smartConnect.setSelected(true);
				smartConnect.setTextColor(getResources().getColor(R.color.white));
				break;

			case TAB_THREE:
				if (chatManagerFragment == null) {
					chatManagerFragment = getFragment(TAB_THREE);
					transaction.add(R.id.home_page_content, chatManagerFragment, String.valueOf(TAB_THREE));
				}
				transaction.show(chatManagerFragment);
				chat.setSelected(true);
				chat.setTextColor(getResources().getColor(R.color.white));
				break;

			case TAB_FOUR:
				if (userCenterFragment == null) {
					userCenterFragment = getFragment(TAB_FOUR);
					transaction.add(R.id.home_page_content, userCenterFragment, String.valueOf(TAB_FOUR));
				}
				transaction.show(userCenterFragment);
				userCenter.setSelected(true);
				userCenter.setTextColor(getResources().getColor(R.color.white));
				break;
			default:
				break;
		}
		transaction.commit();
	}

	/**
	 * Puts all five labels back to unselected grey so that setSelectTab can highlight exactly one.
	 */
	private void resetBottomStatus() {
		controlCenter.setSelected(false);
		smartConnect.setSelected(false);
		chat.setSelected(false);
		userCenter.setSelected(false);
		logRecord.setSelected(false);

		controlCenter.setTextColor(getResources().getColor(R.color.text_gray));
		smartConnect.setTextColor(getResources().getColor(R.color.text_gray));
		chat.setTextColor(getResources().getColor(R.color.text_gray));
		userCenter.setTextColor(getResources().getColor(R.color.text_gray));
		logRecord.setTextColor(getResources().getColor(R.color.text_gray));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// With the drawer open, back only closes it; otherwise the activity finishes, and
			// onDestroy then ends the process.
			case KeyEvent.KEYCODE_BACK:
				//表示关闭侧滑菜单如果开着
				if (mDrawer.isDrawerOpen(Gravity.LEFT)) {
					mDrawer.closeDrawer(Gravity.LEFT);
					mDrawer.closeDrawer(Gravity.LEFT);
				} else {
					finish();
				}
				break;
		}
		return false;
	}

	/**
	 * Changes the music stream volume by the given AudioManager direction, with no flags, so no
	 * volume UI is shown.
	 */
	private void adjustVolume(int action) {
		mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, action, 0);
	}

	/**
	 * Sends the action to in-app receivers only, with the volume under EXTRA_VOLUME.
	 */
	private void sendBroadcast(String action, int volume) {
		Intent intent = new Intent(action);
		intent.putExtra(EXTRA_VOLUME, volume);
		mLocalBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Builds three room entries, none selected; initDatas gives them to a new adapter each time it
	 * runs.
	 */
	private List<RoomItem> getRoomContent() {
		List<RoomItem> rooms = new ArrayList<RoomItem>();
		rooms.add(new RoomItem("卧室", false));
		rooms.add(new RoomItem("客厅", false));
		rooms.add(new RoomItem("厨房", false));
		return rooms;
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		// The shift grows with the slide offset while the scale shrinks. At slideOffset 1 (fully
		// open) the content moves two thirds of px and scales to 0.8. At 0.5 it moves px/3 and
		// scales to 0.9.
		int px = ScreenUtils.dp2px(this, 200);
		mContent.setTranslationX(px *  2*slideOffset / 3);
		mContent.setScaleY(1- (slideOffset*1.0f/5));
		mContent.setScaleX(1-(slideOffset*1.0f/5));
	}

	@Override
	public void onDrawerOpened(View drawerView) {

	}

	@Override
	public void onDrawerClosed(View drawerView) {

	}

	@Override
	public void onDrawerStateChanged(int newState) {

	}

	/**
	 * Toggles the left drawer: closes it when open, opens it otherwise.
	 */
	public void openDrawer() {
		boolean drawerOpen = mDrawer.isDrawerOpen(Gravity.LEFT);
		if (drawerOpen) {
			mDrawer.closeDrawer(Gravity.LEFT);
		} else {
			mDrawer.openDrawer(Gravity.LEFT);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping a room clears the all-rooms mark, clears every row flag, marks the tapped row's
		// icon and flag, broadcasts its name and closes the drawer.
		mIvAllRooms.setImageResource(R.drawable.icon_point);

		resetMenuItemStatus();

		ImageView ivSelected = (ImageView) view.findViewById(R.id.iv_selected);
		RoomItem item = mRoomsAdapter.getItem(position);
		boolean selected = item.isSelected();

		if (selected) {
			item.setSelected(false);
			ivSelected.setImageResource(R.drawable.icon_point);
		} else {
			item.setSelected(true);
			ivSelected.setImageResource(R.drawable.icon_select);
		}

		selectRoom(item.getRoomName());

		mDrawer.closeDrawer(Gravity.LEFT);
	}

	/**
	 * Clears the selected flag on every adapter item, then notifies the adapter so the visible
	 * rows redraw without a mark.
	 */
	private void resetMenuItemStatus() {
		int count = mRoomsAdapter.getCount();
		for (int i = 0; i < count; i++) {
			RoomItem item = mRoomsAdapter.getItem(i);
			boolean selected = item.isSelected();
			if (selected) {
				item.setSelected(false);
			}
		}
		mRoomsAdapter.notifyDataSetChanged();
	}

	/**
	 * Receivers must read the room name under the extra key "MyDeviceFragment"; the value is
	 * either a room name or the all_room string.
	 */
	private void selectRoom(String roomName) {
		Intent intent = new Intent(ACTION_MENU_ROOM);
		intent.putExtra("MyDeviceFragment", roomName);
		mLocalBroadcastManager.sendBroadcast(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful add-device result switches to the control-center tab, and this path
		// does not check hasDevice.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_ADD_DEVICE) {
			setSelectTab(TAB_ONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroying this activity ends the whole process, so state held by other components is
		// lost with it; a configuration change only recreates it.
		if (!isChangingConfigurations()) {
			System.exit(0);
		}
	}

	/**
	 * Detection runs only above KITKAT; older versions always report false. Builds whose
	 * fingerprint starts with "generic" count as having a bar. Otherwise any one of three checks
	 * is enough: the system bool config_showNavigationBar, the lack of both a hardware menu key
	 * and a hardware back key, or a nonzero navigation_bar_height.
	 */
	public static boolean hasNavBar(Context context) {
		boolean hasNavigationBar = false;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			boolean hasNoCapacitiveKeys = false;
			if (Build.FINGERPRINT.startsWith("generic")) {
				hasNavigationBar = true;
			} else {
				boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
				boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
				if (!hasMenuKey && !hasBackKey) {
					hasNoCapacitiveKeys = true;
				}
				Resources rs = context.getResources();
				// getIdentifier returns 0 when no such resource exists, so the id > 0 check keeps
				// the value false instead of reading a missing resource.
				int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
				if (id > 0) {
					hasNavigationBar = rs.getBoolean(id);
				}
				// Passing true means getNavigationBarHeight does not call back into hasNavBar, so
				// the two methods never recurse endlessly.
				hasNavigationBar |= hasNoCapacitiveKeys | getNavigationBarHeight(context, true) > 0;
			}
		}
		return hasNavigationBar;
	}

	/**
	 * Returns the system navigation_bar_height in pixels, or 0 if that dimension is missing. If
	 * ignoreConfig is false, it also returns 0 when hasNavBar reports no bar.
	 */
	public static int getNavigationBarHeight(Context context, boolean ignoreConfig) {
		int navigationBarHeight = 0;
		Resources rs = context.getResources();
		int id = rs.getIdentifier("navigation_bar_height", "dimen", "android");
		if (id > 0 && (ignoreConfig || hasNavBar(context))) {
			navigationBarHeight = rs.getDimensionPixelSize(id);
		}
		return navigationBarHeight;
	}
}
