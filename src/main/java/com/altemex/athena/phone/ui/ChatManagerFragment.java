/*
 * Lists the user's custom question-and-answer entries (FAQs) fetched from a server, opens an
 * editor to add or change one, and deletes entries in an edit mode. onActivityCreated triggers
 * getAllChat, which parses each result into a ResponseData, stamps its entry id and installs a new
 * DialogueAdapter over that list. Edit mode is a flag set on every ResponseData. It is toggled by
 * the manage text view or by two broadcast actions received only while the fragment is resumed.
 * The adapter shows the delete icon for flagged items, and a tap opens the editor only when that
 * icon is visible. A RESULT_OK from the editor leaves edit mode and reloads the list.
 */
package com.altemex.athena.phone.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.altemex.athena.phone.R;
import com.altemex.athena.phone.message.SystemUitls;
import com.altemex.athena.phone.message.bean.DataBean;
import com.altemex.athena.phone.message.bean.ResponseData;
import com.altemex.athena.phone.passport.UserRequestClient;
import com.altemex.athena.phone.passport.bussinessbean.BsResponse;
import com.altemex.athena.phone.util.HttpCallBack;
import com.altemex.athena.phone.util.NetUtils;
import com.altemex.athena.phone.util.SharedPerferenceUtil;
import com.altemex.athena.phone.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义命令
 * <p>
 * A simple {@link Fragment} subclass.
 */
