/*
 * Builds map marker views and chooses marker icons, derives a device's line state and alarm flag
 * from maps keyed by device id, and turns a coordinate into a short address. getMarkerView
 * inflates the overlay layout and asks getMarkImageId for the heading icon. isOnLine and isAlarm
 * only read the maps they are given. getAddress asks the platform Geocoder and blocks until it
 * answers.
 */
package com.symetia.rmmapdemo.utils;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.symetia.rmmapdemo.R;
import com.symetia.rmmapdemo.entity.LineState;
import com.symetia.rmmapdemo.entity.OSIAlarmInfo;
import com.symetia.rmmapdemo.entity.OSIGPSInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class MapUtils {
    /**
     * Returns null without an Activity, because its layout inflater is needed. The outer ring
     * shows only for alarms, and INVISIBLE rather than GONE keeps its space, so the marker size
     * does not change. The centre icon always comes from the online set; for example, angle 200
     * gives map_online_225.
     */
    public static View getMarkerView(Activity context, String name, int angle, boolean isAlarm, String label, boolean isLineVehicles, LineState lineState) {
        if (context == null) {
            return null;
        }
        View showView = context.getLayoutInflater().inflate(R.layout.map_marker_overlay, null);

        TextView textView = showView.findViewById(R.id.map_overlay_txt);
        ImageView centerIcon = showView.findViewById(R.id.map_overlay_img);
        ImageView outIcon = showView.findViewById(R.id.map_overlay_outer);
        outIcon.setVisibility(isAlarm ? View.VISIBLE : View.INVISIBLE);


        // A non-empty label is shown instead of the vehicle name. A null or empty
        // value falls back to name.
        textView.setText(TextUtils.isEmpty(label) ? name : label);
        centerIcon.setBackgroundResource(getMarkImageId(angle, 1));
        return showView;
    }

    /**
     * Status 2 picks the alarm set, 0 the offline set and 1 the online set. Any other status gets
     * the offline 360 icon whatever the angle. Within a set, exact 0, 90, 180 and 270 have their
     * own icons, and each open quarter between them gets the 45, 135, 225 or 315 icon. Angle 0,
     * 360 and above, and negative angles all get the 360 icon. Example: status 0, angle 300 gives
     * map_offline_315.
     */
    public static int getMarkImageId(int angle, int status) {
        if (status == 2) {
            if (angle == 0) {
                return R.drawable.map_alarm_360;
            }
            if (angle > 0 && angle < 90) {
                return R.drawable.map_alarm_45;
            }
            if (angle == 90) {
                return R.drawable.map_alarm_90;
            }
            if (angle > 90 && angle < 180) {
                return R.drawable.map_alarm_135;
            }
            if (angle == 180) {
                return R.drawable.map_alarm_180;
            }

            if (angle > 180 && angle < 270) {
                return R.drawable.map_alarm_225;
            }
            if (angle == 270) {
                return R.drawable.map_alarm_270;
            }
            if (angle > 270 && angle < 360) {
                return R.drawable.map_alarm_315;
            }
            return R.drawable.map_alarm_360;
        } else if (status == 0) {
            if (angle == 0) {
                return R.drawable.map_offline_360;
            }
            if (angle > 0 && angle < 90) {
                return R.drawable.map_offline_45;
            }
            if (angle == 90) {
                return R.drawable.map_offline_90;
            }
            if (angle > 90 && angle < 180) {
                return R.drawable.map_offline_135;
            }
            if (angle == 180) {
                return R.drawable.map_offline_180;
            }

            if (angle > 180 && angle < 270) {
                return R.drawable.map_offline_225;
            }
            if (angle == 270) {
                return R.drawable.map_offline_270;
            }
            if (angle > 270 && angle < 360) {
                return R.drawable.map_offline_315;
            }
            return R.drawable.map_offline_360;
        } else if (status == 1) {
            if (angle == 0) {
                return R.drawable.map_online_360;
            }
            if (angle > 0 && angle < 90) {
                return R.drawable.map_online_45;
            }
            if (angle == 90) {
                return R.drawable.map_online_90;
            }
            if (angle > 90 && angle < 180) {
                return R.drawable.map_online_135;
            }
            if (angle == 180) {
                return R.drawable.map_online_180;
            }

            if (angle > 180 && angle < 270) {
                return R.drawable.map_online_225;
            }
            if (angle == 270) {
                return R.drawable.map_online_270;
            }
            if (angle > 270 && angle < 360) {
                return R.drawable.map_online_315;
            }
            return R.drawable.map_online_360;
        } else {
            return R.drawable.map_offline_360;
        }
    }

    /**
     * When the online map has entries, a device that is absent from it or mapped to 0 is OFFLINE.
     * Otherwise a device with a GPS entry is ONLINE, and anything else is UNKNOW. A null or empty
     * online map skips the first check, so GPS data alone then means ONLINE. A non-zero online
     * entry without GPS data gives UNKNOW.
     */
    public static LineState isOnLine(HashMap<String, OSIGPSInfo> mapGpsinfo, HashMap<String, Integer> mapOnLine, String deviceID) {
        if (mapOnLine != null && mapOnLine.size() > 0) {
            // The null test runs first, so the comparison with 0 only unboxes a non-null Integer.
            if (mapOnLine.get(deviceID) == null || mapOnLine.get(deviceID) == 0) {
                return LineState.OFFLINE;
            }
        }
        if (mapGpsinfo != null && mapGpsinfo.size() > 0) {
            if (mapGpsinfo.containsKey(deviceID)) {
                return LineState.ONLINE;
            }
        }
        return LineState.UNKNOW;
    }

    /**
     * Only the presence of the key counts; the alarm record itself is not read.
     */
    public static boolean isAlarm(HashMap<String, OSIAlarmInfo> mapAlarmInfo, String deviceID) {

        return mapAlarmInfo != null && mapAlarmInfo.size() > 0 && mapAlarmInfo.containsKey(deviceID);
    }

    /**
     * Gives the first address line, joined to the second with a dash when there is one, so lines A
     * and B give A-B. The break drops any further lines. No result, or an IOException (which is
     * only logged), gives an empty string.
     */
    public static String getAddress(Context context, double latitude, double longitude) {
        Geocoder geocoder = new Geocoder(context);
        StringBuilder addressString = new StringBuilder();
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            // The geocoder answers null when it has no service to ask.
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                // getMaxAddressLineIndex() is the index of the last line, so it is included.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    if (i == 0) {
                        addressString.append(address.getAddressLine(i));
                    }
                    if (i == 1) {
                        addressString.append("-").append(address.getAddressLine(i));
                        break;
                    }
                }
            }
        } catch (IOException e) {
            LogManager.d("getAddress", e.getMessage());
        }
        return addressString.toString();
    }
}
