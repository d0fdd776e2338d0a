/*
 * Wraps one FaceDetectAPI behind the IFacedetect interface, passing each call straight to it and
 * returning its result unchanged. One lazily created shared instance is reached through
 * newInstance.
 */
package com.melbetra.forest.register.utils

import com.symetia.testface.FaceDetectAPI

class FaceDetectImpl : IFacedetect {

	private val mFaceDetectApi = FaceDetectAPI()

	companion object {

		// The getter creates the object on first read and checks again inside the lock, so two
		// threads passing the first null check at once build only one.
		private var instance: FaceDetectImpl? = null
			get() {
				if (field == null) {
					synchronized(this) {
						if (field == null) {
							field = FaceDetectImpl()
						}
					}
				}
				return field
			}

		// Returns the shared instance, not a new object, on every call.
		fun newInstance(): FaceDetectImpl {
			return instance!!
		}
	}

	override fun init(configFilePath: String): Int? {
		return mFaceDetectApi.init(configFilePath)
	}

	override fun setRoi(x: Int, y: Int, width: Int, height: Int): Int? {
		return mFaceDetectApi.setRoi(x, y, width, height)
	}

	override fun imgCheck(data: ByteArray, width: Int, height: Int): Int? {
		// Passes the byte length of data as the fourth argument, so callers give only the pixel
		// dimensions.
		return mFaceDetectApi.imgCheck(data, width, height, data.size)
	}

	override fun release(): Int? {
		return mFaceDetectApi.release()
	}

}
