/*
 * Describes which resource ids in an ad layout hold its title, text, images, action button and
 * video. NativeViewHolder uses those ids to find the matching views. Builder requires only the
 * layout id. Any id not set stays 0 and is looked up as given.
 */
package com.cysarel.nativead;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

public class ViewBinder {
    /**
     * Fields are package-private and final, so after build a ViewBinder cannot change and only
     * this package reads it.
     */
    final int layoutId;
    final int mainImageId;
    final int titleId;
    final int textId;
    final int actionButtonId;
    final int iconImageId;
    final int videoId;

    private ViewBinder(Builder builder) {
        this.layoutId = builder.layoutId;
        this.titleId = builder.titleId;
        this.textId = builder.textId;
        this.mainImageId = builder.mainImageId;
        this.iconImageId = builder.iconImageId;
        this.actionButtonId = builder.actionButtonId;
        this.videoId = builder.videoId;
    }

    public static final class Builder {
        private final int layoutId;
        private int titleId;
        private int actionButtonId;
        private int textId;
        private int mainImageId;
        private int iconImageId;
        private int videoId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public final Builder titleId(int titleId) {
            this.titleId = titleId;
            return this;
        }

        public final Builder actionButtonId(int actionButtonId) {
            this.actionButtonId = actionButtonId;
            return this;
        }

        public final Builder textId(int textId) {
            this.textId = textId;
            return this;
        }

        public final Builder mainImageId(int mainImageId) {
            this.mainImageId = mainImageId;
            return this;
        }

        public final Builder iconImageId(int iconImageId) {
            this.iconImageId = iconImageId;
            return this;
        }

        /**
         * Sets videoId; the finder keeps the view only if it really is a VideoView.
         */
        public final Builder playerId(int videoId) {
            this.videoId = videoId;
            return this;
        }

        public final ViewBinder build() {
            return new ViewBinder(this);
        }
    }

    public static class NativeViewHolder {
        /**
         * One shared instance with all fields null, returned whenever the typed lookups fail;
         * writing to its fields would affect every failed lookup.
         */
        static final NativeViewHolder EMPTY_VIEW_HOLDER = new NativeViewHolder();
        public View mainView;
        public TextView titleView;
        public TextView textView;
        public ImageView mainImageView;
        public ImageView iconImageView;
        public Button actionButton;
        public VideoView videoView;

        private NativeViewHolder() {
        }

        static NativeViewHolder fromViewBinder(View view, ViewBinder viewBinder) {
            NativeViewHolder viewHolder = new NativeViewHolder();
            viewHolder.mainView = view;
            // Each assignment casts the found view to the field's type; a view of the wrong type
            // throws ClassCastException.
            try {
                viewHolder.titleView = view.findViewById(viewBinder.titleId);
                viewHolder.textView = view.findViewById(viewBinder.textId);
                viewHolder.mainImageView = view.findViewById(viewBinder.mainImageId);
                viewHolder.iconImageView = view.findViewById(viewBinder.iconImageId);
                viewHolder.actionButton = view.findViewById(viewBinder.actionButtonId);
                View video = view.findViewById(viewBinder.videoId);
                // An instanceof check is used here instead of a cast, so a non-VideoView at
                // videoId leaves videoView null rather than failing the whole holder.
                if (video instanceof VideoView) {
                    viewHolder.videoView = (VideoView) video;
                }
            } catch (ClassCastException exception) {
                // One mismatched view discards all found views, including mainView, in favour of
                // the empty holder.
                viewHolder = EMPTY_VIEW_HOLDER;
            }

            return viewHolder;
        }
    }
}
