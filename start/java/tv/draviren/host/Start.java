package tv.draviren.host;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import tv.draviren.portal.PortalServer;

/**
 * The program's start: the portal stand-in on a data folder, then the app in its host, driven by
 * the steps given, printing the screen after each.
 *
 * mvn -q test -Dtest=Start [-Dsteps="DPAD_DOWN DPAD_CENTER BACK"] [-Ddata=folder] [-Dbox=id] [-Dlog=true]
 *
 * Without -Ddata the stand-in works on a fresh copy of its sample data in target/portal-data.
 * Steps: KeyEvent names without KEYCODE_ (LONG_ for a long press), click:<view id>,
 * drawer:<menu item id>, wait:<seconds>, permission:grant, download:complete, type:<view id>:<text>,
 * swipe:left|right, item:<n> (an item of an open drop-down list), rotate, recreate. Screenshots go
 * to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        if (Boolean.getBoolean("log")) ShadowLog.stream = System.out;
        String data = System.getProperty("data");
        PortalServer portal = Host.startPortal(data != null ? new File(data) : Host.sampleData(new File("target/portal-data")));
        try {
            Host host = new Host(System.getProperty("box", Host.REGISTERED_BOX + "0000"));
            show(host, "start");
            for (String step : System.getProperty("steps", "").trim().split("[\\s,]+")) {
                if (step.isEmpty()) continue;
                host.step(step);
                show(host, step);
            }
        } finally {
            portal.stop();
        }
    }

    private static void show(Host host, String step) throws Exception {
        System.out.println("\n##### after " + step);
        System.out.print(host.screen());
        System.out.println("(screenshot " + host.screenshot(new File("target/screens")) + ")");
    }
}
