/*
 * Requests one interstitial ad from the SDK's ad server, prepares it, shows it, and reports its
 * lifecycle to the tracking URLs carried in the response. prepareInterstitial posts a JSON bid
 * request. The response callback parses the reply and hands playable and inset ads to their proxy
 * classes. Every other ad is drawn in a Dialog that holds a WebView or an InterstitialVideoView
 * plus a close area. The state field gates calls: prepareInterstitial is ignored while REQUESTING,
 * showInterstitial acts only when PREPARED, and failures and dismissals return it to NO_ACTION.
 * WebView loading is watched by InterstitialWebClient with a 4 s timeout, and the page calls back
 * through methods exposed as CallAppObject, which move to the UI thread before touching shared
 * fields.
 */
package com.zenrimex.android.sdk.ads.self.ads.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.cysarel.PlayPreloadingListener;
import com.cysarel.SimplePlayLoadingListener;
import com.zenrimex.android.sdk.ads.config.SdkInfo;
import com.zenrimex.android.sdk.ads.publish.YumiDebug;
import com.zenrimex.android.sdk.ads.publish.enumbean.AdType;
import com.zenrimex.android.sdk.ads.self.entity.AdContent;
import com.zenrimex.android.sdk.ads.self.entity.AdInfo;
import com.zenrimex.android.sdk.ads.self.entity.AdReport;
import com.zenrimex.android.sdk.ads.self.entity.AdSize;
import com.zenrimex.android.sdk.ads.self.entity.Failed;
import com.zenrimex.android.sdk.ads.self.provider.AdSdkProvider;
import com.zenrimex.android.sdk.ads.self.request.AdParamsBuilder;
import com.zenrimex.android.sdk.ads.self.request.AdPreloader;
import com.zenrimex.android.sdk.ads.self.request.AdReporter;
import com.zenrimex.android.sdk.ads.self.request.AdResponseParser;
import com.zenrimex.android.sdk.ads.self.request.ClickHandler;
import com.zenrimex.android.sdk.ads.self.request.RequestBuilder;
import com.zenrimex.android.sdk.ads.self.ui.AdView;
import com.zenrimex.android.sdk.ads.self.ui.ResFactory;
import com.zenrimex.android.sdk.ads.utils.ZplayDebug;
import com.zenrimex.android.sdk.ads.utils.collection.CollectionUtils;
import com.zenrimex.android.sdk.ads.utils.common.DeepLinkOpener;
import com.zenrimex.android.sdk.ads.utils.device.PhoneInfoGetter;
import com.zenrimex.android.sdk.ads.utils.device.WindowSizeUtils;
import com.zenrimex.android.sdk.ads.utils.file.FileHelper;
import com.zenrimex.android.sdk.ads.utils.network.AdRequestCallback;
import com.zenrimex.android.sdk.ads.utils.network.HttpRequest;
import com.zenrimex.android.sdk.ads.utils.views.YumiWebviewClient;
import com.zenrimex.android.sdk.ads.utils.widget.DialogFactory;
import com.zenrimex.android.sdk.ads.utils.widget.WebViewFactory;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance drives one ad at a time: the fields below are overwritten by each new request and
 * response, so a second prepareInterstitial after a dismissal replaces the previous ad's views,
 * content and proxies.
 */
public class InterstitialAD {

	private static final String TAG = "InterstitialAD";

	/**
	 * Fields are assigned before validateArgs runs, but a null activity or listener still aborts
	 * construction with a RuntimeException. closeMode starts at 1, so the close area stays visible
	 * unless the server sends a close config with mode 0. adLocationId is set to an empty string
	 * and sent as adLocationID in every request.
	 */
	public InterstitialAD(Activity activity, String appId, String slotId, String appVersion, String appPackage, String platformId, int appCategory, InterstitialListener listener) {
		super();
		this.activity = activity;
		this.listener = listener;
		this.adLocationId = "";
		this.destroyed = false;
		this.closeMode = 1; // 默认为可手动关闭
		this.state = InterstitialState.NO_ACTION;
		this.appId = appId;
		this.slotId = slotId;
		this.appVersion = appVersion;
		this.appPackage = appPackage;
		this.platformId = platformId;
		this.appCategory = appCategory;
		this.validateArgs(activity, listener);
	}

	/**
	 * 请求插屏广告
	 */
	public void prepareInterstitial(String placementID) {
		// Three early exits. If an ad is already PREPARED, the caller is told again through
		// onPrepared without a new request. A running request is left alone. A null activity,
		// which is what destroy() leaves behind, is reported as REQUEST_PARAMS_ERROR and resets
		// the state.
		if (state == InterstitialState.PREPARED) {
			ZplayDebug.v_s(TAG, "插屏已准备完成", true);
			if (this.listener != null) {
				this.listener.onPrepared("");
			}
			return;
		} // 在接口请求已经开始的情况下，就不再进行新的请求
		else if (state == InterstitialState.REQUESTING) {
			ZplayDebug.v_s(TAG, "插屏正在准备", true);
			return;
		} else if (activity == null) {
			onInterstitialRequestFailed(Failed.REQUEST_PARAMS_ERROR);
			return;
		}

		// Kept so the time from request to first display can be reported later by
		// onInterstitialShow and the inset onLandingPage callback.
		requestStartTime = System.currentTimeMillis();
		// Set before building the request so that a repeated call while this request is in flight
		// returns at the REQUESTING check. Every failure path below goes through
		// onInterstitialRequestFailed, which puts the state back to NO_ACTION.
		state = InterstitialState.REQUESTING;

		RequestBuilder builder = new RequestBuilder(AdSdkProvider.AdSdkInstance.getRequestUrl(), activity);

		// 请求参数构建
		JSONObject json = buildRequestJson(placementID);
		// buildRequestJson returns null only when a JSONException was thrown while filling the
		// body.
		if (json == null) {
			onInterstitialRequestFailed(Failed.REQUEST_PARAMS_ERROR);
			ZplayDebug.v_s(TAG, "参数获取错误", true);
			return;
		}

		builder.setJsonBody(json);

		// 发送请求
		requestAd(builder);
	}

	// 构建请求参数
	private JSONObject buildRequestJson(String id) {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("id", id);
			json.put("platID", platformId);
			json.put("adLocationID", adLocationId);
			json.put("sdkVersion", SdkInfo.getPlatformVersion());
			json.put("device", AdParamsBuilder.getDeviceInfo(activity, false));
			json.put("app", AdParamsBuilder.getAppInfo(activity, appId, slotId, appVersion, appPackage, appCategory));
			json.put("imp", AdParamsBuilder.getImpInfo());
		} catch (JSONException e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}

