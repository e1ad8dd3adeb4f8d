/*
 * Shows a header image that grows with the pull distance, then swaps it for a progress bar while
 * refreshing. The image is scaled through one Matrix around the drawable's center.
 * onLoadingDrawableSet stores that center, and onPullImpl reads it. onPullImpl caps the scale at
 * 1, so the image grows up to its natural size and no further. resetImpl clears the matrix and
 * restores the image after a refresh.
 */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.R;

public class ZoomLoadingLayout extends LoadingLayout {

    static final int ZOOM_ANIMATION_DURATION = 1200;
    private final Matrix mHeaderImageMatrix;
    /**
     * Both pivots hold half the drawable's intrinsic size, rounded. They stay 0 until a non-null
     * drawable arrives, so any scaling before then is anchored at the top-left corner.
     */
    private float mImagePivotX;
    private float mImagePivotY;

    public ZoomLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection,
            TypedArray attrs) {
        super(context, mode, scrollDirection, attrs);
        // 设置ImageView的scaleType属性值 MATRIX 进行对象缩放
        mHeaderImage.setScaleType(ImageView.ScaleType.MATRIX);

        mHeaderImageMatrix = new Matrix();
        // ScaleType MATRIX draws with the image matrix, so this instance is installed once here,
        // then changed by onPullImpl and resetImageMatrix.
        mHeaderImage.setImageMatrix(mHeaderImageMatrix);
    }

    /**
     * Runs whenever a new loading image is set. A null drawable keeps the previous pivot.
     */
    @Override
    public void onLoadingDrawableSet(Drawable imageDrawable) {
        if (null != imageDrawable) {
            // For example, an intrinsic width of 75 gives 37.5, which rounds to 38.
            mImagePivotX = Math.round(imageDrawable.getIntrinsicWidth() / 2.0f);
            mImagePivotY = Math.round(imageDrawable.getIntrinsicHeight() / 2.0f);
        }
    }

    // 此方法是处理当将该view下拉过程的回调
    @Override
    protected void onPullImpl(float scaleOfLayout) {
        // 缩放比例
        float scale = scaleOfLayout;
        // 如果缩放比例大于1.0f
        if (scale >= 1.0f) {
            // 设置缩放比例为1.0f
            scale = 1.0f;
        }
        // scale：X轴缩放比例 scale：Y轴缩放比例 mImagePivotX：缩放中心点X坐标 mImagePivotY：缩放中心点Y坐标
        mHeaderImageMatrix.setScale(scale, scale, mImagePivotX, mImagePivotY);
        // 进行对view的缩放
        mHeaderImage.setImageMatrix(mHeaderImageMatrix);
    }

    // 下拉刷新状态的回调
    @Override
    protected void pullToRefreshImpl() {

    }

    // 松开刷新状态的回调
    @Override
    protected void releaseToRefreshImpl() {

    }

    // 此方法是处理刷新过程中的回调
    @Override
    protected void refreshingImpl() {
        // 清除动画
        mHeaderImage.clearAnimation();
        // 将ImageView隐藏
        mHeaderImage.setVisibility(View.INVISIBLE);
        // 将ProgressBar显示
        mHeaderProgress.setVisibility(View.VISIBLE);
    }

    // 此方法是处理view复位的回调
    @Override
    protected void resetImpl() {
        // 清除动画
        mHeaderImage.clearAnimation();
        // 将ProgressBar隐藏
        mHeaderProgress.setVisibility(View.GONE);
        // 将ImageView显示
        mHeaderImage.setVisibility(View.VISIBLE);
        // 重置ImageView的矩阵
        resetImageMatrix();
    }

    /**
     * Supplies the zoom-style drawable resource for this layout.
     */
    @Override
    protected int getDefaultDrawableResId() {
        return R.drawable.default_ptr_zoom;
    }

    // 重置图片矩阵
    private void resetImageMatrix() {
        // A final field is null only while the superclass constructor is still running, before the
        // constructor here assigns it. This check keeps a call made in that window from failing.
        if (null != mHeaderImageMatrix) {
            // Resetting to identity draws the image unscaled until the next pull sets a scale
            // again.
            mHeaderImageMatrix.reset();
            // The matrix is passed in again after reset so the ImageView picks up the changed
            // values.
            mHeaderImage.setImageMatrix(mHeaderImageMatrix);
        }
    }

}
