/*
 * Fills one channel row for display. inflate() builds the view from XML, caches its child views
 * and the application's Volley ImageLoader, and returns the row. setItem() then fills those
 * children from a Channel. It reads the channel's current entry for the number, title, colour
 * badge and dot. It shows either VOD text or the running program's title and progress, sets the
 * side pointers from hasPrevious/hasNext, and loads a logo URL. Rows must come from inflate(),
 * because the constructors alone leave every cached view field null and setItem would then fail.
 */
package tv.draviren.ulangotvfree.channel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import tv.draviren.ulangotvfree.R;
import tv.draviren.ulangotvfree.VLCApplication;

/**
 * Rows are filled only through setItem. The layout and visibility are driven by the Channel passed
 * in, not by focus or layout events, which both overrides only pass to the superclass.
 */
public class ChannelView extends RelativeLayout {

    private TextView mNumberTextView;
    private TextView mTitleTextView;
    private TextView mEpgTitleView;
    private ProgressBar mEpgBar;
    private ImageView greendot;
    private ImageView red_button;
    private ImageView red_button_pp;
    private ImageView yellow_button;
    private ImageView yellow_button_pp;
    private ImageView blue_button;
    private ImageView blue_button_pp;
    private ImageView magenta_button;
    private ImageView magenta_button_pp;

    private ImageView item_leftPointer;
    private ImageView item_rightPointer;
    /**
     * The ImageLoader is taken from the application once per row, so all rows share its request
     * queue and cache rather than building their own.
     */
    private ImageLoader mImageLoader;
    private NetworkImageView mImageView;

    /**
     * Inflating R.layout.channel_view runs the two-argument constructor, which adds the children
     * layout into this view. The findViewById lookups that follow then search both the XML's own
     * children and those added children. Passing false keeps the row out of parent; the caller,
     * such as a list adapter, attaches it.
     */
    public static ChannelView inflate(ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final ChannelView itemView = (ChannelView) inflater.inflate(R.layout.channel_view, parent, false);

        itemView.mNumberTextView = (TextView) itemView.findViewById(R.id.item_numberTextView);
        itemView.mEpgTitleView = (TextView) itemView.findViewById(R.id.epgTitle);
        itemView.mEpgBar = (ProgressBar) itemView.findViewById(R.id.epgBar);
        // The bar is made determinate so that setItem's setProgress values are drawn as a filled
        // fraction.
        itemView.mEpgBar.setIndeterminate(false);
        itemView.mTitleTextView = (TextView) itemView.findViewById(R.id.item_titleTextView);

        itemView.mImageView = (NetworkImageView)itemView.findViewById(R.id.item_imageView);
        itemView.item_leftPointer = (ImageView)itemView.findViewById(R.id.item_leftPointer);
        itemView.item_rightPointer = (ImageView)itemView.findViewById(R.id.item_rightPointer);


        itemView.greendot = (ImageView)itemView.findViewById(R.id.greendot);

        itemView.blue_button = (ImageView)itemView.findViewById(R.id.blue_button);
        itemView.blue_button_pp = (ImageView)itemView.findViewById(R.id.blue_button_pp);

        itemView.yellow_button = (ImageView)itemView.findViewById(R.id.yellow_button);
        itemView.yellow_button_pp = (ImageView)itemView.findViewById(R.id.yellow_button_pp);

        itemView.magenta_button = (ImageView)itemView.findViewById(R.id.magenta_button);
        itemView.magenta_button_pp = (ImageView)itemView.findViewById(R.id.magenta_button_pp);

        itemView.red_button = (ImageView)itemView.findViewById(R.id.red_button);
        itemView.red_button_pp = (ImageView)itemView.findViewById(R.id.red_button_pp);

        itemView.mImageLoader = VLCApplication.getAppContext().getImageLoader();
        return itemView;
    }
    @Override
    protected void onLayout (boolean changed, int left, int top, int right, int bottom){
        super.onLayout(changed,left,top,right,bottom);
    }

    public ChannelView(Context context) {
        this(context, null);
    }

