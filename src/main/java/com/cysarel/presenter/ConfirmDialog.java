/*
 * Builds a confirmation dialog entirely in code that asks whether to abandon a rewarded ad, sized
 * from the shorter screen side. The constructor works out all dimensions, onCreate sizes the
 * window and builds the view tree, and applyRotation turns that tree afterwards, so rotation only
 * takes effect once the dialog has been shown. Each button dismisses the dialog and then calls the
 * matching listener method, if a listener is set. All texts switch between Chinese and English
 * based on the resource locale.
 */
package com.cysarel.presenter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

class ConfirmDialog extends AlertDialog {

    /**
     * Receives the user's choice; each method runs after the dialog has already been dismissed.
     */
    interface ConfirmDialogListener {
        void onContinueClicked();

        void onCloseClicked();
    }

    /**
     * Transparent root created in buildContent; it stays null until onCreate has run, which is why
     * applyRotation checks it.
     */
    private FrameLayout rootLayout;

    private ConfirmDialogListener listener;

    private int dialogSize;
    private int dialogHeight;
    private int padding;
    private int smallPadding;

    private int minScreenSide;

    ConfirmDialog(Context context) {
        super(context);

        // Shorter of screen width and height in pixels, so the dialog fits in either orientation.
        minScreenSide = getContext().getResources().getDisplayMetrics().widthPixels;
        if (minScreenSide > getContext().getResources().getDisplayMetrics().heightPixels) {
            minScreenSide = getContext().getResources().getDisplayMetrics().heightPixels;
        }
        // Worked example on a 1080x1920 screen: dialogSize is 907 (1080*0.84 = 907.2, truncated),
        // dialogHeight is 512, padding is 51 and smallPadding is 25.
        dialogSize = (int) (minScreenSide * 0.84f);
        dialogHeight = (int) (dialogSize * 0.565);
        padding = (int) (dialogHeight * 0.1);
        smallPadding = (int) (padding * 0.5f);
        // Outside touches do not dismiss it, and only taps on one of the two buttons call the
        // listener.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is made square, dialogSize on both sides, while the content is dialogSize by
        // dialogHeight, centred in a transparent root. The square leaves room for the content when
        // applyRotation turns it 90 or 270 degrees. Existing attributes are copied first so other
        // window settings are kept.
        if (getWindow() != null) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(getWindow().getAttributes());
            params.width = dialogSize;
            params.height = dialogSize;
            getWindow().setAttributes(params);
        }
        // buildContent must run before setContentView because it is what creates rootLayout.
        buildContent();
        setContentView(rootLayout);
    }

    // Rotates the dialog content to match the given orientation code
    void applyRotation(int orientation) {
        // Codes map to angles as follows: 1 gives 90 degrees, 2 gives 270, 3 gives 180, and any
        // other value gives 0. Before the first show() there is no view tree, so the call does
        // nothing.
        if (rootLayout != null) {
            if(orientation == 3){
                rootLayout.setRotation(180f);
            } else if(orientation == 1){
                rootLayout.setRotation(90f);
            } else if(orientation == 2){
                rootLayout.setRotation(270f);
            } else {
                rootLayout.setRotation(0f);
            }
        }
    }

    private void buildContent() {
        rootLayout = new FrameLayout(getContext());
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootParams.gravity = Gravity.CENTER;
        rootLayout.setLayoutParams(rootParams);
        rootLayout.setBackgroundColor(Color.TRANSPARENT);

        RelativeLayout content = new RelativeLayout(getContext());
        content.setBackgroundColor(0xffffffff);
        // Visible white box: a title strip across the top, the message centred, and the buttons in
        // the bottom-right corner.
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(dialogSize, dialogHeight);
        contentParams.gravity = Gravity.CENTER;
        content.setLayoutParams(contentParams);

        TextView titleTv = new TextView(getContext());
        titleTv.setText(getTitleText());
        titleTv.setTextColor(0xff333333);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
        titleTv.setBackgroundColor(0xffebebeb);
        titleTv.setPadding(padding, 0, 0, 0);

        // The title strip takes a quarter of the box height, which is 512*0.25 = 128 px in the
        // example.
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (dialogHeight * 0.25f));

        titleTv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        titleTv.setLayoutParams(titleParams);

        TextView msgTv = new TextView(getContext());
        msgTv.setText(getMessageText());
        msgTv.setTextColor(0xff585858);
        msgTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
        // Message size in pixels, taken from the screen side: 1080*0.05 = 54 px in the example.
        // This later call decides the size used.
        msgTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, minScreenSide * 0.05f);
        msgTv.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams msgParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        msgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        msgTv.setLayoutParams(msgParams);

        TextView continueTv = new TextView(getContext());
        // Close is positioned relative to this view's id, so it needs one. generateViewId exists
        // only from API 17; older devices get the fixed id 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            continueTv.setId(View.generateViewId());
        } else {
            continueTv.setId(0x01);
        }
        continueTv.setText(getContinueText());
        continueTv.setTextColor(0xffffffff);
        continueTv.setGravity(Gravity.CENTER);
        continueTv.setBackgroundColor(0xff0d86ea);
        continueTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
        continueTv.setIncludeFontPadding(false);
        // Horizontal padding divides before it multiplies: 51/3*2 = 34 px in the example. Vertical
        // padding is 25 px.
        continueTv.setPadding(padding / 3 * 2, smallPadding, padding / 3 * 2, smallPadding);

        RelativeLayout.LayoutParams continueParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        continueParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        continueParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // 25/2 truncates to 12, so the right margin is 36 px in the example.
        continueParams.rightMargin = smallPadding / 2 * 3;
        continueParams.bottomMargin = smallPadding;

        continueTv.setLayoutParams(continueParams);

        continueTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal comes first, so the dialog is already gone when the listener runs.
                dismiss();
                if (listener != null) {
                    listener.onContinueClicked();
                }
            }
        });//continue button

        TextView closeTv = new TextView(getContext());
        closeTv.setText(getCloseText());
        closeTv.setTextColor(0xff8e8e8e);
        closeTv.setGravity(Gravity.CENTER);
        closeTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);

        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Close sits to the left of Continue on the same text baseline, separated by
        // 2*smallPadding (50 px in the example).
        closeParams.addRule(RelativeLayout.ALIGN_BASELINE, continueTv.getId());
        closeParams.addRule(RelativeLayout.LEFT_OF, continueTv.getId());
        closeParams.rightMargin = smallPadding * 2;
        closeTv.setLayoutParams(closeParams);

        closeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCloseClicked();
                }
            }
        });//close button

        content.addView(titleTv);
        content.addView(msgTv);
        content.addView(continueTv);
        content.addView(closeTv);
        rootLayout.addView(content);
    }

    void setListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }

    private String getMessageText() {
        if (isChineseLocale()) {
            return "跳过广告将失去奖励，是否跳过？";
        } else {
            return "Closing ad will lose reward, still close?";
        }
    }

    private String getCloseText() {
        if (isChineseLocale()) {
            return "跳过广告";
        } else {
            return "Close";
        }
    }

    private String getContinueText() {
        if (isChineseLocale()) {
            return "继续播放";
        } else {
            return "Continue";
        }
    }

    private String getTitleText() {
        if (isChineseLocale()) {
            return "关闭广告？";
        } else {
            return "Closing Ad?";
        }
    }

    /**
     * Reads the resources' configured locale. A null locale or an empty language falls back to
     * English; any language code containing "zh" selects Chinese.
     */
    private boolean isChineseLocale() {
        Locale locale = getContext().getResources().getConfiguration().locale;
        return locale != null && !TextUtils.isEmpty(locale.getLanguage())
                && locale.getLanguage().contains("zh");
    }
}