	/**
	 * 发送请求
	 * 
	 * @param builder
	 */
	private void requestAd(RequestBuilder builder) {

		// Runs when the HTTP exchange ends. A destroyed instance drops the response and only
		// resets the state. An empty body is treated as a timeout. Otherwise the body must pass
		// parseAdResponse before the ad type decides which loader takes over.
		builder.send(new AdRequestCallback() {

			@Override
			public void onResponse(Map<String, Object> response) {
				if (destroyed) {
					state = InterstitialState.NO_ACTION;
					return;
				}
				String result = HttpRequest.getBody(response);
				String errorMsg = HttpRequest.getText(response);
				// 成功存在返回体，处理该返回体
				if (!TextUtils.isEmpty(result)) {
					// parseAdResponse has already reported the reason: a request failure for bad
					// or empty responses, or a show failure for invalid sizes. Here the instance
					// only returns to NO_ACTION.
					if (!parseAdResponse(result)) {
						state = InterstitialState.NO_ACTION;
						return;
					}

					// Playable is checked before inset. Both types skip the Dialog entirely and
					// report readiness from their own proxy callbacks.
					if (adResponse.getAdContent().isPlayableAd()) {
						requestPlayableAd();
					} else if (adResponse.getAdContent().isInsetAd()) {
						requestInsetAd();
					} else {
						// buildAdView catches every exception and logs it. If no dialog exists
						// afterwards, the ad is reported as a SHOW_PARSING_FAILED request failure
						// instead of as ready.
						buildAdView();
						if (dialog == null) {
							onInterstitialRequestFailed(Failed.SHOW_PARSING_FAILED);
							return;
						}
						// Listeners are attached before onRequested is sent, so any later show or
						// cancel of this dialog reaches the show and dismiss handling below.
						dialog.setOnDismissListener(createDismissListener());
						dialog.setOnShowListener(createShowListener());
						onInterstitialRequest(errorMsg); // 通知插屏请求成功
						// With preloadMode 1 the HTML is loaded into the WebView now, and PREPARED
						// is reached later through onPageFinished and onInterstitialPrepare. Any
						// other mode reports PREPARED immediately and leaves the loading to
						// showInterstitial.
						if (preloadMode == 1) {
							ZplayDebug.w_s("InterstitialAD", "提前预加载插屏", true);
							preloadAd();
						} else {
							ZplayDebug.w_s("InterstitialAD", "不提前预加载插屏", true);

							state = InterstitialState.PREPARED;
							if (listener != null) {
								listener.onPrepared("");
							}
						}
					}

				} else {
					// HttpRequest.getText supplies the message for the log only. The caller
					// receives the generic REQUEST_TIMEOUT message.
					ZplayDebug.e_s(TAG, Failed.REQUEST_TIMEOUT + " msg：" + errorMsg, true);
					state = InterstitialState.NO_ACTION;
					onInterstitialRequestFailed(Failed.REQUEST_TIMEOUT);
				}
			}

		});
	}

	/**
	 * Called from showInterstitial for playable ads. When the loader cannot present, nothing
	 * happens and no callback reaches the listener. The callbacks map video start to onShown,
	 * errors to onShowFailed, the install button to onClick, and closing to a reset plus
	 * onInterstitialDismiss, which also sends the dismiss report.
	 */
	private void bindPlayableListeners() {
		if (playableLoader.canPresent()) {
			playableLoader.presentAd(new SimplePlayLoadingListener() {

				@Override
				public void onVideoStart() {
					if (listener != null) {
						listener.onShown("");
					}
				}

				@Override
				public void onVideoFinished() {

				}

				@Override
				public void onAdsError(int errorType, String errorMsg) {
					if (listener != null) {
						listener.onShowFailed(errorMsg);
					}
				}

				@Override
				public void onLandingPageInstallBtnClicked() {
					if (listener != null) {
						listener.onClick();
					}
				}

				@Override
				public void onAdClosed() {
					state = InterstitialState.NO_ACTION;
					onInterstitialDismiss();
				}
			});
		}
	}

	/**
	 * Creates a fresh PlayableAdProxy for the parsed response and waits for its preload. Success
	 * marks the ad PREPARED; any load error reaches the caller as REQUEST_NO_FILL.
	 */
	private void requestPlayableAd() {
		playableLoader = new PlayableAdProxy(activity, adResponse);
		playableLoader.preload(new PlayPreloadingListener() {

			@Override
			public void onLoadFinished() {
				state = InterstitialState.PREPARED;
				if (listener != null) {
					listener.onPrepared("");
				}
			}

			@Override
			public void onLoadFailed(int errorType, String errorMsg) {
				ZplayDebug.e_s(TAG, "可玩插屏请求错误：" + errorMsg, true);
				onInterstitialRequestFailed(Failed.REQUEST_NO_FILL);
			}
		});
	}

	/**
	 * Starts the inset ad only when its controller reports ready; otherwise the call does nothing
	 * and no callback is sent.
	 */
	private void showInsetAd() {
		if (insetAdController != null && insetAdController.isReady()) {
			insetAdController.startAd();
		}
	}