    public ChannelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here. The children are attached to this view (attachToRoot true), so
     * no extra wrapper layer is returned.
     */
    public ChannelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);

        VLCApplication.showTvUi();
        inflater.inflate(R.layout.epg_channel_view_children, this, true);

    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {

        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    /**
     * Each call sets the visibility of every badge, text, bar and pointer on every path. A row
     * reused for another channel therefore keeps nothing from the previous one.
     */
    @SuppressLint("SetTextI18n")
    public void setItem(Channel c) {
        mNumberTextView.setText(Integer.toString(c.getCurrent().number));

        String cCode =  c.getCurrent().colorCode;
        // The colour code picks one badge pair; each non-default case hides all the other colours.
        // For blue, magenta and red, pp_stream picks exactly one of the pair: true shows the _pp
        // image and false the plain one. Any colour code not listed falls to default, which hides
        // all eight badges.
        switch(cCode){
            case "yellow":
                yellow_button.setVisibility(c.streamUrl == null || c.getCurrent().pp_stream == false ? View.VISIBLE : View.GONE);
                yellow_button_pp.setVisibility(c.streamUrl == null || c.getCurrent().pp_stream == true ? View.VISIBLE : View.GONE);
                blue_button.setVisibility(View.GONE);
                blue_button_pp.setVisibility(View.GONE);
                magenta_button.setVisibility(View.GONE);
                magenta_button_pp.setVisibility(View.GONE);
                red_button.setVisibility(View.GONE);
                red_button_pp.setVisibility(View.GONE);
                break;
            case "blue":
                yellow_button.setVisibility(View.GONE);
                yellow_button_pp.setVisibility(View.GONE);
                blue_button.setVisibility(c.getCurrent().pp_stream ? View.GONE : View.VISIBLE);
                blue_button_pp.setVisibility(c.getCurrent().pp_stream ? View.VISIBLE : View.GONE);
                magenta_button.setVisibility(View.GONE);
                magenta_button_pp.setVisibility(View.GONE);
                red_button.setVisibility(View.GONE);
                red_button_pp.setVisibility(View.GONE);
                break;
            case "magenta":
                yellow_button.setVisibility(View.GONE);
                yellow_button_pp.setVisibility(View.GONE);
                blue_button.setVisibility(View.GONE);
                blue_button_pp.setVisibility(View.GONE);
                magenta_button.setVisibility(c.getCurrent().pp_stream ? View.GONE : View.VISIBLE);
                magenta_button_pp.setVisibility(c.getCurrent().pp_stream ? View.VISIBLE : View.GONE);
                red_button.setVisibility(View.GONE);
                red_button_pp.setVisibility(View.GONE);
                break;
            case "red":
                yellow_button.setVisibility(View.GONE);
                yellow_button_pp.setVisibility(View.GONE);
                blue_button.setVisibility(View.GONE);
                blue_button_pp.setVisibility(View.GONE);
                magenta_button.setVisibility(View.GONE);
                magenta_button_pp.setVisibility(View.GONE);
                red_button.setVisibility(c.getCurrent().pp_stream ? View.GONE : View.VISIBLE);
                red_button_pp.setVisibility(c.getCurrent().pp_stream ? View.VISIBLE : View.GONE);
                break;
            case "black":
                yellow_button.setVisibility(View.GONE);
                yellow_button_pp.setVisibility(View.GONE);
                blue_button.setVisibility(View.GONE);
                blue_button_pp.setVisibility(View.GONE);
                magenta_button.setVisibility(View.GONE);
                magenta_button_pp.setVisibility(View.VISIBLE);
                red_button.setVisibility(View.GONE);
                red_button_pp.setVisibility(View.GONE);
                break;
            default:
                yellow_button.setVisibility(View.GONE);
                yellow_button_pp.setVisibility(View.GONE);
                blue_button.setVisibility(View.GONE);
                blue_button_pp.setVisibility(View.GONE);
                magenta_button.setVisibility(View.GONE);
                magenta_button_pp.setVisibility(View.GONE);
                red_button.setVisibility(View.GONE);
                red_button_pp.setVisibility(View.GONE);
                break;
        }


        // The dot follows isStable() of the current entry alone, independent of the colour badge
        // chosen above.
        greendot.setVisibility(c.getCurrent().isStable() ? View.VISIBLE : View.GONE);
        // Only the "&amp;" entity is decoded. Any other escaped text shows as it stands.
        mTitleTextView.setText(c.getCurrent().title.replaceAll("&amp;", "&"));

        // VOD text wins over program data. A non-empty vod_info shows genres and info, and the bar
        // is hidden because there is no schedule to measure.
        if (c.vod_info != null && c.vod_info.length() > 0) { //VOD
            mEpgTitleView.setText(c.vod_genres + " " + c.vod_info);
            mEpgTitleView.setVisibility(View.VISIBLE);
            mEpgBar.setVisibility(View.INVISIBLE);
        } else if (c.programs.size() > 0) {
            Program prog = c.getCurrentProgram();
            if (prog != null) {
                mEpgTitleView.setText(prog.title);
                // Dividing currentTimeMillis by 1000 puts now in seconds, matching the start and
                // stop values it is compared with. Multiplying by 100 before the integer division
                // keeps the percentage exact. For example, start 1000, stop 2000 and now 1250 give
                // (250 * 100) / 1000 = 25.
                long time = System.currentTimeMillis() / 1000;
                int progress = (int) ((time - prog.start) * 100 / (prog.stop - prog.start));
                mEpgBar.setProgress(progress);
                mEpgTitleView.setVisibility(View.VISIBLE);
                mEpgBar.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE, not GONE, keeps the space of the text and bar, so rows with and
                // without a program stay the same height.
                mEpgTitleView.setVisibility(View.INVISIBLE);
                mEpgBar.setVisibility(View.INVISIBLE);
            }
        } else {
            mEpgTitleView.setVisibility(View.INVISIBLE);
            mEpgBar.setVisibility(View.INVISIBLE);
        }

        // The pointers also use INVISIBLE, so hiding one arrow does not shift the title or logo
        // sideways.
        if(c.hasNext()) {
            item_rightPointer.setVisibility(View.VISIBLE);
        } else {
            item_rightPointer.setVisibility(View.INVISIBLE);
        }
        if(c.hasPrevious()) {
            item_leftPointer.setVisibility(View.VISIBLE);
        } else {
            item_leftPointer.setVisibility(View.INVISIBLE);
        }


        // The image source is chosen in priority order: the 30x30 logo, then the VOD image, then a
        // fixed placeholder URL. A null or whitespace-only value counts as absent. The trimmed
        // value is what gets loaded, so stray spaces never reach the request.
        if(c.logo_30x30 != null && !c.logo_30x30.trim().equals("")) {
            mImageView.setImageUrl(c.logo_30x30.trim(), mImageLoader);
        } else if(c.vod_image != null && !c.vod_image.trim().equals("")) {
            mImageView.setImageUrl(c.vod_image.trim(), mImageLoader);
        } else {
            mImageView.setImageUrl("http://media-host.example/uploads/channels/000000-0.png", mImageLoader);
        }
    }
}
