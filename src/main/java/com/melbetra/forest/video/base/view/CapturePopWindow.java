/*
 * Shows a BackCapture's images in a full-screen popup: one pager page per decodable file and a
 * strip of thumbnails that stays in step with it. A thumbnail tap moves the pager, and a page
 * change highlights the matching thumbnail and scrolls the strip to it. Save asks the media
 * scanner to index every named file; cancel deletes them; both then dismiss. All of this is built
 * in the constructor, and the window shown is a separate PopupWindow held in mPopupCapture, not
 * this object. If no file decodes, a failure toast appears and nothing is shown.
 */
package com.melbetra.forest.video.base.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.melbetra.forest.adapter.SlipViewPageAdapter;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.ToastUtils;
import com.melbetra.forest.video.base.entity.BackCapture;
import com.symetia.rmmapdemo.utils.LogManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CapturePopWindow extends PopupWindow implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private static final String TAG = CapturePopWindow.class.getSimpleName();


    private PopupWindow mPopupCapture;
    private ViewPager mSlipViewPager;
    private HorizontalScrollView mHorizontalScrollView;
    /**
     * Indexes match the pager pages, since both are built from the same decoded bitmaps in the
     * same order.
     */
    private ImageView[] mThumbnailImageViews;
    private final BackCapture mBackCapture;
    private final Activity mContext;

    public CapturePopWindow(Activity context, BackCapture backCapture) {
        this.mBackCapture = backCapture;
        mContext = context;
        initView();
    }

    private void initView() {
        // Without any picture entries only the toast is shown and no popup is built, so
        // mPopupCapture stays null.
        if (mBackCapture.picInfos == null || mBackCapture.picInfos.length == 0) {
            ToastUtils.getInstance().showToast(mContext, mContext.getString(R.string.video_capture_tip_fail));
            return;
        }
        int picCount = mBackCapture.picInfos.length;
        List<ImageView> imageViews = new ArrayList<>();
        List<Bitmap> thumbnails = new ArrayList<>();
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        View popViewer = inflater.inflate(R.layout.capture_image_viewer, null);
        LogManager.d(TAG, "capture mPopViewer");
        // Entries with no name or whose file will not decode are skipped, so page positions can
        // differ from picInfos positions.
        for (int i = 0; i < picCount; i++) {

            BackCapture.PicInfo info = mBackCapture.picInfos[i];
            if (info == null || info.picName == null) {
                continue;
            }
            // The one decoded bitmap serves both as the page image and as the thumbnail.
            Bitmap bitmap = BitmapFactory.decodeFile(info.picName);
            if (bitmap == null) {
                continue;
            }
            ImageView imageView = new ImageView(mContext);
            imageView.setImageBitmap(bitmap);
            imageViews.add(imageView);
            thumbnails.add(bitmap);
        }

        // The two lists always grow together, so this catches the case where every file was
        // skipped.
        if (imageViews.size() == 0 || thumbnails.size() == 0) {
            ToastUtils.getInstance().showToast(mContext, mContext.getString(R.string.video_capture_tip_fail));
            return;
        }
        mSlipViewPager = popViewer.findViewById(R.id.image_viewpager);
        // The listener is added before the thumbnails exist, which is why onPageSelected checks
        // for a null array.
        mSlipViewPager.addOnPageChangeListener(this);
        SlipViewPageAdapter pageAdapter = new SlipViewPageAdapter(imageViews);
        mSlipViewPager.setAdapter(pageAdapter);

        //缩略图部分
        mHorizontalScrollView = popViewer.findViewById(R.id.scrollView_image);
        LinearLayout thumbnailsContainer = popViewer.findViewById(R.id.lay_gallery);

        setThumbnailsAdapter(thumbnailsContainer, inflater, thumbnails);
        // The last argument makes the popup focusable, and outside touches are turned off, so only
        // the save or cancel button closes it.
        mPopupCapture = new PopupWindow(popViewer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupCapture.setOutsideTouchable(false);
        mPopupCapture.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.select_device_bg));
        mPopupCapture.showAtLocation(popViewer, Gravity.CENTER, 0, 0);
        mPopupCapture.update();
        popViewer.findViewById(R.id.preview_capture_save).setOnClickListener(this);
        popViewer.findViewById(R.id.preview_capture_cancel).setOnClickListener(this);
    }

    /**
     * Adds one inflated item per bitmap, each tap handler keeping its own index, then highlights
     * the first thumbnail.
     */
    private void setThumbnailsAdapter(LinearLayout thumbnailsContainer, LayoutInflater inflater, List<Bitmap> thumbnailList) {

        mThumbnailImageViews = new ImageView[thumbnailList.size()];
        for (int i = 0; i < thumbnailList.size(); i++) {
            View itemLayout = inflater.inflate(R.layout.layout_thumbnails_item, thumbnailsContainer, false);
            ImageView ivCapture = itemLayout.findViewById(R.id.iv_capture);
            setImageViewSize(ivCapture);
            ivCapture.setImageBitmap(thumbnailList.get(i));
            mThumbnailImageViews[i] = ivCapture;
            final int index = i;

            ivCapture.setOnClickListener((v) -> {
                setImageBackground(mThumbnailImageViews, index);
                // Moving the pager also fires onPageSelected, which highlights the same thumbnail
                // again.
                mSlipViewPager.setCurrentItem(index);
            });
            thumbnailsContainer.addView(itemLayout);
        }

        setImageBackground(mThumbnailImageViews, 0);

    }

    /**
     * Scrolls the horizontal scroll view towards the given thumbnail
     *
     * @param imageView the thumbnail ImageView
     * @param position  position of ImageView in gallery
     */
    private void horizontalScrollViewLeftMove(ImageView imageView, int position) {
        // Offset that places the ImageView in the middle of the scrollView
        int scrollx = (mHorizontalScrollView.getWidth() - imageView.getWidth()) / 2;
        // Find absolute position of the ImageView in the scrollView
        int absoluteX = imageView.getLeft() - scrollx + position * imageView.getWidth();
        // Scroll the scrollView to absoluteX
        mHorizontalScrollView.smoothScrollTo(absoluteX, 0);
    }

    /**
     * Clears every thumbnail background before marking index i, which must lie within the array.
     * The scroll is posted so it runs after layout, when widths are known.
     */
    private void setImageBackground(ImageView[] views, int i) {
        for (ImageView v : views) {
            v.setBackgroundColor(0);
        }

        View v = views[i];
        v.setBackgroundResource(R.drawable.img_bg);

        mHorizontalScrollView.post(() -> horizontalScrollViewLeftMove(views[i], i));
    }

    private void setImageViewSize(View view) {
        // 设置view的高度
        ViewGroup.LayoutParams param = view.getLayoutParams();
        int height = (int) mContext.getResources().getDimension(R.dimen.video_image_size);
        // Width is 16/9 of the dimension height, so 90 gives 160; the inflated item gets layout
        // params from its container.
        int width = (int) (height * 16 * 1.f / 9);
        param.height = height;
        param.width = width;
        view.setLayoutParams(param);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int i) {
        if (mThumbnailImageViews == null) {
            return;
        }
        setImageBackground(mThumbnailImageViews, i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Walks the original picInfos, so files that failed to decode are also deleted on cancel or
     * scanned on save.
     */
    private void saveCaptureImage(boolean saveFlag) {
        if (mBackCapture == null || mBackCapture.picInfos == null) {
            return;
        }
        for (int i = 0; i < mBackCapture.picInfos.length; i++) {
            BackCapture.PicInfo info = mBackCapture.picInfos[i];
            if (info == null || info.picName == null) {
                continue;
            }
            if (!saveFlag) {
                deleteFileByPath(info.picName);
            } else {
                sendRefreshMsg(info.picName);
            }
        }
    }

    /**
     * A missing file is ignored, and the result of delete is not checked.
     */
    private void deleteFileByPath(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        file.delete();
    }

    private void sendRefreshMsg(String picName) {
        // The scan broadcast lets the system media store pick up the kept file.
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        intent.setData(Uri.fromFile(new File(picName)));
        mContext.sendBroadcast(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.preview_capture_cancel:
                saveCaptureImage(false);
                mPopupCapture.dismiss();
                break;
            case R.id.preview_capture_save:
                saveCaptureImage(true);
                mPopupCapture.dismiss();
                break;
            default:
                break;
        }
    }
}
