/*
 * Drives the welcome dialog's account pages through Host and checks their effects in the portal's
 * accounts.json and in the app's state. Each test starts a box, clicks or keys its way to a page
 * and acts there; accounts() then polls the portal file until the app's background call has landed
 * before the assertions run. The message tests rewrite the portal data while the portal is
 * stopped, and restart it before the app starts.
 */
package tv.draviren.ulangotvfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import tv.draviren.host.Host;

/** The welcome dialog's account pages and their calls to the portal stand-in. */
public class AccountDialogsTest extends HostedTest {
    /**
     * The box used by the two terms tests; in the first of them the acceptance lands on the second
     * entry of users.
     */
    private static final String NEWCOMER_BOX = "001a2b3c4d5f0000";

    /** accounts.json once the app's background call to the portal has landed there. */
    private JSONObject accounts(Host host, Predicate<JSONObject> landed) throws Exception {
        // Polls at most 20 times with 100 ms settles, about two seconds, then returns the file
        // anyway so the assertion reports what is actually there.
        for (int i = 0; i < 20 && !landed.test(portalData("accounts.json")); i++) host.settle(100);
        return portalData("accounts.json");
    }

    private static JSONObject user(JSONObject accounts, int index) {
        // Index 0 is the registered viewer and index 1 the newcomer in these tests.
        return accounts.optJSONArray("users").optJSONObject(index);
    }

    @Test
    public void disconnectOnTheAccountConflictPageUnregistersTheBox() throws Exception {
        Host host = startRegistered();
        host.click("button_go_to_account_conflict");
        host.click("button_disconnect_device");
        // Waits until the box entry has lost its user_id, which is how the disconnect shows up at
        // the portal.
        JSONObject accounts = accounts(host, a -> !a.optJSONObject("boxes").optJSONObject("00:1a:2b:3c:4d:5e").has("user_id"));
        assertFalse(accounts.optJSONObject("boxes").optJSONObject("00:1a:2b:3c:4d:5e").has("user_id"));
        // The app restarts and now counts as a box without account: its list is named by its pairing code.
        host.settle(3000);
        // A title of exactly four digits shows the list is now named by a pairing code rather than
        // by an account.
        assertTrue(((Toolbar) host.list().findViewById(R.id.toolbar)).getTitle().toString().matches("\\d{4}"));
    }

    @Test
    public void forgotPasswordShowsTheAddressErrorAndSendsAGoodAddress() throws Exception {
        Host host = new Host(UNKNOWN_BOX);
        // Through the sign-up page first: the pager rebuilds it beside the forgot-password page.
        host.click("button_go_to_sign_up");
        host.press("DPAD_LEFT");
        host.click("button2_go_to_sign_in");
        host.click("button_go_to_forgot_password");
        // An address without an @ fails the app's regex; the error text is shown and nothing is
        // sent.
        host.type("email_forgot_password", "nobody-at-example");
        host.click("button_reset_password");
        TextView error = host.dialog().findViewById(R.id.error_msg_forgot_password);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(host.list().getString(R.string.email_regex_error), error.getText().toString());

        host.type("email_forgot_password", "newcomer@example.com");
        host.click("button_reset_password");
        // The second attempt, with a valid address, must record exactly one reset request on the
        // second user, tagged with this box.
        JSONObject newcomer = user(accounts(host, a -> user(a, 1).has("password_reset_requests")), 1);
        assertTrue("a reset request at the portal", newcomer.has("password_reset_requests"));
        JSONArray requests = newcomer.optJSONArray("password_reset_requests");
        assertEquals(1, requests.length());
        assertEquals("0a:0b:0c:0d:0e:0f", requests.optJSONObject(0).optString("box_mac"));
    }

