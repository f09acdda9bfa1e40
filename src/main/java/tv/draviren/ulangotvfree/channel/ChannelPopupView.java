/*
 * Provides a list cell that shows a channel's title and image. The static inflate factory builds
 * the view from a layout and binds the title view, image view and image loader; setItem then fills
 * them. setItem uses those fields, so it needs a view created through inflate.
 */
package tv.draviren.ulangotvfree.channel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import tv.draviren.ulangotvfree.R;
import tv.draviren.ulangotvfree.VLCApplication;

public class ChannelPopupView extends RelativeLayout {

    private TextView mTitleTextView;
    private NetworkImageView mImageView;
    private ImageLoader mImageLoader;

    private Channel mChannel;

    public Channel getChannel() {
        return this.mChannel;
    }

    public ChannelPopupView(Context context) {
        this(context, null);
    }

    public ChannelPopupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the child layout into this view and calls showTvUi; the title and image fields stay
     * unset here.
     */
    public ChannelPopupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        VLCApplication.showTvUi();
        inflater.inflate(R.layout.popup_channel_view_children, this, true);
    }

    /**
     * Only this path assigns the title view, image view and loader that setItem reads.
     */
    public static ChannelPopupView inflate(ViewGroup parent) {
        ChannelPopupView channelView = (ChannelPopupView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.channel_popup_view, parent, false);
        channelView.mTitleTextView = (TextView) channelView.findViewById(R.id.item_titleTextView);
        channelView.mImageView = (NetworkImageView) channelView.findViewById(R.id.item_imageView);
        channelView.mImageLoader = VLCApplication.getAppContext().getImageLoader();
        return channelView;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    /**
     * Set the channel information for this view component
     *
     * @param channel the channel to display
     */
    @SuppressLint("SetTextI18n")
    public void setItem(Channel channel) {
        mChannel = channel;
        // Shows the selected alternative's title, not necessarily the channel's own, with "&amp;"
        // turned back into "&".
        mTitleTextView.setText(channel.getCurrent().title.replaceAll("&amp;","&"));
        // Fallback order: the 30x30 logo, then the video image, then a fixed default image; empty
        // or blank values count as missing.
        if (channel.logo_30x30 == null || channel.logo_30x30.trim().equals("")) {
            if (channel.vod_image == null || channel.vod_image.trim().equals("")) {
                mImageView.setImageUrl("http://tvhost.example/uploads/channels/000000-0.png", mImageLoader);
            } else {
                mImageView.setImageUrl(channel.vod_image.trim(), mImageLoader);
            }
        } else {
            mImageView.setImageUrl(channel.logo_30x30.trim(), mImageLoader);
        }
    }
}
