/*
 * Checks that NluParseUtils.getLogMsg turns device-management session strings into LogMessage
 * rows. The helpers build the nested JSON: session wraps a command and a raw parameter, and online
 * builds a net_asr and net_nlu record with session ID 8f3a. local builds a local_asr record whose
 * result has its quotes escaped. Six records go in and five rows come out, because the modeSync
 * record yields none.
 */
package com.altemex.athena.phone.nluParse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.altemex.athena.phone.message.bean.LogMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NluParseUtilsTest {

    private static String session(String command, String parameter) {
        // The parameter is spliced in unquoted, so callers must pass JSON text.
        return "{\"businessType\":\"deviceManagement\",\"data\":{\"dstService\":{\"accelerate\":{\"valuse\":\""
                + command + "\"},\"parameter\":" + parameter + "}}}";
    }

    private static String online(String nlu) {
        return "{\"net_asr\":[{\"recognition_result\":\"r\",\"engine_mode\":\"online\",\"last_result\":true,"
                + "\"sessionID\":\"8f3a\"}],\"net_nlu\":[" + nlu + "]}";
    }

    private static String local(String mode, String result) {
        // Escaping quotes lets a JSON result sit as a string inside recognition_result, as the
        // alarm record below needs.
        return "{\"local_asr\":[{\"recognition_result\":\"" + result.replace("\"", "\\\"")
                + "\",\"engine_mode\":\"" + mode + "\"}]}";
    }

    @Test
    public void speechRecordsBecomeLogRows() {
        String music = online("{\"rc\":0,\"text\":\"播放徐良的歌\",\"service\":\"cn.yunzhisheng.music\",\"code\":\"SEARCH_ARTIST\","
                + "\"semantic\":{\"intent\":{\"artist\":\"徐良\"}},\"data\":{\"result\":{\"count\":1,\"musicinfo\":[{\"title\":"
                + "\"林中夫人\",\"artist\":\"徐良\"}],\"dataSourceName\":\"XIA_MI\"}},\"general\":{\"type\":\"T\",\"text\":\"来了来了\"}}");
        String weather = online("{\"rc\":0,\"text\":\"今天天气\",\"service\":\"cn.yunzhisheng.chat\",\"code\":\"ANSWER\","
                + "\"general\":{\"type\":\"T\",\"text\":\"上海今天多云\",\"style\":\"weather\"}}");
        List<LogMessage> rows = NluParseUtils.getLogMsg(Arrays.asList(
                session("onlineAsrLog", music),
                session("modeSync", "{\"sceneType\":1}"),
                session("onlineAsrLog", weather),
                session("offlineAsrLog", local("wakeup", "你好小雅")),
                session("offlineAsrLog", local("local", "{\"rc\":0,\"text\":\"明早七点叫我\",\"service\":\"cn.yunzhisheng.alarm\"}")),
                session("onlineAsrLog", "{\"net_asr\":[],\"net_nlu\":[]}")));
        // Five rows: the modeSync record produces none, and the empty online record still produces
        // one.
        assertEquals(5, rows.size());

        LogMessage row = rows.get(0);
        assertEquals("音乐", row.getMessageType());
        assertEquals("播放徐良的歌", row.getRecongniseResult());
        assertEquals("来了来了", row.getTtsAnswer());
        // The extra answer joins the first song's artist and title with a dash, and the record URL
        // ends with the session ID. The detail content is the raw parameter text.
        assertEquals("徐良-林中夫人", row.getTtsAnswerExtra());
        assertEquals("http://10.10.11.1:8089/trafficRouter/r/8f3a", row.getRecordUrl());
        assertEquals(music, row.getDetailContent());
        assertFalse(row.isLocalRec());
        // No time is in the input, so only the received time's format is checked.
        assertTrue(row.getReceivedTime().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));

        // A chat answer whose general style is weather gets its own message type, and its TTS
        // answer comes from general.text.
        assertEquals("天气", rows.get(1).getMessageType());
        assertEquals("上海今天多云", rows.get(1).getTtsAnswer());

        // The offline wakeup record keeps its recognition text as is and is marked as locally
        // recognised.
        assertEquals("唤醒", rows.get(2).getMessageType());
        assertEquals("你好小雅", rows.get(2).getRecongniseResult());
        assertTrue(rows.get(2).isLocalRec());

        // A local record's recognised text is taken from the text field inside the escaped JSON
        // result.
        assertEquals("提醒闹钟", rows.get(3).getMessageType());
        assertEquals("明早七点叫我", rows.get(3).getRecongniseResult());

        // an empty record keeps only what was set before the failure
        assertNull(rows.get(4).getMessageType());
        assertEquals("{\"net_asr\":[],\"net_nlu\":[]}", rows.get(4).getDetailContent());
    }
}
