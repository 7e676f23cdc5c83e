/*
 * Checks the Lua LevelPlay ads module through the sequences of listener callbacks it produces. Lua
 * snippets register listeners for interstitial, rewarded and banner ads and record callbacks into
 * the global log through add. Several then assert the whole log as one space-joined string before
 * quitting, and some tests afterwards compare the calls logged under "LevelPlay". Listeners mostly
 * drive the next step themselves: they cache again when a unit is unavailable and show it once it
 * is available. The banner test also inspects the activity's content view from Java and triggers
 * destroy through a runtime event.
 */
package plugin.tpnunitylevelplay;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.unity3d.mediation.LevelPlay;

import java.util.List;

import org.junit.Test;
import org.love2d.android.GameRunner;
import org.love2d.android.GameTestCase;

import plugin.tpnlibrarybase.RuntimeEvent;

public class LevelPlayTest extends GameTestCase {
    /**
     * The Lua code with ads, the module, and add(...), which logs its arguments. The game takes the
     * runtime events, which would else wait for the next test's game.
     */
    private static String lua(String code) {
        // add joins its arguments with commas, so ('closed', 'i', 'false') logs 'closed,i,false'.
        // A trailing nil is dropped, giving 'closed,i'. The empty love.runtimeevent takes the
        // runtime events.
        return """
                ads = require 'plugin.tpnunitylevelplay'
                log = {}
                function add(...) log[#log + 1] = table.concat({...}, ',') end
                function love.runtimeevent(event) end
                """ + code;
    }

    /** What LevelPlay logged, from the calls whose names start with one of the prefixes. */
    private static List<String> levelPlay(String... prefixes) {
        // Keeps, in logged order, the LevelPlay lines that start with any of the given prefixes,
        // so a test can ignore unrelated calls.
        return logged("LevelPlay").stream().filter(msg -> List.of(prefixes).stream().anyMatch(msg::startsWith)).toList();
    }

    @Test
    public void initTakesTheSettingsAndEveryCacheIsUnavailableUntilItSucceeds() throws Exception {
        // Caching right after init must report each unit unavailable. There is one event per cache
        // call, in the order i, r, b.
        play(lua("""
                local function listener(...)
                    add(...)
                    if #log == 3 then
                        assert(table.concat(log, ' ') == 'availabilityChanged,i,false availabilityChanged,r,false availabilityChanged,b,false')
                        love.event.quit()
                    end
                end
                ads.registerInterstitialListener(listener)
                ads.registerIncentivizedListener(listener)
                ads.registerBannerListener(listener)
                ads.init{appKey = 'key', hasUserConsent = true, isAgeRestrict = false, isGDPRApplies = false,
                    hasDebugTools = true, firebaseUserId = 'player1'}
                ads.cacheInterstitial('i')
                ads.cacheIncentivized('r')
                ads.cacheBanner('b')
                """));
        // hasDebugTools leads to validateIntegration and setAdaptersDebug(true), and
        // firebaseUserId is passed to init as the user id.
        assertEquals(List.of("validateIntegration", "setAdaptersDebug(true)", "init(key, userId player1)"),
                levelPlay("validate", "setAdapters", "init"));
    }

    @Test
    public void anInterstitialShowsBetweenVideoEventsWithItsRevenueAndCloses() throws Exception {
        // Caching i first reports false; the listener caches again, gets true, sets screen menu
        // and shows. That logs _ads videoStarted, the revenue report with screen menu, closed,i,
        // and videoEnded. videoEnded caches '', which is unavailable, so the last branch shows it
        // anyway and it closes with no value.
        play(lua("""
                function love.runtimeevent(event)
                    if event.name ~= '_ads' then return end
                    add(event.name, event.type)
                    if event.type == 'videoEnded' then ads.cacheInterstitial('') end
                end
                ads.registerRevenueReport(add)
                ads.registerInterstitialListener(function(event, unit, available)
                    add(event, unit, available)
                    if event == 'closed' and unit == '' then
                        assert(table.concat(log, ' ') == 'availabilityChanged,i,false availabilityChanged,i,true '
                            .. '_ads,videoStarted ad_impression,interstitial,UnityLevelPlay,ironSource,i,0.002,menu,USD,US '
                            .. 'closed,i _ads,videoEnded availabilityChanged,,false closed,', table.concat(log, ' '))
                        love.event.quit()
                    elseif available == 'false' and unit == 'i' then
                        ads.cacheInterstitial('i')
                    elseif event ~= 'closed' then
                        assert(ads.hasInterstitialReady(unit) == (available == 'true'))
                        ads.setInterstitialScreen('menu')
                        ads.showInterstitial(unit)
                    end
                end)
                ads.init{appKey = 'key'}
                ads.init{appKey = 'key'}
                ads.cacheInterstitial('i')
                """));
    }

