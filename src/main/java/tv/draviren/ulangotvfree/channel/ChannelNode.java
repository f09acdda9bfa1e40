/*
 * Holds one list of channels with a selected position and a previously selected position, and
 * passes the list and selected position through a Parcel. The position setters clamp out-of-range
 * values to 0, and the next and previous steps stop at the list ends. The dataset starts null, so
 * setDataset must be called before any method that reads its size.
 */
package tv.draviren.ulangotvfree.channel;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;

public class ChannelNode implements Parcelable  {
    private static final String TAG = "ChannelNode";
    private ArrayList<Channel> mDataset;
    public String mSearch = "";
    private final String mUrl;
    private int mPosition;
    /**
     * Previous selection; it is kept only in memory and is not written to the Parcel.
     */
    private int mOldPosition;

    /**
     * Reads in the same order as writeToParcel writes.
     */
    private ChannelNode(Parcel in) {
        mDataset = in.createTypedArrayList(Channel.CREATOR);
        mUrl = in.readString();
        mPosition = in.readInt();
    }


    public ChannelNode(String url, int position) {
        Log.i(TAG, "created empty node url=" + url + ", position=" + position);
        mDataset = null;
        mUrl = url;
        mPosition = position;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mDataset);
        dest.writeString(mUrl);
        dest.writeInt(mPosition);
    }

    /**
     * Set the selected item position
     * @param position the position
     */
    public void setChannelPosition(int position) {
        // Example: position 5 on a three-item list stores 0, not 2.
        if(position >= 0 && position < mDataset.size()) {
            mPosition = position;
        } else {
            mPosition = 0;
        }
    }

    /**
     * Set the previous selected item position
     * @param position the position
     */
    public void setOldPosition(int position) {
        if(position >= 0 && position < mDataset.size()) {
            mOldPosition = position;
        } else {
            mOldPosition = 0;
        }
    }

    /**
     * @return the selected item position
     */
    public int getChannelPosition() {
        return mPosition;
    }

    /**
     * @return the previous selected item position
     */
    public int getOldPosition() {
        return mOldPosition;
    }

    /**
     * Does not wrap: on a three-item list, position 2 stays 2.
     */
    public int setNextChannelPosition() {
        if (mPosition < mDataset.size()-1) mPosition++;
        return mPosition;
    }

    /**
     * Stops at 0 and returns the position, changed or not.
     */
    public int setPrevChannelPosition() {
        if (mPosition > 0) mPosition--;
        return mPosition;
    }

    public void setDataset(ArrayList<Channel> dataset) {
        mDataset = dataset;
        // A position below zero, or past the end of a non-empty new list, selects the first item.
        if(mPosition < 0 || (mPosition >= dataset.size() && !dataset.isEmpty())) mPosition = 0;
    }

    public ArrayList<Channel> getDataset() {
        return mDataset;
    }

    public static final Creator<ChannelNode> CREATOR = new Creator<ChannelNode>() {
        @Override
        public ChannelNode createFromParcel(Parcel in) {
            return new ChannelNode(in);
        }

        @Override
        public ChannelNode[] newArray(int size) {
            return new ChannelNode[size];
        }
    };
}
