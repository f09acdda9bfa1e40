package tv.draviren.ulangotvfree.util;

import android.view.View;
import android.widget.AdapterView;

import tv.draviren.ulangotvfree.VLCApplication;

/**
 * Language spinner listener: an item such as "German - deutsch - de" ends in its language code,
 * which becomes the app's language. The spinner also reports its initial selection at layout,
 * so only a code that differs from the current language is set.
 */
public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
    public static final String TAG = "CustomOnItemSelectedListener";

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        String item = parent.getItemAtPosition(pos).toString();
        String code = item.substring(item.length() - 2);
        if (!code.equals(VLCApplication.getAppContext().getLanguage())) {
            VLCApplication.getAppContext().mChannelListActivity.setLocale(code);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
