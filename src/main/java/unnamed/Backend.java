package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The base of the drone links: Backends (which picks one), DroneSdPlayer (Mjx) and
 * SdCardController (Lgc). A link overrides what it can do; what it can't answers -1, false or
 * null. It keeps the SD card state (stateInfo), the camera and stream state (netInfo), the SD
 * card's file groups (tracks) and the queue of received video frames (frameBuffer).
 */
public abstract class Backend {

    public enum ConnectState {
        Dis, Ing, Ed
    }

    /** Camera settings that setParam changes. */
    public enum ParamKey {
        eNil, eBrightness, eContrasts, eSaturation, eSharpness, eStAwb, eStEis, eStExpISO,
        eVideo1080P, eVideo1080P60F, eVideo2p5K, eVideo4K,
        eEffNomal, eEffBlackWhite, eEffOvercast, eEffSunny, eEffHighcontrast, eEffNostalgia
    }

    /** The SD card's state. */
    public static class Event {
        public boolean available, full, cover, hasSdCard, updated;
        public long totalBytes, freeBytes;
        public int recordState, recordTimes;

        public float usedRatio() {
            return totalBytes <= 0 ? 0 : (totalBytes - freeBytes) / (float) totalBytes;
        }

        public float freeRatio() {
            return totalBytes <= 0 ? 0 : freeBytes / (float) totalBytes;
        }

        @Override
        public String toString() {
            return "Event{available=" + available + ", full=" + full + ", total=" + totalBytes + ", free=" + freeBytes
                    + ", record=" + recordState + "/" + recordTimes + "}";
        }
    }

    /** The camera's picture settings (current effect, values, resolution) and what it supports. */
    public static class StatusSnapshot {
        public boolean enabled, available, supported, effectOn, ptzSupported, hasController, eisOn;
        public int videoState;
        public int brightness, contrast, saturation, sharpness, hue, whiteBalance, sliderIndex, mirror, resolutionIndex;
        public boolean video4K, videoMode, resolutionOneAlt, featureOff1, featureOff2;
        public boolean defaultEffect, grayscale, cloudyDay, sunnyDay, bright, nostalgic;
        public boolean sdRlt2p5K, sdRlt1080P60F, sdRlt1080P, sdRlt720P;
    }

    /**
     * Received video frames, handed on in order. At most cacheSize frames wait (0: no limit);
     * the oldest is dropped past that. fps is the stream's frame rate as the drone reports it.
     */
    public class FrameBuffer {
        private final LinkedList<Backends.FrameInfo> frames = new LinkedList<>();
        public int cacheSize = 0;
        public int fps = 0;

        public synchronized void push(long pts, byte[] data, int type, int width, int height) {
            Backends.FrameInfo frame = new Backends.FrameInfo();
            frame.timestamp = pts;
            frame.data = data;
            frame.frameType = type;
            frame.width = width;
            frame.height = height;
            frames.add(frame);
            frameCount++;
            while (cacheSize > 0 && frames.size() > cacheSize) frames.removeFirst();
        }

        public synchronized Backends.FrameInfo nextFrame() {
            return frames.poll();
        }

        public synchronized int size() {
            return frames.size();
        }

        public void setFps(int fps) {
            this.fps = fps;
        }

        public synchronized void close() {
            frames.clear();
        }
    }

    public final Event stateInfo = new Event();
    public final StatusSnapshot netInfo = new StatusSnapshot();
    public int frameCount = 0;
    protected final FrameBuffer frameBuffer = new FrameBuffer();
    protected final List<MediaTrack> tracks = new ArrayList<>();
    /** What the SD card list shows: -1 nothing, 0 photos, 1 videos. */
    protected int mode = -1;

    public int attach(Context context) { return 0; }
    public void onActivityCreate(Context context, Bundle savedInstanceState) {}
    public void onStart(Context context) {}
    public void onResume(Context context) {}
    public void onPause(Context context) {}
    public void onStop(Context context) {}
    public void onDestroy(Context context) {}
    public void onLowMemory(Context context) {}

    public int connect() { return -1; }
    public int releaseAll() { return -1; }
    public int stopAll() { return -1; }
    public int play() { return -1; }
    public int pause() { return -1; }
    public boolean setPaused(boolean pause) { return false; }
    public void close() {}
    public void reset() {}
    public void setOption(int option) {}

    public ConnectState getState() { return ConnectState.Dis; }
    public int getCurrentStatus() { return -1; }
    public boolean isConnected() { return getState() == ConnectState.Ed; }
    public boolean isReady() { return isConnected(); }
    public boolean isRunning() { return false; }
    public boolean isBusy() { return false; }
    public boolean isSupported() { return false; }
    public boolean isLive() { return false; }
    public boolean isPaused() { return false; }
    public boolean isEnded() { return false; }
    public boolean isSeekable() { return false; }
    public boolean isRecording() { return false; }
    public boolean isFlowDevice() { return false; }
    public boolean isStatusOk() { return isConnected(); }
    public boolean isNetworkOk() { return isConnected(); }
    public boolean isAudioEnabled() { return false; }
    public boolean isSdCardReady() { return stateInfo.available; }
    public boolean isSoftDecode() { return false; }
    public Backends.SdkType getSdkTypeNow() { return Backends.SdkType.Null; }

    public int sendData(byte[] data) { return -1; }
    public int setParam(ParamKey key, Object value) { return -1; }
    public int setSource(int mode, String value) { return -1; }
    public void setScale(int scale) { mode = scale; }
    public int setCacheTime(int time) { return -1; }
    public int setPath(String path) { return -1; }
    public int setUrl(String url) { return -1; }
    public int setRecord(boolean record) { return -1; }
    public int setStreamEnabled(boolean enabled) { return -1; }
    public int setAudioEnabled(boolean enabled) { return -1; }
    public int setResolution(int index) { return -1; }
    public int setFlip(boolean flip) { return -1; }

    public int getBitrate() { return 0; }
    public int getFps() { return frameBuffer.fps; }
    public int getQuality() { return 0; }
    public int getBufferedSize() { return frameBuffer.size(); }
    public int getBufferSize() { return frameBuffer.cacheSize; }
    public int getErrorCode() { return 0; }
    public int getCacheState() { return 0; }
    public String getVersion() { return ""; }
    public String getInfo(int code) { return null; }
    public List<MediaTrack> getTracks() { return tracks; }
    public Point getPreviewSize(float ratio) { return null; }
    public boolean onTouch(float x, float y) { return false; }
    public void onClick(int x, int y, int width, int height) {}
    /** Stops the download in progress (a busy SD file tapped again). */
    public int handleBusyItem() { return -1; }

    public void onBackendState(Backend backend, Event msg) {}

    /** A setting's value as a number: numbers as they are, true 1, false 0, text parsed. */
    protected static int intValue(Object value) {
        if (value instanceof Number) return ((Number) value).intValue();
        if (value instanceof Boolean) return ((Boolean) value) ? 1 : 0;
        return Integer.parseInt(String.valueOf(value));
    }

    protected static boolean boolValue(Object value) {
        return intValue(value) != 0;
    }
}
