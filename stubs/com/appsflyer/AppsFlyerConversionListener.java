// Stand-in for AppsFlyer's AppsFlyerConversionListener (6.x shape); the app passes none, so no conversion data.
package com.appsflyer;

public interface AppsFlyerConversionListener {
}
