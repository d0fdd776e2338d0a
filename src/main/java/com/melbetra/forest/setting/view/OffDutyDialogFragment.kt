/*
 * Shows a dialog sized to the full screen. Pressing its yes button closes the dialog and posts a
 * ProcessedCheckEvent on the default EventBus for subscribers to handle.
 */
package com.melbetra.forest.setting.view

import android.view.View
import android.widget.Button

import com.melbetra.forest.base.entity.MessageEvent
import com.melbetra.forest.base.fragment.BaseDialogFragment
import com.melbetra.forest.redforest.R

import org.greenrobot.eventbus.EventBus

class OffDutyDialogFragment : BaseDialogFragment() {
    override fun bindLayout(): Int {
        return R.layout.off_duty_dialog
    }

    override fun initViews(v: View?) {
        if (v != null) {
            v.findViewById<Button>(R.id.offduty_dialog_yes)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dismiss()
                    EventBus.getDefault().post(MessageEvent.ProcessedCheckEvent())
                }
            })
        }
    }

    override fun onStart() {
        super.onStart()
        // Multiplying by 5f and dividing by 5 keeps the full screen width, so 1080 px stays 1080,
        // and the height is the full screen height.
        val width = resources.displayMetrics.widthPixels * 5f / 5
        val height = resources.displayMetrics.heightPixels
        dialog?.window?.setLayout(width.toInt(), resources.displayMetrics.heightPixels)
    }

}
