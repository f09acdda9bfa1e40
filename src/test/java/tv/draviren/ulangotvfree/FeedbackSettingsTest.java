/*
 * Drives the feedback menu, the settings drawer and the rating prompt, then reads the portal's
 * JSON files to see what the app's background calls wrote there. Because those calls land later,
 * await polls a file until a given condition holds. startPastWelcome and promptToRate bring the
 * registered box to the list or to the rating prompt, and promptToRate first rewrites the viewer's
 * account with the server stopped. titles reads the whole dataset of the current level, so the
 * settings tests can check which rows a list holds after a change.
 */
package tv.draviren.ulangotvfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import tv.draviren.host.Host;
import tv.draviren.ulangotvfree.channel.Channel;

/** The feedback dialog, the settings and the rating prompt, and what reaches the portal stand-in. */
public class FeedbackSettingsTest extends HostedTest {

    /** A file of the stand-in's data once the app's background call has landed there. */
    private JSONObject await(Host host, String name, Predicate<JSONObject> landed) throws Exception {
        // Polls at most 20 times with 100 ms of settling between reads, about two seconds, and
        // then returns the last read even if the condition never held, so the caller's assertions
        // report the failure.
        for (int i = 0; i < 20 && !landed.test(portalData(name)); i++) host.settle(100);
        return portalData(name);
    }

    /** The registered box, past its welcome dialog (welcome, message, version changes, summary). */
    private Host startPastWelcome() {
        Host host = startRegistered();
        // Each press of right passes one of the four welcome pages, and the null check confirms
        // none is left.
        for (int i = 0; i < 4; i++) host.press("DPAD_RIGHT");
        assertNull(host.dialog());
        return host;
    }

    private static JSONObject viewer(JSONObject accounts) {
        // Takes the first entry of users in accounts.json.
        return accounts.optJSONArray("users").optJSONObject(0);
    }

    private static List<String> titles(Host host) {
        List<String> titles = new ArrayList<>();
        // Reads every channel in the dataset, not just the rows on screen, so a title scrolled out
        // of view still counts.
        for (Channel channel : host.list().getChannelNode().getDataset()) titles.add(channel.title);
        return titles;
    }

    /**
     * The viewer, asked to rate (should_rate "true") and with no message, past the welcome dialog
     * (welcome, version changes, summary): the rating prompt of the release check is in front.
     */
    private Host promptToRate() throws Exception {
        portal.stop();
        JSONObject accounts = portalData("accounts.json");
        // With messages removed, the welcome has one page fewer, so three presses of right reach
        // the prompt.
        viewer(accounts).put("should_rate", "true").remove("messages");
        Files.write(new File(data, "accounts.json").toPath(), accounts.toString().getBytes(StandardCharsets.UTF_8));
        portal = Host.startPortal(data);
        Host host = startRegistered();
        for (int i = 0; i < 3; i++) host.press("DPAD_RIGHT");
        return host;
    }

    @Test
    public void aFeedbackRatingReachesThePortalAsAReportForTheRowsStream() throws Exception {
        Host host = startPastWelcome();
        host.press("MENU");  // on Channel One, whose first stream is 1011
        // The rating button "plus3" is reported with the event User:PLUS3, together with the row's
        // first stream id and the box's MAC.
        host.click("plus3");
        JSONObject report = await(host, "reports.json", r -> r.optJSONArray("reports").length() > 0)
                .optJSONArray("reports").optJSONObject(0);
        assertEquals("1011", report.optString("sid"));
        assertEquals("User:PLUS3", report.optString("event"));
        assertEquals("00:1a:2b:3c:4d:5e", report.optString("box_mac"));
    }

    @Test
    public void centerOnAFocusedRatingReportsItOnce() throws Exception {
        Host host = startPastWelcome();
        host.press("MENU");
        host.press("DPAD_DOWN");  // to the title
        host.press("DPAD_DOWN");  // to the rating below it, -1
        host.press("DPAD_CENTER");
        await(host, "reports.json", r -> r.optJSONArray("reports").length() > 0);
        // The extra second gives a duplicate report time to land, so the count of one shows that
        // the center press reported only once.
        host.settle(1000);
        JSONArray reports = portalData("reports.json").optJSONArray("reports");
        assertEquals(1, reports.length());
        assertEquals("User:MINUS1", reports.optJSONObject(0).optString("event"));
    }

    @Test
    public void aSettingsCheckboxAndAColourButtonChangeTheUserDataAndTheNextList() throws Exception {
        Host host = startPastWelcome();
        host.press("DPAD_DOWN");
        // Opens the second row of the main list, the Documentaries level.
        host.press("DPAD_CENTER");
        // magenta and above shown, restricted rows up to red: the blue and the red restricted row show
        assertTrue(titles(host).contains("Space Channel"));
        assertTrue(titles(host).contains("Deep Sea (restricted)"));
        host.press("BACK");

        host.drawer("other_settings");
        host.click("checkBoxNotShowRestricted");
        host.click("yellow_button");
        JSONObject viewer = viewer(await(host, "accounts.json",
                a -> viewer(a).optString("self_restriction").equals("yellow") && viewer(a).optString("strictly_working_only").equals("true")));
        assertEquals("yellow", viewer.optString("self_restriction"));
        assertEquals("true", viewer.optString("strictly_working_only"));
        host.press("BACK");

        // Opening the same row again fetches the list with the new settings: the blue Space
        // Channel and the restricted row drop out, while Nature HD stays.
        host.press("DPAD_CENTER");
        assertEquals("Documentaries", host.list().getChannelNode().getDataset().get(0).getPlaylistName());
        assertFalse(titles(host).contains("Space Channel"));
        assertFalse(titles(host).contains("Deep Sea (restricted)"));
        assertTrue(titles(host).contains("Nature HD"));
    }

    @Test
    public void laterOnTheRatingPromptSetsTheDateAYearAhead() throws Exception {
        Host host = promptToRate();
        host.click("button3");  // later
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);
        // The expected date is the device clock plus one year in yyyy-MM-dd form with the US
        // locale; Calendar.add turns a 29 February into 28 February of the next year.
        String expected = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(nextYear.getTime());
        JSONObject viewer = viewer(await(host, "accounts.json", a -> viewer(a).has("rated_at")));
        assertEquals(expected, viewer.optString("rated_at"));
        assertEquals("false", viewer.optString("should_rate"));
        assertNull(host.dialog());
    }

    @Test
    public void rateInTheStoreTellsThePortalSoThePromptStops() throws Exception {
        Host host = promptToRate();
        host.click("button1");  // Google Play
        JSONObject viewer = viewer(await(host, "accounts.json", a -> viewer(a).has("rated_at")));
        // Going to the store stores an empty rated_at, while "later" stores a date, and both set
        // should_rate to "false".
        assertEquals("", viewer.optString("rated_at"));
        assertEquals("false", viewer.optString("should_rate"));
    }
}