	/**
	 * Inset ads are loaded and shown by InSetInterstitialAdsProxy. This listener translates its
	 * events into the caller's listener calls and into the same reports the WebView path sends:
	 * show, video end, show duration, click and dismiss.
	 */
	private void requestInsetAd() {
		ZplayDebug.d_s(TAG, "dispatchToInsetAdsLoadAd", true);
		insetAdController = new InSetInterstitialAdsProxy(activity, adResponse);
		insetAdController.loadAd(activity, new InSetInterstitialAdsProxy.InterstitialListener() {

			// 请求结束
			@Override
			public void onLoaded(String statusMsg) {
				ZplayDebug.i_s(TAG, "插页式插屏请求成功", true);
				state = InterstitialState.PREPARED;
				if (listener != null) {
					listener.onPrepared(statusMsg);
				}
			}

			// 请求失败
			@Override
			public void onRequestFailed() {
				ZplayDebug.e_s(TAG, "插页式插屏请求失败", true);

				onInterstitialRequestFailed(Failed.REQUEST_NO_FILL);
			}

			// 点击上报
			@Override
			public void onClicked(Map<String, String> extras) {
				// The listener is notified first, so a failed click report does not hide the click
				// from the caller.
				ZplayDebug.i_s(TAG, "插页式插屏点击", true);
				if (listener != null) {
					listener.onClick();
				}
				try {
					// showStartTime is set by onLandingPage. Until that has run for this ad it
					// holds its earlier value, which is 0 on a new instance.
					long showTime = System.currentTimeMillis() - showStartTime;
					reportClick(activity, adResponse, extras, showTime);
				} catch (Exception e) {
					ZplayDebug.e_s(TAG, "onInterstitialShow report error", e, true);
				}
			}

			// 展示失败
			@Override
			public void onFailed(Failed failType) {
				// reportShowFailed also resets the state to NO_ACTION and calls onShowFailed on
				// the listener.
				ZplayDebug.i_s(TAG, "插页式插屏展示失败", true);
				reportShowFailed(failType);
			}

			// 落地页展示上报
			@Override
			public void onLandingPage(String landingPageType) {
				ZplayDebug.i_s(TAG, "插页式插屏落地页展示", true);
				// Unlike onInterstitialShow, this path does not call onShown. For inset ads that
				// callback comes from onVideoStarted.
				showStartTime = System.currentTimeMillis();
				try {
					// Example: request sent at 1000 ms and landing page shown at 3500 ms gives
					// 2500 ms in the duration report.
					long requestTime = showStartTime - requestStartTime;
					reportShowDuration(activity, adResponse, requestTime);
				} catch (Exception e) {
					ZplayDebug.e_s(TAG, "onInterstitialShow report error", e, true);
				}
			}

			// 视频播放开始上报
			@Override
			public void onVideoStarted() {
				ZplayDebug.i_s(TAG, "插页式插屏视频播放开始", true);

				if (listener != null) {
					listener.onShown("");
				}
				// The show report goes to the content's show URL. It is sent here rather than on
				// the landing page event.
				reportShow(activity, adResponse);
			}

			// 视频播放结束上报
			@Override
			public void onVideoFinished() {
				ZplayDebug.i_s(TAG, "插页式插屏视频播放结束", true);

				reportVideoEnd(activity, adResponse);
			}

			// 插屏关闭
			@Override
			public void onDismissed() {
				ZplayDebug.i_s(TAG, "插页式插屏关闭", true);
				// The state is reset before the dismiss callback, so the caller may call
				// prepareInterstitial from inside onDismissed.
				state = InterstitialState.NO_ACTION;
				onInterstitialDismiss();
			}
		});
	}

