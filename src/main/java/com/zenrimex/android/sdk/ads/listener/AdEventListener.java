package com.zenrimex.android.sdk.ads.listener;

/**
 * Callback pair for ad playback: one method for normal completion, one for failure with a message.
 */
public interface AdEventListener {

	/**
	 * 播放完成
	 */
	void onComplete();

	/**
	 * 播放错误时回调
	 * @param errorMessage 错误信息
	 */
	void onError(String errorMessage);
}
