/*
 * Picks the url WebViewPage loads: the community url when the intent asks for it, else the
 * customer service url from the domain info.
 */
package com.sf.sdk.ui.activity;

import com.sf.sdk.config.SdkConfig;
import com.sf.sdk.core.SdkCore;
import com.sf.sdk.model.DomainInfo;
import com.sf.sdk.util.UiUtils;

/**
 * Customer service page, or the community page when the extra "sf.enter.community" is true.
 */
public class ContactPage extends WebViewPage {

    @Override
    String getUrl() {
        String url;
        // A missing extra counts as false, so the customer service page is the default.
        if (getIntent().getBooleanExtra("sf.enter.community", false)) {
            SdkConfig.Community community = SdkCore.getInstance().getCommunityConfig();
            url = community == null ? null : community.getUrl(null);
        } else {
            DomainInfo domain = SdkCore.getInstance().getDomainInfo();
            url = domain == null ? null : domain.getCustomerUrl();
        }
        // WebViewPage closes when this returns null or empty, so the toast is the only feedback
        // the user gets.
        if (url == null || url.isEmpty()) {
            UiUtils.showToast(this, "R.string.sf_error_data_exception");
        }
        return url;
    }
}
