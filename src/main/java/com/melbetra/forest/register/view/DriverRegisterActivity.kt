/*
 * Hosts the driver registration screen. On start it registers for the event bus and checks the
 * camera permission. Whether that is granted or denied, it shows the photo-taking fragment, and
 * addFragment swaps between that and the settings fragment in one container. Meanwhile it loads
 * car groups from the server on an IO thread and fills a name list and a name-to-id map on the
 * main thread, which fragments read through getters. Fragments also store a SettingParaEntity
 * here, claim the back key through setOnBackHandleKeyDown, and toggle the shared progress view.
 */
package com.melbetra.forest.register.view

import android.Manifest
import android.content.Context
import android.view.KeyEvent
import android.view.View

import com.melbetra.forest.base.activity.BaseActivity
import com.melbetra.forest.base.fragment.BaseFragment
import com.melbetra.forest.monitor.entity.CargroupBean
import com.melbetra.forest.redforest.R
import com.melbetra.forest.register.entity.DriverType
import com.melbetra.forest.register.entity.SettingParaEntity
import com.melbetra.forest.utils.LogUtils
import com.melbetra.forest.utils.PermissionsChecker

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class DriverRegisterActivity : BaseActivity(), PermissionsChecker.PermissionCheckListener {

    private var mOnBackHandleKeyDown: OnBackHandleKeyDown? = null
    private var mSettingParaEntity: SettingParaEntity? = null

    //分组名称及分组ID关联
    private val mCarGroupList = mutableListOf<String>()
    /**
     * Keyed by group name, so a duplicate name keeps only the last id while the list holds the
     * name twice.
     */
    private val mCarGroupMap = mutableMapOf<String, String>()

    var takePicPath = ""
    /**
     * Looked up again on every access rather than cached.
     */
    private val driver_progress_view get() = findViewById<View>(R.id.driver_progress_view)


    override fun bindLayout(): Int {
        return R.layout.activity_setting_para
    }

    override fun findViews() {

    }

    override fun doBusiness(context: Context) {

        registerEventBus()
        // The result comes back through permissionDenied or permissionAccess; both show the photo
        // fragment, and denial only adds a toast first.
        permissionsChecker.doCheck(this, Manifest.permission.CAMERA, this)

        //获取 车队名
        searchCarGroup()
    }

    override fun permissionDenied() {
        showToast(R.string.capture_tip_please_open_the_camera)
        addFragment(DriverType.TAKEPIC)
    }

    override fun permissionAccess(permission: String?) {
        permission?.let { LogUtils.d(TAG, it) }
        addFragment(DriverType.TAKEPIC)
    }

    fun setSettingParaEntity(settingParaEntity: SettingParaEntity) {
        mSettingParaEntity = settingParaEntity
    }

    fun getSettingParaEntity(): SettingParaEntity? {
        return mSettingParaEntity
    }

    fun addFragment(driverType: DriverType) {
        LogUtils.d(TAG, driverType.name)

        val transaction = supportFragmentManager.beginTransaction()

        lateinit var targetFragment: BaseFragment

        // Any type other than SETTING, including TAKEPIC, gets DriverTakeFragment.
        if (DriverType.SETTING == driverType) {
            targetFragment = SettingParaFragment()
        } else {
            targetFragment = DriverTakeFragment()
        }

        transaction.replace(R.id.driver_register_container, targetFragment)
        // Allowing state loss lets the replace go through even after the activity state was saved,
        // at the cost of the change not being restored.
        transaction.commitAllowingStateLoss()
    }

    fun showLoading() {
        // The visibility checks make repeated show or dismiss calls do nothing.
        if (driver_progress_view.visibility == View.VISIBLE) {
            return
        }
        driver_progress_view.visibility = View.VISIBLE
    }

    fun dismissLoading() {
        if (View.GONE == driver_progress_view.visibility) {
            return
        }
        driver_progress_view.visibility = View.GONE
    }

    interface OnBackHandleKeyDown {
        fun onKeyDownByFragment()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Every key returns true, so no key reaches default handling; back is forwarded only once
        // a fragment has registered a handler.
        if (mOnBackHandleKeyDown == null) {
            return true
        }

        if (keyCode == KeyEvent.KEYCODE_BACK && null != mOnBackHandleKeyDown) {
            mOnBackHandleKeyDown!!.onKeyDownByFragment()
        }
        return true
    }

    private fun searchCarGroup() {
        // The server call runs on the IO thread and the result is delivered on the main thread, so
        // the collections are only changed there; errors are just logged, leaving them empty.
        val disposable = Observable.fromCallable {
            mServerUtils.carGroups
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    run {
                        createCarGroupList(it)
                    }
                }, { LogUtils.e(TAG, "searchCarGroup " + it) })

        mCompositeDisposable.add(disposable)
    }

    private fun createCarGroupList(cargroupBean: CargroupBean) {
        // Entries are appended, never cleared, so a second load would repeat names.
        if (cargroupBean.param.groupList.isEmpty()) {
            return
        }
        for (group in cargroupBean.param.groupList) {
            mCarGroupList.add(group.groupName)
            mCarGroupMap[group.groupName] = group.groupId
        }
    }

    fun getGroupNameList(): List<String> {
        // Returns the live collection, so callers see later additions and get an empty list before
        // the request finishes.
        return mCarGroupList
    }

    fun getGroupIdMap(): Map<String, String> {
        return mCarGroupMap
    }

    fun setOnBackHandleKeyDown(onBackHandleKeyDown: OnBackHandleKeyDown) {
        mOnBackHandleKeyDown = onBackHandleKeyDown
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with registerEventBus in doBusiness.
        unRegisterEventBus()
    }

    companion object {

        private val TAG = DriverRegisterActivity::class.java.simpleName
    }


}
