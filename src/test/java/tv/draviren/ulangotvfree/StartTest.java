/*
 * Starts the registered box once and checks the startup wiring: the activity runs under
 * VLCApplication and is recorded as its mChannelListActivity, the toolbar shows the main level,
 * the drawer shows the Updates item, and the list has laid-out rows.
 */
package tv.draviren.ulangotvfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import org.junit.Test;

import tv.draviren.host.Host;
import tv.draviren.ulangotvfree.channellist.ChannelListActivity;

public class StartTest extends HostedTest {
    @Test
    public void startsThroughTheApplicationWithToolbarDrawerAndList() {
        Host host = startRegistered();
        ChannelListActivity activity = host.list();
        assertTrue(activity.getApplication() instanceof VLCApplication);
        assertSame(activity, VLCApplication.getAppContext().mChannelListActivity);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Main", toolbar.getTitle().toString());
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.updates).isVisible());
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertTrue(list.getChildCount() > 0);
    }
}