public class ChatManagerFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = "ChatManagerFragment";

    /**
     * Broadcast actions that switch every item into or out of edit mode. Only the item flags
     * change, not mTvManage or mIsEidt.
     */
    public static final String ACTION_CANCEL_DIALOGUE = "com.altemex.athena.ACTION_CANCEL_DIALOGUE";
    public static final String ACTION_EDIT_DIALOGUE = "com.altemex.athena.ACTION_EDIT_DIALOGUE";
    /**
     * The same request code is used for adding and editing, so onActivityResult reloads in both
     * cases.
     */
    private static final int REQUEST_CODE = 0;
    private View view;
    private Button mBtnAddDialogue;
    private ListView mLvDialog;
    private List<ResponseData> responseDataList;
    private DialogueAdapter dialogueAdapter;
    /**
     * EXTRA_ITEM_CONTENT carries the edited item as Gson JSON, and EXTRA_EDIT_CHAT says whether
     * the editor opens an existing item.
     */
    public static final String EXTRA_ITEM_CONTENT = "extra_item_content";
    public static final String EXTRA_EDIT_CHAT = "extra_edit_chat";
    public static final String EXTRA_EDIT_UUID = "extra_edit_uuid";
    private RelativeLayout mProgressLayout;
    private TextView mTvManage;
    /**
     * True while the manage button shows the cancel label and items show their delete icon.
     */
    private boolean mIsEidt = false;

    public ChatManagerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up before listeners are attached. Data is not loaded here but after the
        // activity exists, in onActivityCreated.
        view = inflater.inflate(R.layout.fragment_chat_manager, container, false);
        initViews();
        initEvents();
        initDatas();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getAllChat();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_EDIT_DIALOGUE);
        filter.addAction(ACTION_CANCEL_DIALOGUE);
        // Registered in onResume and unregistered in onPause, so the calls always pair up and
        // broadcasts are handled only while the fragment is resumed.
        getActivity().registerReceiver(mManagerReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mManagerReceiver);
    }

    private BroadcastReceiver mManagerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_EDIT_DIALOGUE)) {
                setItemEditStatus(true);
            } else if (action.equals(ACTION_CANCEL_DIALOGUE)) {
                setItemEditStatus(false);
            }
            if (dialogueAdapter != null) {
                dialogueAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * For an add, responseData is null and no content extra is sent. For an edit, the item travels
     * as a JSON string rather than as a parcelable.
     */
    private void gotoAddDialogueActivity(ResponseData responseData, boolean isEdit) {
        Intent intent = new Intent(getActivity(), AddDialogueActivity.class);
        if (responseData != null) {
            Gson gson = new Gson();
            String json = gson.toJson(responseData);
            intent.putExtra(EXTRA_ITEM_CONTENT, json);
        }
        intent.putExtra(EXTRA_EDIT_CHAT, isEdit);
        startActivityForResult(intent, REQUEST_CODE);
    }

    private void initViews() {
        mLvDialog = (ListView) view.findViewById(R.id.lv_dialogue);
        mBtnAddDialogue = (Button) view.findViewById(R.id.btn_add_dialogue);
        mProgressLayout = (RelativeLayout) view.findViewById(R.id.progress_layout);
        mTvManage = (TextView) view.findViewById(R.id.tv_manage);
    }

    private void initEvents() {
        mBtnAddDialogue.setOnClickListener(this);
        mTvManage.setOnClickListener(this);
        mLvDialog.setOnItemClickListener(this);
    }

    private void initDatas() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_manage:
                // The label names the action the next tap performs. mIsEidt is flipped only after
                // the items and label are updated.
                if (mIsEidt) {
                    setItemEditStatus(false);
                    mTvManage.setText(R.string.manage);
                } else {
                    setItemEditStatus(true);
                    mTvManage.setText(R.string.cancle);
                }
                mIsEidt = mIsEidt ? false : true;
                break;
            case R.id.btn_add_dialogue:
                gotoAddDialogueActivity(null, false);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's own delete icon decides the outcome. When it is visible (edit mode) the item
        // opens for editing, otherwise the tap does nothing.
        ResponseData responseData = (ResponseData) dialogueAdapter.getItem(position);
        ImageView chatDel = (ImageView) view.findViewById(R.id.chat_del);
        if (chatDel.getVisibility() == View.VISIBLE) {
            gotoAddDialogueActivity(responseData, true);
        }
    }

    /**
     * Before the first successful load there is no list, so nothing is done. Otherwise every item
     * gets the same flag and the rows are redrawn.
     */
    private void setItemEditStatus(boolean isEdit) {
        // 列表尚未加载时无需处理
        if (responseDataList == null) {
            return;
        }
        if (isEdit) {
            for (ResponseData responseData : responseDataList) {
                responseData.setEdit(true);
            }
        } else {
            for (ResponseData responseData : responseDataList) {
                responseData.setEdit(false);
            }
        }
        if (dialogueAdapter != null) {
            dialogueAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取所有的FAQ
     */
    private void getAllChat() {
        // Without a connection a toast is shown and no request is sent, so the current list stays
        // as it is.
        if (!NetUtils.isNetworkConnected(getActivity())) {
            Utils.showToast(getActivity(), R.string.toast_no_connect);
            return;
        }
        String accessToken = SharedPerferenceUtil.getAccessToken();
        String deviceId = SystemUitls.getIMEI(getActivity());
        String udid = SharedPerferenceUtil.getDeviceUdid();
        String appKey = "testKey";

        DataBean data = new DataBean();
        data.setAppKey(appKey);
        data.setUdid(udid);
        // Requests the entries with "getFaqByUserId", using the stored access token, the device's
        // IMEI and the stored UDID.
        UserRequestClient.getInstance(getActivity()).chatOpration("getFaqByUserId", data, TAG,
                accessToken, deviceId, new HttpCallBack() {
                    @Override
                    public void onSuccess(BsResponse response) {
                        // The field is replaced with a fresh list before the results are checked.
                        responseDataList = new ArrayList<>();
                        List<BsResponse.ResultBean> results = response.getResult();
                        if (results == null) {
                            Utils.showToast(getActivity(), R.string.error_null);
                            return;
                        }
                        int size = results.size();
                        // With zero results no new adapter is installed, so the list view keeps
                        // whatever adapter it already had.
                        if (size > 0) {
                            for (int i = 0; i < size; i++) {
                                BsResponse.ResultBean resultBean = results.get(i);
                                String chatDataString = resultBean.getData();
                                String entryId = resultBean.getEntryId();
                                Gson gson = new Gson();
                                // Each result holds its entry as a JSON string, but the entry id
                                // comes from the wrapper. It is set afterwards because removeChat
                                // needs it to delete the entry.
                                ResponseData responseData = gson.fromJson(chatDataString, ResponseData.class);
                                responseData.setEntryId(entryId);
                                responseDataList.add(responseData);
                            }
                            dialogueAdapter = new DialogueAdapter(getActivity(), responseDataList);
                            mLvDialog.setAdapter(dialogueAdapter);
                        }
                    }

                    @Override
                    public void onFail(int errorCode, BsResponse response) {
                        Utils.showToast(getActivity(), "error " + errorCode);
                    }
                });
    }

    /**
     * Sends a "deleteFaq" request for one entry id. Callers do not wait for it to finish.
     */
    private void removeChat(String entryId) {
        if (!NetUtils.isNetworkConnected(getActivity())) {
            Utils.showToast(getActivity(), R.string.toast_no_connect);
            return;
        }
        // The progress overlay is hidden again when the server answers, on success or failure.
        mProgressLayout.setVisibility(View.VISIBLE);
        String accessToken = SharedPerferenceUtil.getAccessToken();
        String deviceId = SystemUitls.getIMEI(getActivity());
        String udid = SharedPerferenceUtil.getDeviceUdid();
        String appKey = "testKey";

        DataBean data = new DataBean();
        data.setAppKey(appKey);
        data.setUdid(udid);
        data.setEntryId(entryId);
        UserRequestClient.getInstance(getActivity()).chatOpration("deleteFaq", data, TAG, accessToken,
                deviceId, new HttpCallBack() {
                    @Override
                    public void onSuccess(BsResponse response) {
                        mProgressLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFail(int errorCode, BsResponse response) {
                        mProgressLayout.setVisibility(View.GONE);
                        Utils.showToast(getActivity(), "error " + errorCode);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful editor result resets the manage label and edit state and refetches the
        // whole list. Cancelled edits leave everything unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            mTvManage.setText(R.string.manage);
            mIsEidt = false;
            getAllChat();
        }
    }

    /**
     * Holds the same list object as responseDataList, so removals made through that field show
     * after notifyDataSetChanged.
     */
    private class DialogueAdapter extends BaseAdapter {

        private Context context;
        private List<ResponseData> dialogs;

        public DialogueAdapter(Context context, List<ResponseData> dialogs) {
            this.context = context;
            this.dialogs = dialogs;
        }

        @Override
        public int getCount() {
            return dialogs.size();
        }

        @Override
        public Object getItem(int position) {
            return dialogs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ResponseData item = (ResponseData) getItem(position);
            ViewHolder viewHolder;
            // Rows are recycled through the ViewHolder stored in the tag, so views are looked up
            // only when a row is first inflated.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.view_item_dialogue, null);
                viewHolder.dialogTitle = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.dialogQuestion = (TextView) convertView.findViewById(R.id.tv_question);
                viewHolder.chatDel = (ImageView) convertView.findViewById(R.id.chat_del);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Visibility is set on every bind because a recycled row may still carry the previous
            // item's state.
            if (item.isEdit()) {
                viewHolder.chatDel.setVisibility(View.VISIBLE);
            } else {
                viewHolder.chatDel.setVisibility(View.GONE);
            }
            // A new listener is bound to the current item on every bind, so a recycled row deletes
            // the entry it now shows.
            viewHolder.chatDel.setOnClickListener(new DelListener(item));
            viewHolder.dialogTitle.setText(item.getTitle());
            viewHolder.dialogQuestion.setText(item.getQuestion());
            return convertView;
        }

        class ViewHolder {
            TextView dialogTitle;
            TextView dialogQuestion;
            ImageView chatDel;
        }

        private class DelListener implements View.OnClickListener {
            private ResponseData responseData;

            public DelListener(ResponseData responseData) {
                this.responseData = responseData;
            }

            @Override
            public void onClick(View v) {
                // The server request is sent, and the item is removed locally at once, whatever
                // the server answers. A failure only shows a toast.
                removeChat(responseData.getEntryId());
                responseDataList.remove(responseData);
                dialogueAdapter.notifyDataSetChanged();
            }
        }
    }
}
