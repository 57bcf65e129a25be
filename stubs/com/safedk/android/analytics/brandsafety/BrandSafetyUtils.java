// Stand-in for SafeDK's ad-click detection (ad-service work, not rebuilt): it notes nothing.
package com.safedk.android.analytics.brandsafety;

import android.content.Intent;

public class BrandSafetyUtils {
    public static void detectAdClick(Intent intent, String packageName) {
    }
}
