package com.cysarel.nativead;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cysarel.core.AdMaterial;
import com.cysarel.support.ViewUtils;

/**
 * Fills the app's native ad layout, whose views are named by a ViewBinder, with an AdMaterial.
 */
public class NativeAdRender {
    private final ViewBinder viewBinder;

    public NativeAdRender(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }

    public View createAdView(Context context, ViewGroup parent) {
        // attachToRoot is false: the parent only supplies layout params, and the caller adds the
        // view itself.
        return LayoutInflater.from(context).inflate(viewBinder.layoutId, parent, false);
    }

    /**
     * Null when this render has no ViewBinder (the express ads' render).
     */
    public ViewBinder.NativeViewHolder getViewHolder(View view) {
        return viewBinder == null ? null : ViewBinder.NativeViewHolder.fromViewBinder(view, viewBinder);
    }

    /**
     * @return the layout's action button, which NativeAd binds to the playable click
     */
    public Button renderAdView(View view, AdMaterial material) {
        ViewBinder.NativeViewHolder holder = getViewHolder(view);
        // Without a ViewBinder nothing is filled in and no button is returned, so NativeAd has no
        // view to bind the playable click to.
        if (holder == null) {
            return null;
        }
        ViewUtils.setTextOrClear(holder.titleView, material.getTitle());
        ViewUtils.setTextOrClear(holder.textView, material.getDescription());
        ViewUtils.loadImage(holder.mainImageView, material.getImage());
        ViewUtils.loadImage(holder.iconImageView, material.getIcon());
        ViewUtils.loadBackgroundImage(holder.actionButton, material.getPlayableButton());
        ViewUtils.setVideoUrl(holder.videoView, material.getVideo());
        return holder.actionButton;
    }
}
