package tv.draviren.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import tv.draviren.portal.PortalServer;
import tv.draviren.ulangotvfree.PlaybackService;
import tv.draviren.ulangotvfree.VideoPlayerActivity;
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
    /** The activities of other apps (the system's) that the app started, in order. */
    private final List<Intent> outside = new ArrayList<>();
    private int outsideShown = 0;
    /** The permission request the user last answered. */
    private ShadowActivity.PermissionsRequest answered;
    /** The app's playback service while a player is bound to it. */
    private ServiceController<PlaybackService> service;
    private Toast lastToast;
    private int shot = 0;
    /** The last activity finished: the app ended, and its last screen stays as it was. */
    private boolean ended = false;
    private Bitmap frame;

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
        // An empty URL (a row without a stream) is no media: the player fails to open it, as on a device.
        ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(DataSource.toDataSource(""))
                ? null : new ShadowMediaPlayer.MediaInfo(600_000, 100));
        // Shared storage is mounted, and the system has its permission dialog, a package installer
        // and the Settings screen "install unknown apps", as on a device.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String permissionController = app.getPackageManager().getPermissionControllerPackageName();
        systemActivity(new ComponentName(permissionController, permissionController + ".GrantPermissionsActivity"),
                PackageManager.ACTION_REQUEST_PERMISSIONS);
        systemActivity(new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart"),
                Intent.ACTION_INSTALL_PACKAGE, "content", "file", "package");
        systemActivity(new ComponentName("com.android.settings", "com.android.settings.Settings$ManageAppExternalSourcesActivity"),
                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, "package");
        launch(new Intent(Intent.ACTION_MAIN).setClass(app, ChannelListActivity.class));
    }

    private void systemActivity(ComponentName name, String action, String... schemes) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String scheme : schemes) filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(name);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(name, filter);
    }

    private void launch(Intent intent) {
        stack.add(Robolectric.buildActivity(ChannelListActivity.class, intent).setup());
        requestCodes.add(-1);
        requests.add(intent);
        settle();
    }

    /** True once the app's last activity finished. */
    public boolean ended() {
        return ended;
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
            drawFrame();
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                sleep(15);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            followActivities();
        } while (SystemClock.uptimeMillis() < end);
    }

    /**
     * Draws the windows on screen, as the display does frame by frame: views that scroll (a
     * ViewPager paging) move on and report it while they are drawn.
     */
    private void drawFrame() {
        List<View> windows = new ArrayList<>();
        windows.add(front().getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) windows.add(dialog.getWindow().getDecorView());
        }
        for (View window : windows) {
            if (window.getWidth() <= 0 || window.getHeight() <= 0) continue;
            if (frame == null || frame.getWidth() != window.getWidth() || frame.getHeight() != window.getHeight()) {
                frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            }
            window.draw(new Canvas(frame));
        }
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
        // An activity's plain startActivity is a request -1; the system treats it as any start.
        if (forResult != null && forResult.requestCode >= 0) {
            open(forResult.intent, forResult.requestCode);
        } else if (started != null) {
            if (started.getComponent() != null && (started.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK)) != 0
                    && started.getComponent().getClassName().equals(ChannelListActivity.class.getName())) {
                while (!stack.isEmpty()) close(stack.size() - 1);
                launch(started);
                return;
            }
            open(started, -1);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                if (stack.size() == 1) {
                    if (!ended) stack.get(0).pause().stop().destroy();
                    ended = true;
                    break;
                }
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
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            // Another app's screen (the installer, Settings): the host only records it.
            outside.add(intent);
            return;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (cls == VideoPlayerActivity.class && service == null) {
                // The system creates the bound service and hands its binder to the player.
                service = Robolectric.buildService(PlaybackService.class).create();
                shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class),
                        service.get().onBind(new Intent(app, PlaybackService.class)));
            }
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
        if (controller.get() instanceof VideoPlayerActivity && service != null) {
            // The player was the service's last client: the system ends it.
            service.destroy();
            service = null;
        }
    }

    /** Presses a key as a remote does: a name from KeyEvent (DPAD_DOWN), LONG_ for a long press. */
    public void press(String name) {
        boolean longPress = name.startsWith("LONG_");
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + (longPress ? name.substring(5) : name));
        if (code == KeyEvent.KEYCODE_UNKNOWN) throw new IllegalArgumentException("no such key: " + name);
        long now = SystemClock.uptimeMillis();
        // The system hands the rest of a press only to the window that got its down; when that
        // window lost the focus to another one, it gets the up as canceled.
        View target = window();
        Activity activity = dialog() == null ? front() : null;
        dispatch(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
        if (longPress && window() == target) {
            dispatch(new KeyEvent(now, now + 500, KeyEvent.ACTION_DOWN, code, 1, 0, -1, 0, KeyEvent.FLAG_LONG_PRESS));
        }
        KeyEvent up = new KeyEvent(now, now + (longPress ? 600 : 100), KeyEvent.ACTION_UP, code, 0);
        if (window() == target) {
            dispatch(up);
        } else if (activity != null && !activity.isFinishing()) {
            shadowOf(activity).setCurrentFocus(activity.getWindow().getCurrentFocus());
            activity.dispatchKeyEvent(KeyEvent.changeFlags(up, KeyEvent.FLAG_CANCELED));
        }
        settle();
    }

    private void dispatch(KeyEvent event) {
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.dispatchKeyEvent(event);
        } else {
            // On a device getCurrentFocus is the window's focused view; Robolectric's shadow
            // answers only what it was told.
            shadowOf(front()).setCurrentFocus(front().getWindow().getCurrentFocus());
            front().dispatchKeyEvent(event);
        }
    }

    /** Clicks the view with this id name in the window in front. */
    public void click(String idName) {
        View view = onScreen(window(), id(idName));
        if (view == null) throw new IllegalArgumentException("no view " + idName + " on screen");
        view.performClick();
        settle();
    }

    /** Types text into the text field with this id name in the window in front, as a keyboard does. */
    public void type(String idName, String text) {
        View view = onScreen(window(), id(idName));
        if (!(view instanceof TextView)) throw new IllegalArgumentException("no text field " + idName + " on screen");
        view.requestFocus();
        ((TextView) view).setText(text);
        settle();
    }

    /**
     * Swipes across the window in front, as a finger does: "left" moves the finger from right to
     * left (a pager shows its next page), "right" the other way.
     */
    public void swipe(String direction) {
        if (!direction.equals("left") && !direction.equals("right")) throw new IllegalArgumentException("no such swipe: " + direction);
        View window = window();
        float from = window.getWidth() * (direction.equals("left") ? 0.8f : 0.2f);
        float to = window.getWidth() * (direction.equals("left") ? 0.2f : 0.8f);
        float y = window.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(down, down, MotionEvent.ACTION_DOWN, from, y);
        for (int i = 1; i <= 10; i++) touch(down, down + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y);
        touch(down, down + 110, MotionEvent.ACTION_UP, to, y);
        settle();
    }

    private void touch(long downTime, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        Dialog dialog = dialog();
        if (dialog != null) dialog.dispatchTouchEvent(event);
        else front().dispatchTouchEvent(event);
        event.recycle();
    }

    /** Taps item n (from 0) of the drop-down list that is open (a spinner's). */
    public void item(int n) {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        AbsListView list = popup != null && popup.isShowing() ? findList(popup.getContentView()) : null;
        if (list == null) throw new IllegalStateException("no drop-down list open");
        list.performItemClick(list.getChildAt(n - list.getFirstVisiblePosition()), n, list.getAdapter().getItemId(n));
        settle();
    }

    private static AbsListView findList(View view) {
        if (view instanceof AbsListView) return (AbsListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AbsListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    /** Picks an item of the navigation drawer, as a tap on it does. */
    public void drawer(String idName) {
        NavigationView nav = list().findViewById(id("nav_view"));
        nav.getMenu().performIdentifierAction(id(idName), 0);
        settle();
    }

    private int id(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        // The system's own ids (an alert's button1..3, message) where the app has none of that name.
        if (id == 0) id = app.getResources().getIdentifier(name, "id", "android");
        if (id == 0) throw new IllegalArgumentException("no id " + name);
        return id;
    }

    /** The other apps' activities (the system's) that the app started, in order. */
    public List<Intent> startedOutside() {
        return outside;
    }

    /**
     * The user answers the front activity's pending permission request with "allow": the system's
     * permission dialog pauses the activity, grants, and hands the result back before it resumes.
     */
    public void grantPermissions() {
        ShadowActivity.PermissionsRequest request = shadowOf(front()).getLastRequestedPermission();
        if (request == null || request == answered) throw new IllegalStateException("no permission request pending");
        answered = request;
        ActivityController<? extends Activity> controller = stack.get(stack.size() - 1);
        controller.pause();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        front().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        controller.resume();
        settle();
    }

    /** The download manager finishes the download enqueued last that is still pending. */
    public void completeDownload() {
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = -1;
        try (Cursor cursor = manager.query(new DownloadManager.Query())) {
            while (cursor.moveToNext()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (status != DownloadManager.STATUS_SUCCESSFUL && status != DownloadManager.STATUS_FAILED) {
                    id = Math.max(id, cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
                }
            }
        }
        if (id < 0) throw new IllegalStateException("no download pending");
        completeDownload(id);
    }

    /**
     * Does the download manager's part for this download: fetches the request's URL (through the
     * portal stand-in, the JVM's http proxy) into its destination file, records the outcome and
     * sends ACTION_DOWNLOAD_COMPLETE with the id to the app, as the system does.
     */
    public void completeDownload(long id) {
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
        int status = DownloadManager.STATUS_FAILED;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                File file = new File(request.getDestination().getPath());
                file.getParentFile().mkdirs();
                try (InputStream in = connection.getInputStream()) {
                    long size = Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    request.setTotalSize(size);
                    request.setBytesSoFar(size);
                }
                status = DownloadManager.STATUS_SUCCESSFUL;
            }
            connection.disconnect();
        } catch (IOException e) {
            // a failed download: its status says so
        }
        request.setStatus(status);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .setPackage(app.getPackageName())
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        settle();
    }

    /**
     * The user turns the device: the display swaps its sides and the activity in front gets the
     * new configuration (one that doesn't handle it is recreated, as the system does).
     */
    public void rotate() {
        boolean land = app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        RuntimeEnvironment.setQualifiers(land ? "+port" : "+land");
        ActivityController<? extends Activity> controller = stack.get(stack.size() - 1);
        Activity before = controller.get();
        controller.configurationChange(app.getResources().getConfiguration());
        // a recreated activity's window is shown and focused, as the system and recreate() do
        if (controller.get() != before) controller.visible().windowFocusChanged(true);
        settle();
    }

    /** The system recreates the activity in front, as after a setting change it doesn't handle. */
    public void recreate() {
        stack.get(stack.size() - 1).recreate();
        settle();
    }

    /**
     * One step of the start: a key, click:<id>, drawer:<id>, wait:<seconds>, permission:grant
     * (the user allows the permission asked for), download:complete (the pending download ends),
     * type:<id>:<text>, swipe:left or swipe:right, item:<n> (taps item n of an open drop-down list),
     * rotate, recreate.
     */
    public void step(String step) {
        if (step.equals("permission:grant")) {
            grantPermissions();
        } else if (step.equals("download:complete")) {
            completeDownload();
        } else if (step.startsWith("click:")) {
            click(step.substring(6));
        } else if (step.startsWith("drawer:")) {
            drawer(step.substring(7));
        } else if (step.startsWith("type:")) {
            String[] parts = step.split(":", 3);
            type(parts[1], parts.length > 2 ? parts[2] : "");
        } else if (step.startsWith("swipe:")) {
            swipe(step.substring(6));
        } else if (step.startsWith("item:")) {
            item(Integer.parseInt(step.substring(5)));
        } else if (step.equals("rotate")) {
            rotate();
        } else if (step.equals("recreate")) {
            recreate();
        } else if (step.startsWith("wait:")) {
            settle(Long.parseLong(step.substring(5)) * 1000);
        } else {
            press(step);
        }
    }

    /** What the screen shows: the front activity, its list rows, a dialog and a new toast. */
    public String screen() {
        StringBuilder out = new StringBuilder("=== " + front().getClass().getSimpleName() + (ended ? " (finished: the app ended)" : "") + " ===\n");
        describe(front().getWindow().getDecorView(), out, "");
        if (front() instanceof VideoPlayerActivity && service != null && service.get().getCurrentMedia() != null) {
            // The internal player draws onto a surface: what the service plays stands for it.
            out.append("stream: ").append(service.get().getCurrentMedia().getUri())
                    .append(service.get().isPlaying() ? " (playing)" : " (not playing)").append('\n');
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            out.append("--- dialog ---\n");
            describe(dialog.getWindow().getDecorView(), out, "");
        }
        for (; outsideShown < outside.size(); outsideShown++) {
            Intent intent = outside.get(outsideShown);
            out.append("--- started outside the app: ").append(intent.getAction()).append(' ').append(intent.getData())
                    .append(" flags 0x").append(Integer.toHexString(intent.getFlags())).append('\n');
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
            out.append(prefix).append("video: ").append(shadowOf((VideoView) view).getVideoURIString())
                    .append(((VideoView) view).isPlaying() ? " (playing)" : " (not playing)").append('\n');
        }
        if (view instanceof WebView) {
            out.append(prefix).append("web: ").append(shadowOf((WebView) view).getLastLoadedUrl()).append('\n');
        }
        if (view instanceof ViewPager) {
            // Only the current page: the pager keeps its neighbours beside it.
            ViewPager pager = (ViewPager) view;
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pagePosition(pager.getChildAt(i)) == pager.getCurrentItem()) describe(pager.getChildAt(i), out, prefix);
            }
            return;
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
                String mark = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") : "";
                out.append(prefix).append(name).append(mark).append(text.toString().replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), out, prefix);
        }
    }

    /** The view with this id on screen: in a ViewPager, on its current page only. */
    private static View onScreen(View view, int id) {
        if (view.getId() == id) return view;
        if (!(view instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (view instanceof ViewPager && pagePosition(group.getChildAt(i)) != ((ViewPager) view).getCurrentItem()) continue;
            View found = onScreen(group.getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    /** The position of a ViewPager's page, which the pager keeps in the page's layout params. */
    private static int pagePosition(View page) {
        try {
            Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
            position.setAccessible(true);
            return position.getInt(page.getLayoutParams());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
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
