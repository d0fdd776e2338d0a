/*
 * Encodes and decodes URL form text with the GBK charset, returning an empty string for null
 * input.
 */
package com.melbetra.forest.utils

import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder

object UrlUtils {
    private var ENCODE = "GBK"

    /**
     * URL编码
     */
    fun getURLEncoderString(url: String?): String {
        var result = ""
        if(url == null) {
            return  ""
        }else{
            try{
                // If the charset is unsupported, the exception is printed and result stays empty,
                // so callers get an empty string instead of an error.
                result = URLEncoder.encode(url, ENCODE)
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        }
        return result
    }

    /**
     * URL解码
     */
    fun getURLDecoderString(url: String?): String {
        var result = ""
        if(url == null) {
            return ""
        }else{
            try{
                result = URLDecoder.decode(url, ENCODE)
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        }
        return result
    }
}
