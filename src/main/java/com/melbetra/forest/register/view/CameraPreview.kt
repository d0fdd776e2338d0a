/*
 * Shows the front camera's preview on this SurfaceView and hands each preview frame's bytes to a
 * registered listener. openCamera opens the camera; surfaceCreated then attaches the surface and
 * rotates the display, and surfaceChanged applies parameters and starts the preview. Both surface
 * callbacks act only when a camera is already open, so openCamera must run before the surface
 * appears. releaseCamera frees the camera, while surfaceDestroyed only stops the preview.
 */
package com.melbetra.forest.register.view

import android.content.Context
import android.hardware.Camera
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.lidroid.xutils.util.LogUtils
import com.tencent.bugly.crashreport.CrashReport

class CameraPreview : SurfaceView, SurfaceHolder.Callback, Camera.PreviewCallback {

	companion object {
		/**
		 * setCameraParams applies these as PIC_HEIGHT by PIC_WIDTH, giving a 640 by 480 preview
		 * and picture.
		 */
		const val PIC_WIDTH = 480
		const val PIC_HEIGHT = 640
	}

	private var mCamera: Camera? = null

	private var mOnPreviewListener: OnPreviewListener? = null

	constructor(context: Context) : this(context, null) {}

	constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}

	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
		holder.addCallback(this)
		/* SurfaceHolder 是一个接口，通过它可以直接设置 Surface 的大小和像素等内容 */
		// 缓冲类型
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
	}

	override fun onPreviewFrame(data: ByteArray, camera: Camera?) {
		mOnPreviewListener?.onPreviewData(data)
	}

	fun setOnPreviewListener(onPreviewListener: OnPreviewListener) {
		mOnPreviewListener = onPreviewListener
	}

	/**
	 * 打开摄像头
	 */
	fun openCamera() {
		// Returning early keeps a second call from reopening a camera this view already holds.
		if (mCamera != null) {

			return
		}

		try {
			mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT)
			if (mCamera != null) {
				mCamera!!.setPreviewCallback(this)
			}
		} catch (e: Exception) {
			// On failure mCamera stays null, so the later surface callbacks do nothing.
			LogUtils.e("initCamera camera exception")

			CrashReport.postCatchedException(e)
		}

	}

	override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
		if (mCamera != null) {
			setCameraParams(mCamera!!)
			try {
				mCamera!!.startPreview()
			} catch (e: Exception) {
				// A failed startPreview frees the camera, after which openCamera can open it
				// again.
				releaseCamera()
			}

		}
	}

	fun releaseCamera() {
		if (mCamera != null) {
			mCamera!!.setPreviewCallback(null)
			mCamera!!.stopPreview()
			mCamera!!.release()
			mCamera = null
		}
	}

	override fun surfaceDestroyed(holder: SurfaceHolder?) {
		mCamera?.stopPreview()
	}

	override fun surfaceCreated(holder: SurfaceHolder?) {
		if (mCamera != null) {
			// 设置成portrait
			mCamera!!.setDisplayOrientation(90)

			mCamera!!.setPreviewDisplay(holder)
			mCamera!!.setPreviewCallback(this)
		}
	}

	private fun setCameraParams(camera: Camera) {
		val parameters = camera.parameters
		parameters.setPictureSize(PIC_HEIGHT, PIC_WIDTH)
		parameters.setPreviewSize(PIC_HEIGHT, PIC_WIDTH)
		parameters.jpegQuality = 100
		// Continuous-picture focus is set only when the device lists it as supported.
		if (parameters.supportedFocusModes.contains("continuous-picture")) {
			parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
		}
		if (mCamera != null) {
			mCamera!!.cancelAutoFocus()
			mCamera!!.parameters = parameters
		}
	}

	interface OnPreviewListener {

		fun onPreviewData(data: ByteArray)
	}
}
