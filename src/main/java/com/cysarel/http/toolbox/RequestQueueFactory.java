package com.cysarel.http.toolbox;

import android.content.Context;

import com.cysarel.http.RequestQueue;

public class RequestQueueFactory {

    /** The context is not needed by this stack and may be null. */
    public static RequestQueue newRequestQueue(Context context) {
        // Each call makes a new queue; callers share one by keeping what this returns.
        return new RequestQueue();
    }
}
