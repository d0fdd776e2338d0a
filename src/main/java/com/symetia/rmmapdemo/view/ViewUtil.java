/*
 * Builds vehicle, cluster and info-window marker views from layouts, and turns a view into a
 * bitmap. An instance holds the Context used to inflate layouts and show toasts. getVehicleView
 * wraps one around an RMGPSData and calls getNoClusterView, which picks an icon by status and
 * angle. A view from getNoClusterView or getClusterView can be passed to
 * createClusterDrawableFromView to get a Bitmap. getDefaultInfoWindowView builds the popup for a
 * given marker type.
 */
package com.symetia.rmmapdemo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.symetia.rmmapdemo.R;
import com.symetia.rmmapdemo.api.RmMapView;
import com.symetia.rmmapdemo.entity.RMGPSData;

public class ViewUtil {

    /**
     * Every instance method uses it to get a LayoutInflater, and the info-window click handlers
     * use it for toasts, so it must not be null.
     */
    private Context mContext;

    public ViewUtil(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Returns null for null data. The status and angle fields choose the icon in
     * getNoClusterView.
     */
    public static View getVehicleView(Context mContext, RMGPSData mRMGPSData) {

        if (mRMGPSData == null) return null;
        ViewUtil mViewUtil = new ViewUtil(mContext);
        return mViewUtil.getNoClusterView(mRMGPSData.mVehicleName, mRMGPSData.mGPSStatus, mRMGPSData.mAngle);
    }

    /**
     * Inflates the marker icon layout through the application context's inflater and sets the name
     * text. Status 2 picks the alarm icons, 1 online, 3 dormant and 4 unposition; every other
     * status, 0 included, gets the offline icons. Unlike MapUtils.getMarkImageId, statuses 3 and 4
     * have their own sets here. Within a set, exact 0, 90, 180 and 270 and the open quarters
     * between them each get their own icon. Angle 0, 360 and above, and negative angles all get
     * the 360 icon. Example: status 3, angle 135 gives map_dormant_135; status 4, angle 400 gives
     * map_unposition_360.
     */
    public View getNoClusterView(String vehicleName, int status, int angle) {
        LayoutInflater inflater = (LayoutInflater) mContext.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.map_marker_icon, null);
        TextView carName = view.findViewById(R.id.map_marker_txt);
        ImageView carState = view.findViewById(R.id.map_marker_img);
        carName.setText(vehicleName);
        if (status == 2) {//alarm status
            if (angle == 0) {    //degree is 0
                carState.setBackgroundResource(R.drawable.map_alarm_360);
            } else if (angle > 0 && angle < 90) {//degree is 0-90
                carState.setBackgroundResource(R.drawable.map_alarm_45);
            } else if (angle == 90) {    //degree is 90
                carState.setBackgroundResource(R.drawable.map_alarm_90);
            } else if (angle > 90 && angle < 180) {//degree is 90-180
                carState.setBackgroundResource(R.drawable.map_alarm_135);
            } else if (angle == 180) {   //degree is 180
                carState.setBackgroundResource(R.drawable.map_alarm_180);
            } else if (angle > 180 && angle < 270) {//degree is 180-270
                carState.setBackgroundResource(R.drawable.map_alarm_225);
            } else if (angle == 270) {   //degree is 270
                carState.setBackgroundResource(R.drawable.map_alarm_270);
            } else if (angle > 270 && angle < 360) {//degree is 270-360
                carState.setBackgroundResource(R.drawable.map_alarm_315);
            } else {
                carState.setBackgroundResource(R.drawable.map_alarm_360);
            }
        } else if (status == 1) {//online status
            if (angle == 0) {   //degree is 0
                carState.setBackgroundResource(R.drawable.map_online_360);
            } else if (angle > 0 && angle < 90) {//degree is 0-90
                carState.setBackgroundResource(R.drawable.map_online_45);
            } else if (angle == 90) {   //degree is 90
                carState.setBackgroundResource(R.drawable.map_online_90);
            } else if (angle > 90 && angle < 180) {//degree is 90-180
                carState.setBackgroundResource(R.drawable.map_online_135);
            } else if (angle == 180) {  //degree is 180
                carState.setBackgroundResource(R.drawable.map_online_180);
            } else if (angle > 180 && angle < 270) {//degree is 180-270
                carState.setBackgroundResource(R.drawable.map_online_225);
            } else if (angle == 270) {  //degree is 270
                carState.setBackgroundResource(R.drawable.map_online_270);
            } else if (angle > 270 && angle < 360) {//degree is 270-360
                carState.setBackgroundResource(R.drawable.map_online_315);
            } else {
                carState.setBackgroundResource(R.drawable.map_online_360);
            }
        } else if (status == 3) {//dormancy status
            if (angle == 0) {   //degree is 0
                carState.setBackgroundResource(R.drawable.map_dormant_360);
            } else if (angle > 0 && angle < 90) {//degree is 0-90
                carState.setBackgroundResource(R.drawable.map_dormant_45);
            } else if (angle == 90) {   //degree is 90
                carState.setBackgroundResource(R.drawable.map_dormant_90);
            } else if (angle > 90 && angle < 180) {//degree is 90-180
                carState.setBackgroundResource(R.drawable.map_dormant_135);
            } else if (angle == 180) {  //degree is 180
                carState.setBackgroundResource(R.drawable.map_dormant_180);
            } else if (angle > 180 && angle < 270) {//degree is 180-270
                carState.setBackgroundResource(R.drawable.map_dormant_225);
            } else if (angle == 270) {  //degree is 270
                carState.setBackgroundResource(R.drawable.map_dormant_270);
            } else if (angle > 270 && angle < 360) {//degree is 270-360
                carState.setBackgroundResource(R.drawable.map_dormant_315);
            } else {
                carState.setBackgroundResource(R.drawable.map_dormant_360);
            }
        } else if (status == 4) {//unposition status
            if (angle == 0) {   //degree is 0
                carState.setBackgroundResource(R.drawable.map_unposition_360);
            } else if (angle > 0 && angle < 90) {//degree is 0-90
                carState.setBackgroundResource(R.drawable.map_unposition_45);
            } else if (angle == 90) {   //degree is 90
                carState.setBackgroundResource(R.drawable.map_unposition_90);
            } else if (angle > 90 && angle < 180) {//degree is 90-180
                carState.setBackgroundResource(R.drawable.map_unposition_135);
            } else if (angle == 180) {  //degree is 180
                carState.setBackgroundResource(R.drawable.map_unposition_180);
            } else if (angle > 180 && angle < 270) {//degree is 180-270
                carState.setBackgroundResource(R.drawable.map_unposition_225);
            } else if (angle == 270) {  //degree is 270
                carState.setBackgroundResource(R.drawable.map_unposition_270);
            } else if (angle > 270 && angle < 360) {//degree is 270-360
                carState.setBackgroundResource(R.drawable.map_unposition_315);
            } else {
                carState.setBackgroundResource(R.drawable.map_unposition_360);
            }
        } else { //offline status
            if (angle == 0) {   //degree is 0
                carState.setBackgroundResource(R.drawable.map_offline_360);
            } else if (angle > 0 && angle < 90) {//degree is 0-90
                carState.setBackgroundResource(R.drawable.map_offline_45);
            } else if (angle == 90) {   //degree is 90
                carState.setBackgroundResource(R.drawable.map_offline_90);
            } else if (angle > 90 && angle < 180) {//degree is 90-180
                carState.setBackgroundResource(R.drawable.map_offline_135);
            } else if (angle == 180) {  //degree is 180
                carState.setBackgroundResource(R.drawable.map_offline_180);
            } else if (angle > 180 && angle < 270) {//degree is 180-270
                carState.setBackgroundResource(R.drawable.map_offline_225);
            } else if (angle == 270) {  //degree is 270
                carState.setBackgroundResource(R.drawable.map_offline_270);
            } else if (angle > 270 && angle < 360) {//degree is 270-360
                carState.setBackgroundResource(R.drawable.map_offline_315);
            } else {
                carState.setBackgroundResource(R.drawable.map_offline_360);
            }
        }

        return view;
    }


