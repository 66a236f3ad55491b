/*
 * Tests what happens at launch: Unity's init message, the floating button, the device activation
 * event reaching StatCollector, and an update offer whose download ends in an installer intent
 * with a content uri. A second test sends a level-up event through GameSdk.track and checks the
 * fields the collector received. The class turns the update offer on by overriding offerUpdate,
 * which GameTest's launch reads before the activity is built.
 */
package com.dalmero.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.dalmero.base.account.ApiService;
import com.dalmero.base.update.UpdateService;
import com.dalmero.nativebridge.GameSdk;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import standin.StatCollector;

/** The start, the game's character events and the update the app config offers. */
public class GameStartTest extends GameTest {

    /**
     * Returning true makes launch set GameController.updateChecked to false, so this start runs
     * the update check.
     */
    @Override
    protected boolean offerUpdate() {
        return true;
    }

    /**
     * Takes the application's started services one at a time until one of the given class turns
     * up; the services taken before it are discarded, so a later search for one of them fails.
     */
    private static Intent startedService(Class<?> service) {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(service.getName())) return intent;
        }
        throw new AssertionError(service.getName() + " was not started");
    }

    @Test
    public void startSetsUpTheSdkAndOffersTheUpdateWhichDownloadsToTheInstaller() throws Exception {
        // launch cleared the messages before building the activity, so init success must be the
        // first one.
        assertEquals("_GameRoot.OnInitSuccess()", UnityPlayer.messages.get(0));
        await("the floating button", () -> GameController.getInstance().floatWindow.isPopupShowing());

        // the statistics' start: the device activation reaches the CS collector
        Robolectric.buildService(InitializeService.class, startedService(InitializeService.class)).create().startCommand(0, 1);
        await("device activation", () -> !StatCollector.received("track/log").isEmpty());
        assertEquals("5", StatCollector.received("track/log").get(0).get("event"));

        // the app config names a newer version: the update is offered, and accepted
        await("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新的版本可以安装升级:2017120701", shadowOf(update).getMessage().toString());
        // Accepting the update is meant to start UpdateService, and idle runs the click's posted
        // work.
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent download = startedService(UpdateService.class);
        Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
        Intent[] install = new Intent[1];
        // The installer intent may come only after later looper turns, so it is polled with await
        // rather than read once.
        await("installer", () -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("content", install[0].getData().getScheme()); // Android 7+ refuses file:// uris
        InputStream apk = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(install[0].getData());
        // The served file is 64 KiB, so exactly 65 536 bytes must come through the content uri.
        assertEquals(64 * 1024, apk.readAllBytes().length);
        // a failed download says so; the system's restart of the service (no intent) stops it
        download.getBundleExtra("UpdateInfo").putString("url", ApiService.BASE_URL + "update/none.apk");
        Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 2);
        toast("下载遇到问题，请重试");
        // A restart by the system passes a null intent; the test only needs this call to return
        // without throwing.
        Robolectric.buildService(UpdateService.class).create().get().onStartCommand(null, 0, 3);
    }

    @Test
    public void trackSendsTheCharacterEventToTheCollector() throws Exception {
        // The arguments are server, character name and level; the assertions below expect them as
        // userver, uactor and ulevel, with event 6 and subevent levelup.
        GameSdk.track(GameSdk.TRACK_TYPE_LEVEL_UP, "s2", "Ayla", 12);
        await("character event", () -> !StatCollector.received("track/log").isEmpty());
        List<Map<String, String>> events = StatCollector.received("track/log");
        assertEquals("6", events.get(0).get("event"));
        assertEquals("levelup", events.get(0).get("subevent"));
        assertEquals("Ayla", events.get(0).get("uactor"));
        assertEquals("12", events.get(0).get("ulevel"));
        assertTrue(events.get(0).get("userver").equals("s2"));
    }
}
