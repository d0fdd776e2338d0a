package com.symetia.rmmiddleware;

import android.os.Handler;
import android.os.Looper;

import com.symetia.netdevice.devtype.STNetDevMsgType;
import com.symetia.netplayback.STNetPlaybackCallback;
import com.symetia.netstream.STNetStreamCallback;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the recorder SDK's middleware callback registry: the stream and playback stand-ins
 * hand their messages to the callbacks registered here, on the main thread.
 */
public class RMNetSDK {

    private static final List<STNetStreamCallback> STREAM_CALLBACKS = new CopyOnWriteArrayList<>();
    private static final List<STNetPlaybackCallback> PLAYBACK_CALLBACKS = new CopyOnWriteArrayList<>();

    public static void registerStreamMsgCallback(STNetStreamCallback callback) {
        if (!STREAM_CALLBACKS.contains(callback)) {
            STREAM_CALLBACKS.add(callback);
        }
    }

    public static void unregisterStreamMsgCallback(STNetStreamCallback callback) {
        STREAM_CALLBACKS.remove(callback);
    }

    public static void registerPlaybackMsgCallback(STNetPlaybackCallback callback) {
        if (!PLAYBACK_CALLBACKS.contains(callback)) {
            PLAYBACK_CALLBACKS.add(callback);
        }
    }

    public static void unregisterPlaybackMsgCallback(STNetPlaybackCallback callback) {
        PLAYBACK_CALLBACKS.remove(callback);
    }

    /** Stand-in plumbing: a live-stream message to every registered stream callback. */
    public static void streamMessage(String json) {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (STNetStreamCallback callback : STREAM_CALLBACKS) {
                callback.netstreamCallback(STNetDevMsgType.STREAM_PROPERTY, bytes, bytes.length, 0);
            }
        });
    }

    /** Stand-in plumbing: a playback message to every registered playback callback. */
    public static void playbackMessage(int channel, String json) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (STNetPlaybackCallback callback : PLAYBACK_CALLBACKS) {
                callback.netPlaybackCallback(channel, json, json.length());
            }
        });
    }
}
