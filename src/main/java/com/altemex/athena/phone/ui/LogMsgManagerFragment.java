/*
 * Shows a pull-to-refresh list of LogMessage records, newest first. The records live in the
 * messages list and are stored in the database through LitePal. When the view is created the list
 * is loaded from the database, ordered by receivedTime descending. It then grows at its front from
 * two sources: device logs pushed to the DeviceLogListener callback, and unread messages the data
 * channel fetches when the user pulls down. Each new record from either source is saved, so a
 * later database load returns it. Setup has a fixed order: onCreate registers the listener, then
 * onCreateView builds the adapter and only after that loads the stored rows.
 */
package com.altemex.athena.phone.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.altemex.athena.phone.R;
import com.altemex.athena.phone.adapter.LogMsgAdapter;
import com.altemex.athena.phone.message.DataChannelManager;
import com.altemex.athena.phone.message.bean.LogMessage;
import com.altemex.athena.phone.message.devicelayer.DeviceLogListener;
import com.altemex.athena.phone.message.devicelayer.DeviceStateMgr;
import com.altemex.athena.phone.nluParse.NluParseUtils;
import com.altemex.athena.phone.util.SystemUitls;
import com.altemex.lib.push.mqtt.ChannelExtraListener;
import com.altemex.vui.util.LogMgr;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class LogMsgManagerFragment extends Fragment implements DeviceLogListener {
    private static final String TAG = "LogMsgManagerFragment";

    /**
     * Assigned in initView; updateData uses it to close the pull header, so a refresh can only
     * happen after the view exists.
     */
    private PtrClassicFrameLayout ptrFrameLayout;
    private DeviceStateMgr deviceStateMgr;
    private DataChannelManager dataChannelManager;
    /**
     * Stays null until initView runs, which is why onDestroy and onDeviceLog check it before use.
     */
    private LogMsgAdapter logMsgAdapter;
    /**
     * Ordered newest first; index 0 is the latest record. It starts as an empty list so
     * onDeviceLog can insert into it before the database load. getLocalMessage may later replace
     * it with a different list object.
     */
    private List<LogMessage> messages  = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The device state manager is taken from this channel manager, so the channel manager must
        // be obtained first.
        dataChannelManager = DataChannelManager.getDataChannelManager(getContext());
        deviceStateMgr = dataChannelManager.getDeviceStateMgr();
        // Registered in onCreate, before any view exists. onDeviceLog uses logMsgAdapter, which is
        // assigned only in initView from onCreateView, so a log arriving before that is only saved
        // and shows when getLocalMessage loads the database.
        deviceStateMgr.setDeviceLogListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when the fragment was created but onCreateView never ran, so release is skipped
        // then.
        if (logMsgAdapter != null) {
            logMsgAdapter.release();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_log_message, container, false);
        initView(view);
        // Must run after initView, because getLocalMessage calls setData and notifyDataSetChanged
        // on logMsgAdapter, which initView assigns.
        getLocalMessage();
        return view;
    }

    private void initView(View view) {
        ListView logListView  = (ListView) view.findViewById(R.id.lv_log_msg);
        ptrFrameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.ptr_frame);
        // Keys the classic header's last-update time to this fragment instance.
        ptrFrameLayout.setLastUpdateTimeRelateObject(this);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                updateData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        logMsgAdapter = new LogMsgAdapter(getContext());
        logListView.setAdapter(logMsgAdapter);
    }

    /**
     * API接口获取MQTT消息
     */
    protected void updateData() {
        // Closes the header as soon as the pull starts, before the fetch result arrives. The
        // callback's own refreshComplete calls repeat this step.
        ptrFrameLayout.refreshComplete();
        dataChannelManager.fetchUnreadMessage(new ChannelExtraListener() {

            @Override
            public void onAutoReceivedMessage(String topic, List<String> msgList) {
                LogMgr.d(TAG, "updateData msgList:" + msgList);
                // A null result only closes the header; the list and the adapter stay unchanged.
                if (msgList == null) {
                    ptrFrameLayout.refreshComplete();
                } else {
                    List<LogMessage> logMessages  = NluParseUtils.getLogMsg(msgList);
                    // When nothing parses out of the batch, the method returns before notifying
                    // the adapter, so the visible list is unchanged.
                    if (logMessages == null || logMessages.size() <= 0) return;
                    // The loop walks backwards and inserts each item at index 0, so the batch
                    // keeps its own order at the top of the list. For a parsed batch [A, B, C] and
                    // an old list [X], the inserts give [C, X], then [B, C, X], then [A, B, C, X].
                    for (int i = logMessages.size() - 1; i >= 0; i--) {
                        LogMessage msg  = logMessages.get(i);
                         messages.add(0, msg);
                         // Each fetched record is saved as it is inserted, so the next database
                         // load in getLocalMessage includes it.
                         msg.save();
                    }
                    logMsgAdapter.notifyDataSetChanged();
                    ptrFrameLayout.refreshComplete();
                }
            }
        });
    }

    @Override
    public void onDeviceLog(LogMessage logMessage) {
        // Saved before the in-memory insert, so the record survives even when no view exists yet
        // to show it.
        logMessage.save();
        // Inserting at index 0 keeps the list newest first, matching the descending receivedTime
        // order of the database load.
        messages.add(0, logMessage);
        if (logMsgAdapter != null) {
            logMsgAdapter.notifyDataSetChanged();
        }
    }

    private void getLocalMessage() {
        // Reads every stored LogMessage row, newest receivedTime first. This includes rows saved
        // by onDeviceLog before the view was created.
        List<LogMessage> dataFromLocal = DataSupport.order("receivedTime desc").find(LogMessage.class);
        // When the query returns null, the current list is kept and handed to the adapter,
        // including any records inserted before the load.
        if (dataFromLocal != null) {
            messages = dataFromLocal;
        }
        logMsgAdapter.setData(messages);
        logMsgAdapter.notifyDataSetChanged();
    }

    /**
     * Builds three sample LogMessage entries stamped with the current time and shows them. None of
     * them is saved, so they disappear on the next database load.
     */
    private void testLogView() {
        LogMessage log = new LogMessage();
        log.setMessageType("天气");
        log.setReceivedTime(SystemUitls.getCurrentTime());
        log.setTtsAnswer("上海今天天气情况是：多云，29至37℃，微风(西南风)。");
        log.setRecongniseResult("今天的天气怎么样");
        log.setDetailContent(
                "{\"rc\":0,\"text\":\"今天天气\",\"service\":\"cn.yunzhisheng.chat\",\"code\":\"ANSWER\",\"general\":{\"type\":\"T\",\"text\":\"上海今天天气情况是：多云，29至37℃，微风(西南风)。\",\"style\":\"weather\"},\"history\":\"cn.yunzhisheng.chat\",\"responseId\":\"92dda1c0ea084b0b8c8f980292dc0524\",\"displayProcessRecord\":{}}");
        // The samples use add, not add(0, ...), so they go to the end of the list, after any
        // records already there.
        messages.add(log);

        LogMessage log1 = new LogMessage();
        log1.setMessageType("股票");
        log1.setReceivedTime(SystemUitls.getCurrentTime());
        log1.setTtsAnswer("当前上证指数是：3197.54点,下跌5.49,跌幅0.17。");
        log1.setRecongniseResult("今天的大盘指数");
        log1.setDetailContent(
                "{\"rc\":0,\"text\":\"今天的大盘指数\",\"service\":\"cn.yunzhisheng.chat\",\"code\":\"ANSWER\",\"general\":{\"type\":\"T\",\"text\":\"当前上证指数是：3197.54点,下跌5.49,跌幅0.17。\",\"style\":\"stock\"},\"history\":\"cn.yunzhisheng.chat\",\"responseId\":\"dfbd15daa83f446babdbab39e661766a\",\"displayProcessRecord\":{}}");

        messages.add(log1);

        LogMessage log2 = new LogMessage();
        log2.setMessageType("音乐");
        log2.setReceivedTime(SystemUitls.getCurrentTime());
        log2.setTtsAnswer("来了来了");
        log2.setTtsAnswerExtra("徐良-《林中夫人》");
        log2.setRecongniseResult("播放徐良的歌");
        log2.setDetailContent(
                "{\"rc\":0,\"text\":\"播放徐良的歌\",\"service\":\"cn.yunzhisheng.music\",\"code\":\"SEARCH_ARTIST\",\"semantic\":{\"intent\":{\"artist\":\"徐良\",\"keyword\":\"徐良\"}},\"data\":{\"result\":{\"count\":10,\"musicinfo\":[{\"id\":\"1796004862\",\"title\":\"林中夫人\",\"artist\":\"徐良\",\"album\":\"东西世界\",\"duration\":265,\"url\":\"http://om5.alicdn.com/447/83447/2102766149/1796004862_1498124062977.mp3?auth_key=2df4436883d5f8fdf92402bf956d75ed-1500433200-0-null\",\"imgUrl\":\"http://img.xiami.net/images/album/img70/52/5954feb417fc9_2647970_1498742452_1.jpg\",\"hdImgUrl\":\"http://img.xiami.net/images/album/img70/52/5954feb417fc9_2647970498742452.jpg\",\"lyric\":\"\"},{\"id\":\"1795982257\",\"title\":\"Candy Knife\",\"artist\":\"徐良\",\"album\":\"东西世界\",\"duration\":299,\"url\":\"http://om5.alicdn.com/447/83447/2102766149/1795982257_1497519754315.mp3?auth_key=efe5ef78b225be87b4fc6b0f725b40ec-1500433200-0-null\",\"imgUrl\":\"http://img.xiami.net/images/album/img70/52/5954feb417fc9_2647970_1498742452_1.jpg\",\"hdImgUrl\":\"http://img.xiami.net/images/album/img70/52/5954feb417fc9_2647970498742452.jpg\",\"lyric\":\"\"},{\"id\":\"1796029555\",\"title\":\"谜语\",\"artist\":\"徐良\",\"album\":\"东西世界\",\"duration\":218,\"url\":\"http://om5.alicdn.com/447/83447/2102766149/1796029555_1498743136187.mp3?auth_key=bae1be9b5e003fca89849324e8b50912-1500433200-0-null\",\"imgUrl\":\"http://img.xiami.net/images/album/img70/52/5954feb417fc9_2647970_1498742452_1.jpg\",\"hdImgUrl\":\"http://img.xiami.net/images/album/img70/52/5954feb417fc9_2647970498742452.jpg\",\"lyric\":\"\"},{\"id\":\"1795982258\",\"title\":\"红叶狩\",\"artist\":\"徐良\",\"album\":\"东西世界\",\"duration\":238,\"url\":\"http://om5.alicdn.com/447/83447/2102766149/1795982258_1497519752975.mp3?auth_key=49ccc614977ec84ee88be34c6250372d-1500433200-0-null\",\"imgUrl\":\"http://img.xiami.net/images/album/img70/52/5954feb417fc9_2647970_1498742452_1.jpg\",\"hdImgUrl\":\"http://img.xiami.net/images/album/img70/52/5954feb417fc9_2647970498742452.jpg\",\"lyric\":\"\"},{\"id\":\"1796004863\",\"title\":\"106步\",\"artist\":\"徐良\",\"album\":\"东西世界\",\"duration\":284,\"url\":\"http://om5.alicdn.com/447/83447/2102766149/1796004863_1498124059443.mp3?auth_key=1fd63e81025809c6814f8479a6d96e7d-1500433200-0-null\",\"imgUrl\":\"http://img.xiami.net/images/album/img70/52/5954feb417fc9_2647970_1498742452_1.jpg\",\"hdImgUrl\":\"http://img.xiami.net/images/album/img70/52/5954feb417fc9_2647970498742452.jpg\",\"lyric\":\"\"},{\"id\":\"1796029572\",\"title\":\"边境记号\",\"artist\":\"徐良\",\"album\":\"东西世界\",\"duration\":222,\"url\":\"http://om5.alicdn.com/447/83447/2102766149/1796029572_1498743196746.mp3?auth_key=a1ae04ca97e6129022685706ff70cb84-1500433200-0-null\",\"imgUrl\":\"http://img.xiami.net/images/album/img70/52/5954feb417fc9_2647970_1498742452_1.jpg\",\"hdImgUrl\":\"http://img.xiami.net/images/album/img70/52/5954feb417fc9_2647970498742452.jpg\",\"lyric\":\"\"},{\"id\":\"1796029571\",\"title\":\"井底之囚\",\"artist\":\"徐良\",\"album\":\"东西世界\",\"duration\":196,\"url\":\"http://om5.alicdn.com/447/83447/2102766149/1796029571_1498743199273.mp3?auth_key=05c4e0a7dced0daa7b7e83f85852604f-1500433200-0-null\",\"imgUrl\":\"http://img.xiami.net/images/album/img70/52/5954feb417fc9_2647970_1498742452_1.jpg\",\"hdImgUrl\":\"http://img.xiami.net/images/album/img70/52/5954feb417fc9_2647970498742452.jpg\",\"lyric\":\"\"},{\"id\":\"1796029574\",\"title\":\"拉的眼睛\",\"artist\":\"徐良\",\"album\":\"东西世界\",\"duration\":218,\"url\":\"http://om5.alicdn.com/447/83447/2102766149/1796029574_1498743273965.mp3?auth_key=e8dc4f25987bb208ee2f722f4773afd3-1500433200-0-null\",\"imgUrl\":\"http://img.xiami.net/images/album/img70/52/5954feb417fc9_2647970_1498742452_1.jpg\",\"hdImgUrl\":\"http://img.xiami.net/images/album/img70/52/5954feb417fc9_2647970498742452.jpg\",\"lyric\":\"\"},{\"id\":\"1796029573\",\"title\":\"冬妮娅\",\"artist\":\"徐良\",\"album\":\"东西世界\",\"duration\":196,\"url\":\"http://om5.alicdn.com/447/83447/2102766149/1796029573_1498743205272.mp3?auth_key=61ba2b4ffae73f4ff0ba854251fa3f6d-1500433200-0-null\",\"imgUrl\":\"http://img.xiami.net/images/album/img70/52/5954feb417fc9_2647970_1498742452_1.jpg\",\"hdImgUrl\":\"http://img.xiami.net/images/album/img70/52/5954feb417fc9_2647970498742452.jpg\",\"lyric\":\"\"},{\"id\":\"1796029575\",\"title\":\"永恒之河\",\"artist\":\"徐良\",\"album\":\"东西世界\",\"duration\":288,\"url\":\"http://om5.alicdn.com/447/83447/2102766149/1796029575_1498743289264.mp3?auth_key=b9df82ab3e24f33cc523a1448e2471cd-1500433200-0-null\",\"imgUrl\":\"http://img.xiami.net/images/album/img70/52/5954feb417fc9_2647970_1498742452_1.jpg\",\"hdImgUrl\":\"http://img.xiami.net/images/album/img70/52/5954feb417fc9_2647970498742452.jpg\",\"lyric\":\"\"}],\"updateTime\":\"2017-07-12 17:46:55\",\"errorCode\":0,\"totalTime\":137,\"source\":2,\"dataSourceName\":\"XIA_MI\"}},\"general\":{\"type\":\"T\",\"text\":\"为您播放：徐良的林中夫人\"},\"history\":\"cn.yunzhisheng.music\",\"responseId\":\"41ecc29d39834cbeb11d622b90e8a33e\"}");

         messages.add(log2);


        // Hands the list, with the samples appended, to the adapter and redraws it, the same way
        // getLocalMessage binds its data.
        logMsgAdapter.setData(messages);
        logMsgAdapter.notifyDataSetChanged();
    }

}