    @Test
    public void aRewardedAdClosesWithTheRewardOnlyWhenShown() throws Exception {
        // 'before' is shown ahead of init and 'early' before any cache, and both close with reward
        // false. Caching r gives availability true, and the ad shows on screen shop, reports
        // rewarded_video and closes with true. Finally '' is shown while unavailable and closes
        // with false.
        play(lua("""
                ads.registerRevenueReport(function(_, format, _, _, _, _, screen) add(format, screen) end)
                ads.registerIncentivizedListener(function(event, unit, value)
                    add(event, unit, value)
                    if event == 'closed' and unit == 'early' then
                        ads.cacheIncentivized('r')
                    elseif event == 'closed' and unit == 'r' then
                        ads.cacheIncentivized('')
                    elseif event == 'closed' and unit == '' then
                        assert(table.concat(log, ' ') == 'closed,before,false closed,early,false availabilityChanged,r,true '
                            .. 'rewarded_video,shop closed,r,true availabilityChanged,,false closed,,false', table.concat(log, ' '))
                        love.event.quit()
                    elseif event == 'availabilityChanged' then
                        ads.setRewardedScreen('shop')
                        ads.showIncentivized(unit)
                    end
                end)
                ads.showIncentivized('before')
                ads.init{appKey = 'key'}
                ads.showIncentivized('early')
                """));
    }

    @Test
    public void adsNeverCachedAreNotReadyAndReportClosed() throws Exception {
        // Showing an uncached interstitial, both before and after init, logs closed with no third
        // value. An uncached rewarded unit closes with false. The banner listener only waits for b
        // to become available, to start the round after init.
        play(lua("""
                ads.registerInterstitialListener(add)
                ads.registerIncentivizedListener(function(...)
                    add(...)
                    assert(table.concat(log, ' ') == 'closed,i closed,i closed,r,false', table.concat(log, ' '))
                    love.event.quit()
                end)
                ads.registerBannerListener(function(_, _, available)
                    if available == 'false' then return ads.cacheBanner('b') end
                    assert(ads.hasInterstitialReady('i') == false)
                    ads.showInterstitial('i')
                    ads.showIncentivized('r')
                end)
                assert(ads.hasInterstitialReady('i') == false)
                ads.showInterstitial('i')
                ads.init{appKey = 'key'}
                ads.cacheBanner('b')
                """));
    }

