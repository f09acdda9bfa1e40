/*
 * Represents one playable channel: its stream and playlist URLs, display metadata, optional
 * video-on-demand details, a list of alternative channels, and the program guide entries. The
 * constructor normalises the title, description and stream URL from the raw playlist data. A
 * cursor (ix) walks the alternatives so that getCurrent, getNext, getCircular and getPrevious
 * share one position over the channel and its alternatives. switchPlayer and resetPlayer toggle
 * the preferred player with a one-shot guard for automatic switches. Colour-tier checks compare
 * colorCode with user values from VLCApplication.
 */
package tv.draviren.ulangotvfree.channel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import tv.draviren.ulangotvfree.VLCApplication;

public class Channel implements Parcelable {
    public Boolean show_region;
    final int number;
    public final String logo_30x30;
    public final String subtitle;
    public final String playlistUrl;
    public Integer wasPlaying = 0;
    public String description;
    public String title;
    public String colorCode;
    public String channelID;
    public String panelID;
    public String state;
    public String sid;
    public String repeat;
    public String regionCode;
    public String streamUrl;
    public String vod_image;
    public String vod_info;
    public String vod_more;
    public String vod_trailer_url;
    public String vod_summary;
    public float vod_rating;
    public String vod_original_title;
    public String vod_moviepilot_url;
    public String vod_type;
    public String vod_alternatives;
    public String vod_genres;
    public String vod_imdb_url;
    public String vod_imdb_genres;
    public String vod_imdb_rating;
    public String vod_imdb_trailer;
    public String vod_imdb_summary;
    public String vod_imdb_alternatives;
    public String sysState;
    /**
     * When set, getCurrentProgram and getNextProgram read the program list of this parent instead
     * of this channel's own list.
     */
    public Channel parent;
    private final ArrayList<Channel> alternatives;
    /**
     * Cursor over the alternatives: -1 selects this channel itself, and 0 to size-1 select an
     * entry of alternatives.
     */
    private Integer ix = -1;
    public ArrayList<Program> programs;
    private final String providerAccountId;
    public boolean pp_stream;
    private String profile_name;
    private String halt;

    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel in) {
            return new Channel(in);
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };
    /**
     * Holds a player name such as "vlc", "std" or a custom name; the constructor always overwrites
     * this initial value.
     */
    private String mPlayer = "vlc";
    private final String playlistName;
    /**
     * Non-null after an automatic switch, which blocks further automatic switches until
     * resetPlayer clears it.
     */
    private String last_auto_switch;

    public Channel(int number, final String title, final String playlistUrl, final String description
            , final String logo_30x30, final String streamUrl, final String playList, final ArrayList<Channel> alternatives
            , final String colorCode, String channelID, String providerAccountId, String sid, String preferredPlayer, String chID
            , String panelID, String pp_stream, String vod_moviepilot_url, String vod_image
            , String vod_original_title, String vod_info, String vod_more, String vod_trailer_url
            , String vod_summary, float vod_rating, String vod_type
            , String vod_alternatives, String vod_genres, String vod_imdb_trailer, String vod_imdb_url
            , String vod_imdb_genres, String vod_imdb_rating, String vod_imdb_summary
            , String vod_imdb_alternatives, String regionCode, Boolean show_region) {
        this.colorCode = colorCode;
        this.channelID = channelID;
        this.panelID = panelID;
        this.sid = sid;
        // Only the exact string "true" enables this flag; null or any other text gives false.
        this.pp_stream = "true".equals(pp_stream);
        this.vod_moviepilot_url = vod_moviepilot_url;
        this.vod_image = vod_image;
        this.vod_original_title = vod_original_title;
        this.vod_info = vod_info;
        this.vod_more = vod_more;
        this.vod_trailer_url = vod_trailer_url;
        this.vod_summary = vod_summary;
        this.vod_rating = vod_rating;
        this.vod_type = vod_type;
        this.vod_alternatives = vod_alternatives;
        this.vod_genres = vod_genres;
        this.vod_imdb_trailer = vod_imdb_trailer;
        this.vod_imdb_url = vod_imdb_url;
        this.vod_imdb_genres = vod_imdb_genres;
        this.vod_imdb_rating = vod_imdb_rating;
        this.vod_imdb_summary = vod_imdb_summary;
        this.vod_imdb_alternatives = vod_imdb_alternatives;
        this.show_region = show_region;
        this.providerAccountId = providerAccountId;
        String myTitle = title;
        String myDesc = description;
        // For the test playlist a numbered suffix is removed, so "News (3)" becomes "News", and
        // the description gets the source id after its closing h3 tag.
        if (playList.equals("m3u Testlists")) {
            // strip the numbered suffix and add the source id to the description
            myTitle = myTitle.replaceAll(" \\(\\d+\\)", "");
            myDesc = myDesc.replaceAll(" \\(\\d+\\)", "").replaceAll("</h3>", "</h3><p>ChannelSourceId: " + chID + "</p>");
        }
        this.number = number;
        // The application default applies unless preferredPlayer is non-null and non-empty.
        mPlayer = VLCApplication.getAppContext().getDefaultPlayer();
        if (preferredPlayer != null && preferredPlayer.length() > 0)
            this.mPlayer = preferredPlayer;
        last_auto_switch = null;
        if (myTitle.contains("Weitere Channels")) myTitle = "Fundgrube";
        this.title = myTitle;
        // Appends the region in brackets, so "News" with region "DE" becomes "News (DE)".
        if(show_region) {
            this.title = this.title + " (" + regionCode + ")";
        }
        // is_restricted reads colorCode and title, so it must run after both are assigned above;
        // on a match the marker text is replaced and the description is swapped for the
        // restriction notice.
        if (this.title.contains("premium_only")) {
            if(is_restricted()) {
                this.title = this.title.replace("premium_only", "restricted");
                myDesc = "<p>You may watch this stream, when you lift your self-restriction in 'My Search Orders' on our website</p><p>You can also supress these channels completely with a proper setting there.</p>";
            }
        }
        this.playlistUrl = playlistUrl;
        this.description = myDesc;
        this.logo_30x30 = logo_30x30;
        this.sid = sid;
        this.streamUrl = streamUrl;
        if (isFlash()) this.streamUrl = this.streamUrl.replaceAll("\\/?&id=", "/");
        String subtitle;
        String playlistName;
        // For those playlists the subtitle is the playlist name with the trailing host removed,
        // such as "de" from "de.tvhost.example", and the playlist name depends on isPlus.
        if (playList.contains("tvhost.example")) {
            subtitle = playList.replaceAll("\\.?tvhost\\.example$", "");
            playlistName = VLCApplication.getAppContext().isPlus() ? "DravirenTV+" : "DravirenTVfree";
        } else {
            subtitle = null;
            playlistName = playList;
        }
        this.subtitle = subtitle;
        this.playlistName = playlistName;
        this.alternatives = alternatives;
        programs = new ArrayList<>();
        ix = -1;
        this.regionCode = regionCode;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change to one method needs
     * the same change in the other.
     */
    private Channel(Parcel parcel) {
        number = parcel.readInt();
        title = parcel.readString();
        sid = parcel.readString();
        playlistUrl = parcel.readString();
        description = parcel.readString();
        last_auto_switch = parcel.readString();
        logo_30x30 = parcel.readString();
        streamUrl = parcel.readString();
        playlistName = parcel.readString();
        colorCode = parcel.readString();
        mPlayer = parcel.readString();
        // Alternatives are rebuilt recursively through this class's own CREATOR.
        alternatives = parcel.createTypedArrayList(CREATOR);
        subtitle = parcel.readString();
        wasPlaying = parcel.readInt();
        providerAccountId = parcel.readString();
        profile_name = parcel.readString();
        state = parcel.readString();
        halt = parcel.readString();
        repeat = parcel.readString();
        channelID = parcel.readString();
        programs = parcel.createTypedArrayList(Program.CREATOR);
    }

    private boolean isFlash() {
        return streamUrl != null && streamUrl.startsWith("rtmp:");
    }

    /**
     * The match is case-sensitive and needs a non-null description.
     */
    boolean isStable() {
        return description.contains("Stable") || description.contains("Stabil");
    }

    /**
     * Returns the alternative at ix, or this channel when ix is -1; an empty or null list, or an
     * index made stale by a shrunken list, resets ix to -1.
     */
    public Channel getCurrent() {
        try {
            if (ix < 0) return this;
            if (alternatives == null || alternatives.size() == 0) {
                ix = -1;
                return this;
            }
            return alternatives.get(ix);
        } catch (IndexOutOfBoundsException e) {
            ix = -1;
            return this;
        }
    }

    /**
     * Stops at the last alternative instead of wrapping, so repeated calls keep returning the last
     * one.
     */
    public Channel getNext() {
        if (hasNext()) ix += 1;
        return getCurrent();
    }

    /**
     * Resets the cursor to this channel; the result of getCurrent is discarded.
     */
    public void getFirst() {
        ix = -1;
        getCurrent();
    }

    /**
     * Direction 2 steps forward and 6 steps back; any other value, or a step past either end,
     * returns to this channel at ix -1. With two alternatives and ix 1, direction 2 gives this
     * channel.
     */
    public Channel getCircular(int direction) {
        if (hasNext() && direction == 2) {
            ix += 1;
        } else if (hasPrevious() && direction == 6) {
            ix -= 1;
        } else ix = -1;
        return getCurrent();
    }

    public void getPrevious() {
        if (hasPrevious()) ix -= 1;
        getCurrent();
    }

    /**
     * With two alternatives and ix -1, -1 < 1 is true; at ix 1 it is false.
     */
    public Boolean hasNext() {
        return ix < (alternatives.size() - 1);
    }

    public Boolean hasPrevious() {
        return ix >= 0;
    }

    public void addAlternative(Channel alternate) {
        alternatives.add(alternate);
    }

    public void addAlternativeFirst(Channel alternate) {
        addAlternativeN(0, alternate);
    }

    /**
     * ix is not adjusted, so inserting at or before ix changes which channel getCurrent returns.
     */
    public void addAlternativeN(int index, Channel alternate) {
        alternatives.add(index, alternate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(number);
        dest.writeString(title);
        dest.writeString(sid);
        dest.writeString(playlistUrl);
        dest.writeString(description);
        dest.writeString(last_auto_switch);
        dest.writeString(logo_30x30);
        dest.writeString(streamUrl);
        dest.writeString(playlistName);
        dest.writeString(colorCode);
        dest.writeString(mPlayer);
        dest.writeTypedList(alternatives);
        dest.writeString(subtitle);
        dest.writeInt(wasPlaying);
        dest.writeString(providerAccountId);
        dest.writeString(profile_name);
        dest.writeString(state);
        dest.writeString(halt);
        dest.writeString(repeat);
        dest.writeString(channelID);
        dest.writeTypedList(programs);
    }

    public String getPlaylistName() {
        return playlistName;
    }

    /**
     * Prefers the playlist URL and falls back to the stream URL only when the playlist URL is
     * null.
     */
    public String getUrl() {
        return playlistUrl == null?streamUrl:playlistUrl;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public String preferredPlayer() {
        return mPlayer;
    }

    public void resetPlayer() {
        if (mPlayer == null || mPlayer.equals(""))
            mPlayer = VLCApplication.getAppContext().getDefaultPlayer();
        last_auto_switch = null;
    }

    /**
     * A manual call with a custom player sets it directly. Otherwise "" or "vlc" moves to "std"
     * unless the stream is rtmp, and any other player moves to "vlc". Returns the new player, or
     * null when it did not change or an automatic switch was already used.
     */
    public String switchPlayer(boolean auto, String requestedCustomPlayer) {
        if (auto && last_auto_switch != null) return null;
        String from = mPlayer;
        if (!auto && requestedCustomPlayer != null) {
            mPlayer = requestedCustomPlayer;
            return mPlayer;
        }
        switch (mPlayer) {
            case "":
            case "vlc":
                if (!isFlash()) mPlayer = "std";
                break;
            case "std":
                mPlayer = "vlc";
                break;
            default:
                mPlayer = "vlc";
                break;
        }
        if (auto) last_auto_switch = mPlayer;
        // Example: an rtmp stream on "vlc" stays on "vlc", so null is returned; for an automatic
        // call last_auto_switch is still set.
        if (from.equals(mPlayer)) return null;
        return mPlayer;
    }

    /**
     * Tiers from widest to narrowest are yellow, blue, magenta and red; a channel is allowed when
     * the user value is its own tier or a narrower one, yellow also accepts an empty user value,
     * and other colours are always allowed.
     */
    public boolean compatible_with_user() {
        String user = VLCApplication.getUserDataString(18);
        switch (this.colorCode) {
            case "yellow":
                return "yellow".equals(user) || "blue".equals(user) || "magenta".equals(user) || "red".equals(user) || "".equals(user);
            case "blue":
                return "blue".equals(user) || "magenta".equals(user) || "red".equals(user);
            case "magenta":
                return "magenta".equals(user) || "red".equals(user);
            case "red":
                return "red".equals(user);
        }
        return true;
    }

    /**
     * Returns false for titles without a premium or restricted marker, or when user value 26 is
     * "true"; otherwise the same tier rule as compatible_with_user applies to user value 25, but
     * without the empty-value case.
     */
    public boolean show_invisible() {
        String user = VLCApplication.getUserDataString(25);
        // if the channel does not declare itself as something invisible, don't bother
        if(!this.title.contains("premium_only") && !this.title.contains("restricted") && !this.title.contains("premium only")) return false;
        if(VLCApplication.getUserDataString(26).equals("true")) return false;
        switch (this.colorCode) {
            case "yellow":
                return "yellow".equals(user) || "blue".equals(user) || "magenta".equals(user) || "red".equals(user);
            case "blue":
                return "blue".equals(user) || "magenta".equals(user) || "red".equals(user);
            case "magenta":
                return "magenta".equals(user) || "red".equals(user);
            case "red":
                return "red".equals(user);
        }
        return true;
    }
    /**
     * Same title gate and tier rule as show_invisible, but against user value 27 and without the
     * opt-out check.
     */
    private boolean is_restricted() {
        String user = VLCApplication.getUserDataString(27);
        // if the channel does not declare itself as something invisible, don't bother
        if(!this.title.contains("premium_only") && !this.title.contains("restricted") && !this.title.contains("premium only")) return false;
        switch (this.colorCode) {
            case "yellow":
                return "yellow".equals(user) || "blue".equals(user) || "magenta".equals(user) || "red".equals(user);
            case "blue":
                return "blue".equals(user) || "magenta".equals(user) || "red".equals(user);
            case "magenta":
                return "magenta".equals(user) || "red".equals(user);
            case "red":
                return "red".equals(user);
        }
        return true;
    }

    /**
     * Times are compared in seconds with both bounds inclusive; the first program in list order
     * that covers now wins.
     */
    public Program getCurrentProgram() {
        Channel current = this.parent != null ? this.parent : this;
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < current.programs.size(); i++) {
            Program curr = current.programs.get(i);
            if (curr.start <= now && curr.stop >= now) {
                return curr;
            }
        }
        return null;
    }

    /**
     * Finds the program that covers now and returns the entry after it in the list. When none
     * covers now, i ends at size and the increment pushes it past the end, so null is returned.
     */
    public Program getNextProgram() {
        Channel current = this.parent != null ? this.parent : this;
        long now = System.currentTimeMillis() / 1000;
        int i = 0;
        for (; i < current.programs.size(); i++) {
            Program curr = current.programs.get(i);
            if (curr.start <= now && curr.stop >= now) {
                break;
            }
        }
        i++;
        if (i < current.programs.size()) {
            return current.programs.get(i);
        } else {
            return null;
        }
    }
}
