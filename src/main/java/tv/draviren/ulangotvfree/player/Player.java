/*
 * Describes one selectable video player by id, display name and install state. An unknown state is
 * resolved against the installed packages when the player is constructed. toString gives the label
 * shown for the player, and equals matches two players by name and id.
 */
package tv.draviren.ulangotvfree.player;

import android.content.Context;
import android.content.pm.PackageManager;

import tv.draviren.ulangotvfree.VLCApplication;

public class Player {
    public static final String USE_ANDROID_PLAYER = "std";
    public static final String USE_VLC_PLAYER = "vlc";
    public static final String USE_EXT_VLC_PLAYER = "vlc_ext";
    public static final String USE_EXT_MX_PLAYER = "mx";
    public static final String USE_EXT_MX_PLAYER_PRO = "mx_pro";
    public static final String USE_EXT_PP_PLAYER = "pp";
    public static final String USE_EXT_XMTV_PLAYER = "xmtv";
    private static final String INSTALLED = "installed";
    private static final String NOT_INSTALLED = "not_installed";
    public static final String UNKNOWN = "unknown";
    public static final String INTERNAL = "internal";
    private String player_id;
    private String name;
    private String state;

    public String getState() {
        return this.state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Only a state equal to UNKNOWN is checked; any other state, INTERNAL included, is kept as
     * given. A player built as unknown therefore ends up INSTALLED or NOT_INSTALLED.
     */
    public Player(Context context, String player_id, String pckg_name, String player_name, String state) {
        this.player_id = player_id;
        this.name = player_name;
        this.state = state;
        if (state.equals(Player.UNKNOWN)) {
            PackageManager pm = context.getPackageManager();
            try {
                pm.getPackageInfo(pckg_name, PackageManager.GET_ACTIVITIES);
                this.state = Player.INSTALLED;
            } catch (PackageManager.NameNotFoundException e) {
                // When getPackageInfo does not find the package, a launch intent from the channel
                // list activity's package manager is tried as a second check. A non-null intent
                // still counts as installed.
                boolean app_installed = VLCApplication.getAppContext().mChannelListActivity.getPackageManager().getLaunchIntentForPackage(pckg_name) != null;
                if (app_installed) {
                    this.state = Player.INSTALLED;
                } else {
                    this.state = Player.NOT_INSTALLED;
                }
            }
        }
    }

    /**
     * For example, a player named "MX" in state INSTALLED shows as "MX (ok)", and INTERNAL gets
     * the same label.
     */
    public String toString() {
        String name = this.name;
        // Only the exact constants get a label. Any other state leaves the name without a suffix.
        switch (state) {
            case INSTALLED:
                name += " (ok)";
                break;
            case INTERNAL:
                name += " (ok)";
                break;
            case NOT_INSTALLED:
                name += " (not installed)";
                break;
            case UNKNOWN:
                name += " (unknown state)";
        }
        return name;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * State plays no part in equality, so the same player compares equal before and after its
     * state is resolved.
     */
    public boolean equals(Object obj) {
        if (obj instanceof Player) {
            Player p = (Player) obj;
            if (p.getName().equals(this.name) && p.getPlayerId().equals(this.player_id)) {
                return true;
            }
        }
        return false;
    }

    public String getPlayerId() {
        return this.player_id;
    }
}
