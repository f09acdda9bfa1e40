/*
 * Tests the Updates screen from the install buttons to the system installer. A button first asks
 * for the storage permission and enqueues the version's APK with DownloadManager only once that is
 * granted, into Downloader on external storage, and it refuses a second download while one is
 * pending. When the download completes, the archive's signatures are compared with the app's own:
 * a mismatch clears the pending state without installing, while a match sends
 * ACTION_INSTALL_PACKAGE with a FileProvider URI. Downloads are read through Robolectric's shadow
 * of DownloadManager, and completion is triggered through the Host.
 */
package tv.draviren.ulangotvfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import tv.draviren.host.Host;

public class UpdatesTest extends HostedTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);

    /** Opens Updates, presses the Free edition's install button (1.7.6) and allows storage. */
    private Host downloadFreeEdition() {
        Host host = new Host(UNKNOWN_BOX);
        host.drawer("updates");
        host.click("button_free_install");
        // Only the storage permission is asked for, and nothing is enqueued before the grant.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(host.front()).getLastRequestedPermission().requestedPermissions);
        assertEquals(0, shadowOf(downloads).getRequestCount());
        host.grantPermissions();
        return host;
    }

    private List<Long> ids() {
        List<Long> ids = new ArrayList<>();
        // Lists the ids of all downloads known to DownloadManager; try-with-resources closes the
        // cursor.
        try (Cursor cursor = downloads.query(new DownloadManager.Query())) {
            while (cursor.moveToNext()) ids.add(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
        }
        return ids;
    }

    private ShadowDownloadManager.ShadowRequest request(long id) {
        return shadowOf(shadowOf(downloads).getRequest(id));
    }

    private File target(String version) {
        // The target is built from the version, so "1.7.6" gives Downloader/1.7.6.apk under
        // external storage.
        return new File(Environment.getExternalStorageDirectory(), "Downloader/" + version + ".apk");
    }

    @Test
    public void installButtonEnqueuesTheVersionAfterPermissionAndRefusesWhilePending() {
        Host host = downloadFreeEdition();
        assertEquals(1, ids().size());
        ShadowDownloadManager.ShadowRequest request = request(ids().get(0));
        assertEquals("http://tvportal.example/uploads/1.7.6.apk", request.getUri().toString());
        assertEquals(Uri.fromFile(target("1.7.6")), request.getDestination());
        assertEquals("Downloading Version 1.7.6", ShadowToast.getTextOfLatestToast());

        // A second button pressed while the first download is pending shows the refusal toast, and
        // the count stays at one.
        host.click("button_plus_install");
        assertEquals("Previous Download/Install not yet finished", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ids().size());
    }

    @Test
    public void aDeniedPermissionLeavesNoDownloadPending() {
        Host host = new Host(UNKNOWN_BOX);
        host.drawer("updates");
        host.click("button_free_install");
        ShadowActivity.PermissionsRequest asked = shadowOf(host.front()).getLastRequestedPermission();
        // The denial is delivered straight to the activity; the next press asks for the permission
        // again instead of reporting a pending download, so nothing was left pending.
        host.front().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        host.click("button_plus_install");
        assertEquals("Requesting Runtime permission.WRITE_EXTERNAL_STORAGE", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void foreignSignaturesAreRefusedAndClearThePendingDownload() throws Exception {
        Host host = downloadFreeEdition();
        host.completeDownload();
        assertArrayEquals(Files.readAllBytes(new File(data, "files/tvportal.example/uploads/1.7.6.apk").toPath()),
                Files.readAllBytes(target("1.7.6").toPath()));
        // No archive info is set for this file, so its signatures don't match and no install
        // intent is sent.
        assertEquals("Downloaded APK signature does not match, not installing", ShadowToast.getTextOfLatestToast());
        for (Intent started : host.startedOutside()) assertFalse(Intent.ACTION_INSTALL_PACKAGE.equals(started.getAction()));

        // The refusal cleared the pending download, so the other edition, 1.8.0, is enqueued as a
        // second download.
        host.click("button_plus_install");
        assertEquals("Downloading Version 1.8.0", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ids().size());
    }

    @Test
    public void aCompletionForAnotherDownloadIsIgnored() {
        Host host = downloadFreeEdition();
        // A download the screen did not start; completing it must show no toast and leave the
        // screen's own download pending.
        long other = downloads.enqueue(new DownloadManager.Request(Uri.parse("http://tvportal.example/uploads/1.5.9.apk"))
                .setDestinationUri(Uri.fromFile(new File(app.getCacheDir(), "other.apk"))));
        int toasts = ShadowToast.shownToastCount();
        host.completeDownload(other);
        assertEquals(toasts, ShadowToast.shownToastCount());

        host.click("button_plus_install");
        assertEquals("Previous Download/Install not yet finished", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGenuineUpdateGoesToTheInstallerThroughTheFileProvider() throws Exception {
        Host host = downloadFreeEdition();
        // The device reads the archive as this app signed with the app's own certificate.
        PackageManager pm = app.getPackageManager();
        // The archive's package info gets the installed app's own signatures, so the signature
        // check accepts it.
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
        shadowOf(pm).setPackageArchiveInfo(target("1.7.6").getAbsolutePath(), archive);

        host.completeDownload();
        Intent install = null;
        for (Intent started : host.startedOutside()) {
            if (Intent.ACTION_INSTALL_PACKAGE.equals(started.getAction())) install = started;
        }
        // The installer gets a content URI under the app's fileprovider authority, not a file URI.
        assertEquals(Uri.parse("content://tv.draviren.ulangotvfree.fileprovider/downloads/1.7.6.apk"), install.getData());
        // The read permission on the URI is granted through the intent flags, tested with a bit
        // mask.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The FileProvider serves that URI as the downloaded file.
        try (Cursor file = app.getContentResolver().query(install.getData(), null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("1.7.6.apk", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            // The size the provider reports must equal the downloaded file's length.
            assertEquals(target("1.7.6").length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }
}
