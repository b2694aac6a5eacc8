/*
 * Empty base type that both BaseAd and StartAd extend.
 */
package rentebex.modules;

public abstract class ZAd {
}
