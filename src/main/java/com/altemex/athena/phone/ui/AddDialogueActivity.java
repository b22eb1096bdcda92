/*
 * Form for creating or editing a question-and-answer entry with a title, question and answer, sent
 * to the server through UserRequestClient. The launch extras decide the mode; in edit mode a JSON
 * entry from the extras fills the fields and supplies the existing entry id. On submit the code
 * checks the network and the inputs, shows a progress overlay, and sends either "addFaq" with a
 * new random id or "updateFaq" with the old id. A successful reply finishes with RESULT_OK.
 */
package com.altemex.athena.phone.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import java.util.UUID;

public class AddDialogueActivity extends BaseActivity {

    private static final String TAG = "AddDialogueActivity";
    private EditText mEtChatTitle, mEtChatQuestion, mEtChatAnswer;
    private TextView mAddDialogueOk;
    private boolean isEditChat = false;
    /**
     * Only set in edit mode; the update path reads its entry id, so it must not be null when
     * isEditChat is true.
     */
    private ResponseData responseData;
    private Bundle extras;
    private RelativeLayout mProgressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_dialogue);
        // The activity must be started with extras; with none, the next line throws a
        // NullPointerException.
        extras = getIntent().getExtras();
        // A missing flag reads as false, which selects add mode.
        isEditChat = extras.getBoolean("extra_edit_chat");
        initViews();
        initEvents();
        initDatas();
    }

    private void initViews() {
        mEtChatTitle = (EditText) findViewById(R.id.et_chat_title);
        mEtChatQuestion = (EditText) findViewById(R.id.et_chat_question);
        mEtChatAnswer = (EditText) findViewById(R.id.et_chat_answer);
        mAddDialogueOk = (TextView) findViewById(R.id.add_dialogue_ok);
        mProgressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
    }

    private void initEvents() {
        // Passing this depends on BaseActivity implementing the click listener; onClick below
        // calls super first so base handling still runs.
        mAddDialogueOk.setOnClickListener(this);
    }

    private void initDatas() {
        if (isEditChat) {
            String itemJson = extras.getString("extra_item_content");
            Gson gson = new Gson();
            // The JSON must match ResponseData's field names; Gson leaves unmatched fields null,
            // and setEdittextContent turns those into empty text.
            responseData = gson.fromJson(itemJson, ResponseData.class);
            String title = responseData.getTitle();
            String question = responseData.getQuestion();
            String answer = responseData.getAnswer();
            setEdittextContent(mEtChatTitle, title);
            setEdittextContent(mEtChatQuestion, question);
            setEdittextContent(mEtChatAnswer, answer);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.add_dialogue_ok:
                // The network check comes before input validation, so an offline user is told
                // about the connection first.
                if (!NetUtils.isNetworkConnected(this)) {
                    Utils.showToast(this, R.string.toast_no_connect);
                    return;
                }
                String title = getEditTextContent(mEtChatTitle);
                String question = getEditTextContent(mEtChatQuestion);
                String answer = getEditTextContent(mEtChatAnswer);
                // Inputs are trimmed first, so a field of only spaces counts as empty and blocks
                // the submit.
                if (TextUtils.isEmpty(title) || TextUtils.isEmpty(question) ||
                        TextUtils.isEmpty(answer)) {
                    Toast.makeText(this, R.string.toast_info_warn, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Shown before the request; both callbacks hide it again, so a reply of either
                // kind clears the overlay.
                mProgressLayout.setVisibility(View.VISIBLE);
                if (!isEditChat) {
                    // A new entry gets a random UUID generated here, and return skips the update
                    // path below.
                    String entryId = UUID.randomUUID().toString();
                    addOrEditChat(title, entryId, question, answer, "addFaq");
                    return;
                }
                String entryId = responseData.getEntryId();
                addOrEditChat(title, entryId, question, answer, "updateFaq");
                break;
        }
    }

    private void addOrEditChat(String title, String entryId, String question, String answer, String method) {
        String accessToken = SharedPerferenceUtil.getAccessToken();
        String clientId = SystemUitls.getIMEI(this);
        String udid = SharedPerferenceUtil.getDeviceUdid();
        String appKey = "testKey";
        DataBean.FaqDataBean faqDataBean = new DataBean.FaqDataBean();
        faqDataBean.setTitle(title);
        faqDataBean.setQuestion(question);
        faqDataBean.setAnswer(answer);
        DataBean data = new DataBean();
        data.setAppKey(appKey);
        data.setUdid(udid);
        data.setEntryId(entryId);
        data.setFaqData(faqDataBean);
        // The method string selects the server operation: "addFaq" for new entries, "updateFaq"
        // for edits. The activity is only finished on success; on failure it stays open with the
        // typed text kept, so the user can retry.
        UserRequestClient.getInstance(this).chatOpration(method, data, TAG, accessToken, clientId, new HttpCallBack() {
            @Override
            public void onSuccess(BsResponse response) {
                mProgressLayout.setVisibility(View.GONE);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFail(int errorCode, BsResponse response) {
                mProgressLayout.setVisibility(View.GONE);
                Utils.showToast(AddDialogueActivity.this, "error " + errorCode);
            }
        });
    }

    private String getEditTextContent(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * A null value becomes empty text so setText and setSelection get a valid string; the cursor
     * is placed at the end of the text.
     */
    private void setEdittextContent(EditText editText, String str) {
        String temp = str;
        if (temp == null) {
            temp = "";
        }
        editText.setText(temp);
        editText.setSelection(temp.length());
    }
}
