package tv.draviren.ulangotvfree.util;

import android.view.View;
import android.widget.AdapterView;

import tv.draviren.ulangotvfree.VLCApplication;

/**
 * HW acceleration spinner listener: an item such as "automatic - -1" ends in its mode ("-1".."2"),
 * which is stored. setHWAccelleration writes only a changed value.
 */
public class CustomOnItemHWSelectedListener implements AdapterView.OnItemSelectedListener {
    public static final String TAG = "CustomOnItemHWSelectedListener";

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        String item = parent.getItemAtPosition(pos).toString();
        String val = item.substring(item.lastIndexOf(' ') + 1);
        VLCApplication.getAppContext().mChannelListActivity.setHWAccelleration(val);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
