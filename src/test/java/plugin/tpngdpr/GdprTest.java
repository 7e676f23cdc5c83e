/*
 * Checks the GDPR plug-in's consent flow from Lua. With setDeviceGeography(1, false) the consent
 * form is accepted and the privacy options are shown. With geography 2, or with none set, nothing
 * is asked and no consent string is stored. Messages under the UMP tag record which forms were
 * shown.
 */
package plugin.tpngdpr;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.love2d.android.GameTestCase;

public class GdprTest extends GameTestCase {
    @Test
    public void inTheEEATheConsentFormIsAcceptedAndPrivacyOptionsShown() throws Exception {
        // init's second callback must run first with true. The first callback then gets applies
        // true and failed false, and resetConsent clears the stored TC string to ''.
        play("""
                local gdpr = require 'plugin.tpngdpr'
                local initialized
                gdpr.setDeviceGeography(1, false)
                gdpr.init(function(applies, failed)
                    assert(initialized and applies == true and failed == false)
                    assert(gdpr.shouldShowPrivacyPolicyButton() == true)
                    assert(#gdpr.getConsentString('IABTCF_TCString') > 0)
                    gdpr.showPrivacyPolicyPopup()
                    gdpr.resetConsent()
                    assert(gdpr.getConsentString('IABTCF_TCString') == '')
                    love.event.quit()
                end, function(ok) initialized = ok end, false)
                """);
        assertEquals(List.of("consent form shown: the user accepts", "privacy options form shown: the user closes it"),
                logged("UMP"));
    }

    @Test
    public void outsideTheEEAOrWithoutGeographyNoConsentIsAsked() throws Exception {
        // Clearing package.loaded makes each run require a fresh module; the first run sets
        // geography 2 and the second sets none.
        play("""
                local function init(geography, done)
                    package.loaded['plugin.tpngdpr'] = nil
                    local gdpr = require 'plugin.tpngdpr'
                    if geography then gdpr.setDeviceGeography(geography, false) end
                    gdpr.init(function(applies, failed)
                        assert(applies == false and failed == false)
                        assert(gdpr.shouldShowPrivacyPolicyButton() == false)
                        assert(gdpr.getConsentString('IABTCF_TCString') == '')
                        done()
                    end, function() end, false)
                end
                init(2, function() init(nil, love.event.quit) end)
                """);
        // Neither run shows a form, so nothing is logged under UMP.
        assertEquals(List.of(), logged("UMP"));
    }
}
