/*
 * These tests run the statistics SDK end to end under Robolectric and read back what StatCollector
 * recorded, as one query map per request and keyed by request path. Each setUp starts and clears
 * the collector and initialises the app context and initializer. A test then triggers sends
 * through InitializeService or StatServiceAgent and waits with await, which polls a condition
 * while draining the main looper. The FIRST_DEVICE_ACTIVATE flag in AppPreferences is the shared
 * state that decides whether device activation is sent again.
 */
package com.dalmero.comment.statservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dalmero.base.InitializeService;
import com.dalmero.comment.AppConfig;
import com.dalmero.comment.AppContextHolder;
import com.dalmero.comment.prefs.AppPreferences;
import com.dalmero.comment.util.AppInitializer;
import com.google.gson.Gson;
import com.lib.commonlib.ServerSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.Servers;
import standin.StatCollector;

/** The platform's statistics (CS) as the SDK sends them, read back from the collector stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CsStatTest {
    /**
     * The Robolectric application, used as the context for starting services and as the source of
     * the package name checked in the common fields.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StatCollector.start();
        // Clearing after start means each test reads only its own requests, so indexes such as
        // events().get(0) refer to this test's first send.
        StatCollector.clear();
        AppContextHolder.init(app);
        AppInitializer.init(app);
    }

    /**
     * Polls every 20 ms for up to 10 s of wall time, idling the main looper each round so that
     * callbacks posted there can run. The final idle runs any work posted by the send that met the
     * condition before the caller reads state.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The requests recorded at track/log, in the order received, each a map from query field to
     * value.
     */
    private static List<Map<String, String>> events() {
        return StatCollector.received("track/log");
    }

    /**
     * startInit only records a service Intent under Robolectric. The test takes that Intent from
     * the shadow application and runs create and startCommand itself, which is what actually
     * executes the service's work.
     */
    private void startInitializeService() {
        InitializeService.startInit(app);
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(InitializeService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void deviceActivationIsSentOnceWithTheExtInfoAndCommonFields() throws Exception {
        startInitializeService();
        // The flag turning true marks activation as done, and the assertions below depend on both
        // the ext-info and the log request having arrived by then.
        await(() -> Boolean.TRUE.equals(AppPreferences.getInstance().get("FIRST_DEVICE_ACTIVATE", false, Boolean.class)));

        Map<String, String> query = StatCollector.received("track/ext-info").get(0);
        assertEquals(String.valueOf(AppConfig.getAppIdStatus()), query.get("appid"));
        assertEquals("nordaza", query.get("channel"));
        Map<String, String> event = events().get(0);
        assertEquals("5", event.get("event"));
        assertEquals("1", event.get("v"));
        assertEquals(String.valueOf(AppConfig.getAppIdStatus()), event.get("appid"));
        // The ext value in the event equals the one stored under STAT_APP_EXTRA_INFO, so the extra
        // info is saved and then reused in the log request.
        assertEquals(AppPreferences.getInstance().get("STAT_APP_EXTRA_INFO", "", String.class), event.get("ext"));
        assertTrue(event.get("ext").startsWith("x"));
        // the common fields of StatHeaderInterceptor
        assertEquals(app.getPackageName(), event.get("bundleid"));
        assertEquals("android", event.get("os"));
        assertEquals("nordaza", event.get("channel"));
        // Only presence is checked, because these values come from the device environment that
        // Robolectric provides.
        for (String field : new String[]{"appv", "ua", "net", "rlt", "osv", "oprt", "model", "brand", "imei", "andid", "mac"}) {
            assertTrue(field, event.containsKey(field));
        }

        // once per install: a later start asks nothing
        startInitializeService();
        // There is nothing to await because no request should arrive, so a fixed pause plus one
        // idle gives a stray send time to show up before the counts are checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, StatCollector.received("track/ext-info").size());
        assertEquals(1, events().size());
    }

    @Test
    public void aFailedActivationIsSentAgainAtTheNextStart() throws Exception {
        // The configured server address is saved so the finally block can restore it for the later
        // steps and tests.
        String server = System.getProperty(ServerSetting.PROPERTY);
        System.setProperty(ServerSetting.PROPERTY, "127.0.0.1:1"); // nothing listens there
        try {
            StatServiceCenter.getInstance().trackDeviceActivateEvent(AppConfig.getAppIdStatus());
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setProperty(ServerSetting.PROPERTY, server);
        }
        // A failed send leaves the flag false, and that is what makes the next init send
        // activation again.
        assertEquals(false, AppPreferences.getInstance().get("FIRST_DEVICE_ACTIVATE", false, Boolean.class));

        // With the flag still false and the server restored, init sends the activation again, and
        // exactly one track/log event is expected.
        StatServiceAgent.init(AppConfig.getAppIdStatus());
        await(() -> events().size() == 1);
        assertEquals("5", events().get(0).get("event"));
    }

    @Test
    public void heartbeatRunsWhileTheSessionLasts() throws Exception {
        StatServiceAgent.onStart(AppConfig.getAppIdStatus(), "42");
        // idleFor advances the looper's virtual clock, so the first heartbeat fires without any
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(() -> events().size() == 1);
        assertEquals("1", events().get(0).get("event"));
        assertEquals("42", events().get(0).get("uid"));

        // Five virtual minutes are expected to produce exactly one more event, which makes the
        // total two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        await(() -> events().size() == 2);

        StatServiceAgent.onStop();
        // After onStop, fifteen virtual minutes add nothing, so the repeating send must have been
        // cancelled. The sleep lets any background send reach the collector before the count is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        Thread.sleep(300);
        assertEquals(2, events().size());
    }

    @Test
    public void characterAndChargeEventsCarryTheCharacter() throws Exception {
        // the character info as GameSdk.track builds it
        CharacterInfo info = new CharacterInfo();
        info.setType("levelup");
        CharacterInfo.ValueBean value = new CharacterInfo.ValueBean();
        value.setLevel(12);
        value.setName("Ayla");
        value.setServer("s3");
        info.setValue(value);
        int appId = AppConfig.getAppIdStatus();
        // The JSON from Gson maps type to subevent, name to uactor, level to ulevel and server to
        // userver in the event.
        StatServiceAgent.reportUpdateGameUserInfo(appId, "42", new Gson().toJson(info));
        await(() -> events().size() == 1);
        Map<String, String> event = events().get(0);
        assertEquals("6", event.get("event"));
        assertEquals("levelup", event.get("subevent"));
        assertEquals("Ayla", event.get("uactor"));
        assertEquals("12", event.get("ulevel"));
        assertEquals("s3", event.get("userver"));

        // Each charge call is awaited separately, so events 1 and 2 are in send order: the request
        // first, then the success.
        StatServiceAgent.onChargeRequest(appId, "42", "pp-7", "gems", 6.0, StatServiceAgent.GamePaymentType.WECHAT_PAY);
        await(() -> events().size() == 2);
        StatServiceAgent.onChargeSuccess(appId, "42", "pp-7", 6.0, StatServiceAgent.GamePaymentType.WECHAT_PAY);
        await(() -> events().size() == 3);
        // paystep equals the index here, 1 for the request and 2 for the success. Both events
        // still carry the character fields from the earlier reportUpdateGameUserInfo, so the
        // character is kept between calls.
        for (int i = 1; i <= 2; i++) {
            event = events().get(i);
            assertEquals("4", event.get("event"));
            assertEquals(String.valueOf(i), event.get("paystep"));
            assertEquals("6.0", event.get("pay"));
            assertEquals("2", event.get("payt"));
            assertEquals("pp-7", event.get("orderid"));
            assertEquals("42", event.get("uid"));
            assertEquals("Ayla", event.get("uactor"));
            assertEquals("s3", event.get("userver"));
        }
    }
}
