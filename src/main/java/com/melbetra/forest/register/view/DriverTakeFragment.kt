/*
 * Runs a front-camera face capture screen for driver registration. Once storage permission is
 * granted, the model config is copied from assets if its folder is empty, the settings ViewModel
 * is initialised, and preview frames are then sampled one at a time. Each sampled NV21 frame
 * becomes a rotated, mirrored Bitmap on an io thread, and is then sent as JPEG bytes with a
 * centred square region to the ViewModel check, whose integer result comes back through LiveData
 * into afterCheckImg. A result of 37 starts a one-second timer that shows the kept frame and
 * enables confirm and retake; any other result only updates the tip text. Four pieces of state
 * decide which frames are processed: isLoadCompletedModel, isDetectCompleted, isCheckingImg and
 * the timer disposable.
 */
package com.melbetra.forest.register.view

import android.Manifest
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.Rect
import android.graphics.YuvImage
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import butterknife.OnClick

import com.melbetra.forest.base.entity.MessageEvent
import com.melbetra.forest.base.fragment.BaseFragment
import com.melbetra.forest.constant.Constant
import com.melbetra.forest.login.viewmodel.LoginViewModel
import com.melbetra.forest.redforest.R
import com.melbetra.forest.register.entity.DriverType
import com.melbetra.forest.setting.viewmodel.SettingViewModel
import com.melbetra.forest.utils.FileUtils
import com.melbetra.forest.utils.LogUtils
import com.melbetra.forest.utils.PermissionsChecker
import com.melbetra.forest.utils.ScreenUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.HashMap
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus

/**
 * 司机注册-人脸采集
 */
