/*
 * Collects the driver registration parameters (fleet group, driver name, car licence, certificate,
 * capture resolution) and submits them in two network steps. The register button first saves the
 * field values, shows the loading indicator and uploads the captured photo as Base64 through
 * RegisterViewModel. The upload result's imageUuid is then sent with the saved fields to
 * registerDriver, and that result returns to this fragment through LiveData. Field values are kept
 * on DriverRegisterActivity on each pause and restored when the fragment's business setup runs,
 * and the back key and back button both switch to the photo step.
 */
package com.melbetra.forest.register.view

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.view.MotionEvent
import android.view.View

import butterknife.OnClick

import com.melbetra.forest.base.entity.HttpMsg
import com.melbetra.forest.base.fragment.BaseFragment
import com.melbetra.forest.redforest.R
import com.melbetra.forest.register.entity.DriverType
import com.melbetra.forest.register.entity.SettingParaEntity
import com.melbetra.forest.register.utils.RegisterUtils
import com.melbetra.forest.register.viewmodel.RegisterViewModel
import com.melbetra.forest.utils.InputMethodManagerUtils
import com.melbetra.forest.utils.LogUtils

import org.json.JSONObject

class SettingParaFragment : BaseFragment(),
    SettingParaView.OnEditTextListener, DriverRegisterActivity.OnBackHandleKeyDown,
    CarGroupPopWindow.OnGroupListener,View.OnTouchListener {

    /**
     * Set only when the hosting context is a DriverRegisterActivity; otherwise every activity call
     * below is skipped by the safe calls.
     */
    private var mDriverRegisterActivity: DriverRegisterActivity? = null
    private var mRegisterViewModel: RegisterViewModel? = null
    /**
     * Maps a fleet group name to its id as a string; the id is turned into an Int only when
     * registering.
     */
    private var mGroupIdMap: Map<String, String>? = null
    /**
     * Holds the group names in reverse key order; index 0 is the default group shown in the tree
     * field.
     */
    private var mGroupNameList: MutableList<String>? = null
    private var mSettingParaEntity: SettingParaEntity? = null
    private var mCarGroupPopWindow:CarGroupPopWindow? = null
    /**
     * These getters look the view up again on each access, so they are usable only while the
     * fragment's view exists.
     */
    private val spv_tree get() = view!!.findViewById<SettingParaView>(R.id.spv_tree)
    private val spv_drivername get() = view!!.findViewById<SettingParaView>(R.id.spv_drivername)
    private val spv_carlincense get() = view!!.findViewById<SettingParaView>(R.id.spv_carlincense)
    private val spv_quacer get() = view!!.findViewById<SettingParaView>(R.id.spv_quacer)
    private val spv_capturereso get() = view!!.findViewById<SettingParaView>(R.id.spv_capturereso)
    private val btn_setting_para_register get() = view!!.findViewById<View>(R.id.btn_setting_para_register)
    companion object {
        private val TAG = DriverRegisterActivity::class.java.simpleName
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is DriverRegisterActivity) {
            mDriverRegisterActivity = context
        }
    }

    override fun bindLayout(): Int {
        return R.layout.fragment_setting_para
    }

    override fun onEditTextChanged(str: String) {
        setSettingOkBtnStatus()
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Returning true consumes every touch on the root view, so touches on empty areas are not
        // passed on to views beneath the fragment.
        return true
    }

    override fun initViews(v: View?) {
        v?.setOnTouchListener(this)
        // Only the tree, driver name and certificate fields report edits; the car licence field
        // has no listener.
        spv_tree.setOnEditTextListener(this)
        spv_drivername.setOnEditTextListener(this)
        spv_quacer.setOnEditTextListener(this)
        // The capture resolution is fixed and cannot be edited, so its field is never empty.
        spv_capturereso.setValueEditText("640*480")
        spv_capturereso.setEditTextEnable(false)
        mGroupIdMap = mDriverRegisterActivity?.getGroupIdMap()
        mGroupNameList = mGroupIdMap?.keys?.toMutableList()
        // asReversed gives a reversed view of the keys, e.g. keys [A, B, C] become [C, B, A] and C
        // becomes the default group.
        mGroupNameList = mGroupNameList!!.asReversed()
        // The tree field cannot take focus, so it cannot be typed into; a tap opens the group
        // popup instead, if that popup exists.
        spv_tree.getValueEditText().isFocusable = false
        if (mGroupNameList?.isNotEmpty() == true) {
            spv_tree.setValueEditText(mGroupNameList!![0])
        }else{
            spv_tree.setValueEditText("")
        }
        spv_tree.getValueEditText().setOnClickListener {
            mCarGroupPopWindow?.showPopupWindow()
        }
    }


    override fun doBusiness(context: Context?) {
        mDriverRegisterActivity?.setOnBackHandleKeyDown(this)
        // Restores saved values over the default group set in initViews, when the activity has a
        // saved entity.
        setEditTextValue()
        initRegisterViewModel()
        // The popup is created only when both a context and a group list exist; otherwise tapping
        // the tree field does nothing.
        mCarGroupPopWindow = context?.let { cxt -> mGroupNameList?.let { CarGroupPopWindow(cxt, spv_tree, it) } }
        mCarGroupPopWindow?.setOnGroupListener(this)
    }

    private fun initRegisterViewModel() {
        mRegisterViewModel = ViewModelProviders.of(this).get(RegisterViewModel::class.java)

        // Both observers drop null messages, so only real upload or register results are handled.
        mRegisterViewModel?.mUploadPicLiveData?.observe(this, Observer { httpMsg ->
            if (httpMsg != null) {
                afterUploadPic(httpMsg)
            }
        })

        mRegisterViewModel?.mRegisterLiveData?.observe(this, Observer { httpMsg ->
            if (httpMsg != null) {
                afterRegisterDriver(httpMsg)
            }
        })
    }

    /**
     * Final step of the submit flow; it hides the loading indicator that was shown before the
     * upload.
     */
    private fun afterRegisterDriver(httpMsg: HttpMsg) {
        dismissLoad()
        if (HttpMsg.FAILURE == httpMsg.what) {
            showToast(R.string.register_tip_failed)
            return
        }
        // The message is parsed as JSON; a success response must have an integer "code", and any
        // other code also needs a "message" string.
        val resObj = JSONObject(httpMsg.msg.toString())
        LogUtils.d(TAG, "afterRegisterDriver $resObj")
        val code = resObj.getInt("code")
        if (200 == code) {
            // A code of 200 moves the flow back to the photo step, then shows the success toast.
            addTakePicFragment()
            showToast(getString(R.string.register_tip_success))
        } else {
            val message = resObj.getString("message")
            showToast(getRegisterToastStr(code, message))
        }
    }

    /**
     * Example: code 204 with message "x" yields the failure text followed by ",x"; any other code
     * yields only the failure text.
     */
    private fun getRegisterToastStr(code: Int, msg: String): String {
        var toastStr = getString(R.string.register_tip_failed)
        if (204 == code) {
            toastStr = String.format("%s,%s", toastStr, msg)
        }
        return toastStr
    }

    /**
     * Each failed check hides the loading indicator, shows the upload failure toast and stops, so
     * registration starts only after a 200 code with a result.imageUuid.
     */
    private fun afterUploadPic(httpMsg: HttpMsg) {
        if (HttpMsg.FAILURE == httpMsg.what) {
            dismissLoad()
            showToast(R.string.register_tip_uploadpic_failed)
            LogUtils.d(TAG, "HttpMsg.FAILURE == httpMsg.what")
            return
        }
        val resObj = JSONObject(httpMsg.msg.toString())
        LogUtils.d(TAG, "afterUploadPic $resObj")
        val code = resObj.getInt("code")
        if (200 != code) {
            dismissLoad()
            showToast(R.string.register_tip_uploadpic_failed)
            LogUtils.d(TAG, "code != 200")
            return
        }
        if (!resObj.has("result")) {
            dismissLoad()
            showToast(R.string.register_tip_uploadpic_failed)
            LogUtils.d(TAG, "!resObj.has(\"result\")")
            return
        }
        val resultObj = resObj.getJSONObject("result")
        if (!resultObj.has("imageUuid")) {
            dismissLoad()
            showToast(R.string.register_tip_uploadpic_failed)
            LogUtils.d(TAG, "!resultObj.has(\"imageUuid\")")
            return
        }
        val imageUuid = resultObj.getString("imageUuid")
        val imageUuidList = ArrayList<String>()
        imageUuidList.add(imageUuid)
        // The loading indicator stays visible here; afterRegisterDriver hides it when the
        // registration result arrives.
        mSettingParaEntity?.run {
            mRegisterViewModel?.run {
                // Looks up the group id by the saved fleet tree name; the name must be a key of
                // mGroupIdMap and its id must parse as an Int.
                val group =
                    mGroupIdMap?.get(mFleetTree)?.toInt()

                registerDriver(
                    group!!,
                    mDriverName,
                    mCarLicense,
                    mCertificate,
                    imageUuidList
                )
            }
        }
    }

    private fun showLoad() {
        mDriverRegisterActivity?.showLoading()
    }

    private fun dismissLoad() {
        mDriverRegisterActivity?.dismissLoading()
    }

    private fun setEditTextValue() {
        val settingParaEntity = mDriverRegisterActivity?.getSettingParaEntity()
        // Each saved value must be non-null, because the non-null assertions throw on null.
        settingParaEntity?.run {
            spv_tree.setValueEditText(mFleetTree!!)
            spv_drivername.setValueEditText(mDriverName!!)
            spv_carlincense.setValueEditText(mCarLicense!!)
            spv_quacer.setValueEditText(mCertificate!!)
        }
    }

    /**
     * The button is enabled only when the tree, driver name, certificate and capture resolution
     * fields are all non-empty; the car licence value is not checked.
     */
    private fun setSettingOkBtnStatus() {
        val treeFlag = spv_tree.getCenterEditStr().isNotEmpty()
        val driverNameFlag = spv_drivername.getCenterEditStr().isNotEmpty()
        val quacerFlag = spv_quacer.getCenterEditStr().isNotEmpty()
        val captureResoFlag = spv_capturereso.getCenterEditStr().isNotEmpty()
        btn_setting_para_register.isEnabled =
            treeFlag && driverNameFlag && quacerFlag && captureResoFlag
    }

    @OnClick(R.id.btn_setting_para_register)
    fun settingParaRegister(v: View) {
        // Saves before uploading, because afterUploadPic reads the fields from mSettingParaEntity
        // rather than from the views.
        saveSettingParaEntity()
        LogUtils.d(TAG, mSettingParaEntity.toString())
        showLoad()
        val takePicPath = mDriverRegisterActivity?.takePicPath
        // When the activity has no photo path, nothing is uploaded.
        takePicPath?.run {
            mRegisterViewModel?.uploadPic(RegisterUtils.imageToBase64(takePicPath))
        }
    }

    @OnClick(R.id.btn_setting_para_backpre)
    fun backPre(v: View) {
        addTakePicFragment()
    }

    private fun saveSettingParaEntity() {
        // Closes the soft keyboard before the field values are read.
        InputMethodManagerUtils.closeInputMethod(mDriverRegisterActivity, mContextView)
        mSettingParaEntity = SettingParaEntity(
            spv_tree.getCenterEditStr(), spv_drivername.getCenterEditStr(),
            spv_carlincense.getCenterEditStr(), spv_quacer.getCenterEditStr(), spv_capturereso.getCenterEditStr()
        )
        // Stores the entity on the activity so that setEditTextValue can restore it when this
        // fragment is shown again.
        mSettingParaEntity?.let { mDriverRegisterActivity?.setSettingParaEntity(it) }
    }

    private fun addTakePicFragment() {
        mDriverRegisterActivity?.addFragment(DriverType.TAKEPIC)
    }

    override fun onKeyDownByFragment() {
        addTakePicFragment()
    }

    override fun onPause() {
        super.onPause()
        // Saves on each pause so that values typed so far persist across fragment switches.
        saveSettingParaEntity()
    }

    override fun onGroupSelected(groupName: String) {
        spv_tree.setValueEditText(groupName)
    }
}
