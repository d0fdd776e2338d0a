/*
 * Forwards driver registration and picture uploads to the shared ServerUtils instance. Each
 * HttpMsg result is published on its own LiveData, so registration observers and upload observers
 * receive only their own results.
 */
package com.melbetra.forest.register.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import com.melbetra.forest.base.entity.HttpMsg
import com.melbetra.forest.base.service.ServerUtils

class RegisterViewModel : ViewModel() {
    private val mServerUtils = ServerUtils.getInstance()
    val mRegisterLiveData = MutableLiveData<HttpMsg>()
    val mUploadPicLiveData = MutableLiveData<HttpMsg>()

    fun registerDriver(groupId:Int,driverName:String,carLicense:String, certificate:String,uuids:MutableList<String>) {
        mServerUtils.registerDriver(groupId,driverName, carLicense, certificate,uuids, object : ServerUtils.OnHttpListener {
            // postValue can be called from any thread and delivers the value on the main thread.
            override fun onHttpResult(msg: HttpMsg) {
                mRegisterLiveData.postValue(msg)
            }

        })
    }

    fun uploadPic(imageBase64Str: String?) {
        mServerUtils.uploadPic(imageBase64Str, object : ServerUtils.OnHttpListener {
            override fun onHttpResult(msg: HttpMsg) {
                mUploadPicLiveData.postValue(msg)
            }

        })
    }
}
