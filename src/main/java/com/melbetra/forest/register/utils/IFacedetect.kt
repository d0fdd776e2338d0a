/*
 * Declares the face-detection operations that FaceDetectImpl forwards, each returning a nullable
 * Int result.
 */
package com.melbetra.forest.register.utils

interface IFacedetect {

	fun init(configFilePath: String): Int?

	fun setRoi(x: Int, y: Int, width: Int, height: Int): Int?

	fun imgCheck(data: ByteArray, width: Int, height: Int): Int?

	fun release(): Int?

}
