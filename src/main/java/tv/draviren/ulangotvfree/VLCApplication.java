package tv.draviren.ulangotvfree;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.LruCache;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.vlc.util.AndroidDevices;

import tv.draviren.ulangotvfree.channellist.ChannelListActivity;
import tv.draviren.ulangotvfree.dialogs.WelcomePagerDialog;
import tv.draviren.ulangotvfree.player.Player;
import tv.draviren.ulangotvfree.util.Message;

/**
 * The Application: holds the registered ChannelListActivity, the user's data from the release
 * check (numbered slots), the players, the messages, and makes the account calls to the portal.
 */
public class VLCApplication extends Application {
    public static final String TAG = "VLCApplication";
    private static final String PORTAL = "http://tvportal.example/android/1/";
    /** Lists loaded longer ago than this are reloaded on the next return from a player. */
    private static final long REFRESH_INTERVAL = 60 * 60 * 1000L;
    /**
     * The user data key of each numbered slot the callers use; the same names the release data
     * and the portal use.
     */
    private static final String[] USER_DATA_KEYS = new String[30];
    static {
        USER_DATA_KEYS[1] = "email";
        USER_DATA_KEYS[6] = "language";
        USER_DATA_KEYS[14] = "rated_at";
        USER_DATA_KEYS[15] = "should_rate";
        USER_DATA_KEYS[18] = "self_restriction";
        USER_DATA_KEYS[21] = "i_timeout_1";
        USER_DATA_KEYS[22] = "i_timeout_2";
        USER_DATA_KEYS[25] = "show_invisible_up_to";
        USER_DATA_KEYS[26] = "strictly_working_only";
        USER_DATA_KEYS[27] = "maximum_color_code";
        USER_DATA_KEYS[28] = "no_search_limits";
        USER_DATA_KEYS[29] = "hw_accelleration";
    }
    private static VLCApplication instance;

    public ChannelListActivity mChannelListActivity;
    public PlaybackService mPlaybackService;
    public boolean mCheckBoxAgbAccepted = false;
    public boolean mFireTV = Build.MODEL != null && Build.MODEL.startsWith("AFT");
    public boolean mMustRefreshLists = false;
    public final ArrayList<String> mblockedHosts = new ArrayList<>();
    public ArrayList<String> playlistNames = new ArrayList<>();
    public String currentVersion = "";
    public String tvplus_version = "";
    public String tvfree_version = "";
    public String tv3_version = "";
    public String tv2_version = "";