    @Test
    public void okOnAMessagePageAcknowledgesIt() throws Exception {
        Host host = startRegistered();
        host.click("continue_button");
        host.click("message_ok_button");
        // Waits until the viewer's message list at the portal is empty, then checks that the app's
        // own list is empty as well.
        JSONObject viewer = user(accounts(host, a -> user(a, 0).optJSONArray("messages").length() == 0), 0);
        assertEquals(0, viewer.optJSONArray("messages").length());
        assertTrue(VLCApplication.getAppContext().getMessages().isEmpty());
    }

    @Test
    public void eachMessagePageShowsAndAcknowledgesItsOwnMessage() throws Exception {
        // The portal is stopped before its data file is rewritten and is started again before the
        // app, so the app reads the edited data.
        portal.stop();
        JSONObject accounts = portalData("accounts.json");
        JSONArray messages = user(accounts, 0).getJSONArray("messages");
        // Adds a copy of the first message with id 8 and an inline image, so there are two message
        // pages.
        messages.put(new JSONObject(messages.getJSONObject(0).toString()).put("id", 8).put("title", "Channel levels")
                .put("content", "<p>Rows marked <img src=\"yellow_button\"> are free.</p>"));
        Files.write(new File(data, "accounts.json").toPath(), accounts.toString().getBytes(StandardCharsets.UTF_8));
        portal = Host.startPortal(data);
        Host host = startRegistered();
        host.click("continue_button");
        // Later skips the first message without acknowledging it and moves to the page of the
        // added one.
        host.click("message_later_button");
        assertTrue(host.screen().contains("title: Channel levels"));
        ViewPager pager = host.dialog().findViewById(R.id.welcome_pager);
        int images = 0;
        // Counts image spans across all pager pages; only the added message has an img, so exactly
        // one span with non-empty bounds means its drawable was loaded.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView content = pager.getChildAt(i).findViewById(R.id.content);
            if (content == null) continue;
            for (ImageSpan image : ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class)) {
                assertFalse(image.getDrawable().getBounds().isEmpty());
                images++;
            }
        }
        assertEquals(1, images);
        host.click("message_ok_button");
        JSONArray left = user(accounts(host, a -> user(a, 0).optJSONArray("messages").length() == 1), 0).optJSONArray("messages");
        assertEquals(1, left.length());
        // OK on the second page acknowledges only that message, so the first one, id 7, is still
        // left.
        assertEquals(7, left.getJSONObject(0).getInt("id"));
    }

    @Test
    public void acceptingTheTermsOnTheSummaryPageSetsTheAcceptanceAtThePortal() throws Exception {
        Host host = new Host(NEWCOMER_BOX);
        host.click("continue_button");
        // One step right reaches the summary page with the terms checkbox.
        host.press("DPAD_RIGHT");
        host.click("checkBox_agb_accepted");
        host.click("accepted_continue");
        JSONObject newcomer = user(accounts(host, a -> user(a, 1).has("agb_accepted_at")), 1);
        // The portal stores the acceptance as a date and time to the minute, and the app keeps the
        // same string.
        assertTrue(newcomer.optString("agb_accepted_at").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals(newcomer.optString("agb_accepted_at"), VLCApplication.getAppContext().getAgbAccepted());
    }

    @Test
    public void afterAcceptingTheTermsOnASubListBackReturnsToTheParentList() {
        Host host = new Host(NEWCOMER_BOX);
        // Three right presses reach the last page, where button1 closes the dialog without
        // accepting the terms.
        for (int i = 0; i < 3; i++) host.press("DPAD_RIGHT");
        host.click("button1");  // close the welcome dialog without accepting
        host.press("DPAD_DOWN");
        host.press("DPAD_CENTER");  // the Documentaries list
        host.drawer("nav_welcome");
        host.click("continue_button");
        host.press("DPAD_RIGHT");
        host.click("checkBox_agb_accepted");
        host.click("accepted_continue");
        host.press("BACK");
        assertFalse(host.list().isFinishing());
        // Back from the sub-list must return to the Main list instead of finishing the list
        // activity.
        assertEquals("Main", ((Toolbar) host.list().findViewById(R.id.toolbar)).getTitle().toString());
    }
}
