package com.pridenor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;

/**
 * The ad calls as Unity makes them. ADManager keeps its state in statics, which Robolectric keeps
 * across tests, so Init runs once, in the first test's setUp; each test uses up the ads it loads.
 * What Unity receives is read from the UnityPlayer stand-in's output.
 */
@RunWith(RobolectricTestRunner.class)
public class ADManagerTest {

    /**
     * Two entries: heyzap, with two interstitial and two banner ids, and an sdk name Init does not
     * know, which must stay out of m_adsList.
     */
    static final String CONFIG = "[{\"sdk\":\"heyzap\",\"appid\":\"pub1\",\"insert\":[\"i1\",\"i2\"],"
            + "\"banner\":[\"b1\",\"b2\"],\"native\":[\"n1\"],\"video\":[\"v1\"]},{\"sdk\":\"nosuch\"}]";

    /**
     * Static because JUnit makes a new instance per test: only the first test to run captures
     * Init's output, and the others read it from here.
     */
    static String initReceived;

    /**
     * A fresh buffer per test instance, so each test sees only what its own calls printed.
     */
    private final ByteArrayOutputStream unity = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void setUp() {
        stdout = System.out;
        // Autoflush, so each println from the poller's thread is in the buffer as soon as it is
        // written.
        System.setOut(new PrintStream(unity, true));
        // A null activity marks Init as not yet run; the test that clears it restores it, so this
        // branch runs once.
        if (ADManager.m_activity == null) {
            ADManager.Init(Robolectric.buildActivity(UnityPlayerActivity.class).setup().get(), CONFIG);
            initReceived = unity.toString();
            unity.reset();
        }
    }

    @After
    public void tearDown() {
        System.setOut(stdout);
    }

    @Test
    public void initRegistersKnownSdksAndTellsUnity() {
        assertTrue(initReceived, initReceived.contains("PrideNorADS.InitCallback: heyzap|10000|"));
        assertEquals(Collections.singleton("heyzap"), ADManager.m_adsList.keySet());
        assertEquals("pub1", ADManager.m_adsList.get("heyzap").appid);
    }

    @Test
    public void interstitialLoadsPlaysAndClosesOnce() throws InterruptedException {
        ADManager.LoadInterstitial("heyzap", "i1");
        await("heyzap|0|10002|i1");
        ADManager.ShowInterstitial("heyzap", "i1");
        assertReceived("heyzap|0|10004|i1", "heyzap|0|10005|i1");
        ADManager.ShowInterstitial("heyzap", "i1");
        assertReceived("heyzap|0|10006|i1");
    }

    @Test
    public void rewardVideoLoadsPlaysRewardsAndLoadsAgain() throws InterruptedException {
        ADManager.LoadVideo("heyzap", "v1");
        await("heyzap|2|10002|v1");
        ADManager.ShowRewardVideo("heyzap", "v1");
        // Each line only has to be present; their order is not checked.
        assertReceived("heyzap|2|10004|v1", "heyzap|2|10007|v1", "heyzap|2|10005|v1");
        // Cleared so the second await cannot match the first round's loaded message.
        unity.reset();
        ADManager.LoadVideo("heyzap", "v1");
        await("heyzap|2|10002|v1");
        ADManager.ShowRewardVideo("heyzap", "v1");
        ADManager.ShowRewardVideo("heyzap", "v1");
        assertReceived("heyzap|2|10006|v1");
    }

    @Test
    public void bannerReportsLoadedWithTheFirstBannerId() {
        ADManager.LoadBanner("heyzap");
        // No await: the banner's loaded message is already there when LoadBanner returns, with b1,
        // the first configured banner id.
        assertReceived("heyzap|1|10002|b1");
        ADManager.ShowBanner("heyzap");
        ADManager.HideBanner("heyzap");
        assertLogged("PrideNorADS", "ShowBanner:b1", "HideBanner:b1");
    }

    @Test
    public void nativeCallsOnlyLog() {
        ADManager.LoadNative("heyzap");
        ADManager.ShowNative("heyzap");
        ADManager.HideNative("heyzap");
        assertLogged("PrideNorADS", "try LoadNative:n1", "ShowNative:n1", "HideNative:n1");
    }

    @Test
    public void lifecycleReachesEveryWrapper() {
        ADManager.onPause();
        ADManager.onResume();
        ADManager.onDestory();
        assertLogged("PrideNorADS", "HeyZap onPause", "HeyZap onResume", "HeyZap onDestory");
    }

