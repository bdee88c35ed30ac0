/*
 * Turns an ad response body into an AdBean by decrypting it with XxteaCipher into a JSON string
 * and mapping that string onto the bean. Cache metadata comes from the response headers. A JSON
 * mapping failure is returned as an error response instead of being thrown.
 */
package com.cysarel.net.request;

import com.cysarel.core.AdBean;
import com.cysarel.http.NetworkResponse;
import com.cysarel.http.RequestError;
import com.cysarel.http.Response;
import com.cysarel.http.toolbox.BaseRequest;
import com.cysarel.http.toolbox.HttpHeaderParser;
import com.cysarel.json.JsonObjectMapper;
import com.cysarel.view.crypto.XxteaCipher;

import org.json.JSONException;

public class AdRequest extends BaseRequest<AdBean> {


    public AdRequest(String url, Response.ResponseListener<AdBean> listener, Response.ResponseErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    @Override
    protected Response<AdBean> parseNetworkResponse(NetworkResponse response) {
        String content = XxteaCipher.decryptToString(response.data, "");
        JsonObjectMapper objectMapper = new JsonObjectMapper();
        try {
            // The parsed bean and the header-derived cache entry are delivered together as one
            // success.
            return Response.success(objectMapper.fromJson(AdBean.class, content), HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException e) {
            return Response.error(new RequestError(e));
        }
    }
}
