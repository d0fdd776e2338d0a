/*
 * Reads the whole file at a path and returns its bytes Base64-encoded, or null when the path is
 * empty or reading fails.
 */
package com.melbetra.forest.register.utils

import android.util.Base64
import com.melbetra.forest.utils.StringUtil
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

object RegisterUtils {
	fun imageToBase64(path: String): String? {

		if (StringUtil.isEmpty(path)) {

			return null
		}

		var ret: String? = null
		var inputStream: InputStream? = null
		try {
			inputStream = FileInputStream(path)
			// The buffer is sized from available() and filled by a single read call.
			val b = ByteArray(inputStream.available())
			inputStream.read(b)
			// Base64
			ret = Base64.encodeToString(b, Base64.DEFAULT)
		} catch (e: IOException) {

			// An IOException leaves ret null, so the caller gets the same result as for an empty
			// path.
			e.printStackTrace()
		} finally {
			// Closes the stream whether or not encoding succeeded; a failed close is only printed.
			if (inputStream != null) {
				try {
					inputStream.close()
				} catch (e: IOException) {
					e.printStackTrace()
				}
			}
		}

		return ret
	}

}
