package tv.draviren.ulangotvfree;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.draviren.host.Host;
import tv.draviren.portal.PortalServer;

/** The portal stand-in on a fresh copy of its sample data, and the app started in its host. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostedTest {
    protected static final String UNKNOWN_BOX = "0a0b0c0d0e0f0000";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected File data;
    protected PortalServer portal;

    @Before
    public void startPortal() throws Exception {
        data = Host.sampleData(tmp.newFolder("data"));
        portal = Host.startPortal(data);
    }

    @After
    public void stopPortal() {
        portal.stop();
    }

    protected Host startRegistered() {
        return new Host(Host.REGISTERED_BOX + "0000");
    }

    /** A file of the stand-in's data as it is now. */
    protected JSONObject portalData(String name) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8));
    }
}
