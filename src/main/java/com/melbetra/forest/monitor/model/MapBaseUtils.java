/*
 * Helps draw map markers: it merges freshly reported nodes with the latest states held in a shared
 * map keyed by id, and turns a status and heading into a marker bitmap or an outer ring drawable
 * id. getCurrentReportLastNode mutates both the reported nodes and the map's nodes, so callers see
 * the merged state through either reference. getMarkerBitmap inflates a layout, picks one heading
 * image and renders the view off screen through convertViewToBitmap. One instance is created when
 * the class loads and is shared through getInstance.
 */
package com.melbetra.forest.monitor.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbetra.forest.base.entity.Node;
import com.melbetra.forest.redforest.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class MapBaseUtils {
    private static MapBaseUtils INSTANCE = new MapBaseUtils();
    private static final String TAG = MapBaseUtils.class.getSimpleName();

    public static MapBaseUtils getInstance() {
        return INSTANCE;
    }

    private MapBaseUtils() {

    }

    /**
     * Resets the node's alarm type to -1 and clears its on-map flag. It is synchronized on the
     * singleton, unlike the other methods, so concurrent calls to it are serialized with each
     * other but not with getCurrentReportLastNode.
     */
    public synchronized void removeMarker(Node node) {
        if (node == null) {
            return;
        }
        node.setAlarmType(-1);
        node.setOnMap(false);
    }

    private Bitmap convertViewToBitmap(View view) {
        // UNSPECIFIED with size 0 lets the view measure at its natural size; without measure and
        // layout the view would have zero width and height and nothing to draw.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        // The bitmap is the view's own drawing cache, not a copy; a null or recycled cache makes
        // the method return null, which getMarkerBitmap passes on to its caller.
        Bitmap bitmap = view.getDrawingCache();
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        }
        return null;
    }

    /**
     * Every node in reportList needs a non-null id, since ConcurrentHashMap.get throws on a null
     * key. Nodes with no match in hashMap, or with type 0, are dropped; matches come back in
     * reportList order, and an empty reportList gives an empty list. The returned list may hold
     * hashMap's own node objects instead of the reported ones.
     */
    public List<Node> getCurrentReportLastNode(ConcurrentHashMap<String, Node> hashMap, List<Node> reportList) {
        Node findNode;
        List<Node> lastNodeList = new ArrayList<>();
        for (Node node : reportList) {
            findNode = hashMap.get(node.getId());
            if (findNode != null && node.getId().equals(findNode.getId()) && node.getType() != 0) {
                // Course, point, speed and time always come from the map entry, whatever the alarm
                // branch below decides.
                node.setCource(findNode.getCource());
                node.setPoint(findNode.getPoint());
                node.setSpeed(findNode.getSpeed());
                node.setTime(findNode.getTime());
                // An alarm on the map entry wins: its alarm time also overwrites the node's time,
                // narrowed to int, and the record time is stamped with the current time.
                if (findNode.isHasAlarm()) {
                    node.setAlarmTime(findNode.getAlarmTime());
                    node.setRecordTime(System.currentTimeMillis());
                    node.setOnline(findNode.getOnline());
                    node.setAlarmType(findNode.getAlarmType());
                    node.setTime((int) findNode.getAlarmTime());
                } else {
                    // Parsed as A || B || (C && D && E): the alarm is cleared when the node had
                    // none, when isOverUpDateAlarm returns true, or when the map entry's online
                    // value is none of 1, 3 and 4. E.g. a node with an alarm that is not over and
                    // map online 0 is cleared; with map online 3 it takes the else branch.
                    if (!node.isHasAlarm() || node.isOverUpDateAlarm() || (findNode.getOnline() != 1) && findNode.getOnline() != 4 && findNode.getOnline() != 3) {
                        node.setOnline(findNode.getOnline());
                        // Record time 0 and alarm type -1 mark the node as carrying no alarm, the
                        // same -1 that removeMarker writes.
                        node.setRecordTime(0L);
                        node.setAlarmType(-1);
                    } else {
                        // keep the still-valid alarm state on the freshly reported node
                        findNode.setAlarmTime(node.getAlarmTime());
                        findNode.setRecordTime(node.getRecordTime());
                        findNode.setAlarmType(node.getAlarmType());
                        findNode.setName(node.getName());
                        // The map entry is forced to online 2 while it carries the node's kept
                        // alarm, replacing the 1, 3 or 4 it had.
                        findNode.setOnline(2);
                        findNode.setChecked(node.isChecked());
                        findNode.setMarker(node.getMarker());
                        // Swapping in findNode puts the shared map instance into the result, so
                        // later edits to that list element also change the map's entry.
                        node = findNode;
                    }
                }
                lastNodeList.add(node);
            }
        }
        return lastNodeList;
    }

    public Bitmap getMarkerBitmap(Context ctx, String title,
                                  int angle, int type) {
        // ctx must be an Activity, or the cast throws ClassCastException. Inflating with a null
        // parent is enough here because the view is measured and drawn by convertViewToBitmap
        // rather than attached.
        LayoutInflater inflater = ((Activity) ctx).getLayoutInflater();
        View markerView = inflater.inflate(R.layout.marker_icon, null);
        TextView txt = markerView.findViewById(com.symetia.baidumapsdk.R.id.map_marker_txt);
        ImageView img = markerView.findViewById(com.symetia.baidumapsdk.R.id.map_marker_img);
        txt.setText(title);
        // type: 2 alarm, 0 offline, 1 online, 3 dormant
        if (type == 2) {
            if (angle == 0) {
                img.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_alarm_360);
            } else if (angle > 0 && angle < 90) {
                img.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_alarm_45);
            } else if (angle == 90) {
                img.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_alarm_90);
            } else if (angle > 90 && angle < 180) {
                img.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_alarm_135);
            } else if (angle == 180) {
                img.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_alarm_180);
            } else if (angle > 180 && angle < 270) {
                img.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_alarm_225);
            } else if (angle == 270) {
                img.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_alarm_270);
            } else if (angle > 270 && angle < 360) {
                img.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_alarm_315);
            } else {
                img.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_alarm_360);
            }
        } else if (type == 0) {

            if (angle == 0) {
                img.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_offline_360);
            } else if (angle > 0 && angle < 90) {
                img.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_offline_45);
            } else if (angle == 90) {
                img.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_offline_90);
            } else if (angle > 90 && angle < 180) {
                img.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_offline_135);
            } else if (angle == 180) {
                img.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_offline_180);
            } else if (angle > 180 && angle < 270) {
                img.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_offline_225);
            } else if (angle == 270) {
                img.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_offline_270);
            } else if (angle > 270 && angle < 360) {
                img.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_offline_315);
            } else {
                img.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_offline_360);
            }

        } else if (type == 1) {

            if (angle == 0) {
                img.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_online_360);
            } else if (angle > 0 && angle < 90) {
                img.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_online_45);
            } else if (angle == 90) {
                img.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_online_90);
            } else if (angle > 90 && angle < 180) {
                img.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_online_135);
            } else if (angle == 180) {
                img.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_online_180);
            } else if (angle > 180 && angle < 270) {
                img.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_online_225);
            } else if (angle == 270) {
                img.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_online_270);
            } else if (angle > 270 && angle < 360) {
                img.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_online_315);
            } else {
                img.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_online_360);
            }

        } else if (type == 3) {
            if (angle == 0) {
                img.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_dormant_360);
            } else if (angle > 0 && angle < 90) {
                img.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_dormant_45);
            } else if (angle == 90) {
                img.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_dormant_90);
            } else if (angle > 90 && angle < 180) {
                img.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_dormant_135);
            } else if (angle == 180) {
                img.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_dormant_180);
            } else if (angle > 180 && angle < 270) {
                img.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_dormant_225);
            } else if (angle == 270) {
                img.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_dormant_270);
            } else if (angle > 270 && angle < 360) {
                img.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_dormant_315);
            } else {
                img.setBackgroundResource(com.symetia.baidumapsdk.R.drawable.map_dormant_360);
            }

        }
        // A type other than 0 to 3 sets no background on the image here, but a bitmap is still
        // built with the title text.
        return convertViewToBitmap(markerView);

    }


    /**
     * Unlike getMarkerBitmap, status 4 has its own ring here; any other unknown status, e.g. 7,
     * falls back to the offline ring, the same as 0.
     */
    public int getMarkOuterId(int carStatus) {
        if (carStatus == 2) {
            return com.symetia.rmmapdemo.R.drawable.map_outer_alarm;
        } else if (carStatus == 0) {
            return com.symetia.rmmapdemo.R.drawable.map_outer_offline;
        } else if (carStatus == 1) {
            return com.symetia.rmmapdemo.R.drawable.map_outer_online;
        } else if (carStatus == 3) {
            return com.symetia.rmmapdemo.R.drawable.map_outer_dormant;
        } else if (carStatus == 4) {
            return com.symetia.rmmapdemo.R.drawable.map_outer_unposition;
        }
        return com.symetia.rmmapdemo.R.drawable.map_outer_offline;
    }

}
