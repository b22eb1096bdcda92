/*
 * Lets the user edit which devices, and with what settings, one scene mode switches, the scene
 * type coming from the launching intent. One screen holds three panels: the main list of the
 * scene's devices, a chooser listing all bound devices from shared preferences, and a per-device
 * setting panel. mCurrent records which panel is visible and decides what the Save/OK text and the
 * back key do. Scene devices are requested through UserRequestClient on create, edited locally in
 * mSmartDevices and sent back only when Save is pressed on the main panel. DevicesAdapter reports
 * picks and deletes through mHandle, which sets currentDevice, the object that the setting panel,
 * the switch and the brightness and colour popups change.
 */
package com.altemex.athena.phone.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altemex.athena.phone.R;
import com.altemex.athena.phone.adapter.DevicesAdapter;
import com.altemex.athena.phone.message.AppGlobalConstant;
import com.altemex.athena.phone.message.bean.SenceModeDevicesResp;
import com.altemex.athena.phone.message.bean.SmartDevice;
import com.altemex.athena.phone.message.bean.SmartStateParamter;
import com.altemex.athena.phone.passport.UserRequestClient;
import com.altemex.athena.phone.passport.bean.SceneMode;
import com.altemex.athena.phone.passport.bussinessbean.BsResponse;
import com.altemex.athena.phone.util.HttpCallBack;
import com.altemex.athena.phone.util.SharedPerferenceUtil;
import com.altemex.athena.phone.view.WheelView;
import com.altemex.vui.util.LogMgr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SenceModeActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SenceModeActivity";
    private FrameLayout mChooseLayout;
    private FrameLayout mDeviceSettingLayout;
    private LinearLayout mMainLayout;
    private LinearLayout mSettingFatherLayout;
    private ListView mLvDevices;
    private ListView mLvAllDevices;
    private RelativeLayout mRlAddAction;
    private RelativeLayout mRlBack;
    private TextView mModetitle;
    private TextView mSaveName;
    private DevicesAdapter mDevicesAdapter;
    private DevicesAdapter mAllDevicesAdapter;
    private ImageView mModeIcon;
    private TextView mModeName;
    private UserRequestClient mRequestClient;
    private TextView mDeviceName;
    private TextView mDeviceEdit;
    private ImageView mDeviceIcon;
    private WheelView wva;
    private TextView brightness_value;
    private TextView colour_value;   
    private ImageView mSwitchIcon;
    /**
     * Device being edited. It is assigned only in mHandle, so it stays null until an adapter sends
     * its first message, and every later message replaces it.
     */
    private SmartDevice currentDevice;
    
    /**
     * Scene type read from the intent extra; it picks the icon and title in initViews and is the
     * key for both the fetch and the save request.
     */
    private String mSenceModeName;
    /**
     * Panel states; mCurrent always holds one of these three, set at the end of the matching
     * to...Layout or setDeviceLayout method.
     */
    private static final int MAIN_LAYOUT = 0;
    private static final int CHOOSE_LAYOUT = 1;
    private static final int ADD_LAYOUT = 2;
    private int mCurrent = MAIN_LAYOUT;
    /**
     * Actions of this scene. A server reply with operations replaces this field with the reply's
     * list rather than copying into it.
     */
    private List<SmartDevice> mSmartDevices = new ArrayList<>();
    /**
     * All bound devices shown in the chooser; a null from preferences is replaced by an empty list
     * so the adapter and the size check in toChooseLayout have a list to work on.
     */
    private List<SmartDevice> fullDevices = new ArrayList<SmartDevice>();
	private LinearLayout mParent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry this extra: initViews calls equals on the value, so a
        // missing name would throw there.
        mSenceModeName = getIntent().getExtras().getString("SENCE_MODE_KEY");
        LogMgr.d(TAG, "onCreate mSenceModeName = " + mSenceModeName);
        setContentView(R.layout.activity_mode);
        mRequestClient = UserRequestClient.getInstance(this);
        fullDevices = SharedPerferenceUtil.getAllBindDevices();
        if (fullDevices == null) fullDevices = new ArrayList<SmartDevice>();
        initViews();
        initEvents();
        // The list starts empty and is filled only later, inside the asynchronous success callback
        // of getSceneTriggerAction.
        mSmartDevices.clear();
        getSceneTriggerAction();
    }

    /**
     * Ignores the new intent, so an existing instance keeps the scene it read in onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {

    }
    private void initViews() {
        mParent = (LinearLayout) findViewById(R.id.parent);
        mMainLayout = (LinearLayout) findViewById(R.id.main_layout);
        mChooseLayout = (FrameLayout) findViewById(R.id.choose_layout);
        mDeviceSettingLayout = (FrameLayout) findViewById(R.id.device_setting_layout);
        mSettingFatherLayout = (LinearLayout) findViewById(R.id.ll_device_setting);
        mRlAddAction = (RelativeLayout) findViewById(R.id.rl_add_aciton);
        mRlBack = (RelativeLayout) findViewById(R.id.rl_back);
        mModetitle = (TextView) findViewById(R.id.mode_title);
        mSaveName = (TextView) findViewById(R.id.tv_save);
        mLvDevices = (ListView) findViewById(R.id.lv_devices);
        mLvAllDevices = (ListView) findViewById(R.id.all_devices);
        mModeIcon = (ImageView) findViewById(R.id.mode_name_icon);
        mModeName = (TextView) findViewById(R.id.mode_name);
        mDeviceName = (TextView) findViewById(R.id.add_device_name);
        mDeviceIcon = (ImageView) findViewById(R.id.add_device_icon);
        mSwitchIcon = (ImageView) findViewById(R.id.iv_switch);
        mDeviceEdit = (TextView) findViewById(R.id.sence_device_edit);
        
        // A name other than these three leaves the icon and title as set in the layout.
        if (mSenceModeName.equals("go_home")){
        	mModeIcon.setImageResource(R.drawable.icon_sence_button2);
        	mModeName.setText(R.string.go_home_mode);
        }else if(mSenceModeName.equals("sleep")) {
        	mModeIcon.setImageResource(R.drawable.icon_sence_button3);
        	mModeName.setText(R.string.sleep_mode);
        }else if(mSenceModeName.equals("leave_home")) {
        	mModeIcon.setImageResource(R.drawable.icon_sence_button4);
        	mModeName.setText(R.string.going_out);
        }
        mDeviceEdit.setText(R.string.edit);
        toMainLayout();
    }
    
    /**
     * Also resets the Save text, because setDeviceLayout changes it to OK for the setting panel.
     */
    private void toMainLayout(){
        mMainLayout.setVisibility(View.VISIBLE);
        mChooseLayout.setVisibility(View.GONE);
        mDeviceSettingLayout.setVisibility(View.GONE);
        mModetitle.setText(R.string.sence_info);
        mSaveName.setText(R.string.save);
        mSaveName.setVisibility(View.VISIBLE);
        mMainLayout.invalidate();
        mCurrent = MAIN_LAYOUT;	
    }
    
    private void toChooseLayout(){
    	
        mMainLayout.setVisibility(View.GONE);
        mChooseLayout.setVisibility(View.VISIBLE);
        mDeviceSettingLayout.setVisibility(View.GONE);
        mModetitle.setText(R.string.choose_device);
        mSaveName.setVisibility(View.GONE);
        // A new adapter is built on every visit with both flags false, while the main list uses
        // true for the first flag; an empty list is never made visible here and keeps its layout
        // visibility.
        mAllDevicesAdapter = new DevicesAdapter(SenceModeActivity.this, fullDevices, mHandle, false, false);
        mLvAllDevices.setAdapter(mAllDevicesAdapter);
        if(fullDevices.size()>0){
        	mLvAllDevices.setVisibility(View.VISIBLE);
        }
        mChooseLayout.invalidate();
        mCurrent = CHOOSE_LAYOUT;	
    }
    
    /**
     * Clears the previously inflated setting rows, inflates the rows for the device's type and
     * shows the switch state from its operator; the edit rows report back to onClick.
     */
    private void setDeviceLayout(SmartDevice data){
    	
        mMainLayout.setVisibility(View.GONE);
        mChooseLayout.setVisibility(View.GONE);
        mDeviceSettingLayout.setVisibility(View.VISIBLE);
        mSettingFatherLayout.removeAllViewsInLayout();
        mModetitle.setText(R.string.add_device_control);
        mSaveName.setVisibility(View.VISIBLE);
        mSaveName.setText(R.string.text_ok);
        // Names are joined without a separator, so room "Bedroom" and device "Lamp" show as
        // "BedroomLamp".
        mDeviceName.setText(data.getRoomName() + data.getDeviceName());
        String deviceType = data.getDeviceType();
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        
        // Only four types get setting rows; any other type leaves the panel empty and keeps
        // whatever device icon was shown before.
        if(deviceType.equals("OBJ_LIGHT")){
        	mDeviceIcon.setImageResource(R.drawable.im1);       	
        	View tempLayout = layoutInflater.inflate(R.layout.layout_setting_light, null);
            brightness_value = (TextView)tempLayout.findViewById(R.id.brightness_value); 
            colour_value = (TextView)tempLayout.findViewById(R.id.colour_value);
            // Reads currentDevice rather than data; when called from mHandle both refer to the
            // device just taken from the message.
            SmartStateParamter ssp = currentDevice.getStateInfo();
            if (ssp != null) {
            	// A null or empty value leaves the label's layout text in place.
            	if (ssp.getAttrBrightness() != null && !"".equals(ssp.getAttrBrightness())) {  
            		brightness_value.setText(ssp.getAttrBrightness());
            	}
            	if (ssp.getAttrColor() != null && !"".equals(ssp.getAttrColor())) {
	                colour_value.setText(ssp.getAttrColor());
            	}
            }
            RelativeLayout brightness_edit = (RelativeLayout)tempLayout.findViewById(R.id.brightness_edit);
            RelativeLayout colour_edit = (RelativeLayout)tempLayout.findViewById(R.id.colour_edit);
            // Both rows are handled by this activity's onClick, which opens the wheel popups that
            // write back into these two labels.
            brightness_edit.setOnClickListener(this);
            colour_edit.setOnClickListener(this);
            mSettingFatherLayout.addView(tempLayout);
        }else if(deviceType.equals("OBJ_AC")){
        	mDeviceIcon.setImageResource(R.drawable.im4);
        	View tempLayout = layoutInflater.inflate(R.layout.layout_setting_aircondition, null);
        	RelativeLayout ac_mode_edit = (RelativeLayout)tempLayout.findViewById(R.id.ac_mode_edit);
        	RelativeLayout ac_tempture_edit = (RelativeLayout)tempLayout.findViewById(R.id.ac_tempture_edit);        	
        	RelativeLayout ac_speed_edit = (RelativeLayout)tempLayout.findViewById(R.id.ac_speed_edit);
        	RelativeLayout ac_wind_mode_edit = (RelativeLayout)tempLayout.findViewById(R.id.ac_wind_mode_edit);
        	RelativeLayout ac_mute_edit = (RelativeLayout)tempLayout.findViewById(R.id.ac_mute_edit);
            
            ac_mode_edit.setOnClickListener(this);
            ac_tempture_edit.setOnClickListener(this);
            ac_speed_edit.setOnClickListener(this);
            ac_wind_mode_edit.setOnClickListener(this);
            ac_mute_edit.setOnClickListener(this);
        	mSettingFatherLayout.addView(tempLayout);
        }else if(deviceType.equals("OBJ_CURTAIN")){
        	mDeviceIcon.setImageResource(R.drawable.im5);
        	View tempLayout = layoutInflater.inflate(R.layout.layout_setting_curtain, null);
        	mSettingFatherLayout.addView(tempLayout);
        }else if(deviceType.equals("OBJ_FRIDGE")){
        	mDeviceIcon.setImageResource(R.drawable.im6); 
        	View tempLayout = layoutInflater.inflate(R.layout.layout_setting_fridge, null);
        	mSettingFatherLayout.addView(tempLayout);
        }
        
        mDeviceSettingLayout.invalidate();
        // Any operator other than "ACT_OPEN", null included, shows the closed icon.
        if("ACT_OPEN".equals(data.getOperator())){
        	 mSwitchIcon.setImageResource(R.drawable.icon_open);//打开
        }else{
        	mSwitchIcon.setImageResource(R.drawable.icon_close);//关闭
        }
        mCurrent = ADD_LAYOUT;
    }
    
    private void initEvents() {
        mRlAddAction.setOnClickListener(this);
        mRlBack.setOnClickListener(this);
        mSaveName.setOnClickListener(this);
        mSwitchIcon.setOnClickListener(this);
        mDeviceEdit.setOnClickListener(this);
        
    }

    /**
     * The Save view does different work per panel: on the setting panel it commits currentDevice
     * into the local list, on the main panel it uploads the list.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                LogMgr.d(TAG, "onClick R.id.tv_save ");
                if (mCurrent == ADD_LAYOUT ) {
                	// Dropping an entry with the same device code first makes picking a device
                	// already in the scene replace it instead of adding a second copy; the size
                	// check only skips the scan on an empty list.
                	if (mSmartDevices.size() > 0) {
                		removeSenceSmartDevices(currentDevice.getDeviceCode());
                	}
                    mSmartDevices.add(currentDevice);
                	toMainLayout();
                	updateDevicesLayout(mSmartDevices);
                } else if (mCurrent == MAIN_LAYOUT) {
                    // The only place the scene is written to the server; edits made before this
                    // exist only in memory.
                    setModeTriggerAction(mSenceModeName, mSmartDevices);
                }
                break;
            case R.id.rl_back:
                // From the chooser or the setting panel, back returns to the main panel without
                // adding currentDevice; from the main panel it closes the activity.
                if (mCurrent == CHOOSE_LAYOUT || mCurrent == ADD_LAYOUT) {
                	toMainLayout();
                }else{
                	finish();
                }
                break;
            case R.id.sence_device_edit:
            	// The mode is told apart by the visible text: "edit" switches the list to the
            	// delete adapter and relabels the button, anything else restores the normal
            	// adapter.
            	if(getResources().getString(R.string.edit).equals(mDeviceEdit.getText())){
            		updateDeleteDevicesLayout(mSmartDevices);
            		mDeviceEdit.setText(R.string.done);
            	}else{
            		updateDevicesLayout(mSmartDevices);
            		mDeviceEdit.setText(R.string.edit);
            	}
            	break;

            case R.id.rl_add_aciton:
            	toChooseLayout();
                break;
            case R.id.iv_switch:
            	AnimationDrawable anim = null;
            	// Flips the operator locally and plays the matching animation; the change reaches
            	// the list only when OK is pressed, and the server only on Save.
            	if("ACT_OPEN".equals(currentDevice.getOperator())){//关闭
            		// The cast needs these drawables to be animation lists.
            		anim = (AnimationDrawable)getResources().getDrawable(R.drawable.anim_turn_off);
            		currentDevice.setOperator("ACT_CLOSE");
            	}else{
            		anim = (AnimationDrawable)getResources().getDrawable(R.drawable.anim_turn_on);
            		currentDevice.setOperator("ACT_OPEN");
            	}
            	mSwitchIcon.setImageDrawable(anim);
            	anim.start();
            	break;
            case R.id.brightness_edit:
                showBrightnessEditPop();
                break;
            case R.id.colour_edit:
                showColorEditPop();
                break;

            default:
                break;
        }
    }

    /**
     * Back mirrors the rl_back button, and the slide transition is requested on panel switches as
     * well as on finish; other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mCurrent == CHOOSE_LAYOUT || mCurrent == ADD_LAYOUT) {
            	toMainLayout();
            }else{
            	finish();
            }
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
    
    /**
     * Requests the scene's saved actions. A null operations field empties the local list;
     * otherwise the reply's list replaces it and the main list is rebuilt.
     */
    private void getSceneTriggerAction(){
    	mRequestClient.getSceneModeTriggerAction(mSenceModeName, new HttpCallBack() {
			
			@Override
			public void onSuccess(BsResponse response) {
				LogMgr.d(TAG, "requestMode onSuccess response : " + response);
				try{
					SenceModeDevicesResp mSenceModeDevicesResp = (SenceModeDevicesResp)response.getEntityInfo(SenceModeDevicesResp.class);
					if(mSenceModeDevicesResp.getOperations() == null){
						mSmartDevices.clear();
					}else{
						mSmartDevices = mSenceModeDevicesResp.getOperations();
					}
					LogMgr.d(TAG, "getSceneModeTriggerAction -->>devices :" + String.valueOf(mSmartDevices));
					updateDevicesLayout(mSmartDevices);
				}catch(Exception e){
				}
				
			}
			
			@Override
			public void onFail(int errorCode, BsResponse response) {
				LogMgr.d(TAG, "requestMode onFail errorCode : " + errorCode + "  response : " + response);
			}
		});
    }
    
    /**
     * Builds a SceneMode with the device UDID, the scene type, open set to true and the whole
     * action list; the result is only logged and the screen does not change.
     */
    private void setModeTriggerAction(String mModeType,List<SmartDevice> smartDevices){
    	LogMgr.d(TAG, "setModeTriggerAction  mModeType : " + mModeType);
    	
    	SceneMode sceneMode = new SceneMode();
		sceneMode.setUdid(AppGlobalConstant.getUDID());
		sceneMode.setSceneType(mModeType);
		sceneMode.setOpen(true);
		sceneMode.setOperations(smartDevices);
    	
    	mRequestClient.setSceneModeTriggerAction(sceneMode, new HttpCallBack() {
			
			@Override
			public void onSuccess(BsResponse response) {
				LogMgr.d(TAG, "setSceneMode  onSuccess : " + response);
			}
			
			@Override
			public void onFail(int errorCode, BsResponse response) {
				LogMgr.d(TAG, "setSceneMode  onFail : " + response);
			}
		});
    }
    
    // what 0: a device was picked to add, what 1: a device was deleted (code in obj)
    private Handler mHandle = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		// Read before the switch, so a delete message also replaces currentDevice.
    		currentDevice = (SmartDevice) msg.getData().getSerializable("SMART_DEVICE");
    		switch (msg.what) {
    		case DevicesAdapter.CLICK_INDEX_ITEM:
    			setDeviceLayout(currentDevice);
    			break;
    		case DevicesAdapter.CLICK_INDEX_DELETE:
    			String deleteDeviceCode = (String) msg.obj;
    			LogMgr.d(TAG, "deleteDeviceCode = " +deleteDeviceCode);
    			// After a delete the list is redrawn with the delete adapter, so the screen stays
    			// in delete mode.
    			removeSenceSmartDevices(deleteDeviceCode);
    			updateDeleteDevicesLayout(mSmartDevices);

    			break;
    		}
    	};
    };
    
    /**
     * Builds a fresh adapter on every call with the last flag false; an empty or null list hides
     * the view instead.
     */
    private void updateDevicesLayout(List<SmartDevice> devices){
		LogMgr.d(TAG, "updateDevicesLayout : " + devices);
		if(devices != null && devices.size()>0){
			mDevicesAdapter = new DevicesAdapter(SenceModeActivity.this, devices, mHandle, true, false);
			mLvDevices.setAdapter(mDevicesAdapter);
			mLvDevices.setVisibility(View.VISIBLE);
		}else{
			mLvDevices.setVisibility(View.GONE);
		}
	}
    
    /**
     * Same as updateDevicesLayout but passes true as the last flag, the adapter used while the
     * edit button reads "done".
     */
    private void updateDeleteDevicesLayout(List<SmartDevice> devices){
		LogMgr.d(TAG, "updateDeleteDevices : " + devices);
		if(devices != null && devices.size()>0){
			mDevicesAdapter = new DevicesAdapter(SenceModeActivity.this, devices, mHandle, true, true);
			mLvDevices.setAdapter(mDevicesAdapter);
			mLvDevices.setVisibility(View.VISIBLE);
		}else{
			mLvDevices.setVisibility(View.GONE);
		}
	}
    
    /**
     * Matches by device code; equals is called on each entry's code, so every entry in the list
     * needs a non-null code.
     */
    private void removeSenceSmartDevices(String deviceCode){
    	for (int i = 0; i < mSmartDevices.size(); i++) {      
    	     if (mSmartDevices.get(i).getDeviceCode().equals(deviceCode)) { 
    	    	mSmartDevices.remove(i);
    	     }
    	}    	
    }

    /**
     * Shows a wheel of brightness strings from resources. A device without state gets a new
     * SmartStateParamter, which is attached to the device only when OK is pressed.
     */
    private void showBrightnessEditPop() {
    	SmartStateParamter ssp = currentDevice.getStateInfo();
    	if (ssp == null) {
    		ssp = new SmartStateParamter();
    	}
    	final String[] mBrightnessList = getResources().getStringArray(R.array.select_brightness);
        
        final View view = LayoutInflater.from(this).inflate(R.layout.pop_light_brightness_selector, null);
        final WheelView wv = (WheelView) view.findViewById(R.id.brightness_list);
        Button btSettingOk = (Button) view.findViewById(R.id.bt_brightness_set_ok);
        wv.setOffset(2);
        wv.setItems(Arrays.asList(mBrightnessList));
        // Preselects the entry equal to the stored value; with no stored value or no equal entry
        // the wheel keeps its starting position.
        if (ssp.getAttrBrightness() != null) {
	        for (int i =0; i < mBrightnessList.length; i ++) {
	        	if (mBrightnessList[i].equals(ssp.getAttrBrightness())) {
	        		wv.setSeletion(i);
	        		break;
	        	}
	        }
        }
        // The listener only logs; the value is read from the wheel when OK is pressed.
        wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                Log.d(TAG, "[Dialog]selectedIndex: " + selectedIndex + ", item: " + item);
            }
        });

        final PopupWindow pop = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pop.setFocusable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        final SmartStateParamter finalSsp = ssp;
        btSettingOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                Log.d(TAG, "wv.getSeletedItem(): " + wv.getSeletedItem());
                // Writes the chosen string into the state, attaches it to currentDevice and
                // updates the label on the light setting panel; the device enters the scene list
                // only on the later OK.
                finalSsp.setAttrBrightness(wv.getSeletedItem());
                currentDevice.setStateInfo(finalSsp);
                brightness_value.setText(wv.getSeletedItem());
                pop.dismiss();
            }
        });
        // Centred over the root layout.
        pop.showAtLocation(mParent, Gravity.CENTER, 0, 0);
        
    }
    
    /**
     * Same flow as showBrightnessEditPop but for the colour value, its wheel and its label.
     */
    private void showColorEditPop() {
    	SmartStateParamter ssp = currentDevice.getStateInfo();
    	if (ssp == null) {
    		ssp = new SmartStateParamter();
    	}
    	final String[] mColorList = getResources().getStringArray(R.array.select_light_color);
        
        final View view = LayoutInflater.from(this).inflate(R.layout.pop_light_color_selector, null);
        final WheelView wv = (WheelView) view.findViewById(R.id.light_color_list);
        Button btSettingOk = (Button) view.findViewById(R.id.bt_light_color_set_ok);
        wv.setOffset(2);
        wv.setItems(Arrays.asList(mColorList));
        // Preselects the stored colour when it equals an entry in the resource array.
        if (ssp.getAttrColor() != null) {
	        for (int i =0; i < mColorList.length; i ++) {
	        	if (mColorList[i].equals(ssp.getAttrColor())) {
	        		wv.setSeletion(i);
	        		break;
	        	}
	        }
        }
        wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                Log.d(TAG, "[Dialog]selectedIndex: " + selectedIndex + ", item: " + item);
            }
        });

        final PopupWindow pop = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pop.setFocusable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        final SmartStateParamter finalSsp = ssp;
        btSettingOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                Log.d(TAG, "wv.getSeletedItem(): " + wv.getSeletedItem());
                // Stores the picked colour on the state; the scene list changes only when the
                // setting panel's OK is pressed.
                finalSsp.setAttrColor(wv.getSeletedItem());
                currentDevice.setStateInfo(finalSsp);
                colour_value.setText(wv.getSeletedItem());
                pop.dismiss();
            }
        });
        pop.showAtLocation(mParent, Gravity.CENTER, 0, 0);
        
    }
}
