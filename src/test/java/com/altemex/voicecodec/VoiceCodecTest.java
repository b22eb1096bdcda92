/*
 * Tests the voice codec end to end with no real audio: a shadowed AudioTrack pushes every written
 * sample block into the shared AIR queue, and a shadowed AudioRecord source pulls bytes back out
 * of it. A phone-side VoiceCodec can therefore be heard by a RobotPairing in voice mode, while
 * PhoneConnectManager collects the host info that comes back. A second test checks the packed
 * frame format and its unpacking directly, without audio. AIR is static, so blocks left in it by
 * one test can be read by the next.
 */
package com.altemex.voicecodec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioTrack;
import android.net.wifi.WifiManager;

import com.altemex.athena.phone.netconnect.PhoneConnectManager;
import com.altemex.athena.phone.netconnect.config.ConnectStatus;
import com.altemex.athena.phone.netconnect.config.HostInfo;
import com.altemex.standin.RobotPairing;
import com.altemex.voicecodec.helper.DataPack;
import com.altemex.voicecodec.helper.DataUnpack;
import com.altemex.voicecodec.helper.Dictionary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VoiceCodecTest.ShadowAirTrack.class)
public class VoiceCodecTest {

    /**
     * The ASCII unit separator, placed between client name, SSID and password in the text that is
     * played.
     */
    private static final String SEP = String.valueOf((char) 0x1F);

    /** The air between the phone's speaker and the robot's microphone. */
    private static final BlockingQueue<byte[]> AIR = new ArrayBlockingQueue<>(8);

    /** The speaker: what PcmPlayer writes goes into the air. */
    @Implements(AudioTrack.class)
    public static class ShadowAirTrack extends ShadowAudioTrack {
        /**
         * Gets each short in the range data[offset, offset+size) as two little-endian bytes, so
         * 0x1234 becomes 0x34 then 0x12. It reports all size samples as written even when the
         * block never reaches the air.
         */
        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            // Two bytes per 16-bit sample.
            byte[] bytes = new byte[size * 2];
            for (int i = 0; i < size; i++) {
                bytes[2 * i] = (byte) data[offset + i];
                bytes[2 * i + 1] = (byte) (data[offset + i] >> 8);
            }
            try {
                // Waits up to 1 s while all 8 slots of AIR are full. If AIR is still full, offer
                // returns false and the block is lost without notice.
                AIR.offer(bytes, 1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Puts the interrupt flag back so the player thread can still see it.
                Thread.currentThread().interrupt();
            }
            return size;
        }
    }

    /** The microphone: reads what is in the air. */
    private static final ShadowAudioRecord.AudioRecordSource MICROPHONE = new ShadowAudioRecord.AudioRecordSource() {
        // Starts empty, so the first read polls AIR at once; pos is the next unread byte of block.
        private byte[] block = new byte[0];
        private int pos;

        @Override
        public int readInByteArray(byte[] buf, int offset, int size, boolean blocking) {
            // Copies one byte at a time and fetches a new block only when the current one is used
            // up. With size 100 and a single 60-byte block in AIR, it returns 60 after waiting 1 s
            // for more.
            for (int n = 0; n < size; n++) {
                if (pos == block.length) {
                    try {
                        block = AIR.poll(1, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        // An interrupt is handled like an empty air.
                        block = null;
                    }
                    pos = 0;
                    if (block == null) {
                        // Resets to an empty block, so the next call polls again instead of
                        // indexing a null array.
                        block = new byte[0];
                        return n;
                    }
                }
                buf[offset + n] = block[pos++];
            }
            // Reached only when all size bytes were filled.
            return size;
        }
    };

    @Test
    public void aVoiceCodePlayedFromNetworkSettingsDecodesBackToThem() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        // Must be set before the robot starts voice mode, so that its recording reads from AIR.
        ShadowAudioRecord.setSource(MICROPHONE);
        List<HostInfo> hosts = new ArrayList<>();
        // Host info may arrive on another thread, so the list is guarded by its own lock, the same
        // lock that hostsEmpty takes.
        PhoneConnectManager.getInstance(app).configNetworkByVoice("PHONE01", 30000,
                new PhoneConnectManager.PhoneConnectListener() {
                    @Override
                    public void connectStatus(ConnectStatus status) {
                    }

                    @Override
                    public void showWifiList(List<android.net.wifi.ScanResult> list) {
                    }

                    @Override
                    public void receiveHostInfo(ArrayList<HostInfo> list) {
                        synchronized (hosts) {
                            hosts.addAll(list);
                        }
                    }
                });
        RobotPairing robot = new RobotPairing("abc", "udid1", "key1", "SN-0001");
        robot.startVoiceMode(app, null);
        VoiceCodec phone = new VoiceCodec();
        // The robot is expected to join "MyWifi" with "pass1234" and to report back a host whose
        // client name is "PHONE01".
        phone.playEncode("PHONE01" + SEP + "MyWifi" + SEP + "pass1234");
        try {
            long end = System.currentTimeMillis() + 20000;
            // Polls for up to 20 s without running the main looper. On timeout hosts stays empty,
            // and hosts.get(0) below fails.
            while (System.currentTimeMillis() < end && hostsEmpty(hosts)) {
                Thread.sleep(50);
            }
            // Playback must still be running when the host info comes in.
            assertTrue(phone.isPlaying());
        } finally {
            // Runs even when an assertion fails, so playback and the manager's work do not carry
            // over into later tests.
            phone.stopPlay();
            PhoneConnectManager.getInstance(app).destory();
        }
        assertFalse(phone.isPlaying());
        assertEquals(Arrays.asList("MyWifi", "pass1234"), Arrays.asList(robot.joined));
        assertEquals("PHONE01", hosts.get(0).getClentName());
        assertEquals("udid1", hosts.get(0).getUdid());
    }

    private static boolean hostsEmpty(List<HostInfo> hosts) {
        synchronized (hosts) {
            return hosts.isEmpty();
        }
    }

    /**
     * DataPack packs the text and Dictionary.decode turns the result into a frame string. The
     * frame must be a whole number of 24-character parts and begin with '!'.
     */
    @Test
    public void framesUnpackIn24CharacterPartsAndNeedTheirCrc() {
        String text = "PHONE01" + SEP + "MyWifi" + SEP + "pass1234";
        String frame = Dictionary.decode(new DataPack().pack(text));
        assertEquals(0, frame.length() % 24);
        assertEquals('!', frame.charAt(0));

        DataUnpack unpack = new DataUnpack();
        String result = null;
        // Feeds the parts in order and keeps the last non-null result, which must be the full
        // text.
        for (int i = 0; i < frame.length(); i += 24) {
            String part = unpack.unpack(frame.substring(i, i + 24));
            result = part != null ? part : result;
        }
        assertEquals(text, result);

        // Changes the character after the first '(' to '1' when the frame's third character is
        // '0', and to '0' otherwise.
        String corrupted = frame.replaceFirst("\\(.", "(" + (frame.charAt(2) == '0' ? '1' : '0'));
        // A fresh unpacker, so nothing from the first pass is counted; with the changed frame, no
        // part may yield a result.
        DataUnpack other = new DataUnpack();
        for (int i = 0; i < corrupted.length(); i += 24) {
            assertNull(other.unpack(corrupted.substring(i, i + 24)));
        }
    }
}
