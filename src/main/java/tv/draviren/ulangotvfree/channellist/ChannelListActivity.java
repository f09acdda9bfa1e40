/*
 * Runs the main channel list screen, where each level of browsing is a ChannelNode on
 * mChannelNodeStack paired with a ChannelListFragment on mFragmentStack. Both stacks grow and
 * shrink together, and the top entry of each is the level on screen. breadCrumb turns the selected
 * positions into a JSON array so a relaunch can reopen the same depth. Remote and touch input goes
 * through throttled key handlers and a gesture detector to the shared ChannelAdapter, and
 * onActivityResult picks the next channel to play when the video player returns. onResume fetches
 * release data through JSONTask, whose callback can show a rating prompt, the welcome pager or a
 * dialog named in the launch intent. beginDownload can fetch an APK through DownloadManager, and a
 * receiver installs it only if its signing certificates equal this app's.
 */
package tv.draviren.ulangotvfree.channellist;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.LocaleList;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.internal.NavigationMenuView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.videolan.vlc.util.AndroidDevices;
import org.videolan.vlc.util.Util;
import org.videolan.vlc.util.VLCInstance;

import tv.draviren.ulangotvfree.R;
import tv.draviren.ulangotvfree.VLCApplication;
import tv.draviren.ulangotvfree.VerticalMarqueeTextView;
import tv.draviren.ulangotvfree.VideoPlayerActivity;
import tv.draviren.ulangotvfree.channel.Channel;
import tv.draviren.ulangotvfree.channel.ChannelNode;
import tv.draviren.ulangotvfree.channel.ChannelView;
import tv.draviren.ulangotvfree.dialogs.HelpPagerDialog;
import tv.draviren.ulangotvfree.dialogs.ImpressumPagerDialog;
import tv.draviren.ulangotvfree.dialogs.SettingsPagerDialog;
import tv.draviren.ulangotvfree.dialogs.SupportPagerDialog;
import tv.draviren.ulangotvfree.dialogs.UpdatesPagerDialog;
import tv.draviren.ulangotvfree.dialogs.WelcomePagerDialog;
import tv.draviren.ulangotvfree.util.Boast;
import tv.draviren.ulangotvfree.util.JSONTask;
import tv.draviren.ulangotvfree.util.ScreenUtils;

/**
 * Serves as the root activity: it registers itself with VLCApplication, and other code reaches it
 * there as mChannelListActivity. Of the three callbacks it implements, a failed connection is only
 * logged, while JSONTask results and drawer items drive the dialogs.
 */
public class ChannelListActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener, JSONTask.Callback, NavigationView.OnNavigationItemSelectedListener {
    public static final String TAG = "ChannelListActivity";
    /**
     * The next four keys name launch-intent extras and saved-state entries; DIALOG_CLASS must
     * carry a name that showDialog recognises, and BREAD_CRUMB holds a JSON array such as "[3,7]".
     */
    public static final String OPEN_LAST = "open_last";
    public static final String BREAD_CRUMB = "bread_crumb";
    public static final String DIALOG_CLASS = "dialog_class";
    public static final String EXTRA_FIRST_RUN = "extra_first_run";
    public static final String EXTRA_UPGRADE = "extra_upgrade";
    /**
     * Compared in onActivityResult to recognise a return from the video player; code 31 there
     * stands for the sign-in result.
     */
    public static final int VIDEO_PLAYER_REQUEST_CODE = 1;
    private static final String LANDSCAPE = "landscape";
    private static final String CHANNEL_NODE_STACK = "channel_node_stack";
    /**
     * Matched in onRequestPermissionsResult to resume a download that was waiting for storage
     * permission.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 333;
    /**
     * The last element is the visible fragment; every push is paired with a pushChannelNode and
     * every back step with a popChannelNode.
     */
    public final ArrayList<ChannelListFragment> mFragmentStack = new ArrayList<>();
    public GoogleSignInClient mGoogleSignInClient;
    public GoogleApiClient mGoogleApiClient;
    public ChannelAdapter mAdapter;
    public LinearLayout mTitleSection;
    public NetworkImageView mImageView;
    public TextView mDescriptionTextView;
    public TextView mChannelNameTextView;
    public TextView mProgramTitleTextView;
    public TextView mProgramSubTitleTextView;
    public VerticalMarqueeTextView mProgramDescriptionView;
    public TextView mProgramStartView;
    public TextView mProgramStopView;
    public LinearLayout mTitleSectionS;
    public TextView mChannelNameTextViewS;
    public TextView mProgramTitleTextViewS;
    public LinearLayout mProgramInfoView;
    public TextView mProgramNextView;
    /**
     * Holds parcelable ChannelNode objects so the whole stack survives in the saved-instance
     * Bundle under CHANNEL_NODE_STACK.
     */
    public ArrayList<ChannelNode> mChannelNodeStack = new ArrayList<>();
    /**
     * Set by createFragment and cleared once the welcome pager has been shown from
     * onPostExecuteFromJSONTask.
     */
    public boolean mShowWelcome = false;
    public WelcomePagerDialog mWelcomeDialog;
    public HelpPagerDialog mHelpDialog;
    public ImpressumPagerDialog mImpressumDialog;
    public SupportPagerDialog mSupportDialog;
    public SettingsPagerDialog mSettingsDialog;
    public UpdatesPagerDialog mUpdatesDialog;
    public DialogInterface.OnDismissListener mWelcomeDialogOnDismissListener;
    public DialogInterface.OnDismissListener mImpressumDialogOnDismissListener;
    public DialogInterface.OnDismissListener mSupportDialogOnDismissListener;
    public DialogInterface.OnDismissListener mSettingsDialogOnDismissListener;
    public DialogInterface.OnDismissListener mUpdatesDialogOnDismissListener;
    public DialogInterface.OnDismissListener mHelpDialogOnDismissListener;
    public DrawerLayout mDrawer;
    public Toolbar mToolbar;
    public ActionBarDrawerToggle mToggle;
    public NavigationView navigationView;
    /**
     * True when the launch intent carried a bread crumb; the first back press then only clears it
     * instead of leaving a level.
     */
    public boolean mRecoverMode = false;
    public int requestCODE;
    /**
     * Stays null when the extra is missing or is not valid JSON.
     */
    public JSONArray mBreadArray = null;
    /**
     * Consumed once, after the release data arrives, and then reset to the empty string so the
     * dialog does not reopen.
     */
    public String mDialogClass = "";
    public boolean mOpenLast = false;
    public boolean mStoppedAutoFeed = false;
    GestureDetectorCompat gestureScanner;
    protected boolean mLandscape;
    /**
     * Defaults to an empty JSON array, meaning no level is selected yet.
     */
    protected String mBreadCrumb = "[]";
    protected Bundle mSavedInstanceState;
    private NavigationMenuView menuView;
    private boolean mDebug = false;
    private ProgressBar mProgramProgressBar;
    /**
     * Key-repeat divisor: only repeats whose count plus one is a multiple of this value are passed
     * on to the adapter.
     */
    private int mRepeatInterval;
    /**
     * False from onStart and onResume, true from onPause, so it reads as "not in the foreground".
     */
    public boolean mIsStopped = false;

