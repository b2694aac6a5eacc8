// Stand-in for AppsFlyer's AppsFlyerRequestListener (6.x shape).
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String message);
}
