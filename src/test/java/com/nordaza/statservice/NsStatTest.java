/*
 * These tests start the attribution statistics service the way an app does and check the requests
 * StatCollector recorded under mb_track paths. StatModel and StatManager are singletons that
 * outlive a test, so newProcess resets them to the state of a new process. It leaves the stored
 * file and the preferences under the app's data in place, which lets a later start in the same
 * test restore them. await moves the main looper forward by 500 ms of virtual time each round, so
 * delayed uploads come due.
 */
package com.nordaza.statservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StatCollector;

/** The attribution SDK (NS) started as GameController starts it, read back from the collector stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NsStatTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StatCollector.start();
        StatCollector.clear();
        // The package name serves as the app key, and the get_campaign_info query is later
        // expected to echo it as ak.
        StatConfig.setAppKey(app.getPackageName());
        StatConfig.setCustomorId("dev-1");
        StatConfig.setInstallChannel("nordaza");
        newProcess();
    }

    /** What a new process of the app starts with */
    private static void newProcess() {
        StatModel model = StatModel.getInstance();
        model.pid = -1;
        model.activityId = null;
        model.bootCount = 0;
        model.bootId = "";
        model.filesDir = null;
        StatModel.getBeanList().clear();
        StatModel.getViewList().clear();
        StatModel.getEventList().clear();
        StatManager.getInstance().resetTime();
        // The time and the scheduling flag are reset so that the next start can schedule its own
        // upload.
        StatManager.getInstance().uploadScheduled = false;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for up to 15 s of wall time, and each round advances the looper 500 ms
        // so scheduled work runs.
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    /** The pushes the collector took */
    private static List<Map<String, String>> pushes() {
        return pushes("200");
    }

    /**
     * Keeps only the pushes whose recorded status equals the one given: "200" for accepted pushes
     * and "503" for refused ones in these tests.
     */
    private static List<Map<String, String>> pushes(String status) {
        List<Map<String, String>> pushes = StatCollector.received("mb_track/push");
        pushes.removeIf(push -> !status.equals(push.get("status")));
        return pushes;
    }

    private String campaignId() {
        // The campaign id saved in the preferences, or empty when none has been stored.
        return app.getSharedPreferences(StatModel.PREFS_NAME, Context.MODE_PRIVATE).getString(StatModel.KEY_ACTIVITY_ID, "");
    }

    @Test
    public void firstStartFetchesTheCampaignIdAndPushesTheBoot() throws Exception {
        StatService.startStatService(app);
        // Right after the start the boot count is 1. After the push it is 0 (see the last check),
        // so the count tracks boots that have not been pushed yet.
        assertEquals(1, StatModel.getInstance().bootCount);
        await(() -> pushes().size() == 1);

        Map<String, String> query = StatCollector.received("mb_track/get_campaign_info").get(0);
        assertEquals(app.getPackageName(), query.get("ak"));
        assertEquals("nordaza", query.get("ic"));
        assertEquals("dev-1", query.get("cid"));
        assertFalse(campaignId().isEmpty());
        String[] lines = pushes().get(0).get("body").split("\n");
        assertEquals("v:" + StatConfig.sdkVersion, lines[0]);
        assertEquals("c:" + campaignId(), lines[1]);
        assertTrue(lines[2], lines[2].startsWith("t=adi\tcid=dev-1\tpkg=" + app.getPackageName() + "\tak=" + app.getPackageName() + "\tic=nordaza\tsi="));
        assertTrue(lines[3], lines[3].matches("t=bd\tbi=\\d+\tbc=1"));
        assertEquals(0, StatModel.getInstance().bootCount);
    }

    @Test
    public void bootsAreStoredAndPushedAtTheNextStart() throws Exception {
        StatService.startStatService(app);
        await(() -> pushes().size() == 1);

        // the second start: the boot and enough events for over 64 KB are stored, not pushed at once (policy: on launch)
        newProcess();
        StatService.startStatService(app);
        // Adding 1500 events with keys of about 35 characters pushes the stored file past 65536
        // bytes.
        for (int i = 0; i < 1500; i++) StatService.onEvent(app, "level", "stage-" + i + "-cleared-with-three-stars");
        File stored = new File(app.getFilesDir(), "statData.st");
        await(() -> stored.length() > 65536);
        // There is still one push and one campaign fetch, so the second start reuses the campaign
        // id from the preferences.
        assertEquals(1, pushes().size());
        assertEquals(1, StatCollector.received("mb_track/get_campaign_info").size());

        // the third start restores it, and pushes both boots
        newProcess();
        StatService.startStatService(app);
        await(() -> pushes().size() == 2);
        // bc=2 means the stored boot and the new one go in one push. The last stored event is
        // present, and the file is removed once pushed.
        assertTrue(pushes().get(1).get("body"), pushes().get(1).get("body").contains("\tbc=2\n"));
        assertTrue(pushes().get(1).get("body").contains("e=level\tk=stage-1499-cleared-with-three-stars\tv=1\t"));
        assertFalse(stored.exists());
    }

    @Test
    public void aFailedPushKeepsTheBootsForTheNextOne() throws Exception {
        StatCollector.refusePush = true;
        StatService.startStatService(app);
        // Refused pushes are counted by their 503 status up to retryCount, and after that the boot
        // count is back at 1, so the boot was kept.
        await(() -> pushes("503").size() == StatConfig.retryCount);
        await(() -> StatModel.getInstance().bootCount == 1);

        StatCollector.refusePush = false;
        // An upload is scheduled directly instead of through a new start, and it pushes the kept
        // boot once the collector accepts.
        StatManager.getInstance().scheduleUpload(0);
        await(() -> pushes().size() == 1);
        assertTrue(pushes().get(0).get("body").contains("\tbc=1\n"));
    }
}