    /**
     * Non-null while a download or install is pending; beginDownload refuses a second request
     * until it is cleared again.
     */
    private File toInstall = null;
    private String toInstallVersion = null;
    /**
     * The id returned by DownloadManager.enqueue, compared with each completion broadcast.
     */
    private long downloadID;

    /**
     * Receives every DownloadManager completion in the system, so it returns early unless the id
     * is ours and a download is pending.
     */
    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // get the refid from the download manager
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            // if the download matches our id
            if (downloadID != referenceId || toInstall == null) {
                return;
            }
            Toast.makeText(ChannelListActivity.this, "Download Completed Version " + toInstallVersion, Toast.LENGTH_SHORT).show();

            // Installation goes ahead only if the downloaded archive carries the same certificates
            // as this app; on a mismatch the file is dropped and the pending flag is cleared.
            if (!isSignedLikeThisApp(toInstall)) {
                Toast.makeText(ChannelListActivity.this, "Downloaded APK signature does not match, not installing", Toast.LENGTH_LONG).show();
                toInstall = null;
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From Android O on, installing needs the per-app "install unknown apps"
                    // grant; when it is missing, the settings screen opens, and the install intent
                    // below is still started right after.
                    boolean isAllowed = getPackageManager().canRequestPackageInstalls();
                    if (!isAllowed) {
                        //open the "Install unkown apps" screen.
                        Intent unknownApp = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                                .setData(Uri.parse(String.format("package:%s", getPackageName())));
                        startActivityForResult(unknownApp, 1234);
                    }
                }
                // The authority string must equal the one the FileProvider is declared with in the
                // manifest, or getUriForFile throws.
                Uri apkFile = FileProvider.getUriForFile(VLCApplication.getAppContext(), "tv.draviren.ulangotvfree.fileprovider", ChannelListActivity.this.toInstall);
                Intent installIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                installIntent.setData(apkFile);
                // The installer can only read the content URI because of this grant; setFlags
                // replaces any earlier flags, so NEW_TASK is added afterwards.
                installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Needed because the receiver's context is used to start the activity.
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(installIntent);
            } else {
                // Before Android N a plain file URI with the package MIME type is enough for the
                // system installer.
                Uri uri = Uri.fromFile(ChannelListActivity.this.toInstall);
                Intent intent2 = new Intent(Intent.ACTION_VIEW);
                intent2.setDataAndType(uri, "application/vnd.android.package-archive");
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //without this you start an acitvitiy from outside of an activity context which is not good.
                context.startActivity(intent2);
            }
            //done with the file now...
            toInstall = null;
        }
    };

    /**
     * Returns false when the archive cannot be parsed, has no signatures, or this package's own
     * info cannot be found. Arrays.equals needs the same count and order, and each Signature
     * compares its bytes. For example, an APK signed with a different key gives different arrays,
     * so the result is false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreate passes savedInstanceState straight to doRealChannelView.
        mSavedInstanceState = savedInstanceState;
        if (mDebug)
            Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() + " :::::::: " + "onCreate");

        super.onCreate(savedInstanceState);

        // After a restart, the crumb, the orientation and the node stack come back from the
        // Bundle, and the locale is reapplied through whichever activity was registered before.
        if (savedInstanceState != null) {
            mBreadCrumb = savedInstanceState.getString(BREAD_CRUMB);
            mLandscape = savedInstanceState.getBoolean(LANDSCAPE);
            mChannelNodeStack = savedInstanceState.getParcelableArrayList(CHANNEL_NODE_STACK);
            if (VLCApplication.getAppContext().mChannelListActivity != null) {
                VLCApplication.getAppContext().mChannelListActivity.setLocale(VLCApplication.getAppContext().getLanguage());
            }
        }
        // Registered before any early finish, so mChannelListActivity points at this instance from
        // here on.
        VLCApplication.getAppContext().registerRootActitity(this);
        if (mDebug) {
            Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() + " :" + mChannelNodeStack.size() + "::::::: " + "onCreate" + " " + (savedInstanceState != null));
        }
        // When video is already playing, the list is not shown again: the app is told to go back
        // on resume, and this activity closes.
        if (VLCApplication.getAppContext().isVideoPlaying() == true) {
            VLCApplication.getAppContext().setBack_on_resume(true);
            finish();
            return;
        }
        if (!VLCInstance.testCompatibleCPU(this)) {
            finish();
            return;
        }
        // Logs a Base64 SHA digest of each signing certificate for diagnostics; a lookup or digest
        // failure is only printed.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "tv.draviren.ulangotvfree",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() + " :::::::: " + "KeyHash:" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // The receiver is registered only once onCreate gets this far, which is why onDestroy
        // tolerates an unregister that fails.
        registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // Without Play Services, mGoogleSignInClient stays null.
        if (AndroidDevices.hasPlayServices) {
            // Configure sign-in to request the user's ID, email address, and basic
            // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();

            // Build a GoogleSignInClient with the options specified by gso.
            mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        }

        setContentView(R.layout.activity_main);

        // Keeps the orientation restored from the Bundle so it can be compared with the current
        // one.
        Boolean wasLandscape = mLandscape;
        mLandscape = ScreenUtils.isInLandscapeOrientation(this);
        Log.d(TAG, "ScreenDimensions: " + ScreenUtils.getScreenDimensionsInDIP(this) + "\n" +
                "isInLandscapeOrientation: " + mLandscape + "\n" +
                "hasSmallScreen: " + ScreenUtils.hasSmallScreen(this) + "\n" +
                "hasNormalScreen: " + ScreenUtils.hasNormalScreen(this) + "\n" +
                "hasLargeScreen: " + ScreenUtils.hasLargeScreen(this) + "\n" +
                "hasXLargeScreen: " + ScreenUtils.hasXLargeScreen(this));

        // After a restart in a different orientation, the app relaunches with CLEAR_TOP and the
        // saved crumb so it reopens at the same depth; this instance still goes on to build its
        // views.
        if (savedInstanceState != null && wasLandscape != mLandscape) {
            Intent intent = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(BREAD_CRUMB, mBreadCrumb);
            }
            startActivity(intent);
        }
        // Binds the views, reads the launch extras and creates or recreates the fragments.
        doRealChannelView(savedInstanceState);
    }

    @Override
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        return super.onKeyShortcut(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onStart() {
        // Marks the screen as started again; the flag is also reset in onResume and set in
        // onPause.
        mIsStopped = false;
        if (mDebug)
            Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() + " :::::::: " + "onStart");
        super.onStart();
    }

    /**
     * A non-null account hands its email to the application; null means the sign-in failed and
     * only a short notice is shown.
     */
    private void updateUI(GoogleSignInAccount account) {

        if (account != null) {
            String email = account.getEmail();
            VLCApplication.getAppContext().handleGoogleSignInResult(email);
        } else {
            Boast.makeText(this, "Login via Google failed", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void finish() {
        if (mDebug)
            Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() + " :::::::: " + "finish");
        super.finish();
    }

    /**
     * Flow: set the pending file, check the storage permission, then download now or after the
     * permission reply. For example, versionName "2.1" targets Downloader/2.1.apk on external
     * storage. If storage is not mounted, nothing is set.
     */
    public void beginDownload(String versionName) {

        if (toInstall == null) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                toInstall = new File(Environment.getExternalStorageDirectory() + "/Downloader/" + versionName + ".apk");
                // set the download file based on path
                toInstallVersion = versionName;
                Uri destination = Uri.fromFile(toInstall);
                // The write permission must be granted before DownloadManager can store the file
                // at a path on external storage.
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    // Should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        // On the rationale path no request is made and the pending file is
                        // cleared, so the user has to start the download again.
                        Boast.makeText(this, "requesting permission.WRITE_EXTERNAL_STORAGE", Toast.LENGTH_LONG).show();
                        toInstall = null;
                    } else {

                        // No explanation needed, we can request the permission.

                        ActivityCompat.requestPermissions(this,
                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                        Boast.makeText(this, "Requesting Runtime permission.WRITE_EXTERNAL_STORAGE", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    doTheDownload(versionName, destination);
                }

            } else {
                Boast.makeText(this, "Failed to store APK on external storage", Toast.LENGTH_LONG).show();
            }
        } else {
            Boast.makeText(this, "Previous Download/Install not yet finished", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Builds the remote URL from the version name, allows only unmetered, non-roaming networks,
     * shows a system notification, and stores the enqueue id for the receiver to match.
     */
    private void doTheDownload(String versionName, Uri destination) {
        // create a download request
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("http://tvportal.example/uploads/" + versionName + ".apk"))
                .setTitle("plus APK")
                .setDescription("Downloading")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                .setDestinationUri(destination)
                .setAllowedOverMetered(false)
                .setAllowedOverRoaming(false);
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        downloadID = downloadManager.enqueue(request);
        Boast.makeText(this, "Downloading Version " + versionName, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only the storage request code is handled; any other code falls through and does nothing.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, yay!
                    Uri destination = Uri.fromFile(toInstall);
                    doTheDownload(toInstallVersion, destination);

                } else {
                    Boast.makeText(this, "Failed to get Runtime permission.WRITE_EXTERNAL_STORAGE", Toast.LENGTH_LONG).show();
                    toInstall = null;
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        mIsStopped = false;
        if (mDebug)
            Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() + " :::::::: " + "onResume");

        super.onResume();

        // If playback is running, the screen leaves through onBackPressed instead of refreshing.
        if (VLCApplication.getAppContext().isVideoPlaying() == true) {
            onBackPressed();
            return;
        }

        // Release data is fetched only when the current level's selected position is 1 or less,
        // for example on the first or second row.
        if (getChannelNode() != null && getChannelNode().getChannelPosition() <= 1) {
            try {

                String param = "";
                // Adds the autoscan marker to the query only while the adapter is scanning.
                if (mAdapter != null && mAdapter.autoScanMode) {
                    param = "&autoscan=t";
                }
                JSONTask jtask = new JSONTask();
                jtask.addCallback(this);

                // From Android N on, the language comes from the first locale in the LocaleList;
                // older versions read the single deprecated locale field.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    LocaleList localeList = getResources().getConfiguration().getLocales();
                    Locale locale = localeList.get(0);
                    // Sends the URL-encoded MAC address, the app version and the language code;
                    // the second argument is the tag that onPostExecuteFromJSONTask checks under
                    // "what".
                    jtask.execute("http://tvportal.example/android/1/releases.json?box_mac=" + URLEncoder.encode(VLCApplication.getAppContext().getMacAddress(), "UTF-8") + param + "&version=" + VLCApplication.getAppContext().getVersion() + "&locale=" + locale.getLanguage(), "release_data");
                } else {
                    Locale locale = getResources().getConfiguration().locale;
                    jtask.execute("http://tvportal.example/android/1/releases.json?box_mac=" + URLEncoder.encode(VLCApplication.getAppContext().getMacAddress(), "UTF-8") + param + "&version=" + VLCApplication.getAppContext().getVersion() + "&locale=" + locale.getLanguage(), "release_data");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        // Set before super.onPause so other code sees the activity as stopped at once.
        mIsStopped = true;
        if (mDebug)
            Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() + " :::::::: " + "onPause");
        super.onPause();
    }

    @Override
    protected void onRestart() {
        ((ViewGroup) findViewById(android.R.id.content)).invalidate();
        if (mDebug)
            Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() + " :::::::: " + "onRestart");
        super.onRestart();
    }

    @Override
    protected void onStop() {
        if (mDebug)
            Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() + " :::::::: " + "onStop");
        super.onStop();
        // Hides the loading overlay so it is not left showing when the screen returns.
        View progressbar_layout = findViewById(R.id.xml_progressbar);
        if (progressbar_layout != null) {
            if (mDebug)
                Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() + ":::::::: " + "PROGRESSBAR GONE from onStop");
            progressbar_layout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        if (mDebug)
            Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() + " :::::::: " + "onDestroy");
        super.onDestroy();
        try {
            // onCreate can finish before registering the receiver, and unregistering it then
            // throws IllegalArgumentException, which is ignored here.
            unregisterReceiver(onDownloadComplete);
        } catch (IllegalArgumentException e) {
            // receiver was never registered when onCreate finished early
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so every resource this activity loads already uses the chosen
        // language.
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    private Context updateBaseContextLocale(Context context) {
        // Also copies the welcome-seen flag from the preferences into the application. The
        // language stored under "set_locale" wins, and the application's language is the fallback.
        // The JVM default locale is changed too.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        VLCApplication.getAppContext().haveWelcomePageSeen(pref.getBoolean("welcome_page_seen", false));
        String lang = pref.getString("set_locale", VLCApplication.getAppContext().getLanguage());
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResourcesLocale(context, locale);
        }

        return updateResourcesLocaleLegacy(context, locale);
    }

    @TargetApi(Build.VERSION_CODES.N)
    private Context updateResourcesLocale(Context context, Locale locale) {
        // On Android N and later, a new context is built from the changed configuration, and that
        // context becomes the base.
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        // Before Android N, the locale is written into the existing Resources in place, and the
        // same context is returned.
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Lets flings and long presses on free space reach the gesture detector before the normal
        // handling.
        this.gestureScanner.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void doRealChannelView(Bundle savedInstanceState) {
        // These views are looked up once and handed to every fragment, so all list levels write
        // into the same detail widgets.
        mDescriptionTextView = (TextView) findViewById(R.id.detail_container);
        mChannelNameTextView = (TextView) findViewById(R.id.channel_name);
        mProgramTitleTextView = (TextView) findViewById(R.id.prog_title);
        mChannelNameTextViewS = (TextView) findViewById(R.id.channel_name_s);
        mProgramTitleTextViewS = (TextView) findViewById(R.id.prog_title_s);
        mProgramSubTitleTextView = (TextView) findViewById(R.id.prog_subtitle);
        mProgramDescriptionView = (VerticalMarqueeTextView) findViewById(R.id.prog_description);
        mProgramStartView = (TextView) findViewById(R.id.prog_start);
        mImageView = (NetworkImageView) findViewById(R.id.vod_imageView);
        mProgramStopView = (TextView) findViewById(R.id.prog_stop);
        mProgramNextView = (TextView) findViewById(R.id.prog_next);
        mProgramInfoView = (LinearLayout) findViewById(R.id.prog_info);
        mProgramProgressBar = (ProgressBar) findViewById(R.id.prog_epg_bar);
        mTitleSectionS = (LinearLayout) findViewById(R.id.title_section_s);
        mTitleSection = (LinearLayout) findViewById(R.id.title_section);

        // Touches on the description area go only to the gesture detector, which is created just
        // below, before any touch can arrive.
        mDescriptionTextView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureScanner.onTouchEvent(event);
            }
        });

        gestureScanner = new GestureDetectorCompat(this, new MyGestureListener());

        // Hides the status bar while keeping the layout stable, so content does not jump when it
        // shows or hides.
        this.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN); // hide status bar

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setLogo(R.mipmap.ic_draviren_simple_free);
        setSupportActionBar(mToolbar);
        //noinspection ConstantConditions
        mToolbar.setTitleTextAppearance(this, android.R.style.TextAppearance_Medium);
        // Removes the gap between the navigation icon and the title.
        mToolbar.setContentInsetStartWithNavigation(0);
        mToolbar.hideOverflowMenu();
        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        navigationView = (NavigationView) mDrawer.findViewById(R.id.nav_view);
        // The drawer's inner menu list, looked up by its internal id so it can take D-pad focus
        // when the drawer opens.
        menuView = (NavigationMenuView) mDrawer.findViewById(R.id.design_navigation_view);

        // The agb_short menu action runs only on a fresh start, not when the activity is
        // recreated.
        if (savedInstanceState == null) {
            if (navigationView != null) {
                navigationView.getMenu().performIdentifierAction(R.id.agb_short, 0);
            }
        }

        // Most overrides only call super; the opened and closed hooks move focus between the
        // drawer menu and the channel list for remote control.
        mToggle = new ActionBarDrawerToggle(
                this, mDrawer, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                super.onConfigurationChanged(newConfig);
            }

            @Override
            public void setDrawerIndicatorEnabled(boolean enable) {
                super.setDrawerIndicatorEnabled(enable);
            }

            @Override
            public void setHomeAsUpIndicator(Drawable indicator) {
                super.setHomeAsUpIndicator(indicator);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                menuView.requestFocus();
            }

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                if (mAdapter != null && mAdapter.mRecyclerView != null) {
                    mAdapter.mRecyclerView.requestFocus();
                }
            }
        };
        // Set the drawer toggle as the DrawerListener
        mDrawer.addDrawerListener(mToggle);
        // The item listener goes on the view that the activity finds, so drawer clicks reach
        // onNavigationItemSelected.
        NavigationView view = (NavigationView) findViewById(R.id.nav_view);
        if (view != null) {
            view.setNavigationItemSelectedListener(this);
        }

        // Matches the toolbar icon to the drawer's current open or closed state.
        mToggle.syncState();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        VLCApplication.getAppContext().haveWelcomePageSeen(pref.getBoolean("welcome_page_seen", false));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String breadCrumb = extras.getString(BREAD_CRUMB);
            mDialogClass = extras.getString(DIALOG_CLASS);
            mOpenLast = extras.getBoolean(OPEN_LAST, false);
            // Any bread crumb extra switches on recover mode, even when it fails to parse and
            // mBreadArray stays null.
            if (breadCrumb != null) {
                mBreadArray = null;
                try {
                    mBreadArray = new JSONArray(breadCrumb);
                } catch (JSONException e) {
                    // an unparsable bread crumb leaves mBreadArray null
                }
                mRecoverMode = true;
            }
        }

        // The top level has no list URL and starts at position 0; the welcome pager is requested
        // when the welcome page has not been seen yet.
        Bundle arguments = new Bundle();
        arguments.putString("list_url", null);
        arguments.putInt("list_position", 0);
        createFragment(savedInstanceState, arguments, !VLCApplication.getAppContext().welcomePageSeen());
    }

    public void setLocale(String lang) {
        // Stores the language in user-data slot 6 and in the preferences, which
        // updateBaseContextLocale reads on the next attach, and then applies it app-wide.
        VLCApplication.getAppContext().setUserData(6, lang);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(VLCApplication.getAppContext());
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("set_locale", lang);
        editor.apply();
        VLCApplication.setLocale();
    }

    public void setHWAccelleration(String val) {
        // Writes user-data slot 29 only when the value changes, so repeated choices of the same
        // accelerator do nothing.
        if (!val.equals(VLCApplication.getAppContext().getHWAccellerator())) {
            VLCApplication.getAppContext().setUserData(29, val);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        // Uses the same id-to-dialog mapping as onNavigationItemSelected; it returns true for
        // every id, unknown ones included, so super never sees the item.
        switch (menuItem.getItemId()) {
            case R.id.nav_welcome:
                showWelcomePagerDialog();
                break;
            case R.id.nav_help:
                showHelpPagerDialog(0);
                break;
            case R.id.other_settings:
                showSettingsPagerDialog();
                break;
            case R.id.updates:
                showUpdatesPagerDialog();
                break;
            case R.id.about_us:
                showSupportPagerDialog();
                break;
            case R.id.impressum_agb:
                showImpressumPagerDialog();
                break;
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onPostExecuteFromJSONTask(HashMap<String, Object> map) {
        // Release data goes to the application; for a user who is not returning, the welcome flag
        // is reset so the pager shows again.
        if ("release_data".equals(map.get("what"))) {
            VLCApplication.getAppContext().setMap(map);
            if (!VLCApplication.getAppContext().isReturningUser()) {
                VLCApplication.getAppContext().setWelcomeSeen(false);
            }
        }
        // When user-data slot 15 holds "true", a rating prompt offers two stores or "later".
        if (VLCApplication.getUserDataString(15).equals("true")) {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mDebug)
                        Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() + ":::::::: " + "onClick (dialogClickListener)");
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            //Yes button clicked
                            goToMyApp(true);
                            // After either store button, slot 14 is cleared.
                            VLCApplication.getAppContext().setUserData(14, (Date) null);
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            //No button clicked
                            goToMyApp(false);
                            VLCApplication.getAppContext().setUserData(14, (Date) null);
                            break;

                        case DialogInterface.BUTTON_NEUTRAL:
                            // For example, pressing "later" on a given day stores the same date
                            // one year ahead in slot 14.
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(new Date());
                            calendar.add(Calendar.YEAR, 1);
                            //Later button clicked
                            VLCApplication.getAppContext().setUserData(14, calendar.getTime());
                            break;

                        default:
                            break;
                    }
                }
            };
            // The registered activity, not this callback's instance, serves as the context and
            // text source for the prompt.
            AlertDialog.Builder builder = new AlertDialog.Builder(VLCApplication.getAppContext().mChannelListActivity);
            builder.setMessage(VLCApplication.getAppContext().mChannelListActivity.getString(R.string.please_rate));
            builder.setPositiveButton(VLCApplication.getAppContext().mChannelListActivity.getString(R.string.google_play), dialogClickListener);
            builder.setNegativeButton(VLCApplication.getAppContext().mChannelListActivity.getString(R.string.amazon), dialogClickListener);
            builder.setNeutralButton(VLCApplication.getAppContext().mChannelListActivity.getString(R.string.later), dialogClickListener);
            builder.show();
        }
        // The welcome pager opens when it was requested or when the application holds at least one
        // message; the flag is cleared first so the request is served only once.
        if (VLCApplication.getAppContext().mChannelListActivity.mShowWelcome || (VLCApplication.getAppContext().getMessages() != null && VLCApplication.getAppContext().getMessages().size() > 0)) {
            VLCApplication.getAppContext().mChannelListActivity.mShowWelcome = false;
            VLCApplication.getAppContext().mChannelListActivity.showWelcomePagerDialog();
        }
        // A dialog named in the launch intent opens only after the release data has arrived.
        if (mDialogClass != null && !"".equals(mDialogClass)) {
            VLCApplication.getAppContext().mChannelListActivity.showDialog(mDialogClass);
            mDialogClass = "";
        }
    }

    public void createFragment(Bundle savedInstanceState, Bundle arguments, boolean showWelcome) {
        // A fresh start pushes one node and one fragment, while a restored start rebuilds one
        // fragment per saved node.
        mShowWelcome = showWelcome;
        if (savedInstanceState == null) {
            // create a new channel node
            ChannelNode newNode = new ChannelNode(arguments.getString("list_url"), arguments.getInt("channel_position"));
            pushChannelNode(newNode);

            createFragment(arguments);
        } else {
            recreateFragments();
        }
    }

    private void createFragment(Bundle arguments) {
        // The push must come before the getFragment calls, since getFragment returns the top of
        // the stack; the shared detail views are then copied into it.
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        pushFragment(new ChannelListFragment());
        // Hand the shared detail views over to the new fragment
        getFragment().setArguments(arguments);
        getFragment().mDescriptionTextView = mDescriptionTextView;
        getFragment().mChannelNameTextView = mChannelNameTextView;
        getFragment().mProgramTitleTextView = mProgramTitleTextView;
        getFragment().mChannelNameTextViewS = mChannelNameTextViewS;
        getFragment().mProgramTitleTextViewS = mProgramTitleTextViewS;
        getFragment().mProgramSubTitleTextView = mProgramSubTitleTextView;
        getFragment().mProgramDescriptionView = mProgramDescriptionView;
        getFragment().mProgramStartView = mProgramStartView;
        getFragment().mImageView = mImageView;
        getFragment().mTitleSection = mTitleSection;
        getFragment().mTitleSectionS = mTitleSectionS;
        getFragment().mProgramStopView = mProgramStopView;
        getFragment().mProgramNextView = mProgramNextView;
        getFragment().mProgramInfoView = mProgramInfoView;
        getFragment().mProgramProgressBar = mProgramProgressBar;
        // Add the fragment
        transaction.replace(R.id.sample_content_fragment, getFragment());

        // Commit the transaction
        transaction.commit();
    }

    private void recreateFragments() {
        // Nodes with an empty dataset get no fragment; because each replace is committed in order,
        // the last node built ends up on screen.
        for (int i = 0; i < mChannelNodeStack.size(); i++) {
            ChannelNode node = mChannelNodeStack.get(i);
            Bundle arguments = new Bundle();
            if (node.getDataset().size() > 0) {
                // The child list's URL is read from the entry selected at this node's saved
                // position.
                arguments.putString("list_url", node.getDataset().get(node.getChannelPosition()).getUrl());
                arguments.putInt("list_position", node.getChannelPosition());
                createFragment(arguments);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() + ">->-> " + "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Google sign-in result
        if (requestCode == 31) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }

        // When the lists must be refreshed and autoscan is off, the app relaunches with the
        // current crumb and CLEAR_TOP.
        if (mAdapter != null && !mAdapter.autoScanMode && VLCApplication.getAppContext().mMustRefreshLists) {
            Intent intent = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(BREAD_CRUMB, breadCrumb());
            }
            startActivity(intent);
        }

        final ChannelNode channelNode = getChannelNode();
        if (requestCode == VIDEO_PLAYER_REQUEST_CODE && channelNode != null) {
            // Result code 0 with data is the normal return from the player; the "use_alternate"
            // extra then chooses what plays next.
            if (resultCode == 0 && data != null) {
                Bundle returnIntentData = data.getExtras();
                // Missing extras fall back to position 0; the node and the list selection follow
                // the player's last position.
                int new_pos = returnIntentData != null ? returnIntentData.getInt("current_pos") : 0;
                channelNode.setChannelPosition(new_pos);
                RecyclerView mRecyclerView = getFragment().mRecyclerView;
                RecyclerView.LayoutManager mLayoutManager = mRecyclerView.getLayoutManager();

                if (mAdapter != null) {
                    // Clearing the recycled view pool makes rows rebind before the selection moves
                    // to the new position.
                    mRecyclerView.getRecycledViewPool().clear();
                    mAdapter.tryMoveSelectionAbsolute(mLayoutManager, mAdapter.savePositionOnAutoscan, channelNode.getChannelPosition(), false);

                    // Save position to autoscan
                    mAdapter.savePositionOnAutoscan = channelNode.getChannelPosition();
                }

                // Missing extras fall back to 2, the next-alternative case; when extras exist but
                // lack the key, getInt returns 0.
                Integer use_alternate = returnIntentData != null ? returnIntentData.getInt("use_alternate") : 2;
                String set_player = returnIntentData != null ? returnIntentData.getString("set_player") : "vlc";
                Channel c = getChannelNode().getDataset().get(getChannelNode().getChannelPosition()).getCurrent();
                c.preferredPlayer().equals("vlc");
                // A negative value names a sid: -42, for example, searches for sid "42", selects
                // that row and plays it at once; when no row matches, nothing plays.
                if (use_alternate < 0) {
                    // a negative value selects the channel with that sid
                    String sid = Integer.toString(-use_alternate);
                    for (int i = 0; i < getChannelNode().getDataset().size(); i++) {
                        Channel c1 = getChannelNode().getDataset().get(i);
                        if (c1.sid.equals(sid)) {
                            getChannelNode().setOldPosition(getChannelNode().getChannelPosition());
                            getChannelNode().setChannelPosition(i);
                            playDelayed(c1, 0);
                            return;
                        }
                    }
                    return;
                }
                // Values 1 and 4 switch the player for the current channel. During autoscan the
                // selection moves on and then either the same channel replays with the new player
                // or the selection moves on again.
                if (use_alternate == 1 || use_alternate == 4) {
                    String changePlayer = c.switchPlayer(use_alternate == 4, set_player);
                    if (mAdapter.autoScanMode) {
                        autoscanNextChannel(channelNode, mLayoutManager);
                        if (changePlayer != null) {
                            playDelayed(c, 0);
                        } else {
                            autoscanNextChannel(channelNode, mLayoutManager);
                        }
                    } else {
                        if (changePlayer != null) {
                            playDelayed(c, 0);
                        }
                    }
                } else if (use_alternate == 2) {
                    if (getChannelNode().getDataset().get(getChannelNode().getChannelPosition()).hasNext()) {
                        Channel c1 = getChannelNode().getDataset().get(getChannelNode().getChannelPosition()).getCircular(use_alternate);
                        mAdapter.doPlay(c1);
                    } else {
                        getChannelNode().getDataset().get(getChannelNode().getChannelPosition()).getFirst();
                    }
                } else if (use_alternate == 6) {
                    Channel c1 = getChannelNode().getDataset().get(getChannelNode().getChannelPosition()).getCircular(use_alternate);
                    mAdapter.doPlay(c1);
                } else if (use_alternate == 7) {
                    Channel prev = getChannelNode().getDataset().get(getChannelNode().getChannelPosition());
                    int ch = getChannelNode().setNextChannelPosition();
                    Channel c1 = getChannelNode().getDataset().get(ch).getCircular(use_alternate);
                    if (c1 != prev) {
                        mAdapter.notifyDataSetChanged();
                        mAdapter.doPlay(c1);
                    }
                } else if (use_alternate == 8) {
                    Channel prev = getChannelNode().getDataset().get(getChannelNode().getChannelPosition());
                    int ch = getChannelNode().setPrevChannelPosition();
                    Channel c1 = getChannelNode().getDataset().get(ch).getCircular(use_alternate);
                    if (c1 != prev) {
                        mAdapter.notifyDataSetChanged();
                        mAdapter.doPlay(c1);
                    }
                } else {
                    // Any other value moves on during autoscan, or replays the channel if it was
                    // playing and the value is not 3, or plays it after a restart from sleep.
                    if (mAdapter.autoScanMode) {
                        autoscanNextChannel(channelNode, mLayoutManager);
                    } else if (use_alternate != 3 && c.wasPlaying == 1) {
                        playDelayed(c, 0);
                    } else if (VLCApplication.getAppContext().isRestartAfterSleep()) {
                        mAdapter.doPlay(c);
                    }
                }
            } else if (resultCode != 4 && resultCode != 5) {
                if (mAdapter.autofeed_state != null && mAdapter.autofeed_state.equals("active") && !mAdapter.autofeed_halt.equals("HALT_END")) {
                    mFragmentStack.get(mFragmentStack.size() - 1).initDataset(true, false);
                }
            } else {
                Bundle returnIntentData = data.getExtras();
                int new_pos = returnIntentData != null ? returnIntentData.getInt("current_pos") : 0;
                channelNode.setChannelPosition(new_pos);
                RecyclerView.LayoutManager mLayoutManager = getFragment().mRecyclerView.getLayoutManager();
                Integer use_alternate = returnIntentData != null ? returnIntentData.getInt("use_alternate") : 2;
                if (mAdapter != null) {
                    Channel c = getChannelNode().getDataset().get(getChannelNode().getChannelPosition());
                    c.preferredPlayer().equals("vlc");
                    if (mAdapter.autoScanMode) {
                        Channel c1 = getChannelNode().getDataset().get(getChannelNode().getChannelPosition());
                        mAdapter.tryMoveSelectionAbsolute(mLayoutManager, mAdapter.savePositionOnAutoscan, channelNode.getChannelPosition() + 1, false);
                        // Save position to autoscan
                        mAdapter.savePositionOnAutoscan = channelNode.getChannelPosition();
                        // The row moved to plays in its own player (c, the row left, would lend it its own).
                        if (getChannelNode().getDataset().get(getChannelNode().getChannelPosition()) != c1)
                            playDelayed(getChannelNode().getDataset().get(getChannelNode().getChannelPosition()), 2 * 1000 /*2 Sec*/);
                    } else if (getChannelNode().getDataset().get(getChannelNode().getChannelPosition()).hasNext()) {
                        Channel c1 = getChannelNode().getDataset().get(getChannelNode().getChannelPosition()).getCircular(use_alternate);
                        mAdapter.doPlay(c1);
                    } else {
                        getChannelNode().getDataset().get(getChannelNode().getChannelPosition()).getFirst();
                    }
                }
            }
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        // getResult throws ApiException when the sign-in failed; on success the email is passed on
        // and the app restarts.
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            updateUI(account);
            VLCApplication.restartApp(true);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            updateUI(null);
        }
    }

    private void playDelayed(final Channel c, int i) {
        // The Handler binds to the calling thread's looper, here the main thread, and the delay is
        // in milliseconds; even 0 defers the play until the current callback has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mDebug)
                    Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() + "mHandler.postDelayed");
                mAdapter.doPlay(c);
            }
        }, i);
    }

    private void autoscanNextChannel(ChannelNode channelNode, RecyclerView.LayoutManager mLayoutManager) {
        // Moves the selection one row below the node's position and records it as the autoscan
        // position; the entry read afterwards is the one at the node's position after the move.
        mAdapter.tryMoveSelectionAbsolute(mLayoutManager, mAdapter.savePositionOnAutoscan, channelNode.getChannelPosition() + 1, false);
        // Save position to autoscan
        mAdapter.savePositionOnAutoscan = channelNode.getChannelPosition();
        final Channel c = getChannelNode().getDataset().get(getChannelNode().getChannelPosition());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mDebug)
                    Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() + "mHandler.postDelayed (2)");
                mAdapter.doPlay(c);
            }
        }, 0 /*0 Sec*/);
    }

    /**
     * Each call builds a new dialog and keeps it in the field; a RuntimeException from show, such
     * as one raised after the state has been saved, is swallowed and nothing appears.
     */
    public void showWelcomePagerDialog() {
        try {
            android.support.v4.app.FragmentManager fm = getSupportFragmentManager();

            mWelcomeDialog = new WelcomePagerDialog();
            mWelcomeDialog.show(fm, "welcome_dialog");
        } catch (java.lang.RuntimeException e) {
        }
    }

    /**
     * The viewing mode is passed to the new dialog before it is shown; callers in this class
     * always pass 0.
     */
    public void showHelpPagerDialog(int vievingMode) {
        try {
            android.support.v4.app.FragmentManager fm = getSupportFragmentManager();

            mHelpDialog = new HelpPagerDialog();
            mHelpDialog.mVievingMode = vievingMode;
            mHelpDialog.show(fm, "help_dialog");
        } catch (java.lang.RuntimeException e) {
        }
    }

    public void showImpressumPagerDialog() {
        try {
            android.support.v4.app.FragmentManager fm = getSupportFragmentManager();

            mImpressumDialog = new ImpressumPagerDialog();
            mImpressumDialog.show(fm, "impressum_dialog");
        } catch (java.lang.RuntimeException e) {
        }
    }

    public void showSupportPagerDialog() {
        try {
            android.support.v4.app.FragmentManager fm = getSupportFragmentManager();

            mSupportDialog = new SupportPagerDialog();
            mSupportDialog.show(fm, "support_dialog");
        } catch (java.lang.RuntimeException e) {
        }
    }

    public void showSettingsPagerDialog() {
        try {
            android.support.v4.app.FragmentManager fm = getSupportFragmentManager();

            mSettingsDialog = new SettingsPagerDialog();
            mSettingsDialog.show(fm, "settings_dialog");
        } catch (java.lang.RuntimeException e) {
        }
    }

    public void showUpdatesPagerDialog() {
        try {
            android.support.v4.app.FragmentManager fm = getSupportFragmentManager();

            mUpdatesDialog = new UpdatesPagerDialog();
            mUpdatesDialog.show(fm, "updates_dialog");
        } catch (java.lang.RuntimeException e) {
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (mDebug)
            Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() + " :::::::: " + "onRestoreInstanceState");
        // Reads the same node stack onCreate already restored, and runs after onStart.
        mChannelNodeStack = savedInstanceState.getParcelableArrayList(CHANNEL_NODE_STACK);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the crumb, the orientation and the node stack; onCreate reads them back in that
        // form.
        savedInstanceState.putString(BREAD_CRUMB, breadCrumb());
        savedInstanceState.putBoolean(LANDSCAPE, mLandscape);
        savedInstanceState.putParcelableArrayList(CHANNEL_NODE_STACK, mChannelNodeStack);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // The first back press after a crumb relaunch only ends recover mode and marks the
        // autofeed as stopped.
        if (mRecoverMode) {
            mRecoverMode = false;
            mStoppedAutoFeed = true;
            return;
        }
        if (mDebug)
            Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() + " ::::::::  " + "onBackPressed");
        try {
            if (mAdapter != null) {
                // Any back press that reaches this point stops autoscan.
                mAdapter.autoScanMode = false;
            }
            DrawerLayout mLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            // An open drawer is closed first, and focus returns to the list, without leaving the
            // level.
            if (mLayout.isDrawerOpen(Gravity.START)) {
                mLayout.closeDrawer(Gravity.START);
                if (mAdapter != null) {
                    mAdapter.mRecyclerView.requestFocus();
                }
            } else if (mWelcomeDialog != null) {
                // A back press the welcome dialog hands over goes back to it; the level stays.
                mWelcomeDialog.onBackPressed();
            } else {
                // Drops one level from both stacks together.
                popFragment();
                popChannelNode();
                // With no level left, the activity finishes. In the TV UI it first sets result
                // 9999. Two seconds later the process kills itself.
                if (mFragmentStack.size() == 0) {
                    super.onBackPressed();
                    if (VLCApplication.showTvUi()) {
                        setResult(9999, new Intent(VideoPlayerActivity.ACTION_RESULT));
                        if (mDebug)
                            Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() + "+-+-+- finishing");
                    }
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    android.os.Process.sendSignal(android.os.Process.myPid(), android.os.Process.SIGNAL_KILL);
                } else {
                    // Show the fragment that is now on top of the stack
                    android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.sample_content_fragment, getFragment());

                    // Commit the transaction
                    transaction.commit();
                }
            }
        } catch (java.lang.RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the top node, or null when the stack is null or empty.
     */
    public ChannelNode getChannelNode() {
        if (mChannelNodeStack != null) {
            if (mChannelNodeStack.size() > 0) {
                return mChannelNodeStack.get(mChannelNodeStack.size() - 1);
            }
        }
        return null;
    }

    public void pushChannelNode(ChannelNode node) {
        mChannelNodeStack.add(node);
    }

    public void goToMyApp(boolean isGoogle) {
        // Opens the app's store page through the store's own URI scheme; if no app handles it, a
        // web page is tried, and if that fails too, a short notice is shown.
        Uri uri = Uri.parse((isGoogle ? "market://details?id=" : "amzn://apps/android?p=") + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            try {
                goToMarket = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(isGoogle ? "http://play.google.com/store/apps/details?id=" + getPackageName() : "https://www.amazon.de/DravirenTV/dp/B0190NZ0HK/ref=sr_1_1?ie=UTF8&keywords=DravirenTV"));
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e1) {
                Boast.makeText(VLCApplication.getAppContext().mChannelListActivity, "You don't have any app that can open this link", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Lists the selected position of each node that has a dataset, from bottom to top. For
     * example, positions 3 and 7 give "[3,7]", and an empty stack gives "[]".
     */
    public String breadCrumb() {
        StringBuilder json = new StringBuilder("[");
        if (mChannelNodeStack != null) {
            for (int i = 0; i < mChannelNodeStack.size(); i++) {
                if (mChannelNodeStack.get(i).getDataset() != null) {
                    if (i > 0) {
                        json.append(",");
                    }
                    json.append(mChannelNodeStack.get(i).getChannelPosition());
                }
            }
        }
        json.append("]");
        return json.toString();
    }

    /**
     * Does nothing when the stack is null or empty.
     */
    public void popChannelNode() {
        if (mChannelNodeStack != null) {
            if (mChannelNodeStack.size() > 0) {
                mChannelNodeStack.remove(mChannelNodeStack.size() - 1);
            }
        }
    }

    /**
     * Returns null when no fragment has been pushed.
     */
    public ChannelListFragment getFragment() {
        if (mFragmentStack.size() > 0) {
            return mFragmentStack.get(mFragmentStack.size() - 1);
        }
        return null;
    }

    public void setFragment(ChannelListFragment fragment) {
        // Replaces the top fragment; on an empty stack the index is -1, and ArrayList.set throws.
        mFragmentStack.set(mFragmentStack.size() - 1, fragment);
    }

    public void pushFragment(ChannelListFragment fragment) {
        mFragmentStack.add(fragment);
    }

    public void popFragment() {
        if (mFragmentStack.size() > 0) {
            mFragmentStack.remove(mFragmentStack.size() - 1);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.w(TAG, "called onConnectionFailed");
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        // Shares its id mapping with onOptionsItemSelected and returns true so the item shows as
        // selected.
        switch (menuItem.getItemId()) {
            case R.id.nav_welcome:
                showWelcomePagerDialog();
                break;
            case R.id.nav_help:
                showHelpPagerDialog(0);
                break;
            case R.id.other_settings:
                showSettingsPagerDialog();
                break;
            case R.id.updates:
                showUpdatesPagerDialog();
                break;
            case R.id.about_us:
                showSupportPagerDialog();
                break;
            case R.id.impressum_agb:
                showImpressumPagerDialog();
                break;
        }

        return true;
    }

    @Override
    public boolean onKeyLongPress(final int keyCode, final KeyEvent event) {
        if (mDebug)
            Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() + " ::::::::  " + "onKeyLongPress " + keyCode + " " + event.toString());
        // Long presses of up and down reach this method only because onKeyDown calls
        // startTracking; they go to the adapter as long presses.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            Log.d(TAG, "Long press KEYCODE_DPAD_UP");
            return handleKey(keyCode, event, true);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            Log.d(TAG, "Long press KEYCODE_DPAD_DOWN");
            return handleKey(keyCode, event, true);
        } else {
            return super.onKeyLongPress(keyCode, event);
        }
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent key) {
        int keycode = key.getKeyCode();
        boolean down = key.getAction() == KeyEvent.ACTION_DOWN;
        if (keycode == KeyEvent.KEYCODE_MENU) { // prevents onKeyDown() from capturing the menu button as well
            // The menu key skips the normal dispatch and goes straight to onKeyDown or onKeyUp,
            // chosen by the action.
            return down ? onKeyDown(keycode, key) : onKeyUp(keycode, key);
        }
        return super.dispatchKeyEvent(key);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        try {
            if (mDebug)
                Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() + " ::::::::  " + "onKeyDown");
            int repeatCount = event.getRepeatCount();
            // A new press starts with a divisor of 64, or 3 for the center key.
            if (repeatCount == 0) {
                mRepeatInterval = 64;
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    mRepeatInterval = 3;
                }
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                Log.d(TAG, "repeatCount = " + repeatCount);
                event.startTracking();
                if (getCurrentFocus() instanceof ChannelView) {
                    Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() + " ::::::::  " + "onKeyDown A" + " mRepeatInterval = " + mRepeatInterval);
                    // On a ChannelView, every twentieth repeat halves the divisor, down to at
                    // least 2. For example, when up is held, repeat 0 sets 32, repeat 20 sets 16
                    // and repeat 31 is handled (32 % 16 is 0); from repeat 80 on, every other
                    // repeat is handled, so scrolling speeds up.
                    if (event.getRepeatCount() % 20 == 0) {
                        mRepeatInterval = mRepeatInterval / 2;
                        Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() + " ::::::::  " + "onKeyDown B" + " mRepeatInterval = " + mRepeatInterval);
                        if (mRepeatInterval < 2)
                            mRepeatInterval = 2;
                        Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() + " ::::::::  " + "onKeyDown C" + " mRepeatInterval = " + mRepeatInterval);
                    }
                    if ((event.getRepeatCount() + 1) % mRepeatInterval == 0) {
                        return handleKey(keyCode, event, true);
                    }
                    // Repeats that fall between handled ones, and every first press, are consumed
                    // here; the short-press action happens in onKeyUp.
                    return true;
                }
            }

            Channel channel = null;
            // keys other than the menu-like ones go to the adapter
            if (keyCode != KeyEvent.KEYCODE_MENU && keyCode != KeyEvent.KEYCODE_PROG_BLUE && keyCode != KeyEvent.KEYCODE_TV_MEDIA_CONTEXT_MENU && keyCode != KeyEvent.KEYCODE_TV_TELETEXT) {
                // Back is handled here, and the adapter gets every other key that is not
                // menu-like; keys it does not use fall back to the default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mDebug)
                        Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() + " +-+-+-  " + "onKeyDown - KEYCODE_BACK");
                    onBackPressed();
                    return true;
                }
                boolean res = false;
                if (mAdapter != null) {
                    res = mAdapter.onKey(null, keyCode, event);
                }
                return !res ? super.onKeyDown(keyCode, event) : res;
            }
            // For menu-like keys, the channel is the current entry at the node's selected
            // position, when one exists.
            if (getChannelNode() != null && getChannelNode().getDataset() != null && getChannelNode().getDataset().get(getChannelNode().getChannelPosition()) != null) {
                channel = getChannelNode().getDataset().get(getChannelNode().getChannelPosition()).getCurrent();
            }

            // A channel with a non-empty stream URL gets the feedback dialog; otherwise the key
            // toggles the drawer.
            if (channel != null && !"".equals(channel.streamUrl)) {
                VLCApplication.getAppContext().mChannelListActivity.getFragment().showFeedbackDialog();
                return true;
            }
            DrawerLayout mLayout = (DrawerLayout) VLCApplication.getAppContext().mChannelListActivity.findViewById(R.id.drawer_layout);
            try {
                if (mLayout.isDrawerOpen(Gravity.START)) {
                    mLayout.closeDrawer(Gravity.START);
                } else {
                    mLayout.openDrawer(Gravity.START);
                }
            } catch (java.lang.IllegalArgumentException e) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        if (mDebug)
            Log.d(TAG, hashCode() + "|" + Util.getMyTid() + "-" + Util.getMyThreadPriority() + " ::::::::  " + "onKeyUp");
        // With a channel row focused, up, down and center run the short action only when the
        // release did not end a long press, which the system marks with FLAG_CANCELED_LONG_PRESS.
        if (getCurrentFocus() instanceof ChannelView) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                if ((event.getFlags() & KeyEvent.FLAG_CANCELED_LONG_PRESS) == 0) {
                    Log.e(TAG, "Short press KEYCODE_DPAD_UP");
                    return handleKey(keyCode, event, false);
                }
                return false;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if ((event.getFlags() & KeyEvent.FLAG_CANCELED_LONG_PRESS) == 0) {
                    Log.e(TAG, "Short press KEYCODE_DPAD_DOWN");
                    return handleKey(keyCode, event, false);
                }
                return false;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                if ((event.getFlags() & KeyEvent.FLAG_CANCELED_LONG_PRESS) == 0) {
                    Log.e(TAG, "Short press KEYCODE_DPAD_CENTER");
                    return handleKey(keyCode, event, false);
                }
                return false;
            }
        }
        // Every other key release goes to the adapter as a short press.
        return handleKey(keyCode, event, false);
    }

    private boolean handleKey(int keyCode, KeyEvent event, boolean longPress) {
        // When the adapter does not use the key, it goes to super.onKeyDown, even when the call
        // comes from a key release.
        boolean res = false;
        if (mAdapter != null) {
            res = mAdapter.onKey(null, keyCode, event, longPress);
        }
        return !res ? super.onKeyDown(keyCode, event) : res;
    }

    public void showDialog(String dialogClass) {
        // Accepts the simple names of the six dialog classes; any other name is ignored.
        switch (dialogClass) {
            case "WelcomePagerDialog":
                showWelcomePagerDialog();
                break;
            case "HelpPagerDialog":
                showHelpPagerDialog(0);
                break;
            case "SupportPagerDialog":
                showSupportPagerDialog();
                break;
            case "ImpressumPagerDialog":
                showImpressumPagerDialog();
                break;
            case "SettingsPagerDialog":
                showSettingsPagerDialog();
                break;
            case "UpdatesPagerDialog":
                showUpdatesPagerDialog();
                break;
        }
    }

    /**
     * Turns touch gestures into the same actions as the remote.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            // A long press opens the feedback dialog of the top fragment.
            getFragment().showFeedbackDialog();
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (mAdapter != null) {
                // Any positive horizontal speed moves the selection one row forward; zero or a
                // negative speed moves it one row back.
                if (velocityX > 0) {
                    mAdapter.tryMoveSelectionRelative(mAdapter.mRecyclerView.getLayoutManager(), 1, false);
                } else {
                    mAdapter.tryMoveSelectionRelative(mAdapter.mRecyclerView.getLayoutManager(), -1, false);
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }
            return false;
        }
    }
}