class DriverTakeFragment : BaseFragment(), DriverRegisterActivity.OnBackHandleKeyDown,
    CameraPreview.OnPreviewListener, PermissionsChecker.PermissionCheckListener {
    companion object {
        private val TAG = DriverTakeFragment::class.java.simpleName
        //自动抓拍延时
        private const val DELAY_TIME_CAPTURE = 334L
        //检测成功后延时显示抓拍结果的时间
        private const val DELAY_TIME_SAVE = 1000L
    }

    override fun bindLayout(): Int {
        return R.layout.fragment_driver_takepic
    }

    private var mSettingViewModel: SettingViewModel? = null
    private var mLoginViewModel: LoginViewModel? = null
    private var mDealPicTime = System.currentTimeMillis()
    private var isLoadCompletedModel = false
    //画面中心检测区域起始点，左上角
    private val mStartCoordinatePoint = Point()
    //传给 SDK 检测区域大小
    private var mDetectAreaSize = 0
    //传给 SDK 检测画面大小
    private val mCheckImgSizePoint = Point()
    //当前人脸检测结果是否完成
    private var isDetectCompleted = true

    /**
     * Holds the success timer. While it has neither fired nor been disposed, onPreviewData skips
     * every frame. It counts as disposed once the timer has fired or onPause has disposed it.
     */
    private var mDetectDisposable: Disposable? = null
    //保存检测抓拍人脸成功的图片 Bitmap
    private var mDetectBitMap: Bitmap? = null
    private var mDriverRegisterActivity: DriverRegisterActivity? = null
    //T: 图片检测中 F：等待点击抓拍
    private var isCheckingImg = false

    /**
     * If the config directory already lists entries, initConfig runs at once on the calling
     * thread. Otherwise the asset folder is copied on an io thread, and initConfig runs on the
     * main thread after the copy completes.
     */
    override fun permissionAccess(permission: String?) {
        val cacheDirPath = String.format("%smvsp/config", Constant.SDCARD_ROOT_PATH)
        FileUtils.createFile(cacheDirPath)
        val list = File(cacheDirPath).list()
        if (list.isNotEmpty()) {
            initConfig()
            return
        }

        val copyDisposable = Observable.fromCallable<Unit> {
            //将模型文件拷贝到 cacheDirPath
            FileUtils.copyFolderFromAssets(context, "config", cacheDirPath)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                initConfig()
            })
        mCompositeDisposable.add(copyDisposable)
    }

    /**
     * The loading shown in doBusiness is dismissed here, but isLoadCompletedModel stays false. As
     * a result, preview frames are never checked on this path.
     */
    override fun permissionDenied() {
        mDriverRegisterActivity?.dismissLoading()
        showToast(getString(R.string.capture_tip_please_open_the_storage))
    }

    /**
     * When the host is not a DriverRegisterActivity, this reference stays null, and every safe
     * call through it (loading, navigation, path hand-off) is skipped.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is DriverRegisterActivity) {
            mDriverRegisterActivity = context
        }
    }

    /**
     * Registers this fragment as the activity's back-key handler and as the preview's frame
     * listener. Frames still wait for isLoadCompletedModel.
     */
    override fun initViews(v: View) {
        mDriverRegisterActivity?.setOnBackHandleKeyDown(this)
        initSettingViewModel()
        view!!.findViewById<CameraPreview>(R.id.camera_preview)
            .setOnPreviewListener(this)
    }

    private fun initSettingViewModel() {
        mSettingViewModel = ViewModelProviders.of(this).get(SettingViewModel::class.java)
        mLoginViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        // The back key calls logoutServer in onKeyDownByFragment; when the logout LiveData emits,
        // the screen releases the camera and posts a logout event.
        mLoginViewModel?.mLogoutLiveData?.observe(this, Observer {
            gotoLoginActivity()
        })
        mSettingViewModel?.mImgCheckData?.observe(this@DriverTakeFragment, Observer {
            afterCheckImg(it)
        })
    }

    /**
     * The preview is sized before the permission check. The loading shown here is dismissed either
     * in initConfig or in permissionDenied.
     */
    override fun doBusiness(context: Context?) {
        setCameraPreviewSize()
        mDriverRegisterActivity?.showLoading()
        mDriverRegisterActivity?.permissionsChecker?.doCheck(
            context,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            this
        )
    }

    /**
     * The ViewModel is given the parent of the config directory filled in permissionAccess.
     */
    private fun initConfig() {
        val cacheDirPath = String.format("%smvsp/", Constant.SDCARD_ROOT_PATH)
        LogUtils.d(TAG, "start initConfig")
        mSettingViewModel?.init(cacheDirPath)
        LogUtils.d(TAG, "end initConfig")
        // Until this flag is set, onPreviewData ignores every frame. It is only set after the
        // ViewModel has been initialised.
        isLoadCompletedModel = true
        LogUtils.d(TAG, "initConfig time is " + System.currentTimeMillis())
        mDriverRegisterActivity?.dismissLoading()
    }

    /**
     *  根据获取到的 screen width，调整预览区域的宽高，宽==屏宽*(3/4)，高==宽*(4/3)
     */
    private fun setCameraPreviewSize() {
        // The same LayoutParams object is applied to both the preview and the captured-image view,
        // so the two always overlap exactly.
        val cp = view!!.findViewById<CameraPreview>(R.id.camera_preview)
        val cpParams = cp.layoutParams as RelativeLayout.LayoutParams
        val screenWidth = ScreenUtil.getScreenWidthPix(context)
        cpParams.width = (screenWidth * (3 / 4.0)).toInt()
        cpParams.height = (cpParams.width * (4 / 3.0)).toInt()
        view!!.findViewById<CameraPreview>(R.id.camera_preview).layoutParams =
            cpParams
        view!!.findViewById<ImageView>(R.id.iv_camera_view).layoutParams =
            cpParams
        val crParams = view!!.findViewById<RelativeLayout>(R.id.camera_view).layoutParams
                as RelativeLayout.LayoutParams
        crParams.height = cpParams.height
        crParams.width = screenWidth
        view!!.findViewById<RelativeLayout>(R.id.camera_view)
            .layoutParams = crParams
        val tipParams = view!!.findViewById<TextView>(R.id.tv_detect_box_tip)
            .layoutParams as RelativeLayout.LayoutParams
        // For example, with a screen width of 1080 the preview is 810 by 1080, the container is
        // 1080 by 1080, and the tip sits at 540 - 270 = 270 from the top, in line with the top of
        // the detection square.
        tipParams.topMargin = cpParams.height / 2 - (screenWidth * (2 / 8.0)).toInt()
        view!!.findViewById<TextView>(R.id.tv_detect_box_tip)
            .layoutParams = tipParams
    }


    /**
     * Resets progress and clears isCheckingImg. The timer has already fired and isDetectCompleted
     * is already true, so sampling restarts with the next frame.
     */
    @OnClick(R.id.btn_takepic_retake)
    fun reTakePic(v: View) {
        view!!.findViewById<Button>(R.id.btn_takepic_ok).isEnabled = false
        view!!.findViewById<Button>(R.id.btn_takepic_retake).isEnabled = false
        isCheckingImg = false
        setProgressViewPro(0, 0)
        setViewStatus(true)
    }

    @OnClick(R.id.btn_takepic_ok)
    fun takePicOk(v: View) {
        mDriverRegisterActivity?.addFragment(DriverType.SETTING)
        // The camera is released and the file is written on an io thread. addFragment has already
        // run, so the next screen may appear before the file exists, and this view may be gone.
        val cameraPreview = view!!.findViewById<CameraPreview>(R.id.camera_preview)
        // The create block emits nothing. An IOException from saveTakePic is caught by create and
        // reaches the error logger.
        Observable.create<Any> {
            cameraPreview.releaseCamera()
            saveTakePic(mDetectBitMap)
        }.subscribeOn(Schedulers.io())
            .subscribe({}, { LogUtils.e(TAG, "takePicOk " + it) })
    }

    override fun onResume() {
        super.onResume()
        // The camera is reopened on every resume, and frames resume through onPreviewData once
        // the model is ready.
        view!!.findViewById<CameraPreview>(R.id.camera_preview).openCamera()

    }

    /**
     * Releases the ViewModel's model resources, which were set up through init in initConfig.
     */
    override fun onDestroy() {
        super.onDestroy()
        mSettingViewModel?.release()
    }

    /**
     * Only shows loading and requests a server logout. The rest of the exit happens in
     * gotoLoginActivity once the logout LiveData fires.
     */
    override fun onKeyDownByFragment() {
        mDriverRegisterActivity?.showLoading()
        mLoginViewModel?.logoutServer()
    }

    override fun onPreviewData(data: ByteArray) {
        //此处模型还未初始化完成，不处理任何事情
        if (!isLoadCompletedModel) {
            return
        }
        val currentTime = System.currentTimeMillis()
        // Only one frame is in flight at a time. isDetectCompleted is cleared here and set again
        // in afterCheckImg, and isCheckingImg stops sampling while a captured result is on screen;
        // a pending success timer stops it in the delay before, so the kept frame stays the one shown.
        if (isCheckingImg || !isDetectCompleted || mDetectDisposable?.isDisposed == false) {
            return
        }
        // Clearing isDetectCompleted before the async conversion starts ensures that frames
        // arriving during the conversion are dropped too.
        mDealPicTime = currentTime
        isDetectCompleted = false
        LogUtils.d(TAG, "onPreviewData time is " + System.currentTimeMillis() + " isDetectCompleted is " + isDetectCompleted)
        //在 io 线程将预览数据转换为 Bitmap，再在主线程开始检测
        val convertDisposable = Observable.fromCallable<Bitmap?> {
            bytes2BitMap(data)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                startDetectFace(it!!)
            })
        mCompositeDisposable.add(convertDisposable)
    }

    /**
     * 初始化模型后开始检测人脸区域
     */
    private fun startDetectFace(bitmap: Bitmap) {
        // Each sampled frame replaces the kept Bitmap. The one shown and saved is therefore the
        // last frame sampled before the success timer started.
        mDetectBitMap = bitmap
        val data = bitmap2Bytes(bitmap)
        LogUtils.d(TAG, "start setRoi mDetectBitMap hashcode is " + mDetectBitMap?.hashCode())
        // The region is computed once, on the first checked frame, and reused afterwards. A zero
        // start point or a zero size triggers the computation.
        if ((mStartCoordinatePoint.x == 0 && mStartCoordinatePoint.y == 0)
            || mDetectAreaSize == 0
        ) {
            setDetectFaceImgAttrs()
        }
        mSettingViewModel?.setRoi(
            mStartCoordinatePoint.x,
            mStartCoordinatePoint.y,
            mDetectAreaSize,
            mDetectAreaSize
        )
        LogUtils.d(TAG, "end setRoi")
        LogUtils.d(TAG, "start imgCheck isCheckingImg is $isCheckingImg")
        // The result is observed from mImgCheckData and handled in afterCheckImg, which sets
        // isDetectCompleted back to true.
        mSettingViewModel?.imgCheck(data, mCheckImgSizePoint.x, mCheckImgSizePoint.y)
    }

    /**
     * 自动提供所需参数
     */
    private fun setDetectFaceImgAttrs() {
        //针对实际尺寸 screenWidth，开始检测的起始点
        val screenWidthPix = ScreenUtil.getScreenWidthPix(context)
        // The square's side is 2 * detectedArea, half the screen width, and it is centred on the
        // preview. Example with a screen width of 1080, taking PIC_WIDTH as 480: detectedArea 270,
        // preview 810x1080, scale 480/810 ≈ 0.593. That gives a start of (135, 270) scaled to (80,
        // 160), a size of 540 scaled to 320, and an image size of 480x640.
        val detectedArea = 2 * screenWidthPix / 8
        val width = (screenWidthPix * (3 / 4.0)).toInt()
        val height = (width * (4 / 3.0)).toInt()
        //换算到 480 宽的检测画面的比例
        val widthProportion = CameraPreview.PIC_WIDTH / width.toFloat()
        val startCoordinateXActual = (width / 2 - detectedArea)
        val startCoordinateYActual = (height / 2 - detectedArea)
        mStartCoordinatePoint.x = (startCoordinateXActual * widthProportion).toInt()
        mStartCoordinatePoint.y = (startCoordinateYActual * widthProportion).toInt()

        mDetectAreaSize = ((2 * detectedArea) * widthProportion).toInt()

        mCheckImgSizePoint.x = (width * widthProportion).toInt()
        mCheckImgSizePoint.y = (height * widthProportion).toInt()
    }

    /**
     * 设置视频或图片显示控件
     */
    private fun setViewStatus(isShowSurface: Boolean) {
        view!!.findViewById<CameraPreview>(R.id.camera_preview)
            .visibility = if (isShowSurface) View.VISIBLE else View.GONE
        view!!.findViewById<ImageView>(R.id.iv_camera_view)
            .visibility = if (isShowSurface) View.GONE else View.VISIBLE
        view!!.findViewById<TextView>(R.id.tv_detect_box_tip)
            .visibility = if (isShowSurface) View.VISIBLE else View.GONE
    }

    /**
     * 预览数据(NV21, 640x480) ---> YuvImage 压缩为 JPEG 字节流 ---> BitmapFactory 解码为 Bitmap
     * ---> Matrix 旋转并翻转图像
     */
    private fun bytes2BitMap(data: ByteArray): Bitmap? {
        // The YuvImage uses PIC_HEIGHT as its width and PIC_WIDTH as its height, and the same
        // dimensions bound the compressed Rect. The data length must match these sizes. Null is
        // returned when JPEG compression fails.
        val image = YuvImage(data, ImageFormat.NV21, CameraPreview.PIC_HEIGHT, CameraPreview.PIC_WIDTH, null)
        val bos = ByteArrayOutputStream(data.size)
        if (image.compressToJpeg(Rect(0, 0, CameraPreview.PIC_HEIGHT, CameraPreview.PIC_WIDTH), 100, bos)) {
            val btbytes = bos.toByteArray()
            val bm = BitmapFactory.decodeByteArray(btbytes, 0, btbytes.size)
            val matrix = Matrix()
            //因为使用了前置，所以做了翻转
            matrix.postRotate(270f)
            matrix.postScale(-1f, 1f)
            return Bitmap.createBitmap(bm, 0, 0, bm.width, bm.height, matrix, true)
        }
        return null
    }

    /**
     * 将 Bitmap 压缩为 JPEG 字节数组
     */
    private fun bitmap2Bytes(bitmap: Bitmap): ByteArray {
        // The image is re-encoded at quality 100. imgCheck receives these bytes together with the
        // dimensions in mCheckImgSizePoint.
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        return baos.toByteArray()
    }

    /**
     * 用系统时间做图片的命名
     */
    @Throws(IOException::class)
    private fun saveTakePic(bitmap: Bitmap?) {
        // The whole register folder is deleted and recreated first, so only the newest capture
        // remains.
        val takePicPath = String.format("%smvsp/register/", Constant.SDCARD_ROOT_PATH)
        FileUtils.deleteFile(takePicPath)
        FileUtils.createFile(takePicPath)
        val fileName = String.format("%s.jpg", System.currentTimeMillis())
        val file = File(takePicPath, fileName)
        // The path is handed to the activity before the file is written. If the bitmap is null,
        // the file is still created but left empty.
        mDriverRegisterActivity?.takePicPath =
            String.format(
                "%s%s",
                takePicPath,
                fileName
            )
        val bos = BufferedOutputStream(FileOutputStream(file))
        bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, bos)
        bos.flush()
        bos.close()
    }

    /**
     * 检测人脸是否合法
     * result = 37 代表检测成功
     */
    private fun afterCheckImg(result: Int?) {
        //还未返回结果前不再检测，防止调用堆积
        LogUtils.d(TAG, "end imgCheck result $result")
        // The flag is reset for every result, including null, so preview sampling resumes whatever
        // the outcome was, unless a success has started the capture timer.
        isDetectCompleted = true
        if (null != result && result == 37) {
            //表示检测到正脸
            detectFaceSuccess()
        } else {
            //表示尚未识别到图片中的人脸
            isCheckingImg = false
            // A null result leaves the tip text unchanged and only lets sampling continue.
            if (result != null) {
                setDetectTipText(result)
            }
        }
    }

    /**
     * 达到成功标准后，延时进度加载完成
     */
    private fun detectFaceSuccess() {
        // The tip is updated on every success, even when the guard below returns early.
        view!!.findViewById<TextView>(R.id.tv_detect_box_tip).text =
            getString(R.string.capture_tip_stay_still)
        // This guard stops a second timer from starting once a capture is already shown. No frame
        // is checked while the timer is pending, so no second success comes before it fires.
        if (isCheckingImg) {
            return
        }
        LogUtils.d(TAG, "start time is " + System.currentTimeMillis())
        // After one second the kept frame is frozen on screen. isCheckingImg then blocks sampling
        // until reTakePic clears it.
        mDetectDisposable = Observable.timer(DELAY_TIME_SAVE, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                isCheckingImg = true
                LogUtils.d(
                    TAG,
                    "setImageBitmap time is ${System.currentTimeMillis()}" +
                            " mDetectBitMap hashcode is ${mDetectBitMap?.hashCode()}"
                )
                view!!.findViewById<ImageView>(R.id.iv_camera_view)
                    .setImageBitmap(mDetectBitMap)
                // The maximum is 100 and the current value is 90, so the circle shows as nearly
                // full.
                setProgressViewPro(100, 90)
                setViewStatus(false)
                view!!.findViewById<Button>(R.id.btn_takepic_ok).isEnabled = true
                view!!.findViewById<Button>(R.id.btn_takepic_retake).isEnabled = true
            }

    }

    /**
     * 设置并显示加载完成进度
     */
    private fun setProgressViewPro(total: Int, pro: Int) {
        view!!.findViewById<CircleProgressView>(R.id.circle_progress_view).maxValue = total
        view!!.findViewById<CircleProgressView>(R.id.circle_progress_view).currentValue = pro
    }

    /**
     * 根据当前人脸检测结果给出相应的提示
     */
    private fun setDetectTipText(result: Int) {
        // Negative results mean no face was found. Otherwise bits 0 to 6 are read, but only bits
        // 0, 2 and 3 change the text. For example, 9 (bits 0 and 3) shows close_alittle, 1 shows
        // farther_away, 5 (bits 0 and 2) shows move_face_tocircle, and 2 shows no face.
        if (result < 0) {
            view!!.findViewById<TextView>(R.id.tv_detect_box_tip).text =
                getString(R.string.capture_tip_no_face_detected)
            return
        }
        val faceStateInfo: HashMap<Int, Boolean> = HashMap()
        for (i in 0..6) {
            if (result shr i and 1 != 0) {
                faceStateInfo[i] = true
            }
        }
        //没有人脸
        if (faceStateInfo[0] == null) {
            view!!.findViewById<TextView>(R.id.tv_detect_box_tip).text =
                getString(R.string.capture_tip_no_face_detected)
            return
        }
        if (faceStateInfo[2] == null) {
            view!!.findViewById<TextView>(R.id.tv_detect_box_tip).text =
                if (faceStateInfo[3] != null)
                    getString(R.string.capture_tip_close_alittle)
                else
                    getString(R.string.capture_tip_farther_away)
            return
        }
        view!!.findViewById<TextView>(R.id.tv_detect_box_tip).text =
            getString(R.string.capture_tip_move_face_tocircle)
    }

    /**
     * The camera is released here directly. Handling of the posted Logout event is left to its
     * EventBus subscribers.
     */
    private fun gotoLoginActivity() {
        mDriverRegisterActivity?.dismissLoading()
        view!!.findViewById<CameraPreview>(R.id.camera_preview).releaseCamera()
        EventBus.getDefault().post(MessageEvent.Logout())
    }

    /**
     * Disposing a timer that has not yet fired cancels the capture. isCheckingImg stays false, so
     * sampling resumes after onResume reopens the camera.
     */
    override fun onPause() {
        super.onPause()
        mDetectDisposable?.dispose()
    }

}
