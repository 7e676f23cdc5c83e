/*
 * Turns a named event with a `Bundle` of parameters into a Singular JSON event. `logEvent` first
 * checks for one reserved name, `tp_ad_impression_revenue`; for that name `logAdRevenue` also
 * sends an ad-revenue record built from fixed bundle keys, and then the generic event is sent as
 * well.
 */
package plugin.tpnsingular;

import android.os.Bundle;
import android.util.Log;

import com.singular.sdk.Singular;
import com.singular.sdk.SingularAdData;

import org.json.JSONException;
import org.json.JSONObject;

public class TPNSingularBridge {
    private static final String TAG = "TPNSingular";

    public static void logEvent(String name, Bundle parameters) {
        // The reserved name triggers both reports: the ad-revenue record here, and the plain event
        // below with the same parameters. A null `name` throws here.
        if (name.equals("tp_ad_impression_revenue")) {
            logAdRevenue(parameters);
        }

        JSONObject jsonParameters = new JSONObject();
        for (String key : parameters.keySet()) {
            try {
                // A key whose value `JSONObject.put` rejects, such as a non-finite double, is
                // logged and left out; the remaining keys are still sent.
                jsonParameters.put(key, parameters.get(key));
            } catch (JSONException error) {
                Log.d(TAG, "Fail to add the parameter in event: " + name + " | " + key + ". Error: " + error.getMessage());
            }
        }

        Singular.eventJSON(name, jsonParameters);
    }

    public static void logAdRevenue(Bundle parameters) {
        String adType = parameters.getString("ad_format");
        String adNetworkPlatform = parameters.getString("ad_platform");
        String networkName = parameters.getString("ad_source");
        String adUnitName = parameters.getString("ad_unit_name");
        // `Bundle.getDouble` returns 0.0 for a missing key, and each `getString` returns null, so
        // a sparse bundle still produces a record.
        double revenue = parameters.getDouble("value");
        String screenName = parameters.getString("ad_location");
        String currency = parameters.getString("currency");
        String country = parameters.getString("country_code");

        SingularAdData singularAdData = new SingularAdData(adNetworkPlatform, currency, revenue);
        singularAdData.withAdType(adType);
        singularAdData.withNetworkName(networkName);
        singularAdData.withAdUnitName(adUnitName);
        singularAdData.withAdPlacementName(screenName);
        // `country_code` goes into the ad group name field.
        singularAdData.withAdGroupName(country);

        Singular.adRevenue(singularAdData);
    }
}
