/*
 * Drives the channel list through key presses on a Host and checks what it shows: the toolbar
 * title, the laid-out rows, the detail panel and the selected position in the current ChannelNode.
 * The helpers read those views, and downTo walks the selection one row at a time, asserting each
 * step. The tests cover entering and leaving levels through mChannelNodeStack, stepping through a
 * row's alternates, and keeping the levels across recreation and rotation. Some tests edit the
 * portal's JSON files in the temporary data folder before the app starts, so the app reads the
 * edited data.
 */
package tv.draviren.ulangotvfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import tv.draviren.host.Host;
import tv.draviren.ulangotvfree.channel.Channel;
import tv.draviren.ulangotvfree.channellist.ChannelListActivity;

/** The channel list: start, levels, keys. */
public class ChannelListTest extends HostedTest {
    /**
     * The title names the current level: "Main" at the top, or the sub-list's name, such as
     * "Documentaries", after opening a row.
     */
    private static String title(Host host) {
        return ((Toolbar) host.list().findViewById(R.id.toolbar)).getTitle().toString();
    }

    /**
     * The cast needs the id to name a TextView, and the text is returned as it is shown.
     */
    private static String text(Host host, int id) {
        return ((TextView) host.list().findViewById(id)).getText().toString();
    }

    /** The rows on screen, "number title", the selected one marked with ">". */
    private static List<String> rows(Host host) {
        RecyclerView list = host.list().findViewById(R.id.recyclerView);
        List<String> rows = new ArrayList<>();
        // Only the children the RecyclerView has laid out are counted, so a row scrolled out of
        // view is missing and a contains check on it fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A selected row numbered 1 with the title Channel One gives ">1 Channel One", and an
            // unselected row gives "5 Documentaries".
            rows.add((row.isSelected() ? ">" : "") + ((TextView) row.findViewById(R.id.item_numberTextView)).getText()
                    + " " + ((TextView) row.findViewById(R.id.item_titleTextView)).getText());
        }
        return rows;
    }

    private static int position(Host host) {
        // This is the index into the node's dataset, the same index downTo uses with getDataset().
        return host.list().getChannelNode().getChannelPosition();
    }

    private static void dismissWelcome(Host host) {
        // Presses right at most eight times and stops as soon as no dialog is open, so later D-pad
        // presses reach the list rather than the dialog.
        for (int i = 0; i < 8 && host.dialog() != null; i++) host.press("DPAD_RIGHT");
    }

    /** Moves down to the row with this title, one press a row, and checks that each press moved one row. */
    private static void downTo(Host host, String rowTitle) {
        // If the title is never found, the selection stops moving at the end of the list and the
        // assertion below fails, so the loop cannot run forever.
        while (!host.list().getChannelNode().getDataset().get(position(host)).title.equals(rowTitle)) {
            int before = position(host);
            host.press("DPAD_DOWN");
            // Each press must move exactly one row; from position 0 one press must reach 1, which
            // catches skipped rows and wrapping.
            assertEquals(before + 1, position(host));
        }
    }

    @Test
    public void listLoadsWithRowsAndDetailPanel() {
        Host host = startRegistered();
        assertEquals("Main", title(host));
        // The first row starts out selected, which the ">" prefix shows.
        assertEquals(">1 Channel One", rows(host).get(0));
        assertTrue(rows(host).contains("5 Documentaries"));
        assertEquals("Channel One", text(host, R.id.channel_name));
        assertEquals("Morning News", text(host, R.id.prog_title));
        assertEquals("Next: City Stories", text(host, R.id.prog_next));
        // Only the two-digit hours:minutes shape of the start time is checked, not its value.
        assertTrue(text(host, R.id.prog_start).matches("\\d\\d:\\d\\d"));
        assertTrue(text(host, R.id.detail_container).startsWith("The general channel"));
    }

    @Test
    public void centerOpensTheSubListAndBackReturnsToTheSameRow() {
        Host host = startRegistered();
        dismissWelcome(host);
        downTo(host, "Documentaries");
        // The row index is kept so the check after BACK can confirm the list returns to the same
        // row.
        int row = position(host);
        host.press("DPAD_CENTER");
        assertEquals("Documentaries", title(host));
        assertEquals(">1 Nature HD", rows(host).get(0));
        // Each open level is one entry on the stack: the main list plus the opened sub-list make
        // 2.
        assertEquals(2, host.list().mChannelNodeStack.size());
        host.press("BACK");
        assertEquals("Main", title(host));
        assertEquals(1, host.list().mChannelNodeStack.size());
        assertEquals(row, position(host));
        // BACK restores the selection mark as well as the position, on the row numbered 5.
        assertTrue(rows(host).contains(">5 Documentaries"));
    }

    @Test
    public void unknownBoxGetsItsPairingCodeAsPlaylistName() throws Exception {
        // This box gets no registration; its entry in accounts.json holds a four-digit pairing
        // code, and the app shows that code as the title and as the first channel's playlist name.
        Host host = new Host(UNKNOWN_BOX);
        String code = portalData("accounts.json").getJSONObject("boxes").getJSONObject("0a:0b:0c:0d:0e:0f").getString("pairing_code");
        assertTrue(code.matches("\\d{4}"));
        assertEquals(code, title(host));
        assertEquals(code, host.list().getChannelNode().getDataset().get(0).getPlaylistName());
    }

    @Test
    public void listThatIsNotJsonEndsAsAnEmptyList() {
        Host host = startRegistered();
        dismissWelcome(host);
        downTo(host, "Documentaries");
        host.press("DPAD_CENTER");
        // Opening Archive still pushes a third level, but its dataset and the rows on screen stay
        // empty.
        downTo(host, "Archive");
        host.press("DPAD_CENTER");
        assertEquals(3, host.list().mChannelNodeStack.size());
        assertTrue(host.list().getChannelNode().getDataset().isEmpty());
        assertTrue(rows(host).isEmpty());
    }

    @Test
    public void releaseCheckFillsUserDataAndMessages() {
        Host host = startRegistered();
        VLCApplication app = VLCApplication.getAppContext();
        // These values come from the viewer's account in the sample accounts.json, filled in by
        // the release check at start.
        assertEquals(2, (int) app.getUserState());
        assertEquals("viewer@example.com", app.getEmail());
        assertEquals("magenta", VLCApplication.getUserDataString(18));
        assertEquals("s3cret", app.getPanelCredentials().get("p1").get("password"));
        assertEquals(1, app.getMessages().size());
        // The release check leaves a dialog in front right after start.
        assertTrue(host.dialog() != null);
    }

    @Test
    public void aReleaseCheckWithAnEmptyTimeoutStillLoadsTheList() throws Exception {
        // The server is stopped while accounts.json is rewritten, then started again on the same
        // folder, so the app's start reads the edited account.
        portal.stop();
        JSONObject accounts = portalData("accounts.json");
        // A blank i_timeout_1 must not stop the main list from loading.
        accounts.getJSONArray("users").getJSONObject(0).put("i_timeout_1", "");
        Files.write(new File(data, "accounts.json").toPath(), accounts.toString().getBytes(StandardCharsets.UTF_8));
        portal = Host.startPortal(data);
        Host host = startRegistered();
        assertEquals("Main", title(host));
        assertEquals(">1 Channel One", rows(host).get(0));
    }

    @Test
    public void rightAndLeftStepThroughTheAlternatesOneAtATime() {
        Host host = startRegistered();
        dismissWelcome(host);
        // Two presses of right step to the third stream, a third press stays there without
        // wrapping, and two presses of left return to the first; the number changes while the
        // title stays Channel One.
        String[] expected = {">2 Channel One", ">3 Channel One", ">3 Channel One", ">2 Channel One", ">1 Channel One"};
        String[] keys = {"DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_LEFT", "DPAD_LEFT"};
        for (int i = 0; i < keys.length; i++) {
            host.press(keys[i]);
            // The message holds the key and its step, such as "DPAD_RIGHT 2", so a failure names
            // the press that went wrong.
            assertEquals(keys[i] + " " + i, expected[i], rows(host).get(0));
        }
        // Back on the first alternate, getCurrent must give that alternate's stream URL.
        Channel current = host.list().getChannelNode().getDataset().get(0).getCurrent();
        assertEquals("http://streams.example/channel-one.m3u8", current.getStreamUrl());
    }

    @Test
    public void aRowSteppedFromAPlusStreamToAnUnlistedColourShowsNoColourIcon() throws Exception {
        // The list file is rewritten before the app starts; unlike the accounts edits, the portal
        // is not restarted for it.
        File file = new File(data, "lists/tvapp.example/channellist.jml");
        JSONObject list = portalData("lists/tvapp.example/channellist.jml");
        JSONObject channelOne = list.getJSONArray("rows").getJSONObject(0);
        // The first row's channel becomes a pp_stream, and its second entry in alternates, shown
        // as stream 3, gets the colour "green", which has no icon.
        channelOne.getJSONObject("channel").put("pp_stream", "true");
        channelOne.getJSONArray("alternates").getJSONObject(1).put("color_code", "green");
        Files.write(file.toPath(), list.toString().getBytes(StandardCharsets.UTF_8));
        Host host = startRegistered();
        dismissWelcome(host);
        View row = ((RecyclerView) host.list().findViewById(R.id.recyclerView)).getChildAt(0);
        // The icon shows while the row is on its first stream.
        assertEquals(View.VISIBLE, row.findViewById(R.id.yellow_button_pp).getVisibility());
        host.press("DPAD_RIGHT");
        host.press("DPAD_RIGHT");
        // The row view is looked up again after the presses instead of reusing the reference taken
        // before them.
        row = ((RecyclerView) host.list().findViewById(R.id.recyclerView)).getChildAt(0);
        assertTrue(rows(host).get(0).startsWith(">3 "));
        assertEquals(View.GONE, row.findViewById(R.id.yellow_button_pp).getVisibility());
    }

    @Test
    public void recreationKeepsTheLevels() {
        Host host = startRegistered();
        dismissWelcome(host);
        downTo(host, "Documentaries");
        host.press("DPAD_CENTER");
        downTo(host, "Space Channel");
        ChannelListActivity before = host.list();
        // Recreation gives a new activity, which must rebuild the level, the selected row and the
        // detail panel without showing an "Exception" toast.
        host.recreate();
        assertNotSame(before, host.list());
        assertEquals("Documentaries", title(host));
        assertTrue(rows(host).contains(">3 Space Channel"));
        assertEquals("Space Channel", text(host, R.id.channel_name));
        // After recreation the fragment and the activity must hold the same adapter instance.
        assertSame(host.list().getFragment().mAdapter, host.list().mAdapter);
        assertFalse(ShadowToast.showedToast("Exception"));
        // BACK after recreation must still reach the main list with Documentaries selected, so the
        // lower level survived too.
        host.press("BACK");
        assertEquals("Main", title(host));
        assertTrue(rows(host).contains(">5 Documentaries"));
    }

    @Test
    public void rotationRelaunchesWithTheBreadCrumb() {
        Host host = new Host(UNKNOWN_BOX);
        dismissWelcome(host);
        downTo(host, "Documentaries");
        host.press("DPAD_CENTER");
        downTo(host, "History Now");
        ChannelListActivity before = host.list();
        // Rotation relaunches the activity, and the relaunch intent carries the BREAD_CRUMB of
        // positions that rebuilds both levels.
        host.rotate();
        assertNotSame(before, host.list());
        assertEquals("[1,1]", host.list().getIntent().getStringExtra(ChannelListActivity.BREAD_CRUMB));
        assertEquals("Documentaries", title(host));
        assertEquals(2, host.list().mChannelNodeStack.size());
        assertTrue(rows(host).contains(">2 History Now"));
        assertFalse(ShadowToast.showedToast("Exception"));
    }
}
