/* Stand-in for the map SDK's initializer (com.baidu.mapapi.SDKInitializer): keeps the application
   context that the stand-in loads resources from. No key check, no map service. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        if (sContext == null) {
            throw new IllegalStateException("SDKInitializer.initialize has not been called");
        }
        return sContext;
    }
}
