/*
 * Checks the Lua Singular module by comparing what it logged under "Singular" after Lua code calls
 * init, setUserId, setFCMDeviceToken, logEvent and logPurchase. Each test runs one Lua snippet,
 * then reads the logged lines back through sent() and compares them with the expected calls and
 * values.
 */
package plugin.tpnsingular;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.love2d.android.GameTestCase;

public class SingularTest extends GameTestCase {
    /** What the Singular stand-in would have sent, one line each. */
    private static String sent() {
        // Joins the logged lines with newlines, so several calls compare as one string in call
        // order.
        return String.join("\n", logged("Singular"));
    }

    /** The only test that calls init: it is one-shot for the process. */
    @Test
    public void initChecksItsArgumentsThenRunsOnceWithDataSharingTheInverseOfUsageCollection() throws Exception {
        // A string as argument 3 must fail as bad argument #3 before anything is logged. The later
        // valid call, with every value changed, must log nothing, so only the first init's three
        // lines appear.
        play("""
                local s = require 'plugin.tpnsingular'
                local ok, message = pcall(s.init, 'key', 'secret', 'yes', true, 'fb', true)
                assert(not ok and message:find('bad argument #3', 1, true), message)
                s.init('key', 'secret', true, true, 'fb', true)
                s.init('key2', 'secret2', false, false, 'fb2', false)
                love.event.quit()
                """);
        // Passing true as the third argument yields limitDataSharing false.
        assertEquals("""
                init apiKey=key secret=secret facebookAppId=fb logging=true
                limitDataSharing false
                trackingUnder13""", sent());
    }

    @Test
    public void setUserIdAndSetFCMDeviceTokenAreSent() throws Exception {
        play("""
                local s = require 'plugin.tpnsingular'
                s.setUserId('player-7')
                s.setFCMDeviceToken('token-1')
                love.event.quit()
                """);
        assertEquals("setCustomUserId player-7\nsetFCMDeviceToken token-1", sent());
    }

    @Test
    public void logEventSendsEveryKey() throws Exception {
        play("require('plugin.tpnsingular').logEvent('tp_level_up', {level = 3, mode = 'hard', won = true}) love.event.quit()");
        // Splitting into at most three parts keeps the whole JSON text in event[2].
        String[] event = sent().split(" ", 3);
        assertEquals("eventJSON tp_level_up", event[0] + " " + event[1]);
        JSONObject json = new JSONObject(event[2]);
        // The JSON is parsed rather than compared as text, so key order does not matter. Length 3
        // rules out extra keys.
        assertEquals(3, json.length());
        assertEquals(3, json.getInt("level"));
        assertEquals("hard", json.getString("mode"));
        assertEquals(true, json.getBoolean("won"));
    }

    @Test
    public void adImpressionRevenueAlsoSendsAdRevenueWithCountryAsAdGroupAndMissingValueAsZero() throws Exception {
        play("""
                local s = require 'plugin.tpnsingular'
                s.logEvent('tp_ad_impression_revenue', {ad_format = 'rewarded', ad_platform = 'LevelPlay', ad_source = 'unity',
                    ad_unit_name = 'u1', value = 0.25, ad_location = 'shop', currency = 'USD', country_code = 'BR'})
                s.logEvent('tp_ad_impression_revenue', {ad_platform = 'LevelPlay'})
                love.event.quit()
                """);
        // Each tp_ad_impression_revenue event yields two lines, adRevenue first and then
        // eventJSON, so the two calls give four lines.
        String[] sent = sent().split("\n");
        // The keys map as follows: ad_format to adType, ad_source to networkName, ad_unit_name to
        // adUnitName, ad_location to adPlacementName, value to revenue, and country_code to
        // adGroupName.
        assertEquals("adRevenue {adPlatform=LevelPlay, currency=USD, revenue=0.25, adType=rewarded, networkName=unity,"
                + " adUnitName=u1, adPlacementName=shop, adGroupName=BR}", sent[0]);
        // The event itself still carries all eight keys.
        assertEquals(8, new JSONObject(sent[1].substring("eventJSON tp_ad_impression_revenue ".length())).length());
        // With only ad_platform given, every other field is null and the missing value becomes
        // revenue 0.0.
        assertEquals("adRevenue {adPlatform=LevelPlay, currency=null, revenue=0.0, adType=null, networkName=null,"
                + " adUnitName=null, adPlacementName=null, adGroupName=null}", sent[2]);
        assertEquals("eventJSON tp_ad_impression_revenue {\"ad_platform\":\"LevelPlay\"}", sent[3]);
    }

    @Test
    public void logPurchaseSendsRevenueWithTheParsedPurchaseOrNoneForAReceiptThatIsNotJson() throws Exception {
        play("""
                local s = require 'plugin.tpnsingular'
                s.logPurchase(1.99, 'USD', '{"orderId":"GPA.1"}', 'sig')
                s.logPurchase(0.99, 'BRL', 'obfuscated', 'sig')
                love.event.quit()
                """);
        assertEquals("revenue USD 1.99 {\"orderId\":\"GPA.1\"} sig\nrevenue BRL 0.99 null", sent());
    }
}
