/*
 * Draws a light gray ring with a green progress arc over it; setting either value triggers a
 * redraw.
 */
package com.melbetra.forest.register.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * 人脸检测框：居中的圆环（直径为控件宽度的一半），按 currentValue / maxValue 画出进度
 */
class CircleProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

	var maxValue = 0
		set(value) {
			field = value
			invalidate()
		}

	var currentValue = 0
		set(value) {
			field = value
			invalidate()
		}

	private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
		style = Paint.Style.STROKE
		strokeWidth = 8f
	}

	override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)
		// The radius is a quarter of the width, so the ring's diameter is half the width, centred
		// on both axes; a 400 px wide view gives a 100 px radius.
		val radius = width / 4f
		val oval = RectF(width / 2f - radius, height / 2f - radius, width / 2f + radius, height / 2f + radius)
		mPaint.color = Color.LTGRAY
		canvas.drawOval(oval, mPaint)
		if (maxValue > 0) {
			mPaint.color = Color.GREEN
			// The sweep starts at the top and runs clockwise, so 3 of 4 gives 270 degrees. With
			// maxValue 0 or less, only the ring is drawn.
			canvas.drawArc(oval, -90f, 360f * currentValue / maxValue, false, mPaint)
		}
	}
}
