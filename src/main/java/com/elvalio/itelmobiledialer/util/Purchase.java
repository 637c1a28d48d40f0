/*
 * Parses the fields IabHelper uses from a store purchase JSON and keeps the exact JSON text and
 * signature it was built from alongside them.
 */
package com.elvalio.itelmobiledialer.util;

import org.json.JSONException;
import org.json.JSONObject;

/** One purchase as the store signed it: its JSON (productId, purchaseToken, developerPayload) and signature. */
public class Purchase {
    private final String sku;
    private final String token;
    private final String developerPayload;
    private final String originalJson;
    private final String signature;

    public Purchase(String json, String signature) throws JSONException {
        JSONObject o = new JSONObject(json);
        // getString throws JSONException when productId or purchaseToken is absent, so every
        // Purchase has both; optString instead yields an empty string for a missing
        // developerPayload.
        this.sku = o.getString("productId");
        this.token = o.getString("purchaseToken");
        this.developerPayload = o.optString("developerPayload");
        this.originalJson = json;
        this.signature = signature;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
