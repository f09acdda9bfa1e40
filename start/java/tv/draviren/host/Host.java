package tv.draviren.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import tv.draviren.portal.PortalServer;
import tv.draviren.ulangotvfree.channellist.ChannelListActivity;

/**
 * The device's part, and no more, for running the app in Robolectric: it starts the launcher
 * activity, lets the looper and the background tasks run, delivers key presses and clicks to the
 * window in front, starts the activities the app asks for and hands their results back, and
 * prints what the screen shows.
 */
public class Host {
    /** The MAC of the registered box in the portal stand-in's sample data. */
    public static final String REGISTERED_BOX = "001a2b3c4d5e";

    private final Application app = RuntimeEnvironment.getApplication();
    /** The activities on screen, the front one last, each with the request that started it. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private final List<Intent> requests = new ArrayList<>();
    private Toast lastToast;
    private int shot = 0;

    /** A fresh copy of the portal stand-in's sample data, so that a run changes only the copy. */
    public static File sampleData(File copy) throws IOException {
        File sample = new File("stubs/portal/data").getAbsoluteFile();
        try (Stream<Path> files = Files.walk(sample.toPath())) {
            for (Path from : (Iterable<Path>) files::iterator) {
                Path to = copy.toPath().resolve(sample.toPath().relativize(from).toString());
                if (Files.isDirectory(from)) Files.createDirectories(to);
                else Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return copy;
    }

    /** Starts the portal stand-in on a data folder and points the app's HTTP at it. */
    public static PortalServer startPortal(File data) throws IOException {
        PortalServer portal = new PortalServer(data, 0);
        portal.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(portal.getPort()));
        System.setProperty("http.nonProxyHosts", "");
        return portal;
    }

    /**
     * Starts the app on a box with this id (ANDROID_ID, from which the app forms its MAC). Media
     * plays as on a device: every stream URL has media info, so the players can prepare it.
     */
    public Host(String androidId) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        shadowOf(app).checkActivities(true);
        // A TV is driven by keys: no touch mode, so windows give focus to their first control.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // An installed app carries its signing certificate, as on a device.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0102030405060708")};
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 100));
        launch(new Intent(Intent.ACTION_MAIN).setClass(app, ChannelListActivity.class));
    }

    private void launch(Intent intent) {
        stack.add(Robolectric.buildActivity(ChannelListActivity.class, intent).setup());
        requestCodes.add(-1);
        requests.add(intent);
        settle();
    }

    public Activity front() {
        return stack.get(stack.size() - 1).get();
    }

    public ChannelListActivity list() {
        return (ChannelListActivity) stack.get(0).get();
    }

    /** The dialog in front, if one is showing. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    private View window() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : front().getWindow().getDecorView();
    }

    /** Lets the main looper, its delayed tasks and the background tasks run for the given time. */
    public void settle(long millis) {
        long end = SystemClock.uptimeMillis() + millis;
        do {
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                sleep(15);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            followActivities();
        } while (SystemClock.uptimeMillis() < end);
    }

    public void settle() {
        settle(2000);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Starts what the front activity asked for, and returns the result of a finished one. */
    private void followActivities() {
        ShadowActivity front = shadowOf(front());
        ShadowActivity.IntentForResult forResult = front.getNextStartedActivityForResult();
        Intent started = shadowOf(app).getNextStartedActivity();
        if (forResult != null) {
            open(forResult.intent, forResult.requestCode);
        } else if (started != null && started.getComponent() != null) {
            if ((started.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK)) != 0
                    && started.getComponent().getClassName().equals(ChannelListActivity.class.getName())) {
                while (!stack.isEmpty()) close(stack.size() - 1);
                launch(started);
                return;
            }
            open(started, -1);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                Activity finished = stack.get(i).get();
                int code = requestCodes.get(i);
                Intent request = requests.get(i);
                close(i);
                if (i > 0 && i == stack.size() && code >= 0) {
                    ActivityController<? extends Activity> back = stack.get(i - 1);
                    back.restart();
                    shadowOf(back.get()).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                    back.resume();
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            stack.get(stack.size() - 1).pause().stop();
            stack.add(Robolectric.buildActivity(cls, intent).setup());
            requestCodes.add(requestCode);
            requests.add(intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void close(int i) {
        ActivityController<? extends Activity> controller = stack.remove(i);
        requestCodes.remove(i);
        requests.remove(i);
        controller.pause().stop().destroy();
    }

    /** Presses a key as a remote does: a name from KeyEvent (DPAD_DOWN), LONG_ for a long press. */
    public void press(String name) {
        boolean longPress = name.startsWith("LONG_");
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + (longPress ? name.substring(5) : name));
        if (code == KeyEvent.KEYCODE_UNKNOWN) throw new IllegalArgumentException("no such key: " + name);
        long now = SystemClock.uptimeMillis();
        dispatch(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
        if (longPress) {
            dispatch(new KeyEvent(now, now + 500, KeyEvent.ACTION_DOWN, code, 1, 0, -1, 0, KeyEvent.FLAG_LONG_PRESS));
        }
        dispatch(new KeyEvent(now, now + (longPress ? 600 : 100), KeyEvent.ACTION_UP, code, 0));
        settle();
    }

    private void dispatch(KeyEvent event) {
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.dispatchKeyEvent(event);
        } else {
            front().dispatchKeyEvent(event);
        }
    }

    /** Clicks the view with this id name in the window in front. */
    public void click(String idName) {
        View view = window().findViewById(id(idName));
        if (view == null) throw new IllegalArgumentException("no view " + idName + " on screen");
        view.performClick();
        settle();
    }

    /** Picks an item of the navigation drawer, as a tap on it does. */
    public void drawer(String idName) {
        NavigationView nav = list().findViewById(id("nav_view"));
        nav.getMenu().performIdentifierAction(id(idName), 0);
        settle();
    }

    private int id(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) throw new IllegalArgumentException("no id " + name);
        return id;
    }

    /** One step of the start: a key, click:<id>, drawer:<id> or wait:<seconds>. */
    public void step(String step) {
        if (step.startsWith("click:")) {
            click(step.substring(6));
        } else if (step.startsWith("drawer:")) {
            drawer(step.substring(7));
        } else if (step.startsWith("wait:")) {
            settle(Long.parseLong(step.substring(5)) * 1000);
        } else {
            press(step);
        }
    }

    /** What the screen shows: the front activity, its list rows, a dialog and a new toast. */
    public String screen() {
        StringBuilder out = new StringBuilder("=== " + front().getClass().getSimpleName() + " ===\n");
        describe(front().getWindow().getDecorView(), out, "");
        Dialog dialog = dialog();
        if (dialog != null) {
            out.append("--- dialog ---\n");
            describe(dialog.getWindow().getDecorView(), out, "");
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            out.append("--- toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
            lastToast = toast;
        }
        return out.toString();
    }

    private void describe(View view, StringBuilder out, String prefix) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof Toolbar && ((Toolbar) view).getTitle() != null) {
            out.append(prefix).append("title: ").append(((Toolbar) view).getTitle()).append('\n');
            return;
        }
        if (view instanceof VideoView) {
            out.append(prefix).append("video: ").append(shadowOf((VideoView) view).getVideoURIString()).append('\n');
        }
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                StringBuilder texts = new StringBuilder();
                collectTexts(row, texts);
                out.append(prefix).append(row.isSelected() ? "> " : "  ").append(texts.toString().trim()).append('\n');
            }
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                String name = view.getId() > 0 ? app.getResources().getResourceEntryName(view.getId()) + ": " : "";
                out.append(prefix).append(name).append(text.toString().replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), out, prefix);
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText().toString().replace('\n', ' ')).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Writes a picture of the front window, with a showing dialog over it, to a PNG file. */
    public File screenshot(File folder) throws IOException {
        View root = front().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        root.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View decor = dialog.getWindow().getDecorView();
            canvas.save();
            canvas.translate(Math.max(0, (root.getWidth() - decor.getWidth()) / 2f), Math.max(0, (root.getHeight() - decor.getHeight()) / 2f));
            decor.draw(canvas);
            canvas.restore();
        }
        folder.mkdirs();
        File file = new File(folder, String.format("screen-%02d.png", shot++));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
