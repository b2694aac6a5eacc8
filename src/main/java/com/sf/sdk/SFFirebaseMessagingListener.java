package com.sf.sdk;

import com.sf.sdk.data.SFFirebaseMessage;

public interface SFFirebaseMessagingListener {
    void onFirebaseToken(String token);

    void onMessageReceived(SFFirebaseMessage message);
}
