// Stand-in for the Play services advertising id client: answers as a device without that service,
// so getAdvertisingIdInfo always fails with an IOException (the caller catches it).
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("advertising id service not available");
    }

    public abstract static class Info {
        public abstract String getId();
    }
}
