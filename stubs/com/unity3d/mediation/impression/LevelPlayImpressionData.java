/*
 * Stand-in for LevelPlay's impression data (see LevelPlay): what one shown ad earned.
 */
package com.unity3d.mediation.impression;

public class LevelPlayImpressionData {
    private final String mediationAdUnitId;
    private final String adFormat;
    private final String adNetwork;
    private final Double revenue;
    private final String country;

    public LevelPlayImpressionData(String mediationAdUnitId, String adFormat, String adNetwork, Double revenue, String country) {
        this.mediationAdUnitId = mediationAdUnitId;
        this.adFormat = adFormat;
        this.adNetwork = adNetwork;
        this.revenue = revenue;
        this.country = country;
    }

    public String getMediationAdUnitId() {
        return mediationAdUnitId;
    }

    public String getAdFormat() {
        return adFormat;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public Double getRevenue() {
        return revenue;
    }

    public String getCountry() {
        return country;
    }
}
