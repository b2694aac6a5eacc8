// Stand-in for AppLovin MAX's MaxReward (11.x shape).
package com.applovin.mediation;

public interface MaxReward {
}
