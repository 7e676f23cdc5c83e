/*
 * Stand-in for the Singular SDK's SingularAdData: the fields of one ad revenue report, in the
 * order they were set.
 */
package com.singular.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class SingularAdData {
    private final Map<String, Object> fields = new LinkedHashMap<String, Object>();

    public SingularAdData(String adPlatform, String currency, double revenue) {
        fields.put("adPlatform", adPlatform);
        fields.put("currency", currency);
        fields.put("revenue", revenue);
    }

    public SingularAdData withAdType(String adType) {
        fields.put("adType", adType);
        return this;
    }

    public SingularAdData withNetworkName(String networkName) {
        fields.put("networkName", networkName);
        return this;
    }

    public SingularAdData withAdUnitName(String adUnitName) {
        fields.put("adUnitName", adUnitName);
        return this;
    }

    public SingularAdData withAdPlacementName(String adPlacementName) {
        fields.put("adPlacementName", adPlacementName);
        return this;
    }

    public SingularAdData withAdGroupName(String adGroupName) {
        fields.put("adGroupName", adGroupName);
        return this;
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
