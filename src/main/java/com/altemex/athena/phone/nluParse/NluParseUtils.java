/*
 * Turns stored recognition results into LogMessage entries for a log display. getLogMsg resolves
 * each key to a content string through NluSessionLayer and hands it to getLogMessage.
 * getLogMessage parses the content with the shared static mixture processor. It fills the message
 * from the first local result if there is one, otherwise from the first online result and its NLU.
 * getServiceName maps the service identifier, plus the chat style for chat, to a localized title
 * string.
 */
package com.altemex.athena.phone.nluParse;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.altemex.athena.phone.MyApplication;
import com.altemex.athena.phone.R;
import com.altemex.athena.phone.message.bean.LogMessage;
import com.altemex.athena.phone.message.sessionlayer.NluSessionLayer;
import com.altemex.athena.phone.util.SystemUitls;
import com.altemex.vui.util.LogMgr;

import java.util.ArrayList;
import java.util.List;

import melravik.MixtureProcessor;
import melravik.NluProcessor;
import melravik.scheme.Intent;
import melravik.scheme.LocalASR;
import melravik.scheme.Mixture;
import melravik.scheme.MusicIntent;
import melravik.scheme.MusicResult;
import melravik.scheme.NLU;
import melravik.scheme.NetASR;
import melravik.scheme.Result;

public class NluParseUtils {
    /**
     * These values are compared with the style taken from an online NLU's general section, so that
     * a chat service result gets a more specific log title.
     */
    public static final String CHAT_STYLE_UNKNOW = "unknown";
    public static final String CHAT_STYLE_MAYBE_NOSIE = "maybe_noise";
    public static final String CHAT_STYLE_WEATHER = "weather";
    public static final String CHAT_STYLE_STOCK = "stock";
    public static final String CHAT_STYLE_POEM = "poem";
    public static final String CHAT_STYLE_CALENDAR = "calendar";
    public static final String CHAT_STYLE_CALCULATOR = "calculator";
    public static final String CHAT_STYLE_JOKE = "joke";
    public static final String CHAT_STYLE_TRANSLATION = "translation";
    public static final String CHAT_STYLE_TRAFFIC = "traffic.control";
    public static final String CHAT_STYLE_ILLEGAL = "illegal";
    public static final String CHAT_STYLE_BAIKE = "baike";
    public static final String CHAT_STYLE_WAKEUP = "wakeup";

    private static final MixtureProcessor mixtureProcessor = new MixtureProcessor.Builder().build();
    /**
     * The error service is mapped to the null intent and null result types, so error responses
     * parse without a service-specific intent or result schema.
     */
    private static final NluProcessor nluProcessor = new NluProcessor.Builder()
            .registerTypeMapper("cn.yunzhisheng.error", new TypeToken<NLU<Intent.NullIntent, Result.NullResult>>() {}.getType())
            .build();
    // 在线识别录音地址的前缀，后接会话ID
    private static final String BASE_RECORD_URL = "http://10.10.11.1:8089/trafficRouter/r/";

    /**
     * 将识别结果解析为日志消息
     *
     * @param value 识别结果内容
     */
    public static LogMessage getLogMessage(String value) {

        // The mixture may be null, so the local branch checks it before reading the local result
        // list.
        Mixture mixture = mixtureProcessor.from(value);
        LogMessage logMessage = new LogMessage();
        logMessage.setDetailContent(value);
        logMessage.setReceivedTime(SystemUitls.getCurrentTime());
        LocalASR localASR = null;
        // 本地识别
        if (mixture != null && mixture.getLocalASRList() != null && mixture.getLocalASRList().size() > 0) {
            // Only the first local result is used; any further entries are ignored.
            localASR = mixture.getLocalASRList().get(0);
            // A wakeup result keeps its raw recognition text under the wakeup title. Any other
            // engine mode carries NLU JSON in its recognition result, which is parsed again to get
            // the service and text.
            if (localASR.getEngineMode().equals("wakeup")) {
                logMessage.setMessageType(MyApplication.getContext().getString(R.string.log_title_wakeup));
                logMessage.setRecongniseResult(localASR.getRecognitionResult());
            } else {
                NLU localNlu = nluProcessor.from(localASR.getRecognitionResult());
                // An empty style matches no chat style, so a local chat result gets a null message
                // type.
                String service = getServiceName(localNlu.getService(), "");
                logMessage.setMessageType(service);
                logMessage.setRecongniseResult(localNlu.getText());
            }
            logMessage.setLocalRec(true);
        } else {// 在线识别

            try {
                // If the mixture is null or either list is empty, this throws. The catch below
                // then leaves a message holding only the detail content and received time.
                NetASR netAsr = mixture.getNetASRList().get(0);
                NLU nlu = (NLU) mixture.getNluList().get(0);
                // The style stays empty when the NLU has no general section, and the TTS answer is
                // then not set.
                String style = "";
                if (nlu.getGeneral() != null) {
                    String ttsText = nlu.getGeneral().getText();
                    style = nlu.getGeneral().getStyle();
                    logMessage.setTtsAnswer(ttsText);
                }
                logMessage.setLocalRec(false);
                logMessage.setRecongniseResult(nlu.getText());
                String service = getServiceName(nlu.getService(), style);
                logMessage.setMessageType(service);
                // The record URL is the fixed prefix followed by the online session ID.
                logMessage.setRecordUrl(BASE_RECORD_URL + netAsr.getSessionID());

                if ("cn.yunzhisheng.music".equals(nlu.getService())) {
                    // The raw NLU is assigned to the music-typed form without a check; the service
                    // comparison above is what selects this typing.
                    NLU<MusicIntent, MusicResult> music = nlu;

                    if (music.getData() != null && music.getData().getResult() != null) {
                        MusicResult musicResult = music.getData().getResult();
                        List<MusicResult.Music> musicList = musicResult.getMusicinfo();
                        if (musicList != null && musicList.size() > 0) {
                            MusicResult.Music musicInfo = musicList.get(0);
                            // The first music entry gives the extra answer as artist, a dash, then
                            // title. For example, artist "A" and title "B" give "A-B".
                            logMessage.setTtsAnswerExtra(musicInfo.getArtist() + "-" + musicInfo.getTitle());
                        }
                    }
                }
            } catch (Exception e) {
                // Fields set before the failure are kept, and the partly filled message is still
                // returned.
                LogMgr.d("parse netAsr exception:" + e);
            }

        }
        return logMessage;

    }

