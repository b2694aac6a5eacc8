package com.sf.sdk.analytics;

import com.sf.sdk.SFRequestListener;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFRoleData;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.model.DeletionData;
import com.sf.sdk.plugin.Plugin;

import java.util.List;
import java.util.Map;

/**
 * Data reporting plugin
 */
public interface AnalyticsPlugin extends Plugin {
    /**
     * Report that the user sets the unique ID
     * @param id The unique ID of the user at [String]
     */
    void setUserId(String id);

    /**
     * Report login start
     *
     * @param loginType Login type
     */
    void onLoginBegin(int loginType);

    /**
     * Report link start
     * @param loginType Login type
     * @param sfUser The player's user information at [SFUser]
     */
    void onLinkBegin(int loginType, SFUser sfUser);

    /**
     * Report successful registration
     * @param user The registered user at [SFUser]
     */
    void onRegister(SFUser user);

    /**
     * Report completion of item purchase
     * @param order The order object at [SFOrder]
     */
    void onPurchaseSuccess(SFOrder order);

    /**
     * Report payment success
     * @param order The order object at [SFOrder]
     */
    void onPaymentSuccess(SFOrder order);

    /**
     * Report the start of item purchase
     * @param order The order object at [SFOrder]
     */
    void onPurchaseBegin(SFOrder order);

    /**
     * Report the payment error
     * @param order The order at [SFOrder]
     * @param code Payment failure code
     * @param message Payment failure information
     */
    void onPaymentFailed(SFOrder order, int code, String message);

    /**
     * Report tutorial completion
     * @param module Module at [String]
     * @param slide The name of a step in a module at [String]
     */
    void onCompleteTutorial(String module, String slide);

    /**
     * Called on registration with the default module code
     * @param module Module at [String]
     */
    void onRegistered(String module);

    /**
     * Report custom events
     * @param eventName Event name (letters and underscores only)
     * @param moduleCode Module code
     * @param parameters Event parameters
     * @param listener The listener at [SFRequestListener]
     */
    void onTrackEvent(String eventName, String moduleCode, Map<String, Object> parameters, SFRequestListener listener);

    /**
     * Report a game server error
     * @param module Server message module at [String]
     * @param command Server message command at [String]
     * @param errorCode Error code at [String]
     */
    void onGameServerError(String module, String command, String errorCode);

    /**
     * Report new player roles
     * @param role The player role at [SFRoleData]
     */
    void onCreateRole(SFRoleData role);

    /**
     * Report game score
     * @param score Game score at [float]
     * @param message The user's comment at [String]
     */
    void onGameCustomReview(float score, String message);

    /**
     * Report player level increase
     * @param role The player role at [SFRoleData]
     */
    void onLevelUp(SFRoleData role);

    /**
     * Report entering the game
     * @param role The player role at [SFRoleData]
     */
    void onEnterGame(SFRoleData role);

    /**
     * Report exit game
     * @param role The player role at [SFRoleData]
     */
    void onExitGame(SFRoleData role);

    /**
     * Report initialization failure
     * @param code Error code at [int]
     * @param message Error message at [String]
     */
    void onInitFailed(int code, String message);

    /**
     * Report initialization success
     */
    void onInitSuccess();

    /**
     * Report link success
     * @param sfUser The player's user information at [SFUser]
     */
    void onLinkSuccess(SFUser sfUser);

    /**
     * Report login success
     * @param sfUser The player's user information at [SFUser]
     */
    void onLoginSuccess(SFUser sfUser);

    /**
     * Report logouts
     */
    void onLogout();

    /**
     * Report account deletion
     * @param data Deletion request data at [DeletionData]
     */
    void onDeleted(DeletionData data);

    /**
     * Report email verification
     * @param playerId Player ID at [String]
     * @param channelId Channel ID at [String]
     */
    void onEmailVerify(String playerId, String channelId);

    /**
     * Report invitation to friends
     * @param channelId Channel code at [String]
     * @param friendChannelIds List of channel IDs at [List<String>]
     */
    void onInviteFriend(String channelId, List<String> friendChannelIds);

    /**
     * Report order recheck
     * @param sfOrder Order information at [SFOrder]
     */
    void onRecheckOrder(SFOrder sfOrder);

    /**
     * Report custom events, passing the listener
     * @param eventName Event name (letters and underscores only)
     * @param parameters Event parameters
     * @param listener The listener at [SFRequestListener]
     */
    void onTrackEventDefault(String eventName, Map<String, Object> parameters, SFRequestListener listener);

    /**
     * Report consume success
     * @param sfOrder Order information at [SFOrder]
     */
    void onConsumeSuccess(SFOrder sfOrder);

    /**
     * Is it enabled
     * @return The result value at [boolean]
     */
    boolean isEnabled();
}
