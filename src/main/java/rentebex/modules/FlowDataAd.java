package rentebex.modules;

/**
 * One information-flow ad built by a FlowAd.
 */
public interface FlowDataAd {
}
