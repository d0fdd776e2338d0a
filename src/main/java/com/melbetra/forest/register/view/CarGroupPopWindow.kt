/*
 * Shows a popup listing the car group names in carGroupList and reports the tapped name to a
 * registered OnGroupListener. The constructor inflates the layout, attaches the adapter and sizes
 * the window from the Activity's display metrics. showPopupWindow then toggles the popup under the
 * anchor view, and tapping an item closes it before the listener is called.
 */
package com.melbetra.forest.register.view

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import com.melbetra.forest.adapter.CommonAdapter
import com.melbetra.forest.adapter.ViewHolder
import com.melbetra.forest.redforest.R

class CarGroupPopWindow(var context: Context, private val anchor: View,
		var carGroupList: List<String>) : PopupWindow(), AdapterView.OnItemClickListener {
	private var mOnGroupListener: OnGroupListener? = null
	/**
	 * Kept from initViews so that showPopupWindow offsets the popup by the same width it was
	 * given.
	 */
	private var mScreenWidth = 0

	init {
		initViews()
	}

	private fun initViews() {
		val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
		val view = layoutInflater.inflate(R.layout.pop_window_cargroup, null)
		val listView = view.findViewById<ListView>(R.id.listview_cargroup)
		setCarGroupListAdapter(listView)

		val dm = DisplayMetrics()
		(context as Activity).windowManager.defaultDisplay.getMetrics(dm)
		mScreenWidth = dm.widthPixels
		val mScreenHeight = dm.heightPixels
		// On a 1080 by 1920 screen, the popup is 432 pixels wide and 480 pixels tall.
		width = (mScreenWidth / 2.5f).toInt()
		height = (mScreenHeight / 4f).toInt()

		contentView = view
		isTouchable = true
		isOutsideTouchable = true
		setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(context, R.color.deep_blue_shadow)))
		// 刷新状态
		update()
	}

	/**
	 * 显示popupWindow 和dismiss pop
	 */
	fun showPopupWindow() {
		if (!isShowing) {
			// Shifts the popup right from the anchor by the popup's own width, for example 432
			// pixels.
			showAsDropDown(anchor, (mScreenWidth / 2.5f).toInt(), 0, Gravity.BOTTOM)
		} else {
			dismiss()
		}
	}

	private fun setCarGroupListAdapter(listView: ListView) {
		val adapter = CarGroupAdapter()
		listView.onItemClickListener = this
		listView.adapter = adapter
	}

	override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
		dismiss()
		if (mOnGroupListener != null) {
			 // position indexes carGroupList directly, which matches because the adapter is built
			 // on the same list.
			 mOnGroupListener!!.onGroupSelected(carGroupList[position])
		}
	}

	private inner class CarGroupAdapter : CommonAdapter<String>(this@CarGroupPopWindow.context, carGroupList,
			R.layout.item_cargroup_name) {
		/**
		 * Each row shows one group name in tv_cargroup_name.
		 */
		override fun convert(helper: ViewHolder?, groupName: String?, position: Int) {
			val view = helper?.getConvertView()?.findViewById<TextView>(R.id.tv_cargroup_name)
			view?.text = groupName
		}

	}

	fun setOnGroupListener(onGroupListener: OnGroupListener) {
		mOnGroupListener = onGroupListener
	}

	interface OnGroupListener {
		/**
		 * 底部弹出框item点击事件
		 * 
		 * @param groupName 组名
		 */
		fun onGroupSelected(groupName: String)
	}
}