    @Test
    public void aBannerGoesToTheBottomForMinusOneElseToTheTopAndDestroyingItClosesIt() throws Exception {
        // Each banner close drops the first position, so the banner shows once at -1 and once at
        // 1. The Java side dispatches destroy, which calls destroyBanner and yields closed. When
        // no position is left, the seventh logged event must be that last close.
        start(lua("""
                local positions, shown = {-1, 1}, false
                function love.runtimeevent(event) if event.name == 'destroy' then ads.destroyBanner() end end
                ads.registerBannerListener(function(event, unit, available)
                    add(event, unit, available)
                    if event == 'closed' then
                        shown = false
                        table.remove(positions, 1)
                    end
                    if not positions[1] then
                        assert(#log == 7 and log[7] == 'closed,b', table.concat(log, ' '))
                        love.event.quit()
                    elseif event == 'closed' or available == 'false' then
                        ads.cacheBanner('b')
                    elseif not shown then
                        shown = true
                        ads.showBanner('b', positions[1])
                    end
                end)
                ads.init{appKey = 'key'}
                ads.cacheBanner('b')
                """), 300);
        // The content view holds one wrapper while a banner is shown, with the banner as the
        // wrapper's first child.
        ViewGroup content = game.get().getContentView();
        // For position -1 the banner's ALIGN_PARENT_BOTTOM rule must be RelativeLayout.TRUE. For
        // position 1 it must be 0, meaning the rule is unset.
        for (int bottom : new int[] {RelativeLayout.TRUE, 0}) {
            assertEquals(1, content.getChildCount());
            View banner = ((ViewGroup) content.getChildAt(0)).getChildAt(0);
            assertEquals(bottom, ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
            // Destroying closes the banner, which moves the listener on to the next position.
            dispatchRuntimeEvent(new RuntimeEvent("destroy"));
            GameRunner.runUntilQuit(game, 300);
        }
        runUntilQuit();
        // After the last destroy, the wrapper must be gone from the content view.
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void ageRestrictBeforeInitSettersCheckTheirTypeAndTheDebuggerOpensTheTestSuite() throws Exception {
        // setIsAgeRestrict(true) before init must still reach the metadata. Each setter given the
        // wrong type must fail as bad argument #1.
        play(lua("""
                ads.setIsAgeRestrict(true)
                ads.init{appKey = 'key', hasDebugTools = true}
                ads.showMediationDebugger()
                ads.setMutedAudio(true)
                ads.enableCreativeDebugger(false)
                ads.addSegmentTargeting{level = 3}
                for name, wrong in pairs{setIsAgeRestrict = 'yes', setMutedAudio = 1, enableCreativeDebugger = {}, addSegmentTargeting = true} do
                    local ok, message = pcall(ads[name], wrong)
                    assert(not ok and message:find('bad argument #1', 1, true), name)
                end
                love.event.quit()
                """));
        // The prefixes are narrow enough to pick one line each: the two true age flags and the
        // test suite opened by showMediationDebugger.
        assertEquals(List.of("setMetaData(is_deviceid_optout, true)", "setMetaData(is_child_directed, true)",
                "launchTestSuite: test suite launched"), levelPlay("setMetaData(is_d", "setMetaData(is_c", "launch"));
    }

    @Test
    public void consentOnlyWithoutGdprAndAgeRestrictFromTheSettingsAlone() throws Exception {
        // With GDPR applying, no consent call is made and both age flags are false. Without GDPR,
        // hasUserConsent false gives setConsent(false) and do_not_sell true, and isAgeRestrict
        // from this init alone turns both flags true.
        play(lua("""
                ads.init{appKey = 'key', isGDPRApplies = true, hasUserConsent = true}
                ads.init{appKey = 'key', isAgeRestrict = true, hasUserConsent = false}
                love.event.quit()
                """));
        assertEquals(List.of("setMetaData(is_deviceid_optout, false)", "setMetaData(is_child_directed, false)",
                "setConsent(false)", "setMetaData(do_not_sell, true)",
                "setMetaData(is_deviceid_optout, true)", "setMetaData(is_child_directed, true)"),
                levelPlay("setMetaData", "setConsent"));
    }

    @Test
    public void zeroOrMissingRevenueSendsNoReport() throws Exception {
        // Server revenue is 0.0 for unit zero and absent for unit none. The revenue listener
        // raises an error if it is ever called.
        LevelPlay.setServerRevenue("zero", 0.0);
        LevelPlay.setServerRevenue("none", null);
        // The listener caches zero and shows it once available, then does the same for none, and
        // quits after both have closed.
        play(lua("""
                local units = {'zero', 'none'}
                ads.registerRevenueReport(function() error('reported') end)
                ads.registerInterstitialListener(function(event, unit, available)
                    if event == 'closed' then table.remove(units, 1) end
                    if not units[1] then
                        love.event.quit()
                    elseif event == 'closed' or available == 'false' then
                        ads.cacheInterstitial(units[1])
                    else
                        ads.showInterstitial(unit)
                    end
                end)
                ads.init{appKey = 'key'}
                ads.cacheInterstitial(units[1])
                """));
    }
}
