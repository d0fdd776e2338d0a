package com.symetia.rmmapdemo.api;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.symetia.rmmapdemo.entity.RMGPSPoint;
import com.symetia.rmmapdemo.utils.DensityUtil;

/**
 * Base view for a map implementation. Subclasses supply initView(), the tool getters and the
 * lifecycle hooks, which the host must forward from its Activity.
 */
public abstract class RmMapView extends FrameLayout {

	/**
	 * Instance field, so it is false for every new view. Each constructor therefore recomputes the
	 * static distance, and the reset to 37 before converting keeps it from being scaled twice.
	 */
	private boolean isCalc = false;
	private View infoWindowView;
	/**
	 * Values are their own index plus one, so getLevel(n) returns n for n in 1..20.
	 */
	public static int[] level = new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11,
        12, 13, 14, 15, 16, 17, 18, 19, 20 };
    /**
     * 37 dp on first use; after any constructor runs it holds the pixel value for that context's
     * density.
     */
    public static int distance = 37;
    /**
     * Out-of-range input (below 1 or above 20) falls back to level[11], which is 12. For example,
     * getLevel(0) and getLevel(25) both give 12.
     */
    public static int getLevel(int scale) {
		if (scale > 20 || scale < 1) {
			return level[11];
		}
		return level[scale - 1];
	}
    
    /**
	 * Initialize
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public RmMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isCalc) {
			// Reset to the dp value first, because the static field may already hold a converted
			// pixel value from an earlier view.
			distance = 37;
			distance = DensityUtil.dip2px(context, distance);
			isCalc = true;
		}
		// Called from the super constructor path, before any subclass field initializers have run,
		// so initView must not rely on them.
		initView(context, attrs);
	}

	/**
	 * Initialize
	 * 
	 * @param context
	 * @param attrs
	 */
	public RmMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isCalc) {
			distance = 37;
			distance = DensityUtil.dip2px(context, distance);
			isCalc = true;
		}
		initView(context, attrs);
	}

	/**
	 * Initialize
	 * 
	 * @param context
	 */
	public RmMapView(Context context) {
		super(context);
		if (!isCalc) {
			distance = 37;
			distance = DensityUtil.dip2px(context, distance);
			isCalc = true;
		}
		// No attributes are passed when built from code.
		initView(context, null);
	}
	

	/**
	 * Method that initializes the View
	 * 
	 * @param context
	 * @param attrs
	 */
	public abstract void initView(Context context, AttributeSet attrs);
	
	/**
	 * Get the map base operation tool class
	 * 
	 * @return
	 * @see com.symetia.rmmapdemo.api.BaseInfoMap
	 */
	public abstract BaseInfoMap getBaseInfoMapUtil();

	/**
	 * Get the map track operation tool class
	 * 
	 * @return
	 * @see com.symetia.rmmapdemo.api.TrackInfoMap
	 */
	public abstract TrackInfoMap getTrackInfoMapUtil();

	/**
	 * Overriding the Activity's onCreate() Method
	 * 
	 * @param savedInstanceState
	 */
	public abstract void onCreate(Bundle savedInstanceState);

	/**
	 * Overriding the Activity's onDestroy() Method
	 */
	public abstract void onDestroy();

	/**
	 * Overriding the Activity's onPause() Method
	 */
	public abstract void onPause();

	/**
	 * Overriding the Activity's onResume() Method
	 */
	public abstract void onResume();

	/**
	 * Set the scale level of the map; levels map through level[] via getLevel()
	 */
	public abstract void setScale();

	/**
	 * The user sets the listener for clicks on map markers
	 */
	public OnMyMarkerClickListener mOnMyMarkerClickListener;
	public void setOnMyMarkerClickListener(
			OnMyMarkerClickListener listener) {
		mOnMyMarkerClickListener = listener;
	}

	/**
	 * The user sets the listener for double-clicking on the map
	 */
	public OnMyMapDoubleClickListener mOnMyMapDoubleClickListener;
	public void setOnDoubleListener(
			OnMyMapDoubleClickListener listener) {
		mOnMyMapDoubleClickListener = listener;
	}

	/**
	 * User must implement the method of double-clicking listener
	 */
	public interface OnMyMapDoubleClickListener {
		void onMyMapDoubleClick();
	}

	/**
	 * User to set the listener for touching the map
	 */
	public OnMyMapTouchListener mOnMyMapTouchListener;
	public void setOnMyMapTouchListener(
			OnMyMapTouchListener listener) {
		mOnMyMapTouchListener = listener;
	}

	/**
	 * Method to be implemented for a user touch listener
	 */
	public interface OnMyMapTouchListener {
		void onMyMapTouch();
	}

	/**
	 * Set the listener to load the map
	 */
	public OnMyMapReadyListener mOnMyMapReadyListener;
	public void setOnMapReadyListener(OnMyMapReadyListener listener) {
		mOnMyMapReadyListener = listener;
	}

	/**
	 * Map load implementation method
	 */
	public interface OnMyMapReadyListener {
		void onMyMapReady();
	}

	/**
	 * Set the info window view added by the user
	 * 
	 * @param view
	 */
	public void setInfoWindow(View view) {
		infoWindowView = view;
	}

	/**
	 * Get the info window view that the user sets
	 * 
	 * @return
	 */
	public View getInfoWindowView() {
		return infoWindowView;
	}

	/**
	 * Set address resolution listener
	 */
	public GeoCodeCallBack mGeoCodeCallBack;
	public void setGeoCodeCallBack(GeoCodeCallBack callBack) {
		mGeoCodeCallBack = callBack;
	}

   /**
    * Get listener for address resolution
    *
    * @return
    */
	public GeoCodeCallBack getGeoCodeCallBack() {
		return mGeoCodeCallBack;
	}

	/**
	 * Lower-case type name kept as is; the protected field below shares its name, so inside
	 * subclasses the bare identifier refers to the field.
	 */
	public interface onMapStatusChangeListener {
		/**
		 * isFinish tells whether the map movement has ended; distance is passed as a float,
		 * separate from the static int distance.
		 */
		void onMapStatusChange(boolean isFinish, RMGPSPoint rmgpsPoint, float distance);
	}
	
	protected onMapStatusChangeListener onMapStatusChangeListener;
	
	public void setOnMapStatusChangeListener(onMapStatusChangeListener listener) {
		onMapStatusChangeListener = listener;
	}

	/**
	 * Map type codes; subclasses are expected to translate them to their own map engine's values.
	 */
	public final static int MAP_TYPE_NORMAL = 1;//标准模式
	public final static int MAP_TYPE_SATELLITE = 2;//卫星图模式
	public final static int MAP_TYPE_NONE = 3;//没有瓦片，白色背景
	
	/**
	 * Marker type codes, starting at 0 for the default kind.
	 */
	public final static int MARKER_OTHER = 0;//marker类型--其他
	public final static int MARKER_VEHICLE = 1;//marker类型--车辆
	public final static int MARKER_CLUSTER = 2;//marker类型--聚合
	public final static int MARKER_STATION = 3;//marker类型--车站
}
