/*
 * Shows a platform check message in a dialog and sends the user's typed reply through NetImpl for
 * the task given to newInstance. A 300-second RxJava timer starts when the fragment object is
 * constructed and sets isTimeOut when it fires. On commit the dialog closes and posts OffDutyEvent
 * if the timer has fired, otherwise ProcessedCheckEvent. The task id and message travel in the
 * arguments Bundle and are read back into fields in onCreate.
 */
package com.melbetra.forest.setting.view

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.melbetra.forest.base.entity.MessageEvent
import com.melbetra.forest.base.fragment.BaseDialogFragment
import com.melbetra.forest.biz.NetImpl
import com.melbetra.forest.redforest.R
import com.melbetra.forest.utils.LogUtils

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus

class ReplyCheckDialogFragment : BaseDialogFragment() {

    private var checkMsg:String = ""
    private var taskId:Int = 0

    /**
     * This runs at construction, so the timeout counts from when the object is built, not from
     * when the dialog is shown.
     */
    init {
        startCheckTimer()
        checkMsg = ""
    }

    companion object {
        private val TAG = javaClass.simpleName
        private const val TASK_ID = "taskId"
        private const val CHECK_MSG = "checkMsg"

        /**
         * The values travel in the arguments Bundle so they are restored with the fragment, and
         * onCreate reads them back.
         */
        fun newInstance(taskId: Int,msg:String) :ReplyCheckDialogFragment {
            val replyCheckDialogFragment = ReplyCheckDialogFragment()
            val bundle = Bundle()
            bundle.putInt(TASK_ID,taskId)
            bundle.putString(CHECK_MSG,msg)
            replyCheckDialogFragment.arguments = bundle
            return replyCheckDialogFragment
        }
    }


    override fun bindLayout(): Int {
        return R.layout.reply_check_dialog
    }

    override fun initViews(v: View?) {
        if (v != null) {
            v.findViewById<TextView>(R.id.tv_reply_check_uploadmsg)?.text = checkMsg
        }
        if (v != null) {
            v.findViewById<Button>(R.id.btn_reply_check_commit)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val reply = v.findViewById<EditText>(R.id.tv_reply_check_sendmsg).text.toString()
                    // An empty reply leaves the dialog open and sends nothing.
                    if (reply.isEmpty()) {
                        return
                    }
                    NetImpl.getInstance().replyPlatformCheck(taskId,reply)
                    dismiss()
                    // isTimeOut is true only once 300 seconds have passed since construction, so a
                    // reply after that leads to the off-duty event.
                    if (isTimeOut) {
                        EventBus.getDefault().post(MessageEvent.OffDutyEvent())
                    } else {
                        EventBus.getDefault().post(MessageEvent.ProcessedCheckEvent())
                    }
                }

            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments fall back to task id 0 and an empty message.
        taskId = arguments?.getInt(TASK_ID) ?: 0
        checkMsg = arguments?.getString(CHECK_MSG) ?: ""
    }

    override fun onStart() {
        super.onStart()
        val width = resources.displayMetrics.widthPixels * 5f / 5
        val height = resources.displayMetrics.heightPixels
        dialog?.window?.setLayout(width.toInt(), resources.displayMetrics.heightPixels)
    }

    private var checkTimerDisposable: Disposable?= null
    private var isTimeOut = false

   private fun startCheckTimer() {
        // Any earlier timer is disposed first so only one is pending, and its single emission
        // marks the check as timed out.
        disposeCheckTimerDisposable()
        checkTimerDisposable = Observable.timer(300,TimeUnit.SECONDS).subscribe(object : Consumer<Long> {
            override fun accept(t: Long?) {
                LogUtils.d(TAG,"startCheckTimer")
                isTimeOut = true
            }
        })
    }

    private fun disposeCheckTimerDisposable() {
        if (checkTimerDisposable != null && !checkTimerDisposable!!.isDisposed) {
            checkTimerDisposable!!.dispose()
        }
    }
}
