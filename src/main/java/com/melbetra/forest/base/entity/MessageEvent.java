/*
 * Defines small message objects: a base carrying an int what code and an arbitrary Object payload,
 * subclasses that reuse it with a fixed or free code, and standalone carrier classes with typed
 * fields. Many nested classes are empty, so a receiver tells them apart by class alone. Values are
 * set once in constructors and most fields are final, with SeekerProMsg the one carrier that can
 * be changed afterwards. Maps and lists handed to the tree and vehicle carriers are held by
 * reference, not copied.
 */
package com.melbetra.forest.base.entity;

import com.melbetra.forest.video.base.entity.VideoFrameType;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MessageEvent {
    private final int what;

    /**
     * The payload can be any object, including null; a receiver has to know from the class and the
     * what code which type to cast it to.
     */
    public MessageEvent(int what, Object msg) {
        this.what = what;
        this.msg = msg;
    }

    public int getWhat() {
        return what;
    }

    public Object getMsg() {
        return msg;
    }

    /**
     * Declared after the constructor but still final, so it is fixed once the constructor runs and
     * cannot be replaced.
     */
    private final Object msg;

    public static class PlayChannelEvent extends MessageEvent {
        public PlayChannelEvent(Object msg) {
            // Always uses code 0, the same number as PageEvent.PAGE_SCROLLED, so a receiver must
            // check the class before the code to keep the two apart.
            super(0, msg);
        }
    }

    public static class PageEvent extends MessageEvent {
        /**
         * Codes for PageEvent's what field; the constructor does not check them, so any other int
         * can still be passed.
         */
        public static final int PAGE_SCROLLED = 0;
        public static final int PAGE_SELECTED = 1;

        public PageEvent(int what, Object msg) {
            super(what, msg);
        }
    }

    public static class FocusEvent extends MessageEvent {
        public FocusEvent(int what, Object msg) {
            super(what, msg);
        }
    }

    public static class DoubleTapEvent extends MessageEvent {
        public DoubleTapEvent(int what, Object msg) {
            super(what, msg);
        }
    }

    /**
     * Not a MessageEvent subclass: it carries frame type, channel and position as typed final
     * fields instead of a what and msg pair.
     */
    public static class PageChangeEvent {
        public PageChangeEvent(VideoFrameType videoFrameType, int channel, int position) {
            this.videoFrameType = videoFrameType;
            this.channel = channel;
            this.position = position;
        }

        private final VideoFrameType videoFrameType;
        private final int channel;
        private final int position;

        public VideoFrameType getVideoFrameType() {
            return videoFrameType;
        }

        public int getChannel() {
            return channel;
        }

        public int getPosition() {
            return position;
        }
    }

    public static class FrameChangedEvent extends MessageEvent {
        public FrameChangedEvent(int what, Object msg) {
            super(what, msg);
        }
    }

    /**
     * Empty, like many classes below: an instance carries no data, and receiving one signals only
     * that its kind of event happened.
     */
    public static class MonthEvent {

    }

    public static class PlayTrack {

    }

    public static class CloseStream {

    }

    public static class Logout {

    }

    public static class SurfaceStatus {
        private final boolean isUseDouble;

        public SurfaceStatus(boolean isUseDouble) {
            this.isUseDouble = isUseDouble;
        }

        public boolean isUseDouble() {
            return isUseDouble;
        }
    }

    public static class ActivesafeDoubleEvent {
        public ActivesafeDoubleEvent(int channel) {
            this.channel = channel;
        }

        private final int channel;

        public int getChannel() {
            return channel;
        }
    }

    public static class DismissPopWindow {
    }

    /**
     * The only carrier here with setters, so an instance can change after it has been handed on;
     * channel and pro are plain ints with no range check.
     */
    public static class SeekerProMsg {
        private int channel;
        private int pro;

        public SeekerProMsg(int channel, int pro) {
            this.channel = channel;
            this.pro = pro;
        }

        public int getChannel() {
            return channel;
        }

        public void setChannel(int channel) {
            this.channel = channel;
        }

        public int getPro() {
            return pro;
        }

        public void setPro(int pro) {
            this.pro = pro;
        }
    }

    public static class ToggleMenuEvent {
    }

    public static class HideMarkerOuter {
    }

    public static class ProgressEvent {
        public ProgressEvent(String moveTextStr, int progress) {
            this.moveTextStr = moveTextStr;
            this.progress = progress;
        }

        private final String moveTextStr;
        private final int progress;

        public String getMoveTextStr() {
            return moveTextStr;
        }

        public int getProgress() {
            return progress;
        }
    }

    public static class TreeLoadCompleted {
    }

    public static class AgreedUserAgreement {
    }

    public static class ReSubscribe {
    }

    public static class VehicleEvent {
    }

    public static class PlatformCheckMsg {
        public PlatformCheckMsg(int taskid, String msg) {
            this.taskId = taskid;
            this.msg = msg;
        }

        private final int taskId;
        private final String msg;

        public int getTaskId() {
            return taskId;
        }

        public String getMsg() {
            return msg;
        }
    }

    public static class OffDutyEvent {
    }

    public static class ProcessedCheckEvent {
    }

    public static class SetUserPower {
    }

    public static class ActiveSafePreParedFinish {
    }

    public static class RegisterIOListener {
    }

    public static class UnRegisterIOListener {
    }

    /**
     * Keeps the given map and list themselves, so edits the sender makes after construction are
     * seen by whoever reads this event.
     */
    public static class TreeNodesEvent {
        private final Map<Integer, Integer> onlineMap;
        private final List<Node> nodes;

        public TreeNodesEvent(Map<Integer, Integer> onlineMap, List<Node> nodes) {
            this.onlineMap = onlineMap;
            this.nodes = nodes;
        }

        public Map<Integer, Integer> getOnlineMap() {
            return onlineMap;
        }

        public List<Node> getNodes() {
            return nodes;
        }
    }

    public static class MarkEvent extends MessageEvent {
        public MarkEvent(int what, Object msg) {
            super(what, msg);
        }

        /**
         * Codes 10 and 11 for MarkEvent's what field, apart from PageEvent's 0 and 1.
         */
        public static final int OPEN_TALK_TYPE = 10;
        public static final int OPEN_STORAGE_TYPE = 11;
    }

    public static class TreeCheckRefresh {
        private final List<Node> nodes;

        public TreeCheckRefresh(List<Node> nodes) {
            this.nodes = nodes;
        }

        public List<Node> getNodes() {
            return nodes;
        }
    }

    public static class TreeNotifyDataSetChanged {
    }

    public static class OtherLoginEvent {
    }

    public static class UpLoadVehicle {
        /**
         * Vehicle nodes keyed by String; the constructor demands and the getter returns the
         * concrete ConcurrentHashMap type rather than Map.
         */
        private final ConcurrentHashMap<String, Node> vehicleMap;

        public UpLoadVehicle(ConcurrentHashMap<String, Node> vehicleMap) {
            this.vehicleMap = vehicleMap;
        }

        public ConcurrentHashMap<String, Node> getVehicleMap() {
            return vehicleMap;
        }
    }

    public static class UpLoadOlStatus {
        /**
         * An Integer to Integer map held by reference, like TreeNodesEvent's online map; what its
         * keys and values mean is decided by the sender.
         */
        private final ConcurrentHashMap<Integer, Integer> vehicleMap;

        public UpLoadOlStatus(ConcurrentHashMap<Integer, Integer> vehicleMap) {
            this.vehicleMap = vehicleMap;
        }

        public ConcurrentHashMap<Integer, Integer> getVehicleMap() {
            return vehicleMap;
        }
    }

    public static class VehicleStatus {
        private final List<Node> nodes;

        public VehicleStatus(List<Node> nodes) {
            this.nodes = nodes;
        }

        public List<Node> getNodes() {
            return nodes;
        }
    }
}
