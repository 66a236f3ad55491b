package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmero.base.GameController;
import com.dalmero.game.combo.NordaZaActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The start: launches NordaZaActivity as Android and Unity would, with the Unity stand-in and the stand-in servers
 * running, then performs the lines of the calls file (-Dcalls=FILE): Unity's calls ("CLASS [GETTER] METHOD ARGS...",
 * "@activity" for the current activity, the last argument takes the rest of the line) and a person's taps and typing
 * on the window on top ("tap VIEW_ID [TAG]", "tap floatButton", "type VIEW_ID TEXT"); "@returned" is what the last
 * call returned (a stand-in's verification code, say). Prints every Unity message,
 * toast, dialog and started activity.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    private Activity activity;
    private int messagesShown;
    private int toastsShown;
    private Object returned;
    /**
     * The real time the main looper was last advanced to; settle advances it by the difference.
     */
    private long clock = System.currentTimeMillis();
    /**
     * Dialogs already printed, so each dialog is reported once.
     */
    private final Set<Dialog> dialogsShown = new HashSet<>();

    @Test
    public void start() throws Exception {
        AccountServer.start();
        StatCollector.start();
        VoiceServer.start();
        VoiceFileServer.start();
        SpeechRecognitionServer.start();
        // the device's mic: a quiet tone at the pace of 16 kHz
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInShortArray(short[] audio, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, sample++) {
                    // 440 Hz sine at amplitude 2000.
                    audio[offset + i] = (short) (2000 * Math.sin(sample * 2 * Math.PI * 440 / 16000));
                }
                try {
                    // size / 16 ms is live pace at 16 kHz, e.g. 320 samples sleep 20 ms.
                    Thread.sleep(size / 16);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag instead of dropping it.
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        activity = Robolectric.buildActivity(NordaZaActivity.class).setup().get();
        // Lets startup work finish before the first line runs.
        settle();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                perform(line);
            } catch (Exception e) {
                // For a reflective call, the cause holds the method's own exception rather than
                // InvocationTargetException.
                System.out.println("failed: " + (e.getCause() != null ? e.getCause() : e));
            }
            settle();
        }
    }

    private void perform(String line) throws Exception {
        // Plain text substitution; a null result becomes "null".
        line = line.replace("@returned", String.valueOf(returned));
        // At most three words, so a tap's tag or a type's text keeps its spaces: "type input hello
        // world" sets "hello world".
        String[] words = line.split("\\s+", 3);
        if (words[0].equals("tap")) {
            find(words[1], words.length > 2 ? words[2] : null).performClick();
            return;
        }
        if (words[0].equals("type")) {
            ((TextView) find(words[1], null)).setText(words.length > 2 ? words[2] : "");
            return;
        }
        // Any other line starts with a fully qualified class name.
        Class<?> type = Class.forName(words[0]);
        Object target = null;
        String[] parts = line.substring(words[0].length()).trim().split("\\s+", 2);
        Method getter = method(type, parts[0], 0);
        // A public static no-argument method that returns the class itself, followed by more
        // words, is used as the getter for the target. For example, "X getInstance run a b" calls
        // X.getInstance() and then run("a", "b") on the result.
        if (getter != null && Modifier.isStatic(getter.getModifiers()) && getter.getReturnType() == type && parts.length > 1) {
            target = getter.invoke(null);
            parts = parts[1].split("\\s+", 2);
        }
        String args = parts.length > 1 ? parts[1] : "";
        for (Method m : type.getMethods()) {
            int n = m.getParameterCount();
            // Splits into exactly n pieces, the last taking the rest of the line. With too few
            // words the count differs and the method is skipped; an empty argument string still
            // yields one empty value.
            String[] values = n == 0 ? new String[0] : args.split("\\s+", n);
            // Static methods match only without a target, instance methods only with one.
            if (!m.getName().equals(parts[0]) || (target == null) != Modifier.isStatic(m.getModifiers())
                    || values.length != n) {
                continue;
            }
            Object[] converted = new Object[n];
            for (int i = 0; i < n; i++) {
                converted[i] = convert(m.getParameterTypes()[i], values[i]);
            }
            // The first public method matching by name and argument count is invoked, in
            // getMethods order.
            returned = m.invoke(target, converted);
            if (m.getReturnType() != void.class) {
                System.out.println("returned: " + returned);
            }
            return;
        }
        throw new IllegalArgumentException("no method for: " + line);
    }

    private Object convert(Class<?> type, String value) {
        // Context and Activity parameters always receive the current activity, whatever the word
        // says.
        if (value.equals("@activity") || type == Context.class || type == Activity.class) return activity;
        if (type == int.class) return Integer.parseInt(value);
        if (type == long.class) return Long.parseLong(value);
        if (type == boolean.class) return Boolean.parseBoolean(value);
        if (type == double.class) return Double.parseDouble(value);
        if (type == float.class) return Float.parseFloat(value);
        // Any other parameter type gets the word as a String.
        return value;
    }

    private static Method method(Class<?> type, String name, int parameters) {
        for (Method m : type.getMethods()) {
            // First public method with this name and parameter count, or null.
            if (m.getName().equals(name) && m.getParameterCount() == parameters) return m;
        }
        return null;
    }

    /** The view with this id (and tag, for a list's rows) in the window on top, or the floating button. */
    private View find(String idName, String tag) throws Exception {
        if (idName.equals("floatButton")) {
            // The floating button is reached through GameController's floatWindow field and its
            // getDragView method.
            Object floatWindow = ReflectionHelpers.getField(GameController.getInstance(), "floatWindow");
            return ReflectionHelpers.callInstanceMethod(floatWindow, "getDragView");
        }
        int id;
        try {
            // The app's R ids are tried first, then android.R.
            id = Class.forName("com.dalmero.base.R$id").getField(idName).getInt(null);
        } catch (NoSuchFieldException e) {
            id = android.R.id.class.getField(idName).getInt(null);
        }
        List<View> windows = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews());
        // The last view added to the window manager counts as the top window and is searched
        // first.
        for (int i = windows.size() - 1; i >= 0; i--) {
            List<View> found = new ArrayList<>();
            collect(windows.get(i), id, found);
            for (View view : found) {
                // Only views on screen qualify; the tag is compared as text, so a list row can be
                // picked by its tag.
                if (view.isShown() && (tag == null || tag.equals(String.valueOf(view.getTag())))) return view;
            }
        }
        throw new IllegalArgumentException("no view " + idName + (tag == null ? "" : " " + tag) + " on screen");
    }

    /**
     * Depth-first search that adds every view with the id, not just the first.
     */
    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) found.add(view);
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), id, found);
        }
    }

    /**
     * Lets the main looper, the services and the background calls run until nothing more happens, printing it; the
     * looper's clock follows the real time that has passed, so what the code posts with a delay runs as on a device.
     */
    private void settle() throws Exception {
        // Ends after ten quiet rounds in a row, about 500 ms; any new output resets the count.
        for (int quiet = 0; quiet < 10; Thread.sleep(50)) {
            long now = System.currentTimeMillis();
            // Runs the looper's tasks due within the real time elapsed since the last call.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
            clock = now;
            quiet = report() ? 0 : quiet + 1;
        }
    }

    @SuppressWarnings("unchecked")
    private boolean report() throws Exception {
        boolean changed = false;
        synchronized (UnityPlayer.messages) {
            // the Unity stand-in prints each message itself
            changed = messagesShown != (messagesShown = UnityPlayer.messages.size());
        }
        Application app = RuntimeEnvironment.getApplication();
        List<Toast> toasts = shadowOf(app).getShownToasts();
        // Starts from the first toast not yet printed; each one printed marks a change.
        for (; toastsShown < toasts.size(); toastsShown++, changed = true) {
            System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsShown)), "text"));
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialogsShown.add(dialog)) {
                changed = true;
                String name = dialog.getClass().getSimpleName();
                // A dialog shown by a DialogFragment is named after the fragment's class.
                for (Fragment f : activity.getFragmentManager().getFragments()) {
                    if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() == dialog) name = f.getClass().getSimpleName();
                }
                if (dialog instanceof AlertDialog) {
                    name += " " + shadowOf((AlertDialog) dialog).getTitle() + ": " + shadowOf((AlertDialog) dialog).getMessage();
                }
                System.out.println("dialog: " + name);
            }
        }
        // Android starts the services and activities the code asks for
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; changed = true) {
            System.out.println("service: " + intent.getComponent().getShortClassName());
            Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; changed = true) {
            System.out.println("activity: " + intent);
            // Intents with no component are printed but not started.
            if (intent.getComponent() != null) {
                Class<? extends Activity> started = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                Robolectric.buildActivity(started, intent).setup();
            }
        }
        return changed;
    }
}
