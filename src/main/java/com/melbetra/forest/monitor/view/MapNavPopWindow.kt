/*
 * Full-screen popup that offers navigation to one coordinate through three external map apps, each
 * identified by package name. The constructor stores lat, lng and address, then init inflates the
 * layout, configures the window and wires the buttons. showPopupWindow shows or hides it. Each map
 * handler first dismisses the popup, then checks whether its app is installed. If it is missing,
 * the handler shows a toast and opens the store page. If it is installed, the handler converts the
 * coordinates through getLocation and launches the app with a URI. Incoming coordinates are always
 * passed through bd09_To_Gcj02 first.
 */
package com.melbetra.forest.monitor.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.melbetra.forest.redforest.R
import com.symetia.rmmapdemo.utils.LogManager
import com.symetia.rmmapdemo.utils.PositionUtil
import com.melbetra.forest.utils.ToastUtils
import com.symetia.rmmapdemo.entity.RMGPSPoint

class MapNavPopWindow(context : Context, lat : Double ,lng : Double ,address : String) : PopupWindow() {

    /**
     * Must be an Activity for showPopupWindow, which casts it to get the window.
     */
    var context : Context
    var lat : Double = 0.0
    var lng : Double = 0.0
    var address : String

    init {
        this.context = context
        this.lat = lat
        this.lng = lng
        this.address = address
        // Runs after all fields are assigned, because init reads context and address.
        init()
    }

    companion object {
        private val BAIDU_MAP_PACKNAME = ("com.baidu.BaiduMap")
        private val GAODE_MAP_PACKNAME = ("com.autonavi.minimap")
        private val TENGXUN_MAP_PACKNAME = ("com.tencent.map")
    }

    private fun init() {
        val layoutInflater = context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // An empty address is replaced by a localized default label, which the Gaode URL later
        // sends as the point name.
        if (address.isEmpty()) {
            address = context.getString(R.string.map_navigation_position)
        }
        LogManager.e("MapNavPopWindow", "lat = $lat , lng = $lng , address = $address")
        val view = layoutInflater.inflate(R.layout.pop_map_nav_view, null)
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        contentView = view
        isOutsideTouchable = true
        isTouchable = true
        width = LinearLayout.LayoutParams.MATCH_PARENT
        height = LinearLayout.LayoutParams.MATCH_PARENT
        // Sets a transparent, non-null background so that outside touches and the back key can
        // dismiss the popup on older platform versions.
        setBackgroundDrawable(ColorDrawable(0))
        update()

        initViews(view)
    }

    private fun initViews(view: View) {
        view.findViewById<TextView>(R.id.tv_map_nav_cancel).setOnClickListener {
            dismiss()
        }

        // The popup fills the screen, so this empty top area works as the outside tap that closes
        // it.
        view.findViewById<View>(R.id.view_map_top_empty).setOnClickListener {
            dismiss()
        }

        view.findViewById<TextView>(R.id.tv_map_nav_tencent).setOnClickListener {
            gotoTencentMap()
        }
        view.findViewById<TextView>(R.id.tv_map_nav_baidu).setOnClickListener {
            gotoBaiduMap()
        }
        view.findViewById<TextView>(R.id.tv_map_nav_gaode).setOnClickListener {
            gotoGaodeMap()
        }
    }

    private fun showToast(mapStr : String){
        ToastUtils.getInstance().showToast(context, String.format(context.getString(R.string.map_navigation_not_installed), mapStr))
    }

    private fun gotoTencentMap(){
        // Dismisses first, so the popup is gone whether the store or the map app opens.
        dismiss()
        if (!isInstalled(context, TENGXUN_MAP_PACKNAME)) {
            showToast(context.getString(R.string.map_navigation_tencent))
            // Opens this package's store listing through a market URI.
            val uri: Uri = Uri.parse("market://details?id=$TENGXUN_MAP_PACKNAME")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            context.startActivity(intent)
            return
        }

        // Tencent receives the converted coordinate, ordered latitude then longitude.
        val location: RMGPSPoint  = getLocation(false, lng, lat)
        val url: String = String.format(
            "qqmap://map/geocoder?coord=" + location.latitude + "," + location.longitude
                    + "&referer=YOUR_TENCENT_MAP_KEY"
        )
        val loc = Intent(Intent.ACTION_VIEW,
            Uri.parse(url))
        loc.addCategory(Intent.CATEGORY_DEFAULT)
        // Restricting the intent to the package makes only that app handle the URI.
        loc.setPackage(TENGXUN_MAP_PACKNAME)
        context.startActivity(loc)
    }

    private fun gotoBaiduMap(){
        dismiss()
        if (!isInstalled(context, BAIDU_MAP_PACKNAME)) {
            showToast(context.getString(R.string.map_navigation_baidu))
            val uri: Uri = Uri.parse("market://details?id=$BAIDU_MAP_PACKNAME")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            context.startActivity(intent)
            return
        }

        val intent = Intent()
        getLocation(true, lng, lat)
        // This URL uses the constructor's lat and lng as given, not the value computed by
        // getLocation on the line above.
        val url = String.format(
            "baidumap://map/geocoder?location=%s,%s&src=%s",
            lat, lng, context.packageName
        )
        intent.data = Uri.parse(url)
        context.startActivity(intent)
    }

    private fun gotoGaodeMap(){
        dismiss()
        if (!isInstalled(context, GAODE_MAP_PACKNAME)) {
            showToast(context.getString(R.string.map_navigation_gaode))
            val uri: Uri = Uri.parse("market://details?id=$GAODE_MAP_PACKNAME")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            context.startActivity(intent)
            return
        }

        // Gaode receives the converted coordinate, with the address appended as the point name.
        val location: RMGPSPoint  = getLocation(false, lng, lat)
        val url = String.format(
            "androidamap://viewMap?sourceApplication=gxbs&lat=" + location.latitude + "&lon=" + location.longitude + "&dev=0&poiname="
                    + address
        )
        val loc = Intent(Intent.ACTION_VIEW,
            Uri.parse(url))
        loc.addCategory(Intent.CATEGORY_DEFAULT)
        loc.setPackage(GAODE_MAP_PACKNAME)
        context.startActivity(loc)
    }

    /**
     * Always converts from bd09 to gcj02. For Baidu it converts the result back with
     * gcj02_To_Bd09. Arguments are ordered lng then lat, and the returned point exposes latitude
     * and longitude.
     */
    private fun getLocation(isBaidu: Boolean, lng: Double, lat: Double): RMGPSPoint {
        val location: RMGPSPoint = PositionUtil.bd09_To_Gcj02(lng, lat)
        return if (isBaidu) PositionUtil.gcj02_To_Bd09(location.longitude, location.latitude) else location
    }

    /**
     * Works as a toggle: a visible popup is dismissed, otherwise it is anchored to the bottom of
     * the activity's decor view with no offset.
     */
    fun showPopupWindow(){
        if(isShowing){
            dismiss()
        }else{
            val window = (context as Activity).window
            showAtLocation(window.decorView, Gravity.BOTTOM, 0, 0)
        }
    }

    /**
     * Lists every installed package visible to the app with no extra flags, collects their names,
     * and checks whether the target name is among them.
     */
    private fun isInstalled(context: Context, packageName: String): Boolean {
        val packages =
            context.packageManager.getInstalledPackages(0)
        val packageNames = ArrayList<String>()
        // A null package list counts as not installed.
        if (packages == null) {
            return false
        }
        for (i in packages.indices) {
            packageNames.add(packages[i].packageName)
        }
        return packageNames.contains(packageName)
    }
}