    @Test
    public void laterInitOnlyWarnsEmptyConfigFailsAndUnknownSdkIsIgnored() {
        Activity activity = ADManager.m_activity;
        BaseADS heyzap = ADManager.m_adsList.get("heyzap");
        ADManager.Init(activity, "[{\"sdk\":\"heyzap\"}]");
        assertSame(heyzap, ADManager.m_adsList.get("heyzap"));
        assertLogged("Unity", "PrideNorADS has inited!");

        // Cleared so Init runs its full path; the finally restores it, or every later setUp would
        // call Init again.
        ADManager.m_activity = null;
        try {
            ADManager.Init(activity, "[]");
            assertNull(ADManager.m_activity);
            assertLogged("PrideNorADS", "sdklist is null or 0 elements!");
        } finally {
            ADManager.m_activity = activity;
        }

        ADManager.LoadBanner("nosuch");
        // Still empty: neither Init call nor a banner load for an sdk not in m_adsList sent
        // anything to Unity.
        assertEquals("", unity.toString());
    }

    @Test
    public void idsPickTheFirstForNoneTheSameIfKnownElseEmpty() throws JSONException {
        // null or empty gives the first listed id, a listed id gives itself, anything else or a
        // missing list gives "".
        BaseADS ads = parse("{\"insert\":[\"a\",\"b\"],\"video\":[\"v\",\"w\"]}");
        assertEquals("a", ads.GetInsertId(null));
        assertEquals("a", ads.GetInsertId(""));
        assertEquals("b", ads.GetInsertId("b"));
        assertEquals("", ads.GetInsertId("c"));
        assertEquals("v", ads.GetVideoId(""));
        assertEquals("w", ads.GetVideoId("w"));
        assertEquals("", ads.GetVideoId("x"));
        BaseADS none = parse("{}");
        assertEquals("", none.GetInsertId("a"));
        assertEquals("", none.GetVideoId(null));
    }

    @Test
    public void configParsesEachKeyAndStopsAtABadOne() throws JSONException {
        BaseADS ads = parse("{\"deviceId\":\"d\",\"appid\":\"id\",\"appkey\":\"key\",\"debug\":\"1\","
                + "\"banner\":[\"b1\",\"b2\"],\"native\":[\"n1\",\"n2\"]}");
        assertEquals("d|id|key|1|b1|n1", ads.deviceId + "|" + ads.appid + "|" + ads.appkey + "|"
                + ads.debug + "|" + ads.bannerId + "|" + ads.nativeId);
        // The anonymous subclass's name begins with this test class's name, so tag follows the
        // runtime class.
        assertTrue(ads.tag.startsWith(ADManagerTest.class.getName()));

        // banner is a string where an array is expected; parse does not throw, so Init absorbs the
        // failure: appid, read before it, is set, while nativeId and tag stay null.
        BaseADS bad = parse("{\"appid\":\"id\",\"banner\":\"b1\",\"native\":[\"n1\"]}");
        assertEquals("id", bad.appid);
        assertNull(bad.nativeId);
        assertNull(bad.tag);
    }

    private static BaseADS parse(String config) throws JSONException {
        // Init gets a null activity, as these tests look only at what is read from the JSON.
        BaseADS ads = new BaseADS() {};
        ads.Init(null, new JSONObject(config));
        return ads;
    }

    /** Waits for the availability poller, which wakes every 5 seconds. */
    private void await(String message) throws InterruptedException {
        // At most 80 naps of 100 ms, 8 seconds, more than one polling period; on timeout the
        // assertion below fails and prints the buffer.
        for (int i = 0; i < 80 && !unity.toString().contains(message); i++)
            Thread.sleep(100);
        assertReceived(message);
    }

    private void assertReceived(String... messages) {
        for (String message : messages)
            assertTrue(message + " in " + unity,
                    unity.toString().contains("PrideNorADS.AdCallback: " + message + System.lineSeparator()));
    }

    private static void assertLogged(String tag, String... messages) {
        StringBuilder log = new StringBuilder();
        // All messages for the tag, one per line; each check is a substring match that ignores
        // order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            log.append(item.msg).append('\n');
        for (String message : messages)
            assertTrue(message + " in " + log, log.toString().contains(message));
    }
}