	/**
	 * For render type 8 the page is told through yumi_ad_backshow() that the dialog appeared, and
	 * no show callback or duration report is sent here. Every other type reports the show the
	 * moment the dialog is displayed.
	 */
	private DialogInterface.OnShowListener createShowListener() {
		return new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				if (adContent.getRenderType() == 8) {
					// 尾帧展示回调
					invokeJSMethod(webView, "yumi_ad_backshow()");
				} else {
					onInterstitialShow("");
				}
			}
		};
	}

	/**
	 * Dialog.cancel() also dismisses, so closing by the close area, by a click redirect, by a JS
	 * close or by destroy() all end here. The views are torn down only when rootLayout still
	 * exists, then the listener and the dismiss report are triggered.
	 */
	private DialogInterface.OnDismissListener createDismissListener() {
		return new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				state = InterstitialState.NO_ACTION;
				ZplayDebug.v_s(TAG, "插屏关闭", true);
				try {
					if (rootLayout != null) {
						rootLayout.removeAllViews();
						if (webView != null) {
							webView.destroy();
						}
						if (videoView != null) {
							videoView.release();
						}
					}
				} catch (Exception e) {
					// Teardown errors are logged so the dismiss callback below still runs.
					ZplayDebug.e_s(TAG, "", e, true);
				}
				onInterstitialDismiss();
			}
		};
	}

	/**
	 * Returns true only when "code" is "0", "seatbid" is present, AdResponseParser yields an
	 * object, and the ad width and height in dp are both positive. For example,
	 * {"code":"0","seatbid":[…]} with a 320x480 creative passes. A response without "code" makes
	 * getString throw, and that is reported as REQUEST_TIMEOUT through the catch below.
	 */
	private boolean parseAdResponse(String result) {
		boolean dataVerified = false;
		try {

			JSONObject response = new JSONObject(result);
			String code = response.getString("code");
			// 服务器端响应中如果没有"code"字段，或者不为"0"，则认为请求异常
			if (!TextUtils.isEmpty(code) && "0".equals(code) && !response.isNull("seatbid")) {
				adResponse = AdResponseParser.parse(response);
				if (adResponse == null) {
					// 如果adResponse为空，则表示json解析失败，回调出错
					onInterstitialRequestFailed(Failed.REQUEST_NO_FILL);
					ZplayDebug.v_s(TAG, "interstitial json parsing failure : ", true);
					return dataVerified;
				}
				adContent = adResponse.getAdContent();
				// The slot id from the constructor and ad type 5 are stamped onto the response
				// because every report built from it reads these two values.
				adResponse.setSlotId(slotId);
				adResponse.setAdType(5);
				// WebView请求的Html
				ZplayDebug.v_s(TAG, "html=" + adContent.getHtml(), true);
				preloadMode = adContent.getPreloadMode();
				// 是否预加载处理
				adContent.setPreloadMode(preloadMode);
				// Without a close config, closeMode keeps its previous value, which is 1 from the
				// constructor.
				if (adContent.getCloseConfig() != null) {
					closeMode = adContent.getCloseConfig().getCloseMode();
				}
				// 校验数据
				if (adContent.getAdWidth() > 0 && adContent.getAdHeight() > 0) {
					dataVerified = true;
				} else {
					webView = new WebView(activity);

					// 注册一次SHOW_PARSING_FAILED失败
					reportShowFailed(Failed.SHOW_PARSING_FAILED);
					ZplayDebug.e_s(TAG, "广告数据不合法    adWidth=" + adContent.getAdWidth() + "adHeight=" + adContent.getAdHeight(), true);
				}
			} else {
				// A non-"0" code or a null "seatbid" means no fill. The server's "message" is
				// logged only.
				onInterstitialRequestFailed(Failed.REQUEST_NO_FILL);
				ZplayDebug.e_s(TAG, "插屏 无广告", true);
				String errorMsg = response.optString("message");
				if (errorMsg != null) {
					ZplayDebug.e_s(TAG, "response message : " + errorMsg, true);
				}
			}
		} catch (JSONException e) {
			// Any malformed JSON, including a missing "code", reaches the caller as
			// REQUEST_TIMEOUT.
			onInterstitialRequestFailed(Failed.REQUEST_TIMEOUT);
			ZplayDebug.e_s(TAG, "插屏请求失败", e, true);
		}
		return dataVerified;
	}

	// -- 广告显示部分 --//
	private void buildAdView() {
		try {
			rootLayout = new FrameLayout(activity);
			rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// ARGB colour: alpha 0x88 (136 of 255) over black dims the app behind the ad.
			rootLayout.setBackgroundColor(0x88000000);

			contentLayout = new FrameLayout(activity);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
			rootLayout.addView(contentLayout, params);

			// Render type 9 plays a video through InterstitialVideoView inside contentLayout. No
			// WebView is created for it in this method.
			if (adContent.getRenderType() == 9) {
				// 视频广告
				videoView = new InterstitialVideoView(activity, this, adContent.getVideoUrl(), contentLayout);
				videoView.prepare();
			} else {
				AdSize adSize = null;
				// Render type 8 keeps contentLayout at full-screen size. Every other type is
				// scaled to fit 80% of the screen in each direction.
				if (adContent.getRenderType() != 8) {
					// 广告宽高均不为负数，合法判定有该值
					// the effective presumption is adWidth and adHeight[dp]
					// aren't negative
					int adWidth = WindowSizeUtils.dip2px(activity, adContent.getAdWidth());
					int adHeight = WindowSizeUtils.dip2px(activity, adContent.getAdHeight());
					int[] screenWidthAndHeight = PhoneInfoGetter.getScreenSize(activity);
					// Example: a 1080x1920 px screen gives limits of 864x1536 px.
					int screenWidth = (int) (screenWidthAndHeight[0] * 0.80f);
					int screenHeight = (int) (screenWidthAndHeight[1] * 0.80f);
					adSize = computeAdSize(adWidth, adHeight, screenWidth, screenHeight);

					ZplayDebug.v_s(TAG, "广告尺寸==" + adSize.getWidth() + ":" + adSize.getHeight(), true);
					contentLayout.getLayoutParams().width = adSize.getWidth();
					contentLayout.getLayoutParams().height = adSize.getHeight();
				}

				// webView
				webView = WebViewFactory.createWebView(activity);

				webView.setWebViewClient(new InterstitialWebClient());
				// Exposes this object's @JavascriptInterface methods, yumi_ad_show and both
				// yumi_ad_click overloads, to the page under the name CallAppObject. The script
				// run by the one-argument yumi_ad_click relies on that name.
				webView.addJavascriptInterface(this, "CallAppObject"); // 设置js回调
				FrameLayout.LayoutParams webParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				contentLayout.addView(webView, webParams);
			}

			closeButton = new Button(activity);
			// The button is only an image: it is not clickable, and taps are taken by closeArea.
			// Its size comes from the server in dp, or falls back to 25x25 dp when either
			// dimension is not positive.
			closeButton.setBackgroundDrawable(ResFactory.getDrawableByAssets("zplayad_btn_close", activity));
			FrameLayout.LayoutParams btnParams = null;
			int closeButtonWidth = adContent.getCloseWidth();
			int closeButtonHeight = adContent.getCloseHeight();
			if (closeButtonWidth > 0 && closeButtonHeight > 0) {
				btnParams = new FrameLayout.LayoutParams(WindowSizeUtils.dip2px(activity, closeButtonWidth), WindowSizeUtils.dip2px(activity, closeButtonHeight));
			} else {
				btnParams = new FrameLayout.LayoutParams(WindowSizeUtils.dip2px(activity, 25),
						WindowSizeUtils.dip2px(activity, 25));
			}

			closeArea = new FrameLayout(activity);
			int areaWidth = adContent.getCloseAreaWidth();
			int areaHeight = adContent.getCloseAreaHeight();
			FrameLayout.LayoutParams areaLayoutParams = new FrameLayout.LayoutParams(WindowSizeUtils.dip2px(activity, areaWidth),
					WindowSizeUtils.dip2px(activity, areaHeight));

			closeButton.setClickable(false);

			int closeButtonPosition = adContent.getClosePosition();

			ZplayDebug.i_s(TAG, "closeButtonPosition=" + closeButtonPosition, true);
			// Positions 1 to 4 go clockwise from top-left: top-left, top-right, bottom-right,
			// bottom-left. Any other value leaves the gravity unset, so FrameLayout places both
			// views at its default top-left.
			switch (closeButtonPosition) {
			case 1:
				areaLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
				btnParams.gravity = Gravity.LEFT | Gravity.TOP;
				break;
			case 2:
				areaLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
				btnParams.gravity = Gravity.TOP | Gravity.RIGHT;
				break;
			case 3:
				areaLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
				btnParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
				break;
			case 4:
				areaLayoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
				btnParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
				break;
			}

			closeButton.setLayoutParams(btnParams);

			closeArea.setLayoutParams(areaLayoutParams);
			// closeArea is added after the button, so it is drawn above it and receives the taps
			// over it.
			contentLayout.addView(closeButton);
			contentLayout.addView(closeArea);

			// 关闭按钮的显示模式
			if (closeMode == 0) {
				// 不显示关闭区域
				closeArea.setVisibility(View.GONE);
			}

			closeArea.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Cancelling runs the dismiss listener attached in requestAd, which tears down
					// the views and reports the dismissal.
					dialog.cancel();
				}
			});

			// Created last, so an exception earlier in this method leaves no new dialog for this
			// ad.
			dialog = DialogFactory.createDialog(activity);

			dialog.setContentView(rootLayout);
		} catch (Exception e) {
			ZplayDebug.e_s(TAG, e.getMessage(), e, true);
		}
	}

	/**
	 * 计算广告的最终显示尺寸
	 * 
	 * @param width
	 * @param height
	 * @param maxWidth
	 * @param maxHeight
	 * @return 尺寸信息
	 */
	private AdSize computeAdSize(int width, int height, int maxWidth, int maxHeight) {

		if (width <= maxWidth && height <= maxHeight) {
			return new AdSize(width, height);
		} else {
			float ratio = width * 1.0f / height;
			int newWidth = (int) (maxHeight * ratio);
			if (newWidth > maxWidth) {
				return new AdSize(maxWidth, (int) (maxWidth / ratio));
			} else {
				return new AdSize(newWidth, maxHeight);
			}
		}
	}

	private void preloadAd() {
		// Loads the ad HTML into the current WebView according to the render type. The page
		// lifecycle then continues in InterstitialWebClient, whose onPageFinished either marks the
		// ad prepared or shows the dialog.
		AdPreloader.preload(adContent.getHtml(), adContent.getRenderType(), webView);
	}

	public void showInterstitial() {
		// Does nothing unless the ad is PREPARED and the instance is not destroyed; no callback
		// reports a call that was ignored. The state is not changed here, and it leaves PREPARED
		// only on dismissal or failure.
		if (destroyed) {
			return;
		}
		if (state == InterstitialState.PREPARED) {
			// The chance report is sent before any display attempt, for every ad type.
			onInterstitialShowChanceReport();
			if (adResponse.getAdContent().isPlayableAd()) {
				bindPlayableListeners();
			} else if (adResponse.getAdContent().isInsetAd()) {
				showInsetAd();
			} else {

				ZplayDebug.i_s(TAG, "广告展示 isPreload ： " + preloadMode, true);
				// Mode 0 has not loaded the page yet: loading starts now, and onPageFinished shows
				// the dialog once progress reaches 100. In preload mode the page is already
				// loaded, so the dialog is shown at once.
				if (preloadMode == 0) // 直接加载模式
				{
					preloadAd();
				} else // 预加载模式
				{
					dialog.show();
					ZplayDebug.i_s(TAG, "广告展示 isInsetAds ： " + adContent.isInsetAd(), true);

				}
			}

		}
	}

	/**
	 * 销毁插屏并释放资源
	 */
	public void destroy() {
		// destroyed is set first so that a response still in flight and later JS callbacks are
		// ignored. The listener is cleared before the dialog is cancelled, so the caller gets no
		// further callbacks from this instance.
		destroyed = true;
		ZplayDebug.v_s(TAG, "插屏Destroy", true);
		listener = null;

		if (null != dialog) {
			dialog.cancel();
		}

		if (null != contentLayout) {
			contentLayout.removeAllViews();
			contentLayout = null;
		}

		if (null != rootLayout) {
			rootLayout.removeAllViews();
			rootLayout = null;
		}

		if (null != insetAdController) {
			insetAdController.destroy();
		}

		if (null != videoView) {
			videoView.release();
		}

		if (null != webView) {
			webView.destroy();
			webView = null;
		}
		// Runs before activity is cleared because the cache path is built from the activity.
		deleteVideoCache();
		// After this, prepareInterstitial fails with REQUEST_PARAMS_ERROR, because its activity
		// check runs first.
		this.activity = null;
	}

	/**
	 * Deletes the cached video directory under the app cache dir. Failures are only logged, so
	 * destroy() always completes.
	 */
	private void deleteVideoCache() {
		try {
			ZplayDebug.d_s(TAG, "deleteInterstitialVideoFile", true);
			String filePath = FileHelper.getCacheDir(activity) + "/.zplay/zplayAD/vediocache/";
			FileHelper.deleteFile(new File(filePath));
		} catch (Exception e) {
			ZplayDebug.e_s(TAG, "deleteInterstitialVideoFile error ", e, true);
		}
	}

	/**
	 * bid请求结束
	 */
	public void onInterstitialRequest(String statusMsg) {

		if (this.listener != null) {
			this.listener.onRequested(statusMsg);
		}
	}

	/**
	 * bid请求失败
	 */
	public void onInterstitialRequestFailed(Failed errorType) {
		// Resetting to NO_ACTION lets the caller retry prepareInterstitial after any failure.
		state = InterstitialState.NO_ACTION;
		if (this.listener != null) {
			this.listener.onRequestFailed(errorType.getMsg());
		}
	}

	/**
	 * 扩展方法，广告展现的统计方法
	 */
	public void onInterstitialShow(String statusMsg) {
		if (this.listener != null) {
			this.listener.onShown(statusMsg);
		}
		showStartTime = System.currentTimeMillis();
		try {
			long requestTime = showStartTime - requestStartTime;
			reportShowDuration(activity, adResponse, requestTime);
		} catch (Exception e) {
			ZplayDebug.e_s(TAG, "onInterstitialShow report error", e, true);
		}
	}

	/**
	 * 展示上报
	 * 
	 * @param context
	 * @param adResponse
	 */
	static void reportShow(Context context, AdInfo adResponse) {
		AdContent adContent = adResponse.getAdContent();
		AdReport report = new AdReport(adResponse.getSlotId(), adResponse.getAppId(), adContent.getAdUnitId(),
				adContent.getCreativeId(), 0, 1, 9999, 1, adResponse.getExtras(), adContent.getReportExtra(), adContent.getReportTag(), "", adContent.getClickExtra(), null, 0, 0, 0, 0, adResponse.getAdType());
		AdReporter.report(context, adContent.getShowUrl(), adContent.getReportTemplate(), report);
	}

	/**
	 * 视频播放结束上报
	 * 
	 * @param context
	 * @param adResponse
	 */
	static void reportVideoEnd(Context context, AdInfo adResponse) {
		AdContent adContent = adResponse.getAdContent();
		AdReport report = new AdReport(adResponse.getSlotId(), adResponse.getAppId(), adContent.getAdUnitId(),
				adContent.getCreativeId(), 1, 1, 9999, 1, adResponse.getExtras(), adContent.getReportExtra(), adContent.getReportTag(), "", adContent.getClickExtra(), null, 0, 0, 0, 0, adResponse.getAdType());
		AdReporter.report(context, adContent.getVideoEndUrl(), adContent.getReportTemplate(), report);
	}

	/**
	 * 展示时长 主要是看加载落地页所花费的时间
	 * 
	 * @param context
	 * @param adResponse
	 * @param showDuration
	 */
	static void reportShowDuration(Context context, AdInfo adResponse, long showDuration) {
		AdContent adContent = adResponse.getAdContent();
		AdReport report = new AdReport(adResponse.getSlotId(), adResponse.getAppId(), adContent.getAdUnitId(),
				adContent.getCreativeId(), 0, 1, 9999, 1, adResponse.getExtras(), adContent.getReportExtra(), adContent.getReportTag(), null, null, null, 0, showDuration, 0, 0, adResponse.getAdType());
		AdReporter.report(context, adContent.getSecondaryUrl(), adContent.getReportTemplate(), report);
	}

	/**
	 * 机会发生上报
	 * 
	 */
	public void onInterstitialShowChanceReport() {
		try {
			AdReport report = new AdReport(adResponse == null ? "" : adResponse.getSlotId(),
					adResponse == null ? "" : adResponse.getAppId(), // 广告appId
					adResponse == null ? "" : adContent.getAdUnitId(),
					adResponse == null ? "" : adContent.getCreativeId(), 10, 1, 9999, 1, adResponse == null ? "{\"adPrice\":\"\",\"adChannel\":\"\",\"sspId\":\"\",\"adType\":\"3\",\"adLocationID\":\"\"}"
							: adResponse.getExtras(), adResponse == null ? "" : adContent.getReportExtra(), adResponse == null ? "" : adContent.getReportTag(), null, null, null, 0, 0, 0, 0, adResponse.getAdType());
			AdReporter.report(activity, adContent.getChanceReportUrl(), adContent.getReportTemplate(), report);
		} catch (Exception e) {
			ZplayDebug.e_s(TAG, "onIntersititialCallShow report error", e, true);
		}
	}

	/**
	 * 插屏广告展示失败的统计方法
	 * 
	 * @param failedType
	 */
	private void reportShowFailed(Failed failedType) {
		state = InterstitialState.NO_ACTION;
		if (this.listener != null) {
			this.listener.onShowFailed(failedType.getMsg());
		}
		try {
			AdReport report = new AdReport(adResponse.getSlotId(), adResponse.getAppId(), adContent.getAdUnitId(),
					adContent.getCreativeId(), 0, 1, 9999, 1, adResponse.getExtras(), adContent.getReportExtra(), adContent.getReportTag(), null, null, null, 0, 0, 1, failedType.getCode(), adResponse.getAdType());
			AdReporter.report(activity, adContent.getSecondaryUrl(), adContent.getReportTemplate(), report);
		} catch (Exception e) {
			ZplayDebug.e_s(TAG, "onInterstitialShowFailed report error", e, true);
		}
	}

	/**
	 * 广告点击时的统计方法
	 */
	public void onInterstitialClick() {
		if (this.listener != null) {
			this.listener.onClick();
		}

		long showTime = System.currentTimeMillis() - showStartTime;
		try {
			Map<String, String> extras = new HashMap<String, String>();
			ViewGroup.LayoutParams lp = webView.getLayoutParams();

			int viewWidth = lp.width;
			int viewHeight = lp.height;

			// Layout sizes of 0 or less, such as MATCH_PARENT (-1) used by render type 8, are
			// replaced with the measured view size.
			if (viewWidth <= 0) {
				viewWidth = webView.getWidth();
			}
			if (viewHeight <= 0) {
				viewHeight = webView.getHeight();
			}

			extras.put("showAreaWidth", String.valueOf(viewWidth));
			extras.put("showAreaHeight", String.valueOf(viewHeight));

			// The WebView is cast to AdView to read its last touch and down points. If the cast or
			// any lookup throws, only the report is skipped, because the listener was already
			// notified.
			float[] touchCoordinates = ((AdView) webView).getLastTouchArea();
			extras.put("clickX", String.valueOf(touchCoordinates[0]));
			extras.put("clickY", String.valueOf(touchCoordinates[1]));

			touchCoordinates = ((AdView) webView).getLastDownArea();
			extras.put("downX", String.valueOf(touchCoordinates[0]));
			extras.put("downY", String.valueOf(touchCoordinates[1]));
			reportClick(activity, adResponse, extras, showTime);
		} catch (Exception e) {
			ZplayDebug.v_s(TAG, "onInterstitialClick report error", true);
		}
	}

	/**
	 * Builds the click report with the given extras and click duration, sets the content's report
	 * extras on it, and sends it to the click URL.
	 */
	static void reportClick(Context context, AdInfo adResponse, Map<String, String> extras, long showTime) {
		AdContent adContent = adResponse.getAdContent();
		AdReport report = new AdReport(adResponse.getSlotId(), adResponse.getAppId(), adContent.getAdUnitId(),
				adContent.getCreativeId(), 1, 1, 9999, 1, adResponse.getExtras(), adContent.getReportExtra(), adContent.getReportTag(), null, null, extras, showTime, 0, 0, 0, adResponse.getAdType());
		report.setExtras(adContent.getReportExtras());

		AdReporter.report(context, adContent.getClickUrl(), adContent.getReportTemplate(), report);

	}

	/**
	 * Sent by onInterstitialDismiss on every close path: dialog, playable and inset.
	 */
	private void reportDismiss(Context context, AdInfo adResponse) {
		AdContent adContent = adResponse.getAdContent();
		AdReport report = new AdReport(adResponse.getSlotId(), adResponse.getAppId(), adContent.getAdUnitId(),
				adContent.getCreativeId(), 1, 1, 9999, 1, adResponse.getExtras(), adContent.getReportExtra(), adContent.getReportTag(), null, null, null, 0, 0, 0, 0, adResponse.getAdType());
		report.setExtras(adContent.getReportExtras());

		AdReporter.report(context, adContent.getDismissUrl(), adContent.getReportTemplate(), report);
	}

	/**
	 * 页面加载完成后通知插屏准备完成
	 * 
	 */
	public void onInterstitialPrepare(String statusMsg) {
		// Marks the ad ready only after the page reached 100% and before the 4 s timeout fired.
		// Without a listener, for example after destroy(), the state is left unchanged.
		if (this.listener != null && pageLoaded && !timedOut) {
			ZplayDebug.i_s(TAG, "onInterstitialPrepare", true);
			state = InterstitialState.PREPARED;
			if (this.listener != null) {
				this.listener.onPrepared(statusMsg);
			}

		}
	}

	/**
	 * 插屏广告关闭时的统计方法
	 */
	public void onInterstitialDismiss() {
		if (this.listener != null) {
			listener.onDismissed();
		}
		reportDismiss(activity, adResponse);
	}

	private void validateArgs(Activity activity, InterstitialListener listener) {
		if (activity == null) {
			throw new RuntimeException("The param \"activity\" should not be null!!");
		}

		if (listener == null) {
			throw new RuntimeException("The param \"listener\" should not be null!!");
		}
	}

	/**
	 * This method is a js callback, which is invoked when the ad content in
	 * the embedded webview is shown.
	 */
	@JavascriptInterface
	public void yumi_ad_show(final String[] ads) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showFromJs(ads);
			}
		});
	}

	/**
	 * The IDs passed in are logged only in debug mode. After a timeout or destroy the call is
	 * ignored. Otherwise the show URLs supplied by the page are stored on the content and the show
	 * is reported as for a dialog show.
	 */
	private void showFromJs(String[] ads) {
		ZplayDebug.i_s(TAG, "javascript:yumi_ad_show", true);
		if (YumiDebug.isDebugMode()) {
			StringBuilder sb = new StringBuilder();
			if (ads != null) {
				for (String s : ads) {
					sb.append(s).append(";");
				}
			}
			ZplayDebug.i_s(TAG, "yumi_ad_show(" + sb + ")", true);
		}
		if (null != webView && !destroyed && !timedOut) {// 该方法在主线程中调用，由于jsCallback在子线程中调用，此处需要判空
			ZplayDebug.i_s(TAG, "javascript:yumi_ad_show not null", true);
			if (adResponse != null) {
				adResponse.getAdContent().setShowUrls(ads);
			}
			onInterstitialShow("");
		} else {
			ZplayDebug.i_s(TAG, "javascript:yumi_ad_show is null", true);
		}
	}

	/**
	 * js以旧的形式回调点击，转调带完整参数的点击接口
	 */
	@JavascriptInterface
	public void yumi_ad_click(String x) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				invokeJSMethod(webView, "(function() {CallAppObject.yumi_ad_click([window.ADARGUMENTS[0].clickUrl], [], [], [], [], window.ADARGUMENTS[0].isdownload ? 1 : 0, true, window.ADARGUMENTS[0].isdownload ? window.ADARGUMENTS[0].downloadurl : window.ADARGUMENTS[0].openurl, window.ADARGUMENTS[0].packagename, window.ADARGUMENTS[0].version, window.ADARGUMENTS[0].name);})()");
			}
		});
	}

	@JavascriptInterface
	public void yumi_ad_click(final String[] clickUrls, final String[] clickDownloadUrls, final String[] downloadedUrls, final String[] downloadCancelUrls, final String[] activatedUrls, final int clickType, final boolean isClose, final String resUrl,
			final String packageName, final int version, final String appName) {
		// Posted to the UI thread for the same reason as yumi_ad_show.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				handleJsClick(clickUrls, clickDownloadUrls, downloadedUrls, downloadCancelUrls, activatedUrls, clickType, isClose, resUrl, packageName, version, appName);
			}
		});
	}

	/**
	 * Copies the page's click data into the ad content, with array values stored as JSON array
	 * text, then opens the deep link. When there is no deep link or it cannot be opened, it falls
	 * back to ClickHandler, and then reports the click. isClose is checked even when the guard
	 * skipped the click, so a page can still close the dialog after a timeout.
	 */
	private void handleJsClick(final String[] clickUrls, final String[] clickDownloadUrls, final String[] downloadedUrls, final String[] downloadCancelUrls, final String[] activatedUrls, final int clickType, final boolean isClose, final String resUrl,
			final String packageName, final int version, final String appName) {
		if (YumiDebug.isDebugMode()) {
			ZplayDebug.i_s(TAG, "javascript:yumi_ad_click_url:" + clickUrls, true);
			ZplayDebug.i_s(TAG, "javascript:yumi_ad_click_clickDownloadUrl:" + clickDownloadUrls, true);
			ZplayDebug.i_s(TAG, "javascript:yumi_ad_click_downloadedUrl:" + downloadedUrls, true);
			ZplayDebug.i_s(TAG, "javascript:yumi_ad_click_downloadCancelUrl:" + downloadCancelUrls, true);
			ZplayDebug.i_s(TAG, "javascript:yumi_ad_click_activatedUrl:" + activatedUrls, true);
			ZplayDebug.i_s(TAG, "javascript:yumi_ad_click_clickType:" + clickType, true);
			ZplayDebug.i_s(TAG, "javascript:yumi_ad_click_isclose:" + isClose, true);
			ZplayDebug.i_s(TAG, "javascript:yumi_ad_click_resUrl:" + resUrl, true);
			ZplayDebug.i_s(TAG, "javascript:yumi_ad_click_packagename:" + packageName, true);
			ZplayDebug.i_s(TAG, "javascript:yumi_ad_click_version:" + version, true);
			ZplayDebug.i_s(TAG, "javascript:yumi_ad_click_name:" + appName, true);
		}
		try {
			if (null != webView && !destroyed && !timedOut && adResponse != null) {

				AdContent content = adResponse.getAdContent();
				content.setClickUrls(clickUrls);
				content.setClickType(clickType);
				content.setResUrl(resUrl);
				content.setPackageName(packageName);
				content.setVersion(version);
				content.setAppName(appName);
				content.setDownloadedUrl(toJsonArray(downloadedUrls));
				content.setClickDownloadUrl(toJsonArray(clickDownloadUrls));
				content.setDownloadCancelUrl(toJsonArray(downloadCancelUrls));
				content.setActivatedUrl(toJsonArray(activatedUrls));

				String deepLinkUrl = content.getDeepLinkUrl();
				if (CollectionUtils.isNotEmpty(deepLinkUrl)) {
					if (!DeepLinkOpener.open(activity, deepLinkUrl)) {
						ClickHandler.handleClick(content, activity, webView, AdType.TYPE_INTERSTITIAL);
					}
				} else {

					ClickHandler.handleClick(content, activity, webView, AdType.TYPE_INTERSTITIAL);
				}
				onInterstitialClick();
			}

			if (isClose) {
				if (null != dialog && dialog.isShowing()) {
					dialog.cancel();
				}
			}
		} catch (Exception e) {
			ZplayDebug.e_s(TAG, "", e, true);
		}
	}

	/**
	 * Example: {"a","b"} becomes ["a","b"]; null becomes "[]".
	 */
	private static String toJsonArray(String[] urls) {
		return urls == null ? "[]" : new JSONArray(Arrays.asList(urls)).toString();
	}

	/**
	 * 通过WebView执行js方法 参数0为需要执行的js方法体
	 * 
	 * @param method
	 */
	public void invokeJSMethod(WebView webView, String method) {
		if (YumiDebug.isDebugMode()) {
			ZplayDebug.i_s(TAG, "invokeJSMethod(" + method + ")", true);
		}
		if (webView == null) {
			return;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 使用系统方法
			try {
				webView.evaluateJavascript(method, new ValueCallback<String>() {
					@Override
					public void onReceiveValue(String value) {
						logValue(value);
					}

					public void logValue(String value) {
						ZplayDebug.i_s(TAG, "value=" + value, true);
					}
				});
			} catch (Exception e) { // 回退到loadUrl执行js
				webView.loadUrl("javascript:" + method);
			}

		} else {
			webView.loadUrl("javascript:" + method);
		}
	}

	/**
	 * Lets outside code mark the ad ready without going through the page-load path.
	 */
	public void setStatusPrepared() {
		state = InterstitialState.PREPARED;
	}

	/**
	 * Calls the listener directly without a null check, so it needs a live listener; destroy()
	 * sets the field to null.
	 */
	public void pushListenerPrepare() {
		listener.onPrepared("富媒体插屏准备完成");
	}

	/**
	 * this enum class is used to indicate the status of Interstitial instance.
	 */
	public static enum InterstitialState {

		/** there is no request or display acts yet. */
		NO_ACTION,
		/** the ad is being requested. */
		REQUESTING,
		/** the ad is ready for display. */
		PREPARED,
	}

	/**
	 * Watches the ad page load. It starts a 4 s timeout at page start, polls progress once per
	 * second from onPageFinished until the page is complete, and turns link navigation into ad
	 * clicks.
	 */
	private class InterstitialWebClient extends YumiWebviewClient {

		@Override
		public void onPageStarted(final WebView view, String url, Bitmap favicon) {
			// Both flags are reset on every page start, and each start posts its own timeout
			// runnable.
			pageLoaded = false;
			timedOut = false;
			// If the page has not reached 100% after 4000 ms, the ad is marked timed out and
			// reported as SHOW_TIMEOUT. The timed-out flag then blocks preparing, showing and
			// clicks for that page.
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					onLoadTimeout(view);
				}

			}, 4000L);
			super.onPageStarted(view, url, favicon);
		}

		public void onLoadTimeout(WebView view) {
			if (!pageLoaded) {
				try {
					timedOut = true;
					ZplayDebug.v_s(TAG, "插屏加载超时", true);
					reportShowFailed(Failed.SHOW_TIMEOUT);
					if (view != null) {
						view.stopLoading();
					}
				} catch (Exception e) {
					ZplayDebug.e_s(TAG, "onOutTime error ", e, true);
				}
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Always returns true, so the WebView never navigates by itself. Render type 8 ignores
			// navigation here and reports clicks through the JS bridge instead.
			if (adContent.getRenderType() != 8) {
				// Redirect mode 0: any navigation counts as a click, and its URL becomes the
				// landing page. Other modes: only URLs containing "clickFlag=zplay" count; any
				// other navigation is dropped silently.
				if (adContent.getRedirectMode() == 0) { // 点击重定向模式为0时，服务器无法处理，将该地址为落地页地址，由客户端处理。

					ZplayDebug.v_s(TAG, "服务器无法处理，跳转地址为：" + url, true);
					adContent.setResUrl(url);
				} else {
					if (!url.contains("clickFlag=zplay")) {

						return true;
					}

					ZplayDebug.v_s(TAG, "检测到跳转 url=" + url, true);
				}

				// The dialog is closed before the click is handled, so the dismiss report and the
				// click report are both sent for one tap.
				dialog.cancel();

				String deepLinkUrl = adContent.getDeepLinkUrl();
				if (CollectionUtils.isNotEmpty(deepLinkUrl)) {
					if (!DeepLinkOpener.open(activity, deepLinkUrl)) {
						ClickHandler.handleClick(adContent, activity, view, AdType.TYPE_INTERSTITIAL);
					}
				} else {

					ClickHandler.handleClick(adContent, activity, view, AdType.TYPE_INTERSTITIAL);
				}
				onInterstitialClick();

			}

			return true;
		}

		@Override
		public void onPageFinished(final WebView view, final String url) {
			// Nothing happens after a timeout. Otherwise, when this check fails the same check is
			// scheduled again 1 s later, so a page that finishes below 100% is re-examined until
			// it completes or the timeout fires.
			if (!timedOut) {
				int progress = view.getProgress();
				ZplayDebug.v_s(TAG, "插屏进度=" + progress + "%", true);
				// pageLoaded makes the prepare-or-show step below run at most once per page start.
				if (progress >= 100 && !pageLoaded) {
					pageLoaded = true;

					if (preloadMode == 1) // 预加载模式
					{
						onInterstitialPrepare("");
					} else // 直接加载模式
					{
						dialog.show();
					}
					// Tells the page the usable viewport as yumi_ad_jsCallBack(width, height).
					// Example: a non-full-screen 1080x1920 display with a 63 px status bar sends
					// yumi_ad_jsCallBack(1080,1857).
					if (PhoneInfoGetter.isFullScreen(activity)) // 全屏时直接使用屏幕宽高，否则扣除状态栏高度
					{
						DisplayMetrics dMetrics = activity.getResources().getDisplayMetrics();
						String method = String.format("yumi_ad_jsCallBack(%s,%s)", dMetrics.widthPixels, dMetrics.heightPixels);
						ZplayDebug.i_s(TAG, "JS_METHOD_JS_CALLBACK=" + method, true);

						invokeJSMethod(view, method);
					} else {
						// -1 marks "status bar height unknown"; in that case the full display
						// height is sent.
						int statusBarHeight = -1;
						Resources resources = activity.getResources();
						DisplayMetrics dMetrics = resources.getDisplayMetrics();
						int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
						if (resourceId > 0) {
							statusBarHeight = resources.getDimensionPixelSize(resourceId);
						}
						String method;
						if (statusBarHeight != -1) {
							method = String.format("yumi_ad_jsCallBack(%s,%s)", dMetrics.widthPixels, dMetrics.heightPixels - statusBarHeight);
						} else {
							method = String.format("yumi_ad_jsCallBack(%s,%s)", dMetrics.widthPixels, dMetrics.heightPixels);
						}
						ZplayDebug.i_s(TAG, "JS_METHOD_JS_CALLBACK=" + method, true);

						invokeJSMethod(view, method);
					}
				} else {
					mainHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							ZplayDebug.v_s(TAG, "过1秒后再次检测进度", true);
							onPageFinished(view, url);
						}
					}, 1000);
				}
			}
		}

	}

	/**
	 * Set to null by destroy(); most methods that use it assume it is still set.
	 */
	private Activity activity;
	/**
	 * Shared by buildAdView, preloadAd, the JS bridge and the click reports. It is set to null
	 * only by destroy().
	 */
	private WebView webView;
	private Dialog dialog;
	private FrameLayout contentLayout;
	private FrameLayout rootLayout;
	private FrameLayout closeArea;
	private InterstitialListener listener;
	private String adLocationId;
	private AdInfo adResponse;
	/**
	 * Bound to the Looper of the thread that builds the instance, so construction must happen on a
	 * thread that has one, normally the UI thread. The load timeout and the progress polling run
	 * on it.
	 */
	private Handler mainHandler = new Handler(Looper.myLooper());
	// 开始展示的时间
	private long showStartTime;
	// 开始请求的时间
	private long requestStartTime;
	/**
	 * True once the current page reached 100%; reset at each page start.
	 */
	private boolean pageLoaded;
	/**
	 * Set only by destroy(); checked by the response callback, showInterstitial and the JS bridge.
	 */
	private boolean destroyed;
	/**
	 * Set by the 4 s load timeout; it blocks prepare, show and click handling for that page.
	 */
	private boolean timedOut;
	private AdContent adContent;
	private Button closeButton;
	/**
	 * 0 hides the close area; any other value leaves it visible.
	 */
	private int closeMode;
	/**
	 * 1 loads the page during the request and reports ready when it finishes; 0 reports ready at
	 * once and loads the page when showInterstitial is called.
	 */
	private int preloadMode;
	// common
	private String appId;
	private String slotId;
	private String appVersion;
	private String appPackage;
	private String platformId;
	private int appCategory;// 应用类别
	// 当前插屏状态
	private InterstitialState state;

	// 视频播放控制管理器
	private InterstitialVideoView videoView;
	/**
	 * Present only after an inset ad was requested; destroy() forwards to it.
	 */
	private InSetInterstitialAdsProxy insetAdController;
	/**
	 * Present only after a playable ad was requested; showInterstitial presents through it.
	 */
	private PlayableAdProxy playableLoader;
}