    /**
     * Renders the view off-screen. It is measured with UNSPECIFIED specs so it takes its content
     * size, laid out at (0,0) with that size, and drawn into its drawing cache, which is then
     * passed to Bitmap.createBitmap. Measure and layout must come before buildDrawingCache,
     * because a view that was never laid out has no size to draw. It works on any view, not only
     * cluster views.
     */
    public Bitmap createClusterDrawableFromView(View mMarkerView) {

        mMarkerView.setDrawingCacheEnabled(true);

        int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        mMarkerView.measure(widthSpec, heightSpec);

        mMarkerView.layout(0, 0, mMarkerView.getMeasuredWidth(),
                mMarkerView.getMeasuredHeight());

        mMarkerView.buildDrawingCache(true);
        Bitmap returnedBitmap = Bitmap.createBitmap(mMarkerView.getDrawingCache());

        return returnedBitmap;
    }

    /**
     * res is a drawable id used as the cluster background, and count is shown as text.
     */
    public View getClusterView(int count, int res) {
        // Uses the stored context directly, not its application context as getNoClusterView does.
        LayoutInflater mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View clusterView = mInflater.inflate(R.layout.cluster_item, null);

        TextView carNumTextView = clusterView.findViewById(R.id.my_car_num_tv);
        RelativeLayout carBgRelativeLayout = clusterView.findViewById(R.id.cluster_car_bg_rl);
        carBgRelativeLayout.setBackgroundResource(res);
        // String.valueOf avoids setText(int), which would treat the number as a string resource
        // id.
        carNumTextView.setText(String.valueOf(count));
        return clusterView;
    }

