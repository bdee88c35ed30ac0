/*
 * Handles a click on an ad by choosing an action from the content's click-action code. On Google
 * Play builds code 1 becomes 3. For types "9" and "15", when a view is given, the click URL is
 * filled with values taken from that view through ResourceResolver and stored back on the content.
 * Code 1 ends in confirmThenOpen, after an asynchronous resolve of the real link for types "9" and
 * "15"; code 2 opens BrowserOpener; code 5 tries the app store; every other code, and a failed
 * code 5, sends a VIEW intent for the URL and falls back to BrowserOpener if startActivity throws.
 */
package com.zenrimex.android.sdk.ads.self.request;

import android.app.Activity;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.cysarel.support.AppInstaller;
import com.zenrimex.android.sdk.ads.config.SdkInfo;
import com.zenrimex.android.sdk.ads.publish.YumiSettings;
import com.zenrimex.android.sdk.ads.publish.enumbean.AdType;
import com.zenrimex.android.sdk.ads.self.entity.AdContent;
import com.zenrimex.android.sdk.ads.self.module.resolver.ResourceResolver;
import com.zenrimex.android.sdk.ads.self.ui.AdView;
import com.zenrimex.android.sdk.ads.utils.ZplayDebug;
import com.zenrimex.android.sdk.ads.utils.browser.BrowserOpener;
import com.zenrimex.android.sdk.ads.utils.file.FileUtils;
import com.zenrimex.android.sdk.ads.utils.views.DialogUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClickHandler {

	private static String tag = "";
	private static boolean debug = true;

	public static void handleClick(AdContent content, Activity activity, View clickView, AdType adType) {
		// Same handling with no dismiss listener.
		handleClick(content, activity, clickView, adType, null);
	}

	public static void handleClick(final AdContent content, final Activity activity, final View clickView, final AdType adType,final OnDismissListener onDismissListener) {

        int clickthrough = content.getClickAction();

        // Code 3 has no case in the switch below, so such clicks take the default path of opening
        // the URL with an intent.
        if (YumiSettings.isGooglePlayVersions()) {
            if (clickthrough == 1) {
                clickthrough = 3;
            }
        }

		String type = content.getType();
		String clickUrl = content.getResUrl();
		
		// An empty URL stops the click before any branch runs.
		if(TextUtils.isEmpty(clickUrl)){
			ZplayDebug.v_s(tag, "resUrl 为空，不执行以下操作", debug);
			return;
		}
		
		if(clickView != null){

			// Native ads pass the view as is; other ad types need an AdView here, or the cast
			// throws ClassCastException.
			if("9".equals(type) || "15".equals(type)){
				
				if (adType == AdType.TYPE_NATIVE) {
					clickUrl = ResourceResolver.fillNativeClickUrl(clickUrl, clickView);
				} else {
					clickUrl = ResourceResolver.fillClickUrl(clickUrl, (AdView) clickView);
				}

				// Stored back because the code below reads the URL from the content again.
				content.setResUrl(clickUrl);
			}	
		}
        switch (clickthrough) {
            case 1:
                if (!"9".equals(type) && !"15".equals(type)) {
                    confirmThenOpen( content,  activity, adType);
                    return;
                }
                // 先解析出真实的跳转地址和clickid，再继续处理
                ResourceResolver.resolve(clickUrl, new ResourceResolver.ResolveCallback() {
					
					@Override
					public void onResolved(String response) {
						
						// The link and click id are replaced only when the response parses, its
						// status is 0 and a data object exists; in every other case, including a
						// JSON error, confirmThenOpen still runs with the content unchanged.
						String url = null;
						String clickid = null;
						try {
							JSONObject jsonResponse = new JSONObject(response);
							int statusCode = jsonResponse.optInt("");
							if(statusCode == 0){
								JSONObject jsonData = jsonResponse.optJSONObject("data");
								if(jsonData != null){
									url = jsonData.optString("dstlink");
									clickid = jsonData.optString("clickid");
									content.setClickId(clickid);
									content.setResUrl(url);
								}
							}
						} catch (JSONException e) {
							ZplayDebug.e_s(tag, "", e, debug);
						}
						confirmThenOpen( content,  activity, adType);
					}
				});
                // Returns at once; the open happens later in the callback.
                return;
            case 2:
                ZplayDebug.v_s(tag, "点击打开网页", debug);
                BrowserOpener.open(activity, content, onDismissListener);
                return;
            case 5:
                // The store is treated as opened only when a package name is set and openAppStore
                // returns true; otherwise control breaks out to the intent below.
                if (!TextUtils.isEmpty(content.getPackageName()) && AppInstaller.openAppStore(activity, content.getAppStorePackage(), content.getPackageName())) {
                    ZplayDebug.v(tag, "already opened app store", debug);
                    return;
                } else {
                    ZplayDebug.v(tag, String.format("open app store failed, appStorePackage: %s, package: %s, delivery to default operation.", content.getAppStorePackage(),content.getPackageName()), debug);
                }
                break;
            default:
                break;
        }

		ZplayDebug.v_s(tag, "", debug);
		Uri uri = Uri.parse(content.getResUrl());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		PackageManager pm = activity.getPackageManager();
		// The number of matching activities is only logged; startActivity is tried either way.
		List<ResolveInfo> appList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		ZplayDebug.v_s(tag, "" +appList.size()+ "个打浏览器可以打开 ", debug);
		try{
			// When no activity handles the URI, startActivity throws and the in-app browser is
			// used instead.
			activity.startActivity(intent);
		}catch (Exception e){
			ZplayDebug.v_s(tag,  "无法找到系统浏览器，使用内置浏览器",  debug);
			BrowserOpener.open(activity, content, onDismissListener);
		}
	}
	
	/**
	 * With the download-confirm feature off, the file download starts at once; with it on, a
	 * dialog asks first, accepting starts the download and declining opens the browser for any ad
	 * type except TYPE_MEDIA, without a dismiss listener.
	 */
	private static void confirmThenOpen(final AdContent content, final Activity activity,
			final AdType adType) {
		if (!SdkInfo.isFeatureEnabled(content.getDownloadConfirm())) {
			ZplayDebug.v_s(tag, "", debug);
			FileUtils.download(activity, content, false);
			
		} else {
			DialogUtils.showConfirmDialog(activity, new DialogUtils.DialogCallback() {
				
				@Override
				public void onResult(boolean result) {
					if(result == true){
						ZplayDebug.v_s(tag, "", debug);
						FileUtils.download(activity, content, false);
					}else{
						if(adType != AdType.TYPE_MEDIA){
							BrowserOpener.open(activity, content);
						}
					}
				}
			});
		}
	}

}
