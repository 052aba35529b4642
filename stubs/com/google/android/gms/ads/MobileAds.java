// Stand-in for Google Mobile Ads, which is not served here: ad services are not rebuilt.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Empty here; the real call initializes the SDK.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
