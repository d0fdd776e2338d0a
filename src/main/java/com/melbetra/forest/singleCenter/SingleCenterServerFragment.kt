/*
 * Drives a live-video screen for one connected device, keeping which channels are on in the
 * bitmask mSelectChannel and mirroring it in a row of checkboxes, a play-all button and a status
 * map of per-channel ChannelInfo. Each time the screen resumes, it registers for events, rebuilds
 * the checkboxes from the entity's channel count and bitmask, then recreates the child
 * FragmentVideoView that plays the video. User taps on checkboxes, the play-all button and the
 * split-screen RadioGroup update the bitmask or the layout and then pass it to that child. The
 * child calls back through OnLoadListener and OnGroupListener to show the loader, sync the layout
 * buttons and redraw the page dots. Play-all, mute and the previous layout size live in the
 * companion object, so they are shared by every instance.
 */
package com.melbetra.forest.singleCenter

import android.content.Context
import android.support.v4.app.Fragment
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import butterknife.OnClick

import com.melbetra.forest.base.entity.ConnectedCarInfoEntity
import com.melbetra.forest.base.entity.MessageEvent
import com.melbetra.forest.base.fragment.BaseFragment
import com.melbetra.forest.listener.OnGroupListener
import com.melbetra.forest.listener.OnLoadListener
import com.melbetra.forest.redforest.R
import com.melbetra.forest.tab.view.MainTabActivity
import com.melbetra.forest.utils.GlobalDataUtils
import com.melbetra.forest.utils.LogUtils
import com.melbetra.forest.utils.StringUtil
import com.melbetra.forest.video.base.entity.Account
import com.melbetra.forest.video.base.entity.ChannelInfo
import com.melbetra.forest.video.base.entity.VideoFrameType
import com.melbetra.forest.video.base.utils.VideoUtils
import com.melbetra.forest.video.base.view.VideoChannelHorizontalScrollView
import com.melbetra.forest.video.base.view.VideoPopWindow
import com.melbetra.forest.video.real.FragmentVideoView

import java.util.LinkedHashMap

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Builds the Account and channel list that the child video fragment is given, and receives its
 * load and channel-count callbacks plus the popup's scale refresh.
 */
