/*
 * Gathers request parameters into one JSON object, encrypts it with DesBase64Encoder, URL-encodes
 * it and sends it through HttpRequest with the given callback. Plain values become string fields,
 * initBackData and requestBackData become nested objects when their text parses as JSON, and map
 * values become nested objects. A JSON body set with setJsonBody replaces all of these. send gives
 * up without calling the callback when the body is empty or "{}", and calls it with null when an
 * exception escapes.
 */
package com.zenrimex.android.sdk.ads.self.request;

import android.content.Context;

import com.zenrimex.android.sdk.ads.utils.ZplayDebug;
import com.zenrimex.android.sdk.ads.utils.network.AdRequestCallback;
import com.zenrimex.android.sdk.ads.utils.network.HttpRequest;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestBuilder {
	
	private Context context;
	private String url;
	private Map<String, String> params;//普通参数
	private Map<String, List<String>> arrayParams;//数组参数参数的值会被当成一个json数组
	private Map<String, Map<String, String>> objectParams;//对象参数，键是要转换成的json对象的字段名，值中的每一项会成为该json对象的字段

	private JSONObject jsonBody;
	private String requestBody;

	private AdRequestCallback callback;

	/**
	 * params exists from the start; objectParams is created on the first map put.
	 */
	public RequestBuilder(String url , Context context){
		this.url = url;
		this.context = context;
		params = new HashMap<String, String>();
	}

	/**
	 * A repeated key replaces the earlier value.
	 */
	public RequestBuilder put(String key, String value){
		params.put(key, value);
		return this;
	}

	/**
	 * Numbers are stored as text, so put("n", 5) is sent as "n":"5".
	 */
	public RequestBuilder put(String key, int value){
		params.put(key, String.valueOf(value));
		return this;
	}
	
	public RequestBuilder put(String key, long value){
		params.put(key, String.valueOf(value));
		return this;
	}

	/**
	 * The map is kept as given and read only when send runs, so later changes to it are sent.
	 */
	public RequestBuilder put(String key, Map<String, String> value){
		if(objectParams == null){
			objectParams = new HashMap<String, Map<String,String>>();
		}
		objectParams.put(key, value);
		return this;
	}
	
	public RequestBuilder setJsonBody(JSONObject jsonBody) {
		this.jsonBody = jsonBody;
		return this;
	}

	public void send(AdRequestCallback callback){
		this.callback = callback;
		try {

			JSONObject initBackData = null , requestBackData = null;
			// Removed from the plain fields only when it parses; text such as "abc" stays as a
			// string field.
			String initBackDataText = params.get("initBackData");
			if(initBackDataText != null){
				try {
					initBackData = new JSONObject(initBackDataText);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(initBackData != null){
				params.remove("initBackData");
			}

			String requestBackDataText = params.get("requestBackData");
			if(requestBackDataText != null){
				try {
					requestBackData = new JSONObject(requestBackDataText);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(requestBackData != null){
				params.remove("requestBackData");
			}
			JSONObject jsonObject = new JSONObject(params);
			if(initBackData != null){
				try {
					jsonObject.put("initBackData", initBackData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(requestBackData != null){
				try {
					jsonObject.put("requestBackData", requestBackData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			if(arrayParams != null){
				Set<String> keys = arrayParams.keySet();
				for(String key : keys){
					List<String> value = arrayParams.get(key);
					JSONArray jsonArray = new JSONArray(value);
					try {
						jsonObject.put(key, jsonArray);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// A JSONException here stops adding the remaining object fields, but the request still
			// goes out.
			try {
				if(objectParams != null){
					Set<String> keys = objectParams.keySet();
					for(String key : keys){
						Map<String, String> value = objectParams.get(key);
						Set<String> vkeys = value.keySet();
						JSONObject jsonValue = new JSONObject();
						for(String vkey : vkeys){
							jsonValue.put(vkey, value.get(vkey));
						}
						// Object fields are added last, so one with the same key as a plain field
						// replaces it.
						jsonObject.put(key, jsonValue);
					}
				}
			} catch (JSONException e) {
				ZplayDebug.e_s("ZplayADWebHandler", "", e, true);
			}
			// A body set with setJsonBody wins and every put value is ignored.
			if(jsonBody != null){
				requestBody = jsonBody.toString();
			}else{
				requestBody = jsonObject.toString();
			}
			
			// Nothing is sent and the callback is not called in this case.
			if(requestBody == null || "".equals(requestBody) || "{}".equals(requestBody)){
				return;
			}

			ZplayDebug.v_s("ZplayADWebHandler", ""+requestBody, true);

			// encrypt returns null on failure; URL encoding then escapes "+", "/" and "=" and
			// turns the spaces from base64Encode into "+".
			requestBody = DesBase64Encoder.encrypt(requestBody);
			requestBody = URLEncoder.encode(requestBody,"UTF-8");
			requestBody = "" + requestBody;

			HttpRequest.create(context , url , requestBody , callback).execute();
		}catch (Exception e){
			// Any exception during building or sending reports null to the callback.
			ZplayDebug.e_s("ZplayADWebHandler", "request error : ", e, true);
			callback.onResponse(null);
		}
	}

	
}
