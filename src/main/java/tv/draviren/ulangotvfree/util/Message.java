package tv.draviren.ulangotvfree.util;

import org.json.JSONObject;

/**
 * A message of the release data (user.messages). An acknowledgable message shows OK and later
 * buttons; OK acknowledges it at the portal by its id.
 */
public class Message {
    public static final String TAG = "Message";

    public String id;
    public String title;
    public String content;
    public boolean acknowledgable;
    public String ok_text;
    public String later_text;

    public Message(JSONObject json) {
        id = json.optString("id");
        title = json.optString("title");
        content = json.optString("content");
        acknowledgable = json.optBoolean("acknowledgable");
        ok_text = json.optString("ok_text");
        later_text = json.optString("later_text");
    }
}
