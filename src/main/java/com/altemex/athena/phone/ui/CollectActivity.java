/*
 * Shows the user's collected music in a list. onCreate gets the shared UserRequestClient, looks up
 * the back button and the list, wires their listeners, and then requests the collection. The
 * request callback parses the response into CollectMusicInfo and drops entries that lack a title,
 * id or url. It then gives the remaining entries to a CollectAdapter on the list. The back button
 * finishes the activity.
 */
package com.altemex.athena.phone.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.altemex.athena.phone.R;
import com.altemex.athena.phone.adapter.CollectAdapter;
import com.altemex.athena.phone.message.bean.CollectItem;
import com.altemex.athena.phone.message.bean.CollectMusicInfo;
import com.altemex.athena.phone.passport.UserRequestClient;
import com.altemex.athena.phone.passport.bussinessbean.BsResponse;
import com.altemex.athena.phone.util.HttpCallBack;
import com.altemex.vui.util.LogMgr;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CollectActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String TAG = "CollectActivity";
    private UserRequestClient mUserRequestClient;
    private List<CollectItem> collectList=new ArrayList<CollectItem>();

    private ListView mLvCollect;
    private ImageView mIvBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        // The client must be set before initDatas runs, because that method sends the request
        // through it.
        mUserRequestClient = UserRequestClient.getInstance(this);
        initViews();
        initEvents();
        initDatas();
    }

    private void initViews() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mLvCollect = (ListView) findViewById(R.id.lv_collect);
    }

    private void initEvents() {
        mIvBack.setOnClickListener(this);
        mLvCollect.setOnItemClickListener(this);
    }

    private void initDatas() {
        // The list has no adapter until onSuccess sets one, so it stays empty until a successful
        // response arrives.
        mUserRequestClient.getCollectMusicList(TAG, new HttpCallBack() {
            @Override
            public void onSuccess(BsResponse bsResponse) {
                // Any exception thrown while parsing or binding is caught here and only logged, so
                // a bad response leaves the screen without crashing.
                try {
                    CollectMusicInfo collectMusicInfo = bsResponse.getEntity(CollectMusicInfo.class);
                    List<CollectMusicInfo.CollectMusic> collectMusic = collectMusicInfo.getCollectMusic();
                    // Filtering changes the list in place before the adapter is built, so entries
                    // missing a title, id or url never reach the adapter.
                    dealNullInfo(collectMusic);
                    CollectAdapter collectAdapter = new CollectAdapter(CollectActivity.this,collectMusic);
                    mLvCollect.setAdapter(collectAdapter);
                    LogMgr.d(TAG, "collect music list = " + collectMusic.toString());
                } catch (Exception e) {
                    LogMgr.d(TAG, "collect music list exception:" + e);
                }
            }

            @Override
            public void onFail(int i, BsResponse bsResponse) {

            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    //把输入数据中id，title，url为空的数据筛选出来
    private void dealNullInfo(List<CollectMusicInfo.CollectMusic> collectMusics) {
        // A null list is returned unchanged, and the caller still builds the adapter with it.
        if (null == collectMusics)
            return;

        // Removal goes through the iterator so the list can shrink while it is walked. For
        // example, [A, B with an empty url, C] becomes [A, C].
        Iterator<CollectMusicInfo.CollectMusic> iterator = collectMusics.iterator();
        while (iterator.hasNext()) {
            CollectMusicInfo.CollectMusic collectMusic = iterator.next();
            // Null entries are skipped rather than removed, so they stay in the list.
            if (null == collectMusic)
                continue;
            if (TextUtils.isEmpty(collectMusic.getTitle())
                    || TextUtils.isEmpty(collectMusic.getId())
                    || TextUtils.isEmpty(collectMusic.getUrl())) {
                iterator.remove();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back button is handled, and clicks on other view ids have no effect.
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
