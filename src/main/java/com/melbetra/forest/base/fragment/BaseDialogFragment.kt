/*
 * Base dialog fragment that turns a layout supplied by a subclass into a full-screen dialog the
 * user cannot cancel. Subclasses implement bindLayout and initViews from IBaseDialog.
 * onCreateDialog inflates that layout, binds it with ButterKnife and passes the view to initViews.
 * onStart then stretches the window to fill the screen, and onCreateView blocks the back and menu
 * keys. The Unbinder created in onCreateDialog is released in dismiss. Subclasses call the
 * EventBus helpers themselves, and repeated calls to either helper do nothing.
 */
package com.melbetra.forest.base.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import butterknife.ButterKnife
import butterknife.Unbinder

import com.melbetra.forest.redforest.R
import com.symetia.rmmapdemo.utils.LogManager

import org.greenrobot.eventbus.EventBus

abstract class BaseDialogFragment : DialogFragment(), IBaseDialog {

    private var unBinder : Unbinder? = null

    override fun onStart() {
        super.onStart()

        // onStart runs once the dialog's window exists, so the size set here replaces whatever
        // size the dialog style gives; a missing window is skipped.
        val dialog = dialog
        val window = dialog?.window

        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    }
    @SuppressLint("CommitTransaction")
    override fun show(manager: FragmentManager?, tag: String?) {

        try {
            // Removes any pending or earlier instance of this fragment before adding it again. Any
            // exception from show is only logged, so the dialog may not appear and the caller is
            // not told.
            manager?.beginTransaction()?.remove(this)?.commit()
            super.show(manager, tag)
        }catch (e : Exception){
            // An exception with a null message is swallowed without any log.
            e.message?.let { LogManager.e("show", it) }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(context, R.style.dialog)
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(bindLayout(), null)
        // The Unbinder is kept so that dismiss can release the bound views.
        unBinder = ButterKnife.bind(this , view)
        dialog.setContentView(view)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        // Runs after binding, so fields bound by ButterKnife are already set when the subclass
        // configures the view.
        initViews(view)

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // 拦截返回和MENU键
        getDialog().setOnKeyListener(object : DialogInterface.OnKeyListener {
            // Returning true consumes the key. Together with setCancelable(false), neither back
            // nor menu can close or affect the dialog.
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                if(KeyEvent.KEYCODE_BACK == keyCode || KeyEvent.KEYCODE_MENU == keyCode){
                    return true
                }
                return false
            }
        })
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun dismiss() {
        super.dismiss()
        // Unbinds after the dialog is dismissed. Bound views must not be used after this point.
        unBinder?.unbind()
    }

    private inline fun <reified T> Activity.startActivity(bundle : Bundle){
        val intent = Intent(context, T::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    private inline fun <reified T> Activity.startActivity(){
        val intent = Intent(context, T::class.java)
        startActivity(intent)
    }

    /**
     * Checks before registering because EventBus throws if the same subscriber registers twice.
     */
    fun registerEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            return
        }

        EventBus.getDefault().register(this)
    }

    /**
     * 取消EventBus注册
     */
    fun unRegisterEventBus() {
        // Does nothing when not registered, so it is safe to call from any teardown path.
        if (!EventBus.getDefault().isRegistered(this)) {
            return
        }
        EventBus.getDefault().unregister(this)
    }
}
