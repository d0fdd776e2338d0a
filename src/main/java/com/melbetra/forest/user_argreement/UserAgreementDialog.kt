/*
 * Dialog that asks the user to accept the user agreement before going on. Agreeing stores the
 * choice in SharedPreferencesUtil, posts an AgreedUserAgreement event on the default EventBus and
 * dismisses. Disagreeing kills the app process, and tapping the agreement text opens
 * UserAgreementDetail. The back and home keys are swallowed, so the dialog cannot be left without
 * one of these choices, and onStart sizes the window to four fifths of the screen width.
 */
package com.melbetra.forest.user_argreement

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.melbetra.forest.base.entity.MessageEvent
import com.melbetra.forest.base.fragment.BaseDialogFragment
import com.melbetra.forest.redforest.R
import com.melbetra.forest.utils.SharedPreferencesUtil

import org.greenrobot.eventbus.EventBus

class UserAgreementDialog: BaseDialogFragment(), DialogInterface.OnKeyListener {
    override fun bindLayout(): Int {
        return R.layout.user_argreement_dialog
    }

    override fun initViews(view: View?) {
        view?.let {
            var btnAgree = it.findViewById<Button>(R.id.btn_agreement_agree)
            btnAgree?.let {
                it.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The flag is saved before the event is posted, so it is already true when
                        // any subscriber handles the event.
                        SharedPreferencesUtil.getInstance().isAgreedUserPrivacy = true

                        EventBus.getDefault().post(MessageEvent.AgreedUserAgreement())
                        dismiss()
                    }

                })
            }
        }
        view?.let {
            var btnDisagree = it.findViewById<Button>(R.id.btn_agreement_disagree)
            btnDisagree?.let {
                it.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Ends the whole app process instead of dismissing the dialog, so nothing
                        // after this tap runs.
                        android.os.Process.killProcess(android.os.Process.myPid())
                    }
                })
            }
        }
        view?.let {
            var tvAgreement = it.findViewById<TextView>(R.id.tv_user_agrement)
            tvAgreement?.let {
                it.setOnClickListener(object: View.OnClickListener{
                    override fun onClick(v: View?) {
                        var activity = activity
                        activity?.let { activity->
                            activity.startActivity(Intent(getActivity(), UserAgreementDetail::class.java))
                        }
                    }
                })
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // DialogFragment has already created the dialog before it calls onCreateView, so the key
        // listener can be attached here ahead of building the view.
        dialog.setOnKeyListener(this)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onKey(dialogInterface: DialogInterface, keyCode: Int, keyEvent: KeyEvent): Boolean {
        // Returning true consumes the key, so the dialog neither closes on back nor reacts to
        // home. Every other key returns false and keeps its normal handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME){
            return true
        }
        return false
    }

    override fun onStart() {
        super.onStart()
        // Example: on a 1080-pixel-wide screen, 1080 * 4 / 5 gives 864 pixels, while the height
        // follows the content.
        var width = resources.displayMetrics.widthPixels * 4.0f / 5
        dialog?.let {
            var window = it.window
            window?.let {
                window.setLayout(width.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }
    }
}
