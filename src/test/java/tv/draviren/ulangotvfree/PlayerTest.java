/*
 * Plays rows from the list and checks where they play: the internal VideoPlayerActivity through
 * the PlaybackService, the std AndroidVideoPlayerActivity in a VideoView, or an outside app whose
 * intent filter is added to Robolectric's package manager. Navigation helpers find rows by the
 * title of their current stream, and playing both asserts that playback runs and returns the URI.
 * Autoscan and AutoFeed tests let simulated time pass with settle, and then read the events the
 * portal stored in reports.json, grouped by sid.
 */
package tv.draviren.ulangotvfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;
import android.widget.VideoView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import tv.draviren.host.Host;
import tv.draviren.ulangotvfree.channel.ChannelNode;
import tv.draviren.ulangotvfree.dialogs.NoPremium;
import tv.draviren.ulangotvfree.video.android.AndroidVideoPlayerActivity;

/** Playing rows from the list, in the players and from them back to the list. */
public class PlayerTest extends HostedTest {
    /** The registered box past its welcome pages (its message acknowledged), on the main list. */
    private Host start() {
        Host host = startRegistered();
        // The continue and message buttons are clicked first, and then any remaining welcome pages
        // are passed with up to five presses of right.
        host.click("continue_button");
        host.click("message_ok_button");
        for (int i = 0; i < 5 && host.dialog() != null; i++) host.press("DPAD_RIGHT");
        return host;
    }

    /** Moves down the list to the row with this title. */
    private static void select(Host host, String title) {
        // Presses down at most twelve times; a title that is never reached fails the final
        // assertion instead of looping.
        for (int i = 0; i < 12 && !title.equals(selected(host)); i++) host.press("DPAD_DOWN");
        assertEquals(title, selected(host));
    }

    /** Moves down the list to the row with this title and presses OK on it. */
    private static void open(Host host, String title) {
        select(host, title);
        host.press("DPAD_CENTER");
    }

    private static String selected(Host host) {
        ChannelNode node = host.list().getChannelNode();
        // Uses the title of the row's current stream, so a row stepped to an alternate matches by
        // that alternate's title.
        return node.getDataset().get(node.getChannelPosition()).getCurrent().title;
    }

    /** The stream the internal player plays, checked to be playing. */
    private static String playing(Host host) {
        // Asserts the front activity and that playback is running before returning the URI, so a
        // test comparing URIs also proves playback.
        assertTrue(host.front() instanceof VideoPlayerActivity);
        PlaybackService service = VLCApplication.getAppContext().getPlaybackService();
        assertTrue(service.isPlaying());
        return service.getCurrentMedia().getUri().toString();
    }

