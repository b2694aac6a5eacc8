/*
 * Video ad callbacks; AdStatisticsListener forwards load, error and reward here.
 */
package rentebex.listeners;

public interface VideoAdListener {
    /** 广告加载完成 */
    void onDataResuest();

    void onError(int code, String msg);

    /** 获得奖励 */
    void onReward();
}
