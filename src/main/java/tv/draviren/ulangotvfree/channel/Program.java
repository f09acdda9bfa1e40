/*
 * Holds one program guide entry: its id, the owning channel's id, start and stop times, and three
 * texts. It is Parcelable so it can travel through a Parcel. writeToParcel writes the fields in a
 * fixed order, and the private Parcel constructor must read them back in exactly that order. Each
 * field is read by position, so a change to one side must be made to the other.
 */
package tv.draviren.ulangotvfree.channel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holding the required program information
 */
public class Program implements Parcelable {
    private Integer Id;
    private String channelID;
    /**
     * ChannelView compares start and stop with the current time in seconds to compute its progress
     * percentage, so they are stored in seconds.
     */
    public long start;
    public long stop;
    public String title;
    public String subtitle;
    public String description;

    /**
     * When ch is null, channelID is taken from ch_id, so ch_id must then be non-null.
     */
    public Program(Channel ch, Integer id, Integer ch_id, long timeStart, long timeStop, String title, String subtitle,String description) {
        // The channel id is stored as a String whichever source supplies it, so a numeric ch_id
        // becomes its decimal text.
        this.Id = id;
        if (ch == null)
            this.channelID = ch_id.toString();
        else
            this.channelID = ch.channelID;
        this.start = timeStart;
        this.stop = timeStop;
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(this.Id);
        dest.writeString(this.channelID);
        dest.writeLong(this.start);
        dest.writeLong(this.stop);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.description);

    }

    private Program(Parcel pc) {
        // read in the same order as writeToParcel
        this.Id = pc.readInt();
        this.channelID = pc.readString();
        this.start = pc.readLong();
        this.stop = pc.readLong();
        this.title = pc.readString();
        this.subtitle = pc.readString();
        this.description = pc.readString();
    }

    @Override
    public int describeContents() {
        // No contents need special handling such as file descriptors, so no flags are reported.
        return 0;
    }

    /**
     * Android finds this public static field by the name CREATOR when it rebuilds Program objects
     * from a Parcel, including arrays of them via newArray.
     */
    public static final Parcelable.Creator<Program> CREATOR = new Parcelable.Creator<Program>() {
        @Override
        public Program createFromParcel(Parcel source) {
            return new Program(source);
        }

        @Override
        public Program[] newArray(int size) {
            return new Program[size];
        }
    };
}