    /** The events the portal received, for this sid ("" for those sent without one). */
    private List<String> reports(String sid) throws Exception {
        JSONArray all = portalData("reports.json").getJSONArray("reports");
        List<String> events = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject report = all.getJSONObject(i);
            // optString gives an empty string for a missing sid, which is how reports sent without
            // one match "".
            if (sid.equals(report.optString("sid"))) events.add(report.getString("event"));
        }
        return events;
    }

    /** An app that plays this type of stream by ACTION_VIEW is installed. */
    private static void installed(String packageName, String type) throws Exception {
        // The component and its filter describe an activity that takes ACTION_VIEW with the
        // default category, an http URI and this MIME type, the shape of intent the app sends to
        // outside players.
        ComponentName player = new ComponentName(packageName, packageName + ".Player");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW, type);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The activity is registered first, because adding an intent filter for a component the
        // package manager doesn't know fails.
        packages.addActivityIfNotPresent(player);
        packages.addIntentFilterForActivity(player, filter);
    }

    @Test
    public void playingARowStartsTheInternalPlayerWithItsStream() {
        Host host = start();
        open(host, "Channel One");
        assertEquals("http://streams.example/channel-one.m3u8", playing(host));
    }

    @Test
    public void theStdPlayerPlaysInTheVideoView() {
        Host host = start();
        open(host, "Cinema Club");
        // Film Classics, inside the Cinema Club level, opens in the std player with a VideoView.
        open(host, "Film Classics");
        assertTrue(host.front() instanceof AndroidVideoPlayerActivity);
        VideoView video = host.front().findViewById(R.id.video_view);
        assertTrue(video.isPlaying());
        assertEquals("http://streams.example/film-classics.m3u8", shadowOf(video).getVideoURIString());
        host.rotate();
        ViewGroup container = host.front().findViewById(R.id.video_fragment);
        // After rotation the container holds exactly one video view, so the rotation neither
        // duplicates nor drops it.
        assertEquals(1, container.getChildCount());
        assertTrue(((VideoView) host.front().findViewById(R.id.video_view)).isPlaying());
        host.press("BACK");
        assertEquals(host.list(), host.front());
    }

    @Test
    public void nextChannelInThePlayerMovesTheListAndPlaysTheNextRow() {
        Host host = start();
        open(host, "Documentaries");
        open(host, "Nature HD");
        // Down in the player moves to the next row, and the list's selection follows it to History
        // Now.
        host.press("DPAD_DOWN");
        assertEquals("http://streams.example/history-now.m3u8", playing(host));
        assertEquals("History Now", selected(host));
        host.press("BACK");
        assertEquals(host.list(), host.front());
        assertEquals("History Now", selected(host));
    }

    @Test
    public void theSearchPopupFiltersByTitleAndItsPickPlaysThatChannel() {
        Host host = start();
        open(host, "Documentaries");
        open(host, "Nature HD");
        host.press("DPAD_CENTER");
        VideoPlayerActivity player = (VideoPlayerActivity) host.front();
        // Center in the player opens the search popup, which lists the five rows of the
        // Documentaries level.
        assertEquals(5, player.mAdapter.getItemCount());
        host.press("DPAD_UP");
        host.press("C");
        host.press("H");
        // After "C" and "H" only titles containing those letters in that order, in any case,
        // remain: "Space Channel" and "Archive".
        assertEquals(2, player.mAdapter.getItemCount());
        assertEquals("Space Channel", player.mAdapter.mSubset.get(0).title);
        assertEquals("Archive", player.mAdapter.mSubset.get(1).title);
        host.press("DPAD_DOWN");
        host.press("DPAD_UP");
        // Down then up returns to the first match, and center plays it and moves the list's
        // selection there.
        host.press("DPAD_CENTER");
        assertEquals("http://streams.example/space-channel.m3u8", playing(host));
        assertEquals("Space Channel", selected(host));
    }

    @Test
    public void aPremiumOnlyRowOpensNoPremiumInsteadOfAPlayer() {
        Host host = start();
        open(host, "Cinema Club");
        open(host, "Premiere (premium_only)");
        // The list stays in front, with a NoPremium fragment under the tag "premium_only" instead
        // of a player.
        assertEquals(host.list(), host.front());
        assertTrue(host.list().getSupportFragmentManager().findFragmentByTag("premium_only") instanceof NoPremium);
    }

    @Test
    public void anExternalPlayerThatIsNotInstalledFallsBackToTheInternalOne() {
        Host host = start();
        open(host, "Cinema Club");
        open(host, "Film Noir");
        assertEquals("http://streams.example/film-noir.m3u8", playing(host));
        // No intent left the app, so the missing outside player was not launched.
        assertTrue(host.startedOutside().isEmpty());
    }

    @Test
    public void autoscanStepsOverAFailedRow() throws Exception {
        Host host = start();
        open(host, "Cinema Club");
        // Play/pause on the list starts autoscan, and the first row opens in the std player.
        host.press("MEDIA_PLAY_PAUSE");
        assertTrue(host.front() instanceof AndroidVideoPlayerActivity);
        // Over 14 simulated seconds the row with sid 3021 fails, gets reported once with the
        // reason auto:fail, and autoscan moves on to Film Noir.
        host.settle(14_000);
        assertEquals("http://streams.example/film-noir.m3u8", playing(host));
        List<String> lateShow = reports("3021");
        assertEquals(1, lateShow.size());
        assertTrue(lateShow.get(0).contains("log_reason_for_termination=auto:fail"));
    }

    @Test
    public void anAutoFeedNextBatchShorterThanTheRowReachedPlaysItsFirstRow() throws Exception {
        // Night Scan's AutoFeed list ends at its fourth row; its next batch holds one row.
        String row = "{\"channel\": {\"title\": \"Dawn Report\", \"stream_url\": \"http://streams.example/dawn-report.m3u8\","
                + " \"stream_url_id\": \"4051\", \"channel_id\": \"405\", \"color_code\": \"yellow\", \"sys_state\": \"OK\"}}";
        // The next batch holds a single row, while the list has already reached its fourth row, so
        // the app must start the batch at its first row rather than at the position it had
        // reached.
        Files.write(new File(data, "lists/tvapp.example/lists/autofeedlist.next").toPath(), ("{\"playlist_name\": "
                + "\"AutoFeed Night Scan state=active halt=NONE repeat=1\", \"rows\": [" + row + "]}").getBytes(StandardCharsets.UTF_8));
        Host host = start();
        open(host, "Cinema Club");
        open(host, "Night Scan");
        host.settle(30_000);
        assertEquals("http://streams.example/dawn-report.m3u8", playing(host));
        assertFalse(ShadowToast.showedToast("Exception"));
    }

    @Test
    public void anAutoFeedThatHaltsAtTheEndReportsAFailedLastRowOnce() throws Exception {
        File list = new File(data, "lists/tvapp.example/lists/autofeedlist");
        // Rewrites the list's playlist_name text so the AutoFeed halts at its end instead of going
        // on.
        Files.write(list.toPath(), new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8)
                .replace("halt=NONE", "halt=HALT_END").getBytes(StandardCharsets.UTF_8));
        Host host = start();
        open(host, "Cinema Club");
        open(host, "Night Scan");
        open(host, "Closedown");
        host.settle(5_000);
        // The failed last row, sid 4041, must be reported exactly once while the feed stays
        // halted.
        assertEquals(1, reports("4041").size());
    }

    @Test
    public void onePressOfPlayPauseStartsOnePlayer() throws Exception {
        Host host = start();
        open(host, "Cinema Club");
        host.press("MEDIA_PLAY_PAUSE");
        // A report without a sid carrying exactly this text marks a player starting, so a count of
        // one means a single press started a single player.
        assertEquals(1, Collections.frequency(reports(""), "{\"playing\": 3011}"));
    }

    @Test
    public void autoscanStartsEachRowInItsOwnPlayer() throws Exception {
        // Registers an outside player for HLS streams before the app starts.
        installed("com.mxtech.videoplayer.ad", "application/x-mpegURL");
        Host host = start();
        open(host, "Cinema Club");
        select(host, "Film Noir");
        host.press("MEDIA_PLAY_PAUSE");
        assertEquals("http://streams.example/film-noir.m3u8", playing(host));
        // During 13 simulated seconds autoscan reaches Westerns, the one stream sent out of the
        // app, with its URL as the intent data.
        host.settle(13_000);
        // Westerns, set to MX (installed), follows Film Noir, set to the VLC app (not installed).
        assertEquals(1, host.startedOutside().size());
        Intent mx = host.startedOutside().get(0);
        assertEquals("com.mxtech.videoplayer.ad", mx.getPackage());
        assertEquals("http://streams.example/westerns.m3u8", mx.getDataString());
    }
}
