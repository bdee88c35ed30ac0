/*
 * A FrameLayout that keeps references to the app's title, icon, description, price, rating, cover,
 * media and call-to-action views, and links itself to a NativeContent. setNativeAd has to run
 * before the view is attached, because only attachment with content present calls trackView, and
 * it does so once. Each later change to VISIBLE calls onResume on the content.
 */
package com.zenrimex.android.sdk.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zenrimex.android.sdk.ads.publish.NativeContent;
import com.zenrimex.android.sdk.ads.utils.ZplayDebug;

public class YumiNativeAdView extends FrameLayout {
    private String TAG = "YumiNativeAdView";
    private View titleView;
    private View callToActionView;
    private View iconView;
    private View priceView;
    private View starRatingView;
    private View descView;
    private View coverImageView;
    private View mediaLayout;
    private NativeContent content;
    /**
     * Set once when trackView first runs and never cleared, so detaching and reattaching does not
     * track again.
     */
    private boolean isAttached;
    /**
     * Passed as the last argument of every ZplayDebug call in this class.
     */
    private boolean onoff = true;

    public YumiNativeAdView(Context context) {
        super(context);
    }
    public YumiNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setTitleView(View titleView) {
        this.titleView = titleView;
    }

    public final void setCallToActionView(View callToActionView) {
        this.callToActionView = callToActionView;
    }


    public final void setIconView(View iconView) {
        this.iconView = iconView;
    }


    public final void setDescView(View descView) {
        this.descView = descView;
    }


    public final void setPriceView(View priceView) {
        this.priceView = priceView;
    }

    public final void setCoverImageView(View coverImageView) {
        this.coverImageView = coverImageView;
    }

    public final void setMediaLayout(View mediaLayout) {
        this.mediaLayout = mediaLayout;
    }

    public final void setStarRatingView(View starRatingView) {
        this.starRatingView = starRatingView;
    }

    public final View getTitleView() {
        return titleView;
    }
    public final View getCallToActionView() {
        return callToActionView;
    }

    public final View getIconView() {
        return iconView;
    }

    public final View getDescView() {
        return descView;
    }

    public final View getPriceView() { return priceView; }

    public final View getCoverImageView() {
        return coverImageView;
    }

    public final View getMediaLayout() {
        return mediaLayout;
    }

    public final View getStarRatingView() {
        return starRatingView;
    }

    /**
     * Hands this view to the content before storing it. A null content throws a
     * NullPointerException at the first line and leaves the field unchanged.
     */
    public final void setNativeAd(NativeContent content) {
        content.setNativeAdView(this);
        this.content = content;
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        ZplayDebug.w(TAG,"call onVisibilityChanged on delegate" + visibility, onoff);
        // Reached when this view or an ancestor changes visibility. Only a change to VISIBLE with
        // content set calls onResume, which can happen many times.
        if ( visibility == VISIBLE && content != null ) {
            content.onResume();
        }
    }

    @Override
    protected void onAttachedToWindow(){
        super.onAttachedToWindow();
        // Exceptions from trackView are logged, not rethrown. Since isAttached is already true by
        // then, failed tracking is not retried.
        try {
            if (!isAttached && content != null) {
                ZplayDebug.w(TAG, "call onAttachedToWindow on delegate", onoff);
                isAttached = true;
                content.trackView();
            }
        } catch (Exception e) {
            ZplayDebug.e(TAG, "onAttachedToWindow error : " + e, onoff);
        }
    }
}