    private int mInitState = 1;
    private String mUserStatus = null;
    private HashMap<String, Object> mUserData = new HashMap<>();
    private ArrayList<Message> mMessages = new ArrayList<>();
    private HashMap<String, HashMap<String, Object>> mPanelCredentials = new HashMap<>();
    private ArrayList<Player> mPlayers;
    private String mDefaultPlayer = "";
    private boolean mWelcomePageSeen = false;
    private boolean mVideoPlaying = false;
    private boolean mBackOnResume = false;
    private long mListsLoadedAt = SystemClock.elapsedRealtime();
    private final Handler mRefreshHandler = new Handler(Looper.getMainLooper());
    private final Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            mMustRefreshLists = true;
        }
    };
    private ImageLoader mImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        currentVersion = getVersion();
        mWelcomePageSeen = getPrefs().getBoolean("welcome_page_seen", false);
        restoreUserData();
        mInitState = 0;
    }

    public static VLCApplication getAppContext() {
        return instance;
    }

    private SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    public void registerRootActitity(ChannelListActivity activity) {
        mChannelListActivity = activity;
    }

    /** 0 once the application is ready; the JSON tasks answer only then. */
    public int initState() {
        return mInitState;
    }

    /** True on a TV: an Android TV device or a Fire TV. */
    public static boolean showTvUi() {
        return AndroidDevices.isAndroidTv || getAppContext().mFireTV;
    }

    /** The free edition; the plus edition's package name ends with "plus". */
    public boolean isPlus() {
        return getPackageName().endsWith("plus");
    }

    /**
     * Starts the launcher activity anew in a fresh task. Unless fresh, the current bread crumb
     * goes along, so the new instance reopens the same list level.
     */
    public static void restartApp(boolean fresh) {
        VLCApplication app = getAppContext();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) return;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (!fresh && app.mChannelListActivity != null && app.mChannelListActivity.getChannelNode() != null) {
            intent.putExtra(ChannelListActivity.BREAD_CRUMB, app.mChannelListActivity.breadCrumb());
        }
        app.startActivity(intent);
        if (app.mChannelListActivity != null) app.mChannelListActivity.finish();
    }

    /** Applies the user's language to the application's resources. */
    public static void setLocale() {
        VLCApplication app = getAppContext();
        Locale locale = new Locale(app.getLanguage());
        Locale.setDefault(locale);
        Configuration config = new Configuration(app.getResources().getConfiguration());
        config.setLocale(locale);
        app.getResources().updateConfiguration(config, app.getResources().getDisplayMetrics());
    }

    public String getLanguage() {
        String lang = getUserDataString(6);
        if (lang.equals("")) lang = getPrefs().getString("set_locale", Locale.getDefault().getLanguage());
        return lang;
    }

    /** The device's country, from the system configuration: the app's locale carries none. */
    @SuppressWarnings("deprecation")
    public String getSystemCountryCode() {
        return Resources.getSystem().getConfiguration().locale.getCountry();
    }

    /** The country the portal stored for the user, "" when none. */
    public String getCountryCode() {
        return userValue("country_code");
    }

    /** This device's id, formatted like a MAC address: taken from ANDROID_ID, else made once. */
    public String getMacAddress() {
        String mac = getPrefs().getString("box_mac", null);
        if (mac != null) return mac;
        String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.length() < 12) {
            id = String.format(Locale.US, "%012x", new Random().nextLong() & 0xffffffffffffL);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            if (i > 0) sb.append(':');
            sb.append(id.substring(i, i + 2).toLowerCase(Locale.US));
        }
        mac = sb.toString();
        getPrefs().edit().putString("box_mac", mac).apply();
        return mac;
    }

    public String getVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            RequestQueue queue = Volley.newRequestQueue(this);
            mImageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
                private final LruCache<String, Bitmap> cache = new LruCache<>(50);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    public PlaybackService getPlaybackService() {
        return mPlaybackService;
    }

    public boolean isVideoPlaying() {
        return mVideoPlaying;
    }

    public void setVideoPlaying(boolean playing) {
        mVideoPlaying = playing;
    }

    public void setBack_on_resume(boolean back) {
        mBackOnResume = back;
    }

    /** Called whenever a list was loaded: the lists count as fresh for REFRESH_INTERVAL again. */
    public void resetRefreshHandler() {
        mMustRefreshLists = false;
        mListsLoadedAt = SystemClock.elapsedRealtime();
        mRefreshHandler.removeCallbacks(mRefreshRunnable);
        mRefreshHandler.postDelayed(mRefreshRunnable, REFRESH_INTERVAL);
    }

    /**
     * True when more time passed since the last list load than the refresh interval, counting
     * the time the device slept, which the refresh handler's clock does not.
     */
    public boolean isRestartAfterSleep() {
        return SystemClock.elapsedRealtime() - mListsLoadedAt > REFRESH_INTERVAL;
    }

    // ---- welcome, terms and info pages

    public void haveWelcomePageSeen(boolean seen) {
        mWelcomePageSeen = seen;
    }

    public boolean welcomePageSeen() {
        return mWelcomePageSeen;
    }

    public void setWelcomeSeen(boolean seen) {
        mWelcomePageSeen = seen;
        getPrefs().edit().putBoolean("welcome_page_seen", seen).apply();
    }

    public void setChannellistInfoSeen() {
        getPrefs().edit().putBoolean("channellist_info_seen", true).apply();
    }

    public void setVLCInfoSeen() {
        getPrefs().edit().putBoolean("vlc_info_seen", true).apply();
    }

    /** The date the terms were accepted, "" while they are not. */
    public String getAgbAccepted() {
        String accepted = userValue("agb_accepted_at");
        return accepted.equals("null") ? "" : accepted;
    }

    public void setAgbAccepted(boolean checked) {
        mCheckBoxAgbAccepted = checked;
    }

    /** Records the acceptance at the portal once the box is checked and none is stored yet. */
    public void finalizeAgbAccepted() {
        if (mCheckBoxAgbAccepted && getAgbAccepted().equals("")) {
            storeUserData("agb_accepted_at", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
        }
    }

    // ---- the release data

    /** Takes the map of a release check (util/JSONTask): user_status and user_data. */
    @SuppressWarnings("unchecked")
    public void setMap(HashMap<String, Object> map) {
        mUserStatus = (String) map.get("user_status");
        Object userData = map.get("user_data");
        if (userData != null) mUserData = (HashMap<String, Object>) userData;
        keepUserData();
    }

    /** The user data of the last release check, kept for the next start's first list. */
    private void keepUserData() {
        getPrefs().edit().putString("user_status", mUserStatus).putString("user_data", new JSONObject(mUserData).toString()).apply();
    }

    private void restoreUserData() {
        mUserStatus = getPrefs().getString("user_status", null);
        try {
            JSONObject kept = new JSONObject(getPrefs().getString("user_data", "{}"));
            for (Iterator<String> keys = kept.keys(); keys.hasNext(); ) {
                String key = keys.next();
                mUserData.put(key, kept.get(key));
            }
        } catch (JSONException e) {
            Log.w(TAG, "kept user data unreadable: " + e.getMessage());
        }
    }

    private String userValue(String key) {
        Object value = mUserData.get(key);
        return value == null ? "" : value.toString();
    }

    /** The value of a numbered user data slot, "" when there is none. */
    public static String getUserDataString(int slot) {
        String key = slot < USER_DATA_KEYS.length ? USER_DATA_KEYS[slot] : null;
        return key == null ? "" : getAppContext().userValue(key);
    }

    /** A numbered slot as a number; the connect and read timeouts default to 10 seconds. */
    public int getUserDataInt(int slot) {
        try {
            return Integer.parseInt(getUserDataString(slot));
        } catch (NumberFormatException e) {
            return 10000;
        }
    }

    /** Keeps the value of a numbered slot and sends it to the portal. */
    public void setUserData(int slot, String value) {
        String key = USER_DATA_KEYS[slot];
        if (value.equals(userValue(key))) return;
        storeUserData(key, value);
    }

    /**
     * A date the user's answer sets (slot 14, the next rating prompt; null when rated): always
     * kept and sent, also when the slot holds it already, so the portal learns of the answer.
     */
    public void setUserData(int slot, Date date) {
        storeUserData(USER_DATA_KEYS[slot], date == null ? "" : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date));
    }

    /** Keeps a user data value, here and for the next start, and sends it to the portal. */
    private void storeUserData(String key, String value) {
        mUserData.put(key, value);
        keepUserData();
        sendUserData(key, value);
    }

    /** -1 before a release check, 0 for a box without account, 1 or 2 for a registered one. */
    public Integer getUserState() {
        return mUserStatus == null ? -1 : Integer.valueOf(mUserStatus);
    }

    public boolean isReturningUser() {
        return getUserState() > 0;
    }

    public String getEmail() {
        return getUserDataString(1);
    }

    public String getRole() {
        return userValue("roles");
    }

    public String getPremiumBis() {
        return userValue("premium_bis");
    }

    public JSONObject getSubscriptions() {
        try {
            return new JSONObject(userValue("subscriptions"));
        } catch (JSONException e) {
            return null;
        }
    }

    public String getPartnerSubdomain() {
        return userValue("partner_subdomain");
    }

    public String getPartnerCreatedAt() {
        return userValue("created_at");
    }

    /** A user without premium (user_status 2). */
    public boolean isBasicUser() {
        return getUserState() != 2;
    }

    public boolean isScoutOrAdmin() {
        return getRole().contains("scout") || getRole().contains("admin");
    }

    public String getHWAccellerator() {
        String hw = getUserDataString(29);
        return hw.equals("") ? "-1" : hw;
    }

    public void setMessages(JSONArray messages) throws JSONException {
        ArrayList<Message> list = new ArrayList<>();
        for (int i = 0; i < messages.length(); i++) {
            list.add(new Message(messages.getJSONObject(i)));
        }
        mMessages = list;
    }

    public ArrayList<Message> getMessages() {
        return mMessages;
    }

    /** The message is not shown again, here and at the portal. */
    public void acknowledgeMessage(Message message) {
        mMessages.remove(message);
        callPortal("acknowledge_message.json", "message_id", message.id);
    }

    /** Takes the panel credentials (a JSON text keyed by panel id). */
    public void setPanelCredentials(String json) {
        HashMap<String, HashMap<String, Object>> panels = new HashMap<>();
        try {
            JSONObject all = new JSONObject(json);
            Iterator<String> ids = all.keys();
            while (ids.hasNext()) {
                String id = ids.next();
                JSONObject panel = all.getJSONObject(id);
                HashMap<String, Object> values = new HashMap<>();
                Iterator<String> keys = panel.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    values.put(key, panel.get(key));
                }
                panels.put(id, values);
            }
        } catch (JSONException e) {
            Log.w(TAG, "no panel credentials: " + e.getMessage());
        }
        mPanelCredentials = panels;
    }

    public HashMap<String, HashMap<String, Object>> getPanelCredentials() {
        return mPanelCredentials;
    }

    // ---- players

    public List<Player> getPlayers() {
        if (mPlayers == null) {
            mPlayers = new ArrayList<>();
            mPlayers.add(new Player(this, Player.USE_VLC_PLAYER, getPackageName(), "Internal player", Player.INTERNAL));
            mPlayers.add(new Player(this, Player.USE_ANDROID_PLAYER, getPackageName(), "Android player", Player.INTERNAL));
            mPlayers.add(new Player(this, Player.USE_EXT_VLC_PLAYER, "org.videolan.vlc", "VLC", Player.UNKNOWN));
            mPlayers.add(new Player(this, Player.USE_EXT_MX_PLAYER, "com.mxtech.videoplayer.ad", "MX Player", Player.UNKNOWN));
            mPlayers.add(new Player(this, Player.USE_EXT_MX_PLAYER_PRO, "com.mxtech.videoplayer.pro", "MX Player Pro", Player.UNKNOWN));
            mPlayers.add(new Player(this, Player.USE_EXT_PP_PLAYER, "com.niklabs.pp", "Perfect Player", Player.UNKNOWN));
            mPlayers.add(new Player(this, Player.USE_EXT_XMTV_PLAYER, "com.xmtvplayer.watch.live.streams", "XMTV Player", Player.UNKNOWN));
        }
        return mPlayers;
    }

    /** The default player's id; "" stands for the internal player. */
    public String getDefaultPlayer() {
        return mDefaultPlayer;
    }

    public void setDefaultPlayerFromId(String id) {
        mDefaultPlayer = id == null ? "" : id;
    }

    public void setDefaultPlayer(Player player) {
        // "" and "vlc" are both the internal player: the settings spinner shows that one at first.
        if (getPositionFromId(player.getPlayerId()) == getDefaultPlayerPosition()) return;
        mDefaultPlayer = player.getPlayerId();
        sendUserData("default_player", mDefaultPlayer);
    }

    public int getPositionFromId(String id) {
        List<Player> players = getPlayers();
        for (int i = 0; i < players.size(); i++) {
            if (players.get(i).getPlayerId().equals(id)) return i;
        }
        return 0;
    }

    public int getDefaultPlayerPosition() {
        return getPositionFromId(mDefaultPlayer);
    }

    // ---- calls to the portal

    public void report(String url, String sid, String event) {
        callPortal("report.json", "url", url, "sid", sid, "event", event);
    }

    public void report(String url, String sid, String event, String extra1, String extra2) {
        callPortal("report.json", "url", url, "sid", sid, "event", event, "extra1", extra1, "extra2", extra2);
    }

    /** Unlinks this box from its account; until the next release check it counts as unknown. */
    public void unregisterDevice() {
        mUserStatus = null;
        mUserData = new HashMap<>();
        keepUserData();
        callPortal("unregister.json");
    }

    /**
     * Asks the portal for a new password for the address on the forgot-password page. Answers ""
     * when the portal accepted it, else its error code, or internal_error when it can't be asked.
     */
    public String newPasswordFromEmail() {
        // The forgot-password page's own field where its view is there: mViewEmail is the field
        // of whichever e-mail page the pager built last, and it rebuilds the sign-up page beside it.
        WelcomePagerDialog dialog = mChannelListActivity.mWelcomeDialog;
        TextView field = dialog.getView() == null ? null : (TextView) dialog.getView().findViewById(R.id.email_forgot_password);
        final String email = (field != null ? field : dialog.mViewEmail).getText().toString();
        try {
            FutureTask<String> answer = new FutureTask<>(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    return get(portalUrl("password_reset.json", "email", email));
                }
            });
            AsyncTask.THREAD_POOL_EXECUTOR.execute(answer);
            return new JSONObject(answer.get(30, TimeUnit.SECONDS)).getString("error");
        } catch (Exception e) {
            Log.w(TAG, "password reset failed: " + e);
            return "internal_error";
        }
    }

    /** Restricts the channels to those of this colour and above (slot 18). */
    public void colorCodeRestriction(String colour) {
        setUserData(18, colour);
    }

    public void handleGoogleSignInResult(String email) {
        callPortal("google_sign_in.json", "email", email);
    }

    private void sendUserData(String key, String value) {
        callPortal("user_data.json", "key", key, "value", value);
    }

    /** Calls the portal in the background: box_mac and the given name/value pairs. */
    private void callPortal(String path, String... params) {
        final String url = portalUrl(path, params);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    get(url);
                } catch (Exception e) {
                    Log.w(TAG, "portal call failed: " + url + " " + e);
                }
            }
        });
    }

    private String portalUrl(String path, String... params) {
        StringBuilder url = new StringBuilder(PORTAL + path + "?box_mac=" + encode(getMacAddress()));
        for (int i = 0; i < params.length; i += 2) {
            url.append('&').append(params[i]).append('=').append(encode(params[i + 1]));
        }
        return url.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return "";
        }
    }

    private String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(getUserDataInt(21));
        connection.setReadTimeout(getUserDataInt(22));
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
            StringBuilder buffer = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) buffer.append(line);
            return buffer.toString();
        } finally {
            connection.disconnect();
        }
    }
}
