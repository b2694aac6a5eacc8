// Stand-in for AppLovin MAX's MaxError (11.x shape).
package com.applovin.mediation;

public interface MaxError {
    int getCode();

    String getMessage();
}
