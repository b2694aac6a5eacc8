package com.sf.sdk;

import com.sf.sdk.data.SFProductDetails;

import java.util.List;

public interface SFLocaleCurrencyListener {
    void onLocaleCurrency(List<SFProductDetails> details);
}
