// Stand-in for AppLovin's AppLovinSdkConfiguration: no test devices are registered, so test mode is off.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    public boolean isTestModeEnabled() {
        return false;
    }
}