    /**
     * For MARKER_VEHICLE it fills the vehicle layout with the name and wires three click handlers.
     * For MARKER_CLUSTER and any type no case matches, it returns the vehicle layout as inflated,
     * with no name or handlers. For MARKER_STATION it returns infoView as given, or else a new
     * station layout showing markName, and the vehicle layout is not used.
     */
    public View getDefaultInfoWindowView(int icontype, String markName, View infoView) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated before the switch, so it exists for every type, including MARKER_STATION, where
        // it is dropped.
        View returnView = inflater.inflate(R.layout.vehicle_infowindow_marker, null);
        switch (icontype) {
            case RmMapView.MARKER_VEHICLE: {
                LinearLayout vehicle_info_linLay = returnView.findViewById(R.id.vehicle_marker_infowindow);
                // A click anywhere on the window body only shows a toast.
                vehicle_info_linLay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(mContext, "this is a Infowindow view", Toast.LENGTH_SHORT).show();
                    }
                });
                // Declared final so the anonymous listener can capture it and write into this same
                // window.
                final TextView geoTextView = returnView.findViewById(R.id.parse_geo_tv);
                TextView nameTextView = returnView.findViewById(R.id.vehiclename_tv);
                nameTextView.setText(markName);
                Button geoBtn = returnView.findViewById(R.id.parse_positon_btn);
                // Writes a fixed string into the geo text view and repeats it in a toast; no
                // coordinate is read.
                geoBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String geoStr = "xxxxxxxxxgeoBtn";
                        geoTextView.setText(geoStr);
                        Toast.makeText(mContext, geoStr, Toast.LENGTH_SHORT).show();
                    }
                });
                Button replayBtn = returnView.findViewById(R.id.test_btn);
                replayBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(mContext, "xxxxxxxxxtestBtn", Toast.LENGTH_SHORT).show();
                    }
                });

            }
            break;

            // Adds nothing, so the break leads to returning the unfilled vehicle layout.
            case RmMapView.MARKER_CLUSTER: {

            }
            break;

            case RmMapView.MARKER_STATION: {
                // A view the caller supplies takes priority and is returned without markName being
                // set on it.
                if (infoView == null) {
                    infoView = inflater.inflate(R.layout.station_infowindow_marker, null);
                    TextView markNameTextView = infoView.findViewById(R.id.mark_infowindow_markname);
                    markNameTextView.setText(markName);
                }
                return infoView;
            }
        }
        // Reached for MARKER_VEHICLE, MARKER_CLUSTER and any type that no case matches.
        return returnView;
    }


}
