package tv.draviren.ulangotvfree.util;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Renders ul/li as bulleted lines, which Html.fromHtml ignores before Android N. From N on Html
 * handles these tags itself and does not call this handler for them.
 */
public class CustomTagHandler implements Html.TagHandler {
    public static final String TAG = "CustomTagHandler";

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("ul")) {
            if (!opening) startNewLine(output);
        } else if (tag.equalsIgnoreCase("li")) {
            if (opening) {
                startNewLine(output);
                output.append("\u2022 ");
            } else {
                startNewLine(output);
            }
        }
    }

    private static void startNewLine(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append('\n');
        }
    }
}
