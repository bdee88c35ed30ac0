package com.zenrimex.android.sdk.ads.self.request;

import com.zenrimex.android.sdk.ads.self.entity.AdContent;
import com.zenrimex.android.sdk.ads.self.entity.AdInfo;
import com.zenrimex.android.sdk.ads.utils.ZplayDebug;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Reads a self-served ad response: the top-level keys fill the {@link AdInfo}, the first bid of
 * the first seat ({@code seatbid[0].bid[0]}) fills its {@link AdContent}. Keys are the field names.
 */
public class AdResponseParser {

    private static final String TAG = "AdResponseParser";

    /** The ad, or null when the response has no bid or cannot be read. */
    public static AdInfo parse(JSONObject response) {
        try {
            // The bid is read first. A response with no seatbid[0].bid[0], or a null response,
            // throws and gives null before anything is filled.
            JSONObject bid = response.getJSONArray("seatbid").getJSONObject(0).getJSONArray("bid").getJSONObject(0);
            AdInfo info = fill(new AdInfo(), response);
            info.setAdContent(fill(new AdContent(), bid));
            return info;
        } catch (Exception e) {
            ZplayDebug.e_s(TAG, "ad response parsing failed", e, true);
            return null;
        }
    }

    private static <T> T fill(T target, JSONObject json) throws Exception {
        // Only fields declared on the target's own class are read.
        for (Field field : target.getClass().getDeclaredFields()) {
            String key = field.getName();
            // Absent or JSON-null keys keep the field's default. Static fields are never touched.
            if (!json.has(key) || json.isNull(key) || Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            Class<?> type = field.getType();
            if (type == int.class) {
                // getInt also accepts numeric strings such as "3". Other text throws and fails the
                // parse.
                field.setInt(target, json.getInt(key));
            } else if (type == boolean.class) {
                field.setBoolean(target, json.getBoolean(key));
            } else if (type == String.class) {
                field.set(target, json.getString(key));
            } else if (type == AdContent.CloseConfig.class) {
                field.set(target, fill(new AdContent.CloseConfig(), json.getJSONObject(key)));
            }
        }
        return target;
    }
}