class SingleCenterServerFragment : BaseFragment(), RadioGroup.OnCheckedChangeListener, OnGroupListener,
    OnLoadListener,
    VideoPopWindow.OnrefreshListener {

    /**
     * Stays null when the host is not a MainTabActivity, and in that case the segment buttons keep
     * their default look.
     */
    private var mainTabActivity: MainTabActivity? = null

    protected var mVideoPopWindow: VideoPopWindow? = null
    private var mChannelCount = 4//通道数量
    /**
     * Used as a bitmask, not a single id: bit i set means channel i is on, so the default 1 turns
     * on channel 0 only, and 5 (binary 101) turns on channels 0 and 2.
     */
    private var mSelectChannel = 1//选择的通道id
    private var mVisibleBit = 1//可视通道bits
    /**
     * An empty name means no device, and setVideoViewEnable then disables every control.
     */
    private var mDeviceName = ""

    private var mFragmentVideoView: FragmentVideoView? = null
    private lateinit var mChannelTextView: Array<TextView>
    private var mChannelCheckBox: Array<CheckBox?>? = null
    private var mChannelRelativeLayout: Array<View>? = null

    private var mInfoEntity: ConnectedCarInfoEntity? = null

    private val mVideoUtils = VideoUtils.getInstance()

    /**
     * Keyed by channel index, and filled in index order by initScrollCheckBox; getAllChannels
     * turns it into the list sent to the video view.
     */
    private val mVideoStatusMap = LinkedHashMap<Int, ChannelInfo>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MainTabActivity) {
            //主题activity，用于获取radiobutton
            mainTabActivity = context
        }
    }

    /**
     * The order matters: the event bus must be registered before the video fragment starts
     * posting, and initVideoData must rebuild the bitmask and status map before addVideoFragment
     * reads them.
     */
    override fun onResume() {
        super.onResume()
        registerEventBus()
        initVideoData(mInfoEntity)
        addVideoFragment()
    }

    /**
     * Also mutes the child, because pauseVideo turns sound off whenever it pauses.
     */
    override fun onPause() {
        super.onPause()
        pauseVideo(true)
        unRegisterEventBus()
    }

    override fun bindLayout(): Int {
        return R.layout.activity_real_video
    }

    override fun initViews(view: View) {
        //设置左边设备静止不可点击
        val markerLayout = this.view!!.findViewById<View>(R.id.lay_marker_bottom)
        if (null != markerLayout) {
            markerLayout.visibility = View.INVISIBLE
        }
        //设置返回键样式
        (view.findViewById<View>(R.id.header_left_iv) as ImageView).setImageResource(R.drawable.car_folder_icon)
        //隐藏标题右边的按钮
        val fullTv = this.view!!.findViewById<View>(R.id.tv_segment_full) as TextView?
        if (null != fullTv) {
            fullTv.visibility = View.GONE
        }
        //视频分屏的RadioGroup
        val segmentRadioGroup = this.view!!.findViewById<View>(R.id.video_rg) as RadioGroup?
        if (null != segmentRadioGroup) {
            segmentRadioGroup.setOnCheckedChangeListener(this)
        }
        //分屏分辨率1X1
        if (null != mainTabActivity) {
            mainTabActivity!!.setRadioButton(
                this.view!!.findViewById<View>(R.id.rb_segment1) as RadioButton,
                R.drawable.video_segment1_selector, false
            )
        }
        //分屏分辨率2X2
        if (null != mainTabActivity) {
            mainTabActivity!!.setRadioButton(
                this.view!!.findViewById<View>(R.id.rb_segment4) as RadioButton,
                R.drawable.video_segment4_selector, false
            )
        }
        //defaut选中分屏分辨率
        val segment4Button = this.view!!.findViewById<View>(R.id.rb_segment4) as RadioButton?
        segment4Button?.let {
            segment4Button.isChecked = true
        }
        //分屏分辨率3X3
        if (null != mainTabActivity) {
            mainTabActivity!!.setRadioButton(
                this.view!!.findViewById<View>(R.id.rb_segment9) as RadioButton,
                R.drawable.video_segment9_selector, false
            )
        }

        // The buttons are set from the companion flags, so a recreated fragment shows the play-all
        // and mute state left by the last instance.
        val checkBox = this.view!!.findViewById<View>(R.id.btn_open_all) as CheckBox
        checkBox.isChecked = isAllPlay
        val openVoiceCB = this.view!!.findViewById<View>(R.id.btn_open_voice) as CheckBox
        openVoiceCB.isChecked = isMute
    }

    /**
     * Every control is enabled only when mDeviceName is not empty.
     */
    private fun setVideoViewEnable() {
        val isEnable = mDeviceName?.let { it.length > 0 } ?: false
        val checkBox = view!!.findViewById<View>(R.id.btn_open_all) as CheckBox
        checkBox.isEnabled = isEnable
        val openVoiceCB = view!!.findViewById<View>(R.id.btn_open_voice) as CheckBox
        openVoiceCB.isEnabled = isEnable

        val channelScrollView =
            view?.let { it.findViewById<View>(R.id.video_videochannelhorizontalscrollview) as VideoChannelHorizontalScrollView? }
        if (null != channelScrollView) {
            channelScrollView.isEnabled = isEnable
        }
        // If the checkbox array does not exist yet, the count falls back to 1 and the null checks
        // inside the loop make it do nothing.
        val count = mChannelCheckBox?.let { it.size } ?: 1
        for (channelIndex in 0 until count) {
            mChannelCheckBox?.let {
                it.get(channelIndex)?.let { it.isEnabled = isEnable }
            }
        }
        val segmentRadioGroup = view!!.findViewById<View>(R.id.video_rg) as RadioGroup?
        if (null != segmentRadioGroup) {
            segmentRadioGroup.isEnabled = isEnable
        }
    }

    /**
     * Registers this fragment as the popup's refresh listener, so a scale chosen in the popup
     * comes back through onRefreshData.
     */
    override fun doBusiness(mContext: Context) {
        mVideoPopWindow = VideoPopWindow(mainTabActivity)
        mVideoPopWindow?.let { mVideoPopWindow!!.setOnrefreshListener(this) }
    }

    /**
     * *更新通道选择
     */
    fun initVideoData(infoEntity: ConnectedCarInfoEntity?) {
        // A missing entity gives the defaults: 4 channels, mask 1, no device name and visible bits
        // 1. The mask is then used both to build the checkboxes and to re-check them.
        mInfoEntity = infoEntity
        mChannelCount = infoEntity?.channelCount ?: 4
        mSelectChannel = infoEntity?.selectedChannel ?: 1
        mDeviceName = infoEntity?.deviceName ?: ""
        mVisibleBit = infoEntity?.channelBit ?: 1
        initScrollCheckBox(mChannelCount, mSelectChannel)
        checkChannelStatus(mSelectChannel)
        setVideoViewEnable()
    }

    /**
     * Returns the index of the lowest set bit in mVisibleBit among the first mChannelCount
     * channels, or 0 if none is set; for example, mVisibleBit 12 (binary 1100) with 4 channels
     * gives 2.
     */
    private fun getFirstSelectChannel(): Int {
        for (i in 0 until mChannelCount) {
            val flag = mVisibleBit shr i and 0x1 != 0
            if (flag) {
                return i
            }
        }
        return 0
    }

    override fun onCheckedChanged(radioGroup: RadioGroup, checkedId: Int) {
        val checkedButton = radioGroup.findViewById<View>(checkedId)
        // Buttons checked from code, as in initViews or setSelectButtonStatus, are not pressed, so
        // those changes never rebuild the layout.
        if (!checkedButton.isPressed) {
            return
        }
        val account = Account(
            mDeviceName, mChannelCount, mChannelCount, mSelectChannel,
            getFirstSelectChannel(), mVisibleBit, VideoFrameType.GROUP_FOUR.get()
        )
        val channelInfos = mVideoUtils.getAllChannels(mVideoStatusMap)
        var isShowMarker = true
        // 1x1 uses the SINGLE frame; 2x2 and 3x3 both use GROUP_FOUR with 4 or 9 windows per page.
        // If getAllChannels returns null, the layout is left alone but the marker event below is
        // still posted.
        channelInfos?.let {
            when (checkedId) {
                R.id.rb_segment1 -> {
                    addFragment(VideoFrameType.SINGLE, 1, account, channelInfos)
                    isShowMarker = false
                }
                R.id.rb_segment4 -> addFragment(VideoFrameType.GROUP_FOUR, 4, account, channelInfos)
                R.id.rb_segment9 -> addFragment(VideoFrameType.GROUP_FOUR, 9, account, channelInfos)
                else -> {}
            }
        }

        // The marker is hidden only for the 1x1 layout.
        eventPostMsg(MessageEvent.SurfaceStatus(isShowMarker))
        // Stores the size just applied, so choosing the same layout again is skipped by the early
        // return in addFragment.
        sUpMaxChannels = GlobalDataUtils.sCurrMaxChannels
    }

    /**
     * *添加videoFragment
     */
    fun addVideoFragment() {
        // Any earlier child is removed, then a new one is built from the current device fields,
        // status map, saved frame type and mute flag.
        val fManager = childFragmentManager
        val ft = fManager.beginTransaction()
        if (null != mFragmentVideoView) {
            ft.remove(mFragmentVideoView as Fragment)
        }
        val frameType = mGlobalDataUtils.videoFrameType
        mFragmentVideoView = FragmentVideoView.getInstance(
            Account(
                mDeviceName, mChannelCount, mChannelCount, mSelectChannel,
                getFirstSelectChannel(), mVisibleBit, frameType.get()
            ), mVideoUtils.getAllChannels(mVideoStatusMap), isMute
        )
        mFragmentVideoView?.let {
            it.setOnLoadListener(this)
        }
        mFragmentVideoView?.let {
            it.setGroupListener(this)
        }
        // The page dots are always counted here with 4 windows per page, whatever the size of the
        // saved layout.
        mVideoUtils.addVideoTips(
            mainTabActivity,
            view!!.findViewById<View>(R.id.rg_realvideo_tips) as RadioGroup?, getPages(frameType, 4)
        )
        ft.replace(R.id.video_container, mFragmentVideoView!!, "fragmentvideo")
        // commitAllowingStateLoss lets the commit proceed even after the instance state has been
        // saved, and executePendingTransactions attaches the child before this method returns.
        ft.commitAllowingStateLoss()
        fManager.executePendingTransactions()
    }

    /**
     * *@param frameType   视频窗口类型
     * *@param currMaxChannels   此类型下可显示的最多视频路数
     */
    private fun addFragment(
        frameType: VideoFrameType,
        currMaxChannels: Int,
        account: Account,
        channelInfos: List<ChannelInfo>
    ) {
        // A size equal to the previous one leaves the layout unchanged and writes no global state.
        if (sUpMaxChannels == currMaxChannels) {
            return
        }
        GlobalDataUtils.sCurrMaxChannels = currMaxChannels
        account.frameType = frameType.get()
        mGlobalDataUtils.videoFrameType = frameType
        mFragmentVideoView?.addFragment(frameType, account, channelInfos, currMaxChannels)
    }

    /**
     * The second argument is the selected-channel mask; each box starts checked when its bit is
     * set, and its status entry gets the current time if checked or 0 if not.
     */
    private fun initScrollCheckBox(channelCount: Int, channelBits: Int) {
        //计算每个截图空间的宽度
        val channelWidth = getResources().getDimension(R.dimen.video_channel_select_width).toInt()

        view?.let {
            val channelScrollView =
                (view!!.findViewById<View>(R.id.video_videochannelhorizontalscrollview)) as VideoChannelHorizontalScrollView?
            channelScrollView?.let {
                channelScrollView.setPagesScrollParms(channelWidth, channelCount)
            }
        }
        view?.let {
            val channelContainer =
                (view!!.findViewById<View>(R.id.video_channelcount_contianer)) as LinearLayout?
            if (null != channelContainer) {
                // This method runs on every resume, so the old channel items are cleared before
                // new ones are added.
                channelContainer.removeAllViews()
            }
        }
        mChannelRelativeLayout = arrayOfNulls<RelativeLayout>(channelCount) as Array<View>
        mChannelCheckBox = arrayOfNulls(channelCount)
        mChannelTextView = arrayOfNulls<TextView>(channelCount) as Array<TextView>
        for (channelIndex in 0 until channelCount) {
            mChannelRelativeLayout?.let {
                (mChannelRelativeLayout as Array<View>)[channelIndex] =
                    getLayoutInflater().inflate(R.layout.video_channel_item, null)
            }
            mChannelCheckBox?.let {
                (mChannelRelativeLayout as Array<View>)[channelIndex].let {
                    (mChannelCheckBox as Array<CheckBox>)[channelIndex] =
                        (mChannelRelativeLayout as Array<View>)[channelIndex].findViewById<View>(R.id.video_channel_cb) as CheckBox
                    (mChannelCheckBox as Array<CheckBox>)[channelIndex].tag = channelIndex
                    (mChannelTextView as Array<TextView>)[channelIndex] =
                        (mChannelRelativeLayout as Array<View>)[channelIndex].findViewById<View>(R.id.video_channel_tv) as TextView
                    (mChannelTextView as Array<TextView>)[channelIndex].text = (channelIndex + 1).toString()
                    //状态改变
                    val channelInfo = ChannelInfo()
                    channelInfo.channel = channelIndex
                    (mChannelCheckBox as Array<CheckBox>)[channelIndex].isChecked = channelBits shr channelIndex and 0x1 == 0x1
                    channelInfo.time = if ((mChannelCheckBox as Array<CheckBox>)[channelIndex].isChecked)
                        System.currentTimeMillis()
                    else
                        0
                    mVideoStatusMap[channelIndex] = channelInfo

                    (mChannelCheckBox as Array<CheckBox>)[channelIndex].setOnClickListener(mChannelOnClickListener)
                }
            }
            view?.let {
                val channelContainer =
                    (view!!.findViewById<View>(R.id.video_channelcount_contianer)) as LinearLayout?
                channelContainer?.let {
                    // The items are added in index order, so the labels read 1 to channelCount
                    // from left to right.
                    mChannelRelativeLayout?.let { channelContainer?.addView((mChannelRelativeLayout as Array<View>)[channelIndex]) }
                }
            }
        }
    }

    /**
     * Reads the visibility at once but changes it later by posting, so several calls made before
     * the post runs can each queue a show.
     */
    override fun showLoadDialog() {
        val layout = this.view!!.findViewById<View>(R.id.progress_view) as RelativeLayout
        // The visibility change is posted to the view's queue so it runs
        // on the UI thread after any pending layout work.
        if (View.GONE == layout.getVisibility()) {
            this.view!!.findViewById<View>(R.id.progress_view).post(object : Runnable {
                override fun run() {
                    val layout = this@SingleCenterServerFragment.view!!
                        .findViewById<View>(R.id.progress_view) as RelativeLayout
                    layout.setVisibility(View.VISIBLE)
                }
            })
        }
    }

    /**
     * Only hides the loader if it is visible right now; the hide itself is posted in the same way
     * as in showLoadDialog.
     */
    override fun dismissLoadDialog() {
        val layout = this.view!!.findViewById<View>(R.id.progress_view) as RelativeLayout
        if (layout.getVisibility() == View.VISIBLE) {
            this.view!!.findViewById<View>(R.id.progress_view).post(object : Runnable {
                override fun run() {
                    val layout = this@SingleCenterServerFragment.view!!
                        .findViewById<View>(R.id.progress_view) as RelativeLayout
                    layout.visibility = View.GONE
                }
            })
        }
    }

    /**
     * Called by the video view when it changes the number of windows: 4 selects the 2x2 button and
     * any other value selects the 3x3 button.
     */
    override fun updateChannel(channelNums: Int, videoFrameType: VideoFrameType) {
        mVideoUtils.addVideoTips(
            mainTabActivity,
            view!!.findViewById<View>(R.id.rg_realvideo_tips) as RadioGroup?,
            getPages(videoFrameType, channelNums)
        )
        if (4 == channelNums) {
            setSelectButtonStatus(view!!.findViewById<View>(R.id.rb_segment4) as RadioButton?, channelNums)
        } else {
            setSelectButtonStatus(view!!.findViewById<View>(R.id.rb_segment9) as RadioButton?, channelNums)
        }
    }

    /**
     * Sets both the current and the previous size, so the programmatic check cannot trigger a
     * rebuild through addFragment.
     */
    private fun setSelectButtonStatus(radioButton: RadioButton?, channelNums: Int) {
        radioButton?.let {
            radioButton.isChecked = true
        }
        GlobalDataUtils.sCurrMaxChannels = channelNums
        sUpMaxChannels = channelNums
    }

    /**
     * GROUP_FOUR gives ceil(channels / windows) pages, for example 6 channels at 4 per page gives
     * 2; any other frame type gives one page per channel.
     */
    protected fun getPages(videoFrameType: VideoFrameType, maxChannels: Int): Int {
        var number = mChannelCount
        if (videoFrameType == VideoFrameType.GROUP_FOUR) {
            number = Math.ceil(mChannelCount * 1.0 / maxChannels).toInt()
        }
        return number
    }

    /**
     * The arguments -1 and 0f are passed unchanged to the video view together with the chosen
     * scale.
     */
    override fun onRefreshData(scale: Int) {
        mFragmentVideoView?.let {
            mFragmentVideoView!!.onChangeVideoSize(-1, scale, 0f)
        }
    }

    //一键点击--开、闭所有通道
    @OnClick(R.id.btn_open_all)
    fun openAllChannel(v: View) {
        //取反
        isAllPlay = !isAllPlay
        // checkAllCheckBox changes the mask bit by bit, then getSelectChannels replaces it with 0
        // or the full mask, so the final value depends only on isAllPlay.
        checkAllCheckBox(isAllPlay)
        getSelectChannels()
        mInfoEntity?.let {
            mInfoEntity!!.selectedChannel = mSelectChannel
        }
        //开启或关闭通道
        mFragmentVideoView?.let { mFragmentVideoView!!.controlAllVideo(mSelectChannel) }
        val checkBox = view!!.findViewById<View>(R.id.btn_open_all) as CheckBox?
        if (null != checkBox) {
            checkBox.isChecked = isAllPlay
        }
    }

    //缩放
    @OnClick(R.id.btn_video_scale)
    fun videoScale(view: View) {
        // The popup is anchored to the header's right icon, not to the button that was tapped.
        videoScalePopWindow(this.view!!.findViewById<View>(R.id.header_right_iv))
    }

    @OnClick(R.id.header_left_iv)
    fun toggleMenu(view: View) {
        // The listener is optional; a tap does nothing when it is not set.
        if (mOnToggleMenuListener != null) {
            mOnToggleMenuListener!!.onToggleMenu(view)
        }
    }

    /**
     * A box stays checked only if its bit is set and a device name exists, so without a device
     * every box is cleared and play-all turns off.
     */
    private fun checkChannelStatus(channelBits: Int) {
        val hasDevice = StringUtil.isNotEmpty(mDeviceName)
        val length = mChannelCheckBox?.let { it.size } ?: 1
        var allCheck = true
        for (index in 0 until length) {
            val isCheck = channelBits shr index and 0x1 != 0
            // For example, mask 7 with 4 boxes checks boxes 0 to 2, clears box 3 and sets allCheck
            // to false.
            if (isCheck && hasDevice) {
                mChannelCheckBox?.let { mChannelCheckBox!![index]?.let { it.isChecked = true } }
            } else {
                mChannelCheckBox?.let { mChannelCheckBox!![index]?.let { it.isChecked = false } }
                allCheck = false
            }
        }
        isAllPlay = allCheck//更新
        val checkBox = view!!.findViewById<View>(R.id.btn_open_all) as CheckBox?
        checkBox?.isChecked = allCheck
    }

    private fun checkAllCheckBox(isAllCheck: Boolean) {
        val length = if (mChannelCheckBox != null)
            mChannelCheckBox!!.size
        else
            1
        for (index in 0 until length) {
            if (mChannelCheckBox != null && null != mChannelCheckBox!![index]) {
                mChannelCheckBox!![index]!!.isChecked = isAllCheck
            }
            // Runs even when the array is null, so with no checkboxes index 0 still updates the
            // mask and the status map.
            setChannelInfo(isAllCheck, index)
        }
        isAllPlay = isAllCheck//更新
        val checkBox = view!!.findViewById<View>(R.id.btn_open_all) as CheckBox?
        checkBox?.isChecked = isAllCheck
    }

    /**
     * The click has already toggled the box, so isChecked holds the new state that setChannelInfo
     * applies to the mask.
     */
    private val mChannelOnClickListener = View.OnClickListener { v ->
        val channelIndex = v.tag as Int
        LogUtils.d(TAG, "channelIndex=$channelIndex")
        mChannelCheckBox?.get(channelIndex)?.isChecked?.let { setChannelInfo(it, channelIndex) }
        LogUtils.d(TAG, "mChannel = $mSelectChannel")
        mInfoEntity?.let {
            mInfoEntity!!.selectedChannel = mSelectChannel
        }
        // The channel count is re-read from the entity and becomes 0 when there is no entity.
        mChannelCount = mInfoEntity?.channelCount ?: 0
        val channelInfos = mVideoUtils.getAllChannels(mVideoStatusMap)
        LogUtils.d(TAG, channelInfos.toString())
        mFragmentVideoView?.let { mFragmentVideoView!!.switchChannelPlay(channelIndex, mSelectChannel, channelInfos) }
        // Re-syncs every box and the play-all button to the updated mask after the video view has
        // been told about the change.
        checkChannelStatus(mSelectChannel)
    }

    /**
     * Checking a box adds 1 shl channelIndex to the mask and unchecking subtracts it; for example,
     * mask 5 with channel 2 unchecked becomes 1.
     */
    private fun setChannelInfo(isChecked: Boolean, channelIndex: Int) {
        val channelInfo = ChannelInfo()
        channelInfo.channel = channelIndex
        if (!isChecked) {
            // If the mask is already 0 when a box is unchecked, the method returns before the
            // subtraction and also before any status entry is written.
            if (mSelectChannel == 0) {
                return
            }
            mSelectChannel -= 1 shl channelIndex
        } else {
            mSelectChannel += 1 shl channelIndex
        }
        channelInfo.isPlay = isChecked
        // A channel that is already marked playing keeps its existing entry when checked again, so
        // its start time is not reset. Otherwise the new entry takes over the old start time, or the
        // current time if the old one was 0.
        if (mVideoStatusMap[channelIndex] != null) {
            val wasPlaying = mVideoStatusMap[channelIndex]?.isPlay == true
            if (!wasPlaying || !isChecked) {
                channelInfo.time =
                    if (mVideoStatusMap[channelIndex] != null && mVideoStatusMap[channelIndex]!!.time == 0L)
                        System.currentTimeMillis()
                    else
                        mVideoStatusMap[channelIndex]?.time ?: 0L
                mVideoStatusMap[channelIndex] = channelInfo
            }
        } else {
            channelInfo.time = System.currentTimeMillis()
            mVideoStatusMap[channelIndex] = channelInfo
        }
    }

    private fun getSelectChannels() {
        mSelectChannel = 0
        if (!isAllPlay) {
            return
        }
        // Sets the lowest mChannelCount bits; for example, 4 channels give 1 + 2 + 4 + 8 = 15.
        for (index in 0 until mChannelCount) {
            mSelectChannel += 1 shl index
        }
    }

    //一键点击--开、闭Voice
    @OnClick(R.id.btn_open_voice)
    fun openVoice(v: View) {
        // The flag is stored in the companion, so the new mute state also applies to later
        // instances and to pauseVideo.
        isMute = !isMute
        //checkBox 选中状态
        val openVoiceCB = view!!.findViewById<View>(R.id.btn_open_voice) as CheckBox?
        if (null != openVoiceCB) {
            openVoiceCB.isChecked = isMute
        }
        // 控制发声状态
        mFragmentVideoView?.let { mFragmentVideoView!!.setMute(isMute) }
    }

    /**
     * *视频比例弹出窗
     */
    protected fun videoScalePopWindow(videoScaleImageView: View?) {
        // The popup exists only after doBusiness has run.
        mVideoPopWindow?.let {
            mVideoPopWindow?.showPopupWindow(videoScaleImageView)
        }
    }

    //视频通道左移
    @OnClick(R.id.btn_channel_left)
    fun videoLeft(v: View) {
        val channelScrollView =
            (view!!.findViewById<View>(R.id.video_videochannelhorizontalscrollview)) as VideoChannelHorizontalScrollView?
        channelScrollView?.let {
            // The left button passes 1 to onScrollPages, and videoRight passes 2.
            channelScrollView.onScrollPages(1)
        }
    }

    //视频通道右移
    @OnClick(R.id.btn_channel_right)
    fun videoRight(v: View) {
        val channelScrollView =
            (view!!.findViewById<View>(R.id.video_videochannelhorizontalscrollview)) as VideoChannelHorizontalScrollView?
        channelScrollView?.let {
            channelScrollView.onScrollPages(2)
        }
    }

    //关闭所有通道
    fun closeAllVideo() {
        // Subscribes with no handlers, so the result of closing and any error are ignored.
        val observable = mFragmentVideoView?.closeAllVideoObservable()
        observable?.subscribe()
    }

    /**
     * *暂停视频
     */
    fun pauseVideo(isPause: Boolean) {
        mFragmentVideoView?.let {
            // Sound is turned on only when the video is resumed and mute is off.
            mFragmentVideoView!!.setSound(!isPause && !isMute)
        }
        mFragmentVideoView?.let {
            mFragmentVideoView!!.pauseVideo(isPause)
        }
    }

    /**
     * Video pauses while the fragment is hidden and resumes when it is shown again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        pauseVideo(hidden)
    }

    /**
     * *视频窗口分屏切换监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVideoFrameChangedListener(frameChangedEvent: MessageEvent.FrameChangedEvent) {
        // Recounts the page dots for the new frame type using the window count stored globally.
        val videoFrameType = frameChangedEvent.msg as VideoFrameType
        mVideoUtils.addVideoTips(
            mainTabActivity,
            view!!.findViewById<View>(R.id.rg_realvideo_tips) as RadioGroup?,
            getPages(videoFrameType, GlobalDataUtils.sCurrMaxChannels)
        )
    }

    /**
     * *ViewPager滑动监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPageScrolled(pageEvent: MessageEvent.PageEvent) {
        // Only events with what equal to 0 are handled; msg holds the page index as text, and its
        // dot is checked only if that index exists.
        if (pageEvent.what == 0) {
            val currentItem = Integer.valueOf(pageEvent.msg.toString())
            //小圈圈
            if (view!!.findViewById<View>(R.id.rg_realvideo_tips) != null) {
                val radioGroup = view!!.findViewById<View>(R.id.rg_realvideo_tips) as RadioGroup
                if (radioGroup.getChildAt(currentItem) != null) {
                    val radioButton = (view!!.findViewById<View>(R.id.rg_realvideo_tips) as RadioGroup).getChildAt(currentItem) as RadioButton
                    radioButton.isChecked = true
                }
            }
        }
    }

    //资源释放
    fun recycle() {
        // Resets the shared layout, focus channel, frame type, play-all and mute state to the same
        // defaults a new screen starts with.
        GlobalDataUtils.sCurrMaxChannels = 4
        sUpMaxChannels = 4

        mFragmentVideoView?.recycle()

        mGlobalDataUtils.setFocusChannel(0)
        mGlobalDataUtils.videoFrameType = VideoFrameType.GROUP_FOUR
        isAllPlay = false
        isMute = false
    }

    /**
     * Fields in this object belong to the class, not to an instance, so they outlive a single
     * fragment; isMute can be read from outside but is changed only in this class.
     */
    companion object {
        private val TAG = SingleCenterServerFragment::class.java.simpleName
        //一键开闭所有标识
        private var isAllPlay: Boolean = false
        //是否静音
        var isMute: Boolean = false
            private set
        private var sUpMaxChannels: Int = 4
    }
}
