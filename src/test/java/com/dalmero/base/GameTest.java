/*
 * Base for the Robolectric game tests. Before each test it starts AccountServer and StatCollector,
 * points ApiService.BASE_URL at the account server, clears Unity's messages, puts a new
 * GameController into the singleton by reflection and launches NordaZaActivity. Helpers then act
 * on dialogs by fragment tag and view id, and most of them go through await, which idles the main
 * looper in 10 ms steps until a condition holds, so server answers reach the UI before any
 * assertion. Unity's replies are found by prefix and removed from UnityPlayer.messages, and
 * registerAndLogin chains the login-dialog steps that many tests begin with.
 */
package com.dalmero.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalmero.base.account.ApiService;
import com.dalmero.base.account.UserPrefs;
import com.dalmero.comment.AppContextHolder;
import com.dalmero.comment.prefs.AppPreferences;
import com.dalmero.game.combo.NordaZaActivity;
import com.dalmero.game.combo.SDKManager;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import standin.AccountServer;
import standin.StatCollector;

/**
 * The game as Unity and a person use it: NordaZaActivity launched with the account server and the statistics
 * collector stand-ins, Unity's calls, taps and typing on the dialog with a tag, and what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    /**
     * Tests call recreate on the controller and must then read activity again, because a recreate
     * makes a new instance.
     */
    protected ActivityController<NordaZaActivity> controller;
    protected NordaZaActivity activity;
    /**
     * Reads the same stored login the app writes; getToken is empty after a logout or an expired
     * session.
     */
    protected final UserPrefs prefs = new UserPrefs();

    /** Whether this test's start offers the update (the app config is newer than the app). */
    protected boolean offerUpdate() {
        return false;
    }

    @Before
    public void launch() throws Exception {
        // The server must be running and BASE_URL set before the activity makes any request.
        ApiService.BASE_URL = AccountServer.start();
        StatCollector.start();
        // Clears earlier events, so received(...) lists only this test's events.
        StatCollector.clear();
        UnityPlayer.messages.clear();
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        // a fresh GameController for each test: the singleton outlives the activity
        Field updateChecked = GameController.class.getDeclaredField("updateChecked");
        updateChecked.setAccessible(true);
        // updateChecked is static: true skips the update check, and false, set when offerUpdate
        // returns true, lets this start run it.
        updateChecked.set(null, !offerUpdate());
        // Replaces the holder's static instance with one made through the private constructor, so
        // getInstance returns this new controller for the whole test.
        Field instance = Class.forName(GameController.class.getName() + "$InstanceHolder").getDeclaredField("instance");
        instance.setAccessible(true);
        Constructor<GameController> create = GameController.class.getDeclaredConstructor();
        create.setAccessible(true);
        instance.set(null, create.newInstance());

        // setup takes the activity through create, start and resume until it is visible.
        controller = Robolectric.buildActivity(NordaZaActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void close() {
        // Pause, stop and destroy, in the order the lifecycle requires.
        controller.pause().stop().destroy();
    }

    protected static void idle() {
        // Runs the main looper's tasks that are due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the background HTTP work included), at most 10 s. */
    protected static void await(String what, BooleanSupplier done) throws InterruptedException {
        // The condition is checked first, so one that already holds returns without sleeping;
        // otherwise each round checks the 10 000 ms deadline, idles and sleeps 10 ms, so a
        // condition that holds after about 250 ms takes about 25 rounds.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            idle();
        }
        // A last idle lets the work posted by whatever made the condition true run before the
        // caller goes on.
        idle();
    }

    protected DialogFragment dialog(String tag) {
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
        // Null both when no fragment has the tag and when the fragment is not a DialogFragment.
        return fragment instanceof DialogFragment ? (DialogFragment) fragment : null;
    }

    protected boolean showing(String tag) {
        DialogFragment dialog = dialog(tag);
        // isAdded alone is not enough, because the Dialog may not exist yet or may already be
        // dismissed.
        return dialog != null && dialog.isAdded() && dialog.getDialog() != null && dialog.getDialog().isShowing();
    }

    protected DialogFragment shown(String tag) throws InterruptedException {
        await(tag, () -> showing(tag));
        return dialog(tag);
    }

    protected void closed(String tag) throws InterruptedException {
        await(tag + " closed", () -> !showing(tag));
    }

    protected View view(String tag, int id) throws InterruptedException {
        // Waits for the dialog to show first, so a dialog that never opens fails with a timeout
        // after 10 s rather than with a null pointer.
        View view = shown(tag).getDialog().findViewById(id);
        assertNotNull(tag + " has no view " + id, view);
        return view;
    }

    protected void tap(String tag, int id) throws InterruptedException {
        view(tag, id).performClick();
        // idle runs the click's posted work; answers from the server still need await.
        idle();
    }

    /**
     * Only sets the text, with no idle, so any work a listener posts runs at the next tap or
     * await.
     */
    protected void type(String tag, int id, String text) throws InterruptedException {
        ((TextView) view(tag, id)).setText(text);
    }

    protected String text(String tag, int id) throws InterruptedException {
        return ((TextView) view(tag, id)).getText().toString();
    }

    /** Waits for Unity's message that starts with the prefix ("_GameRoot.OnLoginSuccess(") and takes it. */
    protected String unity(String prefix) throws InterruptedException {
        // A one-element array, because the lambda cannot assign a local variable.
        String[] found = new String[1];
        await(prefix + " in " + UnityPlayer.messages, () -> {
            // Locking on the list makes search and removal one step, and returning right after
            // remove keeps the loop from going on over a changed list.
            synchronized (UnityPlayer.messages) {
                for (String message : UnityPlayer.messages) {
                    if (message.startsWith(prefix)) {
                        found[0] = message;
                        // The match is removed, so two calls with the same prefix need two
                        // separate messages.
                        UnityPlayer.messages.remove(message);
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    protected void toast(String text) throws InterruptedException {
        // showedToast matches any toast shown so far with exactly this text, not only the latest
        // one.
        await("toast " + text, () -> ShadowToast.showedToast(text));
    }

    /** The floating button's control list: taps the button and gives the list's rows. */
    protected List<View> menu() throws InterruptedException {
        // Each call taps the floating button to open the list again.
        GameController.getInstance().floatWindow.getDragView().performClick();
        idle();
        // The application's most recent popup window is taken to be the control list.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(R.id.customer_list);
        ListAdapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows come straight from the adapter, so they exist even if the ListView was never
            // laid out.
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    protected List<Integer> menuTags() throws InterruptedException {
        List<Integer> tags = new ArrayList<>();
        for (View row : menu()) {
            // The tag on each item is its action number, the same number menu(int) looks for.
            tags.add((Integer) row.findViewById(R.id.tv_controller_item).getTag());
        }
        // Dismissed so the list does not stay open over later steps.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        return tags;
    }

    /** Taps the control list's item with the action tag. */
    protected void menu(int tag) throws InterruptedException {
        for (View row : menu()) {
            View item = row.findViewById(R.id.tv_controller_item);
            // Integer.valueOf boxes the number so that equals compares it with the Integer tag; an
            // item with no tag never matches.
            if (Integer.valueOf(tag).equals(item.getTag())) {
                item.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + tag + " in the control list");
    }

    /** Unity's login, answered on the login dialog by registering a new account; gives the account's name. */
    protected String registerAndLogin(String password) throws InterruptedException {
        // Unity asks for a login; type then waits for the login dialog to appear.
        SDKManager.getInstance().login();
        // p followed by eight hex digits of a random UUID, for example p3f9a1c2e, so each call
        // registers a new account.
        String user = "p" + UUID.randomUUID().toString().substring(0, 8);
        type("loginDialog", R.id.et_account, user);
        type("loginDialog", R.id.et_password, password);
        tap("loginDialog", R.id.bt_register);
        String message = unity("_GameRoot.OnLoginSuccess(");
        // Unity gets the code of the server's auth code answer
        String answer = AppPreferences.getInstance().get("KEY_AUTH_CODE", "", String.class);
        String code = JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("result").get("code").getAsString();
        assertEquals("_GameRoot.OnLoginSuccess(" + code + ")", message);
        // Waits for the dialog to close, so the caller's next step does not meet it.
        closed("loginDialog");
        return user;
    }

    /** Logs in on the login dialog, which must be shown. */
    protected void login(String user, String password) throws InterruptedException {
        type("loginDialog", R.id.et_account, user);
        type("loginDialog", R.id.et_password, password);
        // Does not wait for the answer; callers follow with unity or toast.
        tap("loginDialog", R.id.bt_login);
    }
}