    /**
     * Returns null when the service matches none of the listed identifiers, or when a chat service
     * has a style outside the checked ones. For example, chat with style "joke" gives the joke
     * title, while chat with style "" gives null.
     */
    private static String getServiceName(String service, String style) {
        String serviceName = null;
        if ("cn.yunzhisheng.audio".equals(service)) {
            serviceName = MyApplication.getContext().getString(R.string.log_title_audio);
        } else if ("cn.yunzhisheng.music".equals(service) || "cn.yunzhisheng.setting.mp".equals(service)) {
            serviceName = MyApplication.getContext().getString(R.string.log_title_music);
        } else if ("cn.yunzhisheng.chat".equals(service)) {
            if (CHAT_STYLE_WEATHER.equals(style)) {
                serviceName = MyApplication.getContext().getString(R.string.log_title_weather);
            } else if (CHAT_STYLE_STOCK.equals(style)) {
                serviceName = MyApplication.getContext().getString(R.string.log_title_stock);
            } else if (CHAT_STYLE_POEM.equals(style)) {
                serviceName = MyApplication.getContext().getString(R.string.log_title_poem);
            } else if (CHAT_STYLE_CALENDAR.equals(style)) {
                serviceName = MyApplication.getContext().getString(R.string.log_title_calendar);
            } else if (CHAT_STYLE_CALCULATOR.equals(style)) {
                serviceName = MyApplication.getContext().getString(R.string.log_title_calculator);
            } else if (CHAT_STYLE_JOKE.equals(style)) {
                serviceName = MyApplication.getContext().getString(R.string.log_title_joke);
            } else if (CHAT_STYLE_TRANSLATION.equals(style)) {
                serviceName = MyApplication.getContext().getString(R.string.log_title_translation);
            } else if (CHAT_STYLE_BAIKE.equals(style)) {
                serviceName = MyApplication.getContext().getString(R.string.log_title_baike);
            } else if (CHAT_STYLE_TRAFFIC.equals(style)) {
                serviceName = MyApplication.getContext().getString(R.string.log_title_traffic);
            } else if (CHAT_STYLE_ILLEGAL.equals(style)) {
                serviceName = MyApplication.getContext().getString(R.string.log_title_illegal);
            }
        } else if ("cn.yunzhisheng.setting".equals(service)) {
            serviceName = MyApplication.getContext().getString(R.string.log_title_setting);
        } else if ("cn.yunzhisheng.wakeupword".equals(service)) {
            serviceName = MyApplication.getContext().getString(R.string.log_title_wakeup);
        } else if ("cn.yunzhisheng.reminder".equals(service) || "cn.yunzhisheng.alarm".equals(service)) {
            serviceName = MyApplication.getContext().getString(R.string.log_title_reminder_alarm);
        }
        return serviceName;
    }

    /**
     * Messages come back in key order. A key whose resolved content is null or empty produces no
     * entry, so the result can be shorter than keys.
     */
    public static List<LogMessage> getLogMsg(List<String> keys) {
        List<LogMessage> logMessages = new ArrayList<>();

        for (String key : keys) {
            // Each key is turned into the stored recognition content that getLogMessage expects.
            String value = NluSessionLayer.parseNluParameterContent(key);
            if (!TextUtils.isEmpty(value)) {
                LogMessage logMessage = getLogMessage(value);
                if (logMessage != null) {
                    logMessages.add(logMessage);
                }
            }
        }

        return logMessages;
    }
}
