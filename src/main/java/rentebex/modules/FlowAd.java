package rentebex.modules;

/**
 * An ad platform that can build information-flow (native) ads.
 */
public interface FlowAd {
    FlowDataAd createAd();
}
