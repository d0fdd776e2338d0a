/*
 * Shows one active-safety evidence record, built from a summary map, a detail map and a location
 * list passed in the launching Intent. The portrait layout gets icon-labelled text rows on the
 * left, right and bottom, plus a two-per-row image grid; onResume builds the landscape text rows
 * and image pager and hands the detail to EvidenceVideoAndMapView. A radio group switches between
 * the video/map view and the image scroll view. The header image toggles a per-user favourite
 * stored in SharedPreferences. A progress view appears on resume and hides when an
 * ActiveSafePreParedFinish event arrives. Leaving recycles the video/map view on an IO thread
 * before the activity finishes.
 */
package com.melbetra.forest.activesafe.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.melbetra.forest.adapter.ImagePagerLandAdapter;
import com.melbetra.forest.base.activity.BaseActivity;
import com.melbetra.forest.base.entity.MessageEvent;
import com.melbetra.forest.base.view.HackyViewPager;
import com.melbetra.forest.listener.OnLoadListener;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.GlideUtils;
import com.melbetra.forest.utils.MangroveUtils;
import com.melbetra.forest.utils.PathMap;
import com.melbetra.forest.utils.ScreenUtil;
import com.melbetra.forest.utils.SharedPreferencesUtil;
import com.melbetra.forest.utils.StringUtil;
import com.melbetra.forest.video.base.utils.VideoUtils;
import com.symetia.rmmapdemo.utils.LogManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EvidenceCenterActivity extends BaseActivity implements OnLoadListener {


    private static final String TAG = EvidenceCenterActivity.class.getSimpleName();

    /**
     * Pixels between each row's icon and its text, applied in drawableLeft.
     */
    private static final int DRAWABLE_PADDING = 10;

    /**
     * Summary record from the Intent. Its uuid forms the favourite key, and the whole map is what
     * collect serialises into the favourites store.
     */
    private PathMap mPathMapInfo;

    /**
     * Detail record from the Intent that drives every text panel, the image list and the video/map
     * view.
     */
    private PathMap mPathMapDetail;

    @BindView(R.id.linear_bottom)
    public LinearLayout mBottomLayout;

    @BindView(com.test.lakemvspplus.redforest.R.id.header_right_iv)
    public ImageView mCollectImageView;

    @BindView(R.id.radioGroup_evidence)
    public RadioGroup mEvidenceRadioGroup;

    @BindView(R.id.evidenceVideoAndMapView)
    public EvidenceVideoAndMapView mEvidenceVideoAndMapView;

    @BindView(R.id.linear_content_left)
    public LinearLayout mLinearContentLeft;

    @BindView(R.id.linear_content_right)
    public LinearLayout mLinearContentRight;

    @BindView(R.id.linear_content_bottom)
    public LinearLayout mLinearContentBottom;

    @BindView(R.id.linear_image)
    public LinearLayout mLinearImage;

    @BindView(R.id.scrollView_image)
    public ScrollView mScrollViewImage;

    @BindView(com.test.lakemvspplus.redforest.R.id.progress_view)
    public View mProgressView;


    private LinearLayout mLinearContentLand;

    private LinearLayout mLinearLandLeft;

    private HackyViewPager mLandPager;

    /**
     * Image paths in grid order, filled by initLinearImage. The same array is shared by every
     * OnImageClickListener and by the landscape pager adapter.
     */
    private String[] mImageArray;

    /**
     * 左边显示的Drawable
     */
    private int[] mLeftDrawables = {R.drawable.img_carlicense, R.drawable.img_date, R.drawable.img_group,
            R.drawable.img_alarm};

    /**
     * 左边显示的字段
     */
    private String[] mLeftKeys = {"carLicense", "startTime", "groupName", "alarmType"};

    /**
     * 右边显示的drawable
     */
    private int[] mRightDrawables = {R.drawable.img_speed, R.drawable.img_time, R.drawable.img_driver};

    /**
     * 右边显示的字段
     */
    private String[] mRightKeys = {"speed", "startTime", "driverName"};

    /**
     * Favourites read from SharedPreferences, mapping evidence id to the JSON of a summary map;
     * collect reloads it before each change.
     */
    private Map<String, String> mEvidenceMap;

    /**
     * Built as uuid, underscore, user name, so the same record is a separate favourite for each
     * user; uuid "a1" and user "bob" give "a1_bob".
     */
    private String mEvidenceId;

    /**
     * Mirrors whether mEvidenceId is currently in the favourites, and decides the icon and the
     * action of the next collect call.
     */
    private boolean isSave;

    /**
     * 横屏显示的Drawable
     */
    private int[] mLandDrawables = {R.drawable.img_carlicense, R.drawable.img_speed, R.drawable.img_date, R.drawable.img_time,
            R.drawable.img_group, R.drawable.img_driver, R.drawable.img_alarm, R.drawable.img_location};

    /**
     * 横屏显示的字段
     */
    private String[] mLandKeys = {"carLicense", "speed", "startTime", "startTime", "groupName", "driverName", "alarmType",
            "location"};

    private MangroveUtils mMangroveUtils;

    /**
     * Location points passed unchanged to EvidenceVideoAndMapView in onResume.
     */
    private List<PathMap> mMapListLocation;

    @Override
    public void findViews() {
        initPortViews();
    }

    private void initPortViews() {
        // Selecting the video button in code does not pass the isPressed test in onCheckedChanged,
        // so the panel switch there does not run for this call.
        mEvidenceRadioGroup.check(R.id.rbtn_video);
    }



    @Override
    public void doBusiness(Context mContext) {
        // Both maps come from Intent extras; the summary is kept for the favourite key and stored
        // JSON, and the detail is kept for display.
        mPathMapInfo = new PathMap(getIntent().getSerializableExtra("pathMap"));
        mPathMapDetail = new PathMap(getIntent().getSerializableExtra("pathMapDetail"));
        mMapListLocation = (List<PathMap>) getIntent().getSerializableExtra("mapListLocation");
        String userName = mGlobalDataUtils.getUserName();
        mEvidenceMap = SharedPreferencesUtil.getInstance().getEvidenceMap();
        mEvidenceId = mPathMapInfo.getString("uuid") + "_" + userName;
        // The record counts as saved only when the favourites hold a non-null value under this
        // user's key.
        if (mEvidenceMap.get(mEvidenceId) != null) {
            isSave = true;
        } else {
            isSave = false;
        }
        mMangroveUtils = MangroveUtils.getInstance();
        mCollectImageView.setImageResource(isSave ? R.drawable.safety_collect_select : R.drawable.safety_collect_default);

        getDetails();

    }



    /**
     * 获取具体的信息
     */
    private void getDetails() {
        doBusinessPort();
    }

    private void doBusinessPort() {
        // All four portrait panels read mPathMapDetail, so they are built only when it is set.
        if (mPathMapDetail == null) {
            return;
        }
        initContentLeft();
        initContentRight();
        initBottom();
        initLinearImage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so the landscape rows and pager are rebuilt every time; the pager
        // adapter gets the mImageArray that initLinearImage filled.
        doBusinessLand();
        registerEventBus();
        // The progress view stays up until preParedFinish hides it or a back action dismisses it.
        showLoadDialog();
        mEvidenceVideoAndMapView.setData(EvidenceCenterActivity.this, mPathMapDetail, mMapListLocation);
    }

    /**
     * 初始化底部显示的位置信息
     */
    private void initBottom() {
        String location = mPathMapDetail.getString("location");
        // With no location, the method returns before removeAllViews, so any earlier bottom row
        // stays as it was.
        if (location == null) {
            return;
        }
        mLinearContentBottom.removeAllViews();
        TextView textView = new TextView(this);
        textView.setText(mPathMapDetail.getString("location"));
        drawableLeft(textView, R.drawable.img_location);
        mLinearContentBottom.addView(textView);
    }

    /**
     * 显示图片信息
     */
    private void initLinearImage() {
        mLinearImage.removeAllViews();
        List<PathMap> imageList = mPathMapDetail.getList("imageArray", PathMap.class);
        // Sized to the full list, and every slot is filled because each row stores both of the
        // paths it shows.
        mImageArray = new String[imageList.size()];

        int dimension = getResources().getDimensionPixelSize(R.dimen.surface_margin);
        // Two square images per row, with four margins taken off the screen width. With a 1080 px
        // screen and a 20 px margin, the side is (1080 - 80) / 2 = 500 px.
        int width = (ScreenUtil.getScreenWidthPix(this) - dimension * 4) / 2;
        // Two images per row
        for (int i = 0; i < imageList.size(); i++) {
            View row = View.inflate(this, R.layout.layout_evidence_image, null);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, width);
            ImageView imageView1 = row.findViewById(R.id.image1);
            ImageView imageView2 = row.findViewById(R.id.image2);
            GlideUtils.getInstance().loadImage(imageList.get(i).getString("mediaPath"), imageView1);
            imageView1.setOnClickListener(new OnImageClickListener(i));
            imageView1.setLayoutParams(layoutParams);
            imageView2.setLayoutParams(layoutParams);
            mImageArray[i] = imageList.get(i).getString("mediaPath");

            // When a second image exists, it fills the right cell and i is advanced an extra step,
            // so the loop moves two images per row. With five images, the rows hold 0 and 1, 2 and
            // 3, then 4 with the right cell invisible.
            if (i + 1 < imageList.size()) {
                imageView2.setVisibility(View.VISIBLE);
                GlideUtils.getInstance().loadImage(imageList.get(i + 1).getString("mediaPath"), imageView2);
                mImageArray[i + 1] = imageList.get(i + 1).getString("mediaPath");
                imageView2.setOnClickListener(new OnImageClickListener(i + 1));
                i++;
            } else {
                // INVISIBLE rather than GONE keeps the empty cell's space, so a lone last image
                // stays in the left column at the same size.
                imageView2.setVisibility(View.INVISIBLE);
            }
            mLinearImage.addView(row);
        }
    }

    /**
     * 设置content的内容
     */
    private void initContentRight() {
        mLinearContentRight.removeAllViews();
        // mRightDrawables and mRightKeys are read with the same index and must stay the same
        // length and order. A key missing from the detail map adds no row, so the panel can have
        // fewer than three rows.
        for (int i = 0; i < mRightDrawables.length; i++) {
            TextView textView = new TextView(this);
            if (mPathMapDetail.containsKey(mRightKeys[i])) {
                String contentRight = mPathMapDetail.getString(mRightKeys[i]);
                if (i == 0) {
                    // Speed gets a unit suffix, so "60" shows as "60 KM/H".
                    textView.setText(String.format("%s %s", contentRight, "KM/H"));
                } else if (i == 1) {
                    // The start time shows only from character 11 on. The left panel takes the
                    // first ten characters, so character 10 appears in neither; anything shorter
                    // than eleven characters shows as blank.
                    if (contentRight == null || contentRight.length() < 11) {
                        textView.setText("");
                    } else {
                        textView.setText(contentRight.substring(11));
                    }
                } else if (i == 2) {
                    if (contentRight == null) {
                        // A null driver name falls back to the localised no-driver string.
                        contentRight = getResources().getString(R.string.gpsback_no_driver);
                    }
                    textView.setText(contentRight);
                }

                drawableLeft(textView, mRightDrawables[i]);
                mLinearContentRight.addView(textView);
            }
        }
    }

    /**
     * 左边TextView的通用配置
     */
    private void initContentLeft() {
        mLinearContentLeft.removeAllViews();
        for (int i = 0; i < mLeftDrawables.length; i++) {
            TextView textView = new TextView(this);
            if (mPathMapDetail.containsKey(mLeftKeys[i])) {
                String contentLeft = mPathMapDetail.getString(mLeftKeys[i]);
                // Index 1 is startTime and shows only its first ten characters; a null or shorter
                // value shows as blank.
                if (i == 1) {
                    if (contentLeft == null || contentLeft.length() < 10) {
                        textView.setText("");
                    } else {
                        textView.setText(contentLeft.substring(0, 10));
                    }
                } else if (i == 3) {
                    // Index 3 is alarmType. It is parsed as a decimal integer code, which
                    // StringUtil.getAlarmName turns into display text.
                    textView.setText(StringUtil.getAlarmName(EvidenceCenterActivity.this, Integer.parseInt(contentLeft)));
                } else {
                    textView.setText(contentLeft);
                }

                drawableLeft(textView, mLeftDrawables[i]);
                mLinearContentLeft.addView(textView);
            }

        }
    }

    /**
     * Every text row in all panels goes through here, so icon placement, white colour and text
     * size are shared and changed in one place.
     */
    private void drawableLeft(TextView textView, int drawableId) {
        Drawable drawable = getResources().getDrawable(drawableId);
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        textView.setCompoundDrawablePadding(DRAWABLE_PADDING);
        textView.setTextColor(getResources().getColor(R.color.white));
        // The dimension is already in pixels, so the size is set with COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_content_small));
    }

    @OnCheckedChanged({R.id.rbtn_video, R.id.rbtn_image})
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        // Both buttons report changes, and the one being unchecked arrives with isChecked false
        // and is ignored. The isPressed check limits switching to user taps.
        if (isChecked && view.isPressed()) {
            switch (view.getId()) {
                case R.id.rbtn_video:
                    mScrollViewImage.setVisibility(View.GONE);
                    showView(R.id.evidenceVideoAndMapView);
                    break;
                case R.id.rbtn_image:
                    mScrollViewImage.setVisibility(View.VISIBLE);
                    hideView(R.id.evidenceVideoAndMapView);
                    break;
                default:
                    break;
            }
        }
    }

    @OnClick({R.id.header_left_iv})
    public void headerLeft(View view) {
        // In landscape, the first back tap only forces portrait; a second tap in portrait leaves
        // the activity.
        if (VideoUtils.isPortrait(this)) {
            backPrevious();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    private void backPrevious() {
        showLoadDialog();
        // recycle runs on an IO thread, and finish happens on the main thread only after it emits.
        // If it throws, the progress view is hidden and the error is logged, but the activity
        // stays open.
        Disposable subscribe = Observable
                .create(e -> {
                    mEvidenceVideoAndMapView.recycle();
                    e.onNext(0);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                            dismissLoadDialog();
                            EvidenceCenterActivity.this.finish();
                        },
                        throwable -> {
                            dismissLoadDialog();
                            LogManager.e("backPrevious", throwable.getLocalizedMessage());
                        });
        // Added to the base activity's composite disposable so the subscription is tracked with
        // the activity's others.
        mCompositeDisposable.add(subscribe);
    }

    @OnClick(R.id.header_right_iv)
    public void collect(View v) {
        // Reloaded before the change so entries written to the store since doBusiness are kept
        // when the map is written back.
        mEvidenceMap = SharedPreferencesUtil.getInstance().getEvidenceMap();
        // The icon is set from the state before toggling: a saved record switches to the default
        // icon, and an unsaved one switches to the selected icon.
        mCollectImageView.setImageResource(isSave ? R.drawable.safety_collect_default : R.drawable.safety_collect_select);
        if (isSave) {
            mEvidenceMap.remove(mEvidenceId);
        } else {
            String map2Json = mMangroveUtils.map2Json(mPathMapInfo);
            mEvidenceMap.put(mEvidenceId, map2Json);

        }
        SharedPreferencesUtil.getInstance().putEvidenceMap(mEvidenceMap);
        // Flipped only after the store is written, so isSave always describes what was just
        // persisted.
        isSave = !isSave;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The landscape views must already have been looked up in onResume, because
        // setViewVisibility uses mLinearLandLeft.
        boolean isLand = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        setViewVisibility(isLand);
    }

    private void doBusinessLand() {
        initLandViews();
        //设置图片
        initLandImage();
        //设置文本框
        initLandContent();
    }

    private void initLandContent() {
        // Unlike the portrait panels, all eight rows are always added, whether or not their keys
        // are in the detail map.
        mLinearContentLand.removeAllViews();
        for (int i = 0; i < mLandDrawables.length; i++) {
            TextView textView = new TextView(this);
            if (i == 1) {
                textView.setText(String.format("%s %s", mPathMapDetail.getString(mLandKeys[i]), "KM/H"));
            } else if (i == 2) {
                // As in the portrait panels, a missing or short start time shows as blank.
                String day = mPathMapDetail.getString(mLandKeys[i]);
                textView.setText(day == null || day.length() < 10 ? "" : day.substring(0, 10));
            } else if (i == 3) {
                // Index 3 reuses the startTime key to show the time part from character 11 on,
                // while index 2 shows the first ten characters as the day.
                String time = mPathMapDetail.getString(mLandKeys[i]);
                textView.setText(time == null || time.length() < 11 ? "" : time.substring(11));
            } else if (i == 5) {
                String driverName = mPathMapDetail.getString(mLandKeys[i]);
                if (driverName == null) {
                    driverName = getResources().getString(R.string.gpsback_no_driver);
                }
                textView.setText(driverName);
            } else if (i == 6) {
                // Index 6 reads alarmType as an int and maps it to its display name.
                textView.setText(StringUtil.getAlarmName(EvidenceCenterActivity.this, mPathMapDetail.getInt(mLandKeys[i])));
            } else {
                textView.setText(mPathMapDetail.getString(mLandKeys[i]));
            }
            drawableLeft(textView, mLandDrawables[i]);
            mLinearContentLand.addView(textView);
        }
    }

    private void initLandImage() {
        int width = ScreenUtil.getScreenWidthPix(this);
        // Four pager widths fit across the screen after a 40 dp allowance is converted to pixels.
        // With a 1080 px screen and 120 px from dip2px, the side is (1080 - 120) / 4 = 240 px.
        int side = (int) ((width - ScreenUtil.dip2px(this, 40.0F) * 1.0) / 4);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(side, side);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mLandPager.setLayoutParams(layoutParams);
    }

    private void initLandViews() {
        mLinearContentLand = findViewById(R.id.linear_content_land);
        mLandPager = findViewById(R.id.pager_land);
        mLinearLandLeft = findViewById(R.id.lay_left_land);
        ImagePagerLandAdapter imagePagerLandAdapter = new ImagePagerLandAdapter(this, mImageArray);
        mLandPager.setAdapter(imagePagerLandAdapter);
        mLandPager.setOffscreenPageLimit(0);            //预加载的页数
        mLandPager.setCurrentItem(0);
    }

    private void setViewVisibility(boolean isLand) {
        // Landscape hides the tab group and the bottom portrait panel and shows the landscape left
        // panel; portrait reverses all three.
        mEvidenceRadioGroup.setVisibility(isLand ? View.GONE : View.VISIBLE);
        mBottomLayout.setVisibility(isLand ? View.GONE : View.VISIBLE);
        mLinearLandLeft.setVisibility(isLand ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showLoadDialog() {
        // The progress view stands in for a dialog. It is shown only from GONE, so a view left
        // INVISIBLE stays hidden.
        if (View.GONE == mProgressView.getVisibility()) {
            mProgressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dismissLoadDialog() {
        if (mProgressView.getVisibility() == View.VISIBLE) {
            mProgressView.setVisibility(View.GONE);
        }
    }

    //屏蔽返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back does not reach super.onKeyDown, so leaving always goes through
                // backPrevious, which recycles the video/map view before finishing.
                backPrevious();
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterEventBus();
        // The map side of the video/map view is released after the event bus subscription is
        // removed.
        mEvidenceVideoAndMapView.recycleMap();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void preParedFinish(MessageEvent.ActiveSafePreParedFinish finish) {
        // Delivered on the main thread, so the progress view can be hidden directly.
        dismissLoadDialog();
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_evidence_center;
    }

    private class OnImageClickListener implements View.OnClickListener {

        /**
         * Index into mImageArray fixed when the grid cell is built, so the browser opens at the
         * tapped image.
         */
        private int position;

        OnImageClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            new ImageBrowseWindow(EvidenceCenterActivity.this, position, mImageArray).showPopupWindow(v);
        }
    }


}
