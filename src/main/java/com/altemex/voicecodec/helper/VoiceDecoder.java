/*
 * Runs one decoding session per decodeRecord call, driven by the recorder's callbacks: the native
 * decoder starts on record start, is fed every chunk, and is released on record end. Each chunk
 * becomes 16-bit samples, then symbols, then text, which DataUnpack gets in slices. The listener
 * hears of the start, the first start tag, each unpacked result, and the end or an error. Two
 * optional timeouts end a session that never sees a start tag, or that runs too long after one.
 */
package com.altemex.voicecodec.helper;

import com.altemex.voicecodec.VoiceCodec;
import com.altemex.voicecodec.VoiceCodecJNI;
import com.altemex.voicecodec.voiceconnect.VoiceConnectRecord;

/**
 * Decodes recorded sound: PCM to symbols (native codec), symbols to text (Dictionary), text to the
 * frame's content (DataUnpack, at most 24 characters per call). Runs the blocking recorder on a
 * thread of its own.
 */
public class VoiceDecoder {

    private VoiceCodecJNI mCodec;
    private VoiceConnectRecord mRecord;
    private DataUnpack mDataUnpack = new DataUnpack();
    private VoiceCodec.OnDecodeListener mListener;
    /**
     * Milliseconds allowed from record start until a start tag is seen; 0 or less turns this limit
     * off.
     */
    private long mTimeOut;
    /**
     * Milliseconds allowed after the first start tag; 0 or less turns this limit off.
     */
    private long mTimeOutWhenDecodingStart;
    private boolean mSaveRecord;
    private String mFileName;
    private java.io.ByteArrayOutputStream mRecorded;
    private long mStartTime;
    /**
     * 0 means no start tag has been seen in this session. onRecordStart resets it.
     */
    private long mDecodingStartTime;

    public VoiceDecoder(VoiceCodecJNI codec, VoiceConnectRecord record) {
        mCodec = codec;
        mRecord = record;
    }

    public void setTimeOut(long timeOut) {
        mTimeOut = timeOut;
    }

    public void setTimeOutWhenDecodingStart(long time) {
        mTimeOutWhenDecodingStart = time;
    }

    public void saveRecord(boolean save, String fileName) {
        mSaveRecord = save;
        mFileName = fileName;
    }

    public void setOnDecodeListener(VoiceCodec.OnDecodeListener listener) {
        mListener = listener;
    }

    public void decodeRecord() {
        // The listener is set before the thread starts, so it is in place before the recorder
        // runs.
        mRecord.setOnRecordListner(mRecordListener);
        new Thread(new Runnable() {
            @Override
            public void run() {
                mRecord.start();
            }
        }, "VoiceDecoder").start();
    }

    public void stop() {
        mRecord.stop();
    }

    private VoiceConnectRecord.OnRecordListner mRecordListener = new VoiceConnectRecord.OnRecordListner() {

        @Override
        public void onRecordStart() {
            mCodec.decodeInit();
            mDataUnpack.clear();
            mRecorded = mSaveRecord ? new java.io.ByteArrayOutputStream() : null;
            mStartTime = System.currentTimeMillis();
            mDecodingStartTime = 0;
            if (mListener != null) {
                mListener.onDecodeStart();
            }
        }

        @Override
        public void onRecording(byte[] data) {
            if (mRecorded != null) {
                mRecorded.write(data, 0, data.length);
            }
            // Two bytes make one sample, so an odd trailing byte is dropped: 641 bytes give 320
            // samples.
            short[] pcm = new short[data.length / 2];
            for (int i = 0; i < pcm.length; i++) {
                pcm[i] = Util.getShort(data, i * 2);
            }
            short[] symbols = mCodec.decode(pcm);
            String text = symbols == null ? "" : Dictionary.decode(symbols);
            // Slices the text into pieces of ConstantUtil.DATA_LEN characters; with a length of
            // 24, 50 characters go in as 24, 24 and 2.
            for (int i = 0; i < text.length(); i += ConstantUtil.DATA_LEN) {
                String part = text.substring(i, Math.min(text.length(), i + ConstantUtil.DATA_LEN));
                if (mDecodingStartTime == 0 && part.contains(ConstantUtil.PACK_START_TAG)) {
                    mDecodingStartTime = System.currentTimeMillis();
                    if (mListener != null) {
                        mListener.onDecodingStart();
                    }
                }
                String result = mDataUnpack.unpack(part);
                // a listener answering true has what it needs
                if (result != null && mListener != null && mListener.onDecoding(result)) {
                    // Stopping here skips the timeout check and any slices still left from this
                    // chunk.
                    stop();
                    return;
                }
            }
            long now = System.currentTimeMillis();
            // This check runs only after a chunk has been handled. With mTimeOut at 5000 and no
            // start tag 5001 ms after the start, onDecodeError fires and the recorder stops. Once
            // a tag has been seen, only mTimeOutWhenDecodingStart applies.
            if ((mDecodingStartTime == 0 && mTimeOut > 0 && now - mStartTime > mTimeOut)
                    || (mDecodingStartTime != 0 && mTimeOutWhenDecodingStart > 0
                    && now - mDecodingStartTime > mTimeOutWhenDecodingStart)) {
                if (mListener != null) {
                    mListener.onDecodeError();
                }
                stop();
            }
        }

        @Override
        public void onRecordEnd() {
            mCodec.decodeRelease();
            if (mRecorded != null) {
                byte[] bytes = mRecorded.toByteArray();
                short[] pcm = new short[bytes.length / 2];
                for (int i = 0; i < pcm.length; i++) {
                    pcm[i] = Util.getShort(bytes, i * 2);
                }
                // The saved samples come from the raw bytes of the whole session, converted the
                // same way as in onRecording.
                Util.createFile(pcm, mFileName, 0);
            }
            if (mListener != null) {
                mListener.onDecodeEnd();
            }
        }

        @Override
        public void onRecordError() {
            if (mListener != null) {
                mListener.onDecodeError();
            }
        }
    };
}
