package com.zenrimex.android.sdk.ads.formats;

/**
 * 视频播放控制器
 */
public class YumiNativeAdVideoController {

    /**
     * Every method has an empty default, so subclasses override only the events they need.
     */
    public abstract static class YumiVideoLifecycleCallbacks {

        /**
         * 播放
         */
        public void onVideoPlay() {
            // Do nothing. Override if needed.
        }

        /**
         * 暂停
         */
        public void onVideoPause() {
            // Do nothing. Override if needed.
        }

        /**
         * 结束
         */
        public void onVideoEnd() {
            // Do nothing. Override if needed.
        }
    }

    public void play(){}
    public void pause(){}
    /**
     * This base controller reports 0 and its playback methods do nothing.
     */
    public double getAspectRatio(){return 0;}
    public void setVideoLifecycleCallbacks(YumiVideoLifecycleCallbacks callbacks){}
}
