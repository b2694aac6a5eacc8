/*
 * Immutable init settings made through the nested Builder: each setter stores one value and
 * returns the builder for chaining, and build copies the three values into a new SFInitParams.
 */
package com.sf.sdk.data;

/**
 * App id, key and orientation (1 portrait, 2 landscape) for SFPlatform.init.
 */
public class SFInitParams {
    private final String appID;
    private final String appKey;
    private final int orientation;

    private SFInitParams(Builder builder) {
        appID = builder.appID;
        appKey = builder.appKey;
        orientation = builder.orientation;
    }

    public String getAppID() {
        return appID;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getOrientation() {
        return orientation;
    }

    public static class Builder {
        private String appID;
        private String appKey;
        /**
         * Stays 1 (portrait) when setOrientation is never called; build checks neither this value
         * nor whether the id and key were set.
         */
        private int orientation = 1;

        public Builder setAppID(String appID) {
            this.appID = appID;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public SFInitParams build() {
            return new SFInitParams(this);
        }
    }
}
