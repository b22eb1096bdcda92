/*
 * Captures 16 kHz mono 16-bit PCM from the default audio source and streams it, one buffer at a
 * time, to a registered listener. start() runs a blocking loop on the caller's thread. On its
 * first pass it opens the recorder, then it reads full buffers and hands each one to onRecording
 * until another thread calls stop(). The volatile state field is the only link between the two
 * threads. When the loop ends the recorder is released, onRecordEnd fires, and the instance can be
 * started again.
 */
package com.altemex.voicecodec.voiceconnect;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * @Description : 录音功能实现类
 */
public class VoiceConnectRecord {

    private static final long INIT_TIMEOUT = 30 * 1000;
    public static final int FREQUENCY_16K = 16000;
    protected static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    protected static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    private static final int FREQUENCY = 16000;

    private static final int STATE_START = 1;
    private static final int STATE_STOP = 2;

    /**
     * The static block overwrites this with the platform's minimum buffer size for 16 kHz mono
     * 16-bit, so each read asks for that many bytes; for example, a 1280-byte minimum would be 640
     * samples, or 40 ms of audio.
     */
    private static int bufferSizeInBytes = 6400;

    public static final String TAG = "AudioSourceImpl";

    /**
     * OnRecordListner 录音监听器
     */
    public interface OnRecordListner {
        void onRecordStart();

        void onRecording(byte[] data);

        void onRecordEnd();

        void onRecordError();
    }

    /**
     * 录音采样频率
     */
    private int mSampleRate = FREQUENCY_16K;

    /**
     * 是否已经开始录音
     */
    private boolean mIsRecordStart = false;

    /**
     * 录音监听器
     */
    private OnRecordListner mOnRecordListner;

    /**
     * 录音实例
     */
    private AudioRecord audioRecord = null;

    /**
     * 录音状态
     */
    private volatile int mState = STATE_STOP;
    private int mBufferSize;

    static {
        int m16kSize = AudioRecord.getMinBufferSize(FREQUENCY, CHANNEL, ENCODING);
        bufferSizeInBytes = m16kSize;

        if (bufferSizeInBytes < m16kSize) {
            bufferSizeInBytes = m16kSize;
        }

    }

    /**
     * Creates and starts the recorder only when none exists. Returns 0 on success, and -1 if one
     * already exists or the new one failed to initialize; in that last case the uninitialized
     * instance is kept until close().
     */
    private int open() {
        if (audioRecord == null) {
            LogOut.i("yujieyujie", " record -> start  vvvvvvv 111111111111111111");
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, FREQUENCY, CHANNEL,
                    ENCODING, bufferSizeInBytes);
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                LogOut.i("DefaultConnectionHandler", " record -> start  vvvvvvv 22222222222");
                audioRecord.startRecording();
                return 0;
            } else {
                LogOut.i("DefaultConnectionHandler", " record -> start  vvvvvvv 3333333333");
            }
            return -1;
        }
        return -1;
    }

    /**
     * Stops the recorder only if it initialized, then releases it and clears the field so a later
     * open() can create a new one.
     */
    private void close() {
        if (audioRecord != null) {
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                audioRecord.stop();
            }
            audioRecord.release();
            audioRecord = null;
        }
    }

    /**
     * Returns 0 when no recorder exists; otherwise it returns whatever AudioRecord.read returns,
     * which may be fewer bytes or a negative error code.
     */
    private int read(byte[] buffer, int size) {
        int count = 0;
        if (audioRecord != null) {
            count = audioRecord.read(buffer, 0, size);
        }
        return count;
    }

    /**
     * Blocks until stop() is called, so it needs its own thread; a second call while the loop runs
     * returns at once because mState is no longer STATE_STOP.
     */
    public void start() {
        LogOut.i("DefaultConnectionHandler", " record -> start  vvvvvvv");
        if (STATE_STOP != mState) {
            LogOut.i("DefaultConnectionHandler", " record -> start  end");
            return;
        }
        mState = STATE_START;
        while (STATE_START == mState) {

            // The recorder is opened only when a listener is set; if open() fails the listener
            // hears onRecordError and the loop ends.
            if (!mIsRecordStart) {
                if (mOnRecordListner != null) {
                    if (this.open() == 0) {
                        mOnRecordListner.onRecordStart();
                    } else {
                        mOnRecordListner.onRecordError();
                        stop();
                    }
                }
                mIsRecordStart = true;
            }
            // A fresh array each pass means a buffer already handed to the listener is not
            // overwritten by the next read.
            byte[] pcmbuf = new byte[bufferSizeInBytes];
            int readCount = read(pcmbuf, bufferSizeInBytes);

            // Only a completely filled buffer is delivered; a short read, an error code, or the 0
            // returned when no recorder was opened is dropped and followed by a 500 ms pause.
            if (readCount == bufferSizeInBytes) {
                if (mOnRecordListner != null) {
                    mOnRecordListner.onRecording(pcmbuf);
                } else {
                    LogOut.i("DefaultConnectionHandler", " record -> start   read 2222");
                }
            } else {
                try {
                    LogOut.i("DefaultConnectionHandler",
                            "VoiceConnectRecord : readCount != bufferSizeInBytes ");
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        LogOut.i("DefaultConnectionHandler", " Record-> start end");
        // close() sits inside the listener check because open() is only reached when a listener
        // exists.
        if (mOnRecordListner != null) {
            close();
            mOnRecordListner.onRecordEnd();
        }
        // Resetting both flags lets a later start() reopen the recorder.
        mState = STATE_STOP;
        mIsRecordStart = false;
    }

    public int getState() {
        return mState;
    }

    /**
     * Only flips the volatile state; the loop notices at its next check, after the current read or
     * sleep returns, and then releases the recorder on its own thread.
     */
    public void stop() {
        if (STATE_START == mState) {
            mState = STATE_STOP;
        }
    }

    public void setOnRecordListner(OnRecordListner lis) {
        mOnRecordListner = lis;
    }
}
