/*
 * Downloads a channel list over HTTP on a background thread, then on the main thread turns the
 * response into Channel objects with program guides and hands the list to the registered
 * callbacks. doInBackground returns the whole body as one string and stores the request kind from
 * its second parameter. onPostExecute parses only when the app's init state is 0 and the kind
 * equals RELEASE_DATA, trying plain JSON first and then a decode, Base64 and gzip path. Each array
 * element is an object whose keys update playlist state, create a channel through readJSONItems,
 * or attach programs through readJSONPrograms to the most recent channel, so element order
 * matters; consecutive rows sharing a channelID are grouped under one list entry.
 */
package tv.draviren.ulangotvfree.channellist;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.support.annotation.MainThread;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.draviren.ulangotvfree.VLCApplication;
import tv.draviren.ulangotvfree.channel.Channel;
import tv.draviren.ulangotvfree.channel.Program;
import tv.draviren.ulangotvfree.util.DravirenCrypt;

/**
 * Run with execute(url, kind): params[0] is the address to fetch and params[1] is compared with
 * RELEASE_DATA after the download; the String result is the raw body, or an empty string on
 * failure.
 */
class ChannelJSONTask extends AsyncTask<String, String, String> {
    public static final String TAG = "ChannelJSONTask";

    @Override
    protected String doInBackground(String... params) {
        // startTime is set here and every later log line reports elapsed time against it,
        // including those in onPostExecute.
        startTime = System.currentTimeMillis();
        Log.i(TAG, "START READING " + startTime + " " + (startTime - startTime));
        HttpURLConnection connection = null;
        BufferedReader reader = null;

        try {
            URL url = new URL(params[0]);
            this.mWhat = params[1];
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            InputStream stream = connection.getInputStream();

            // InputStreamReader without a charset uses the platform default, which is UTF-8 on
            // Android.
            reader = new BufferedReader(new InputStreamReader(stream));

            StringBuilder buffer = new StringBuilder();
            String line;

            // readLine strips line terminators, so the lines are joined with nothing between them;
            // neither the JSON parser nor the Base64 text needs the breaks.
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }

            // Returning from inside try still runs the finally block, so the connection and reader
            // are closed on success as well.
            return buffer.toString();


        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Disconnect and close are guarded separately so a failure in one does not skip the
            // other.
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (final RuntimeException e) {
                    e.printStackTrace();
                }
            }
            try {
                if (reader != null)
                    reader.close();
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }

        // An empty body fails the plain JSON parse in onPostExecute and is passed to the fallback
        // decoding path.
        return "";
    }

    /**
     * The only request kind for which channels are built; with any other kind the callbacks still
     * run, but with an empty list.
     */
    static final String RELEASE_DATA = "channellist";
    /**
     * Set by playlist_name entries and passed to every channel read afterwards, so each channel
     * takes the last name seen before it in the array.
     */
    private String m_playlist_name = "";
    private final ArrayList<Callback> mCallbacks = new ArrayList();

    /**
     * Synchronized, and duplicates are rejected through contains, which uses equals; a callback
     * added after onPostExecute has run is never called by this task.
     */
    @MainThread
    synchronized void addCallback(final Callback callback)
    {
        if(!mCallbacks.contains(callback))
            mCallbacks.add(callback);
    }

    /**
     * Implemented by listeners that want the finished channel list; the call happens on the main
     * thread from onPostExecute.
     */
    public interface Callback {
        void onPostExecuteFromJSONTask(ArrayList<Channel> channels);
    }

    private long startTime;
    /**
     * Set by show_region entries; readJSONItems reads it when building each title, so it affects
     * only channels that come after that entry.
     */
    private Boolean mShowRegion = false;

    /**
     * Runs on the main thread with the body from doInBackground, builds the channel list in array
     * order, then passes that same list to each callback.
     */
    @TargetApi(19)
    @Override
    protected void onPostExecute(String result) {
        long postStartTime = System.currentTimeMillis();
        Log.i(TAG, "START POST_EXECUTE " + postStartTime + " " + (postStartTime - startTime));

        ArrayList<Channel> channels = new ArrayList<>();

        JSONArray jsonArr = null;

        super.onPostExecute(result);

        // When initState() is not 0, nothing is parsed, no callback is called, and only the end
        // timing is logged.
        if (VLCApplication.getAppContext().initState() == 0) {
            try {
                if (ChannelJSONTask.RELEASE_DATA.equals(this.mWhat)) {
                    try {
                        // Plain JSON is tried first; any JSONException sends the text through the
                        // decode path below.
                        jsonArr = new JSONArray(result);
                    } catch (JSONException e) {
                        // not plain JSON: obfuscated, Base64 encoded and gzipped
                        String decoded = DravirenCrypt.simpleDecode(result);
                        StringBuilder sb = new StringBuilder();

                        byte[] uncompressString = null;
                        try {
                            // On failure the array stays null, sb stays empty and the parse below falls
                            // back to an empty array.
                            uncompressString = Base64.decode(decoded, Base64.DEFAULT);
                        } catch (RuntimeException el ) {el.printStackTrace();}

                        if(uncompressString != null) {
                            ByteArrayInputStream in = new ByteArrayInputStream(uncompressString);

                            long decodingTime = System.currentTimeMillis();
                            Log.i(TAG, "START DECODING " + decodingTime + " " + (decodingTime - startTime));

                            try {
                                // Each chunk read from the gzip stream is turned into text and
                                // appended in order until read returns -1.
                                try (GZIPInputStream gzin = new GZIPInputStream(in, 320000)) {
                                    byte[] buffer = new byte[320000];
                                    int bytes_read;
                                    while ((bytes_read = gzin.read(buffer)) != -1) {
                                            sb.append(new String(buffer, 0, bytes_read));
                                    }
                                }
                            } catch (IOException el) {el.printStackTrace();}

                            try {
                                in.close();
                            } catch (IOException el) {el.printStackTrace();}
                        }

                        result = sb.toString();

                        Log.i(TAG, "BUILDING JSON ARRAY " + System.currentTimeMillis());
                        try {
                            // If decoding produced nothing or partial text, this parse fails and
                            // the empty array below makes the loop run zero times, so callbacks
                            // get an empty list.
                            jsonArr = new JSONArray(result);
                        } catch (JSONException ex) {
                            jsonArr = new JSONArray("[]");
                        }
                    }

                    long parsingTime = System.currentTimeMillis();
                    Log.i(TAG, "START PARSING " + parsingTime + " " + (parsingTime - startTime));

                    // cur_channel receives the next programs key and anchors grouping;
                    // panel_in_array turns true once any row has a compatible panel and is never
                    // reset during this parse.
                    Channel cur_channel = null;
                    Boolean panel_in_array = false;

                    // row is incremented before each readJSONItems call, so the first channel gets
                    // row 1 even if later rows are filtered out.
                    int row = 0;
                    // channel_added counts plus rows placed for the current channelID and
                    // channel_add_position counts non-plus rows; both restart at 0 when the
                    // channelID changes.
                    int channel_added = 0;
                    int channel_add_position = 0;
                    for (int i = 0, count = jsonArr.length(); i < count; i++) {
                        JSONObject jsonObj = (JSONObject) jsonArr.get(i);

                        for (Iterator<String> iter = jsonObj.keys(); iter.hasNext(); ) {
                            String next_key = iter.next();
                            switch(next_key)
                            {
                                case "show_region":
                                    mShowRegion = jsonObj.get(next_key).toString().equals("true");
                                    // falls through: the playlist name is read as well
                                case "playlist_name":
                                    // Reached from show_region through the fall-through too; if
                                    // that object has no playlist_name, get throws JSONException,
                                    // parsing stops, and callbacks receive the channels gathered
                                    // so far.
                                    m_playlist_name = (String) jsonObj.get("playlist_name");
                                    m_playlist_name = m_playlist_name.replace("-OTHER"," Fundgrube");
                                    break;
                                case "channel":
                                    // readJSONItems returns null only when iterating the object's
                                    // keys fails; row has already advanced in that case.
                                    Channel new_channel = readJSONItems((JSONObject) jsonObj.get(next_key), ++row, m_playlist_name);
                                    if (new_channel != null) {

                                        // A different channelID from the previous row starts a new
                                        // group and resets both counters.
                                        if(null == cur_channel || !(new_channel.channelID.equals(cur_channel.channelID)))
                                        {
                                            cur_channel = new_channel;
                                            channel_added = 0;
                                            channel_add_position = 0;
                                        }

                                        // indexOf equal to 0 means the name starts with one of the
                                        // two prefixes; such playlists accept every row and skip
                                        // the merge-by-channelID checks below.
                                        Boolean is_stream_test = m_playlist_name.indexOf("StreamTest") == 0 || m_playlist_name.indexOf("AutoFeed") == 0 ;

                                        HashMap<String, HashMap<String,Object>> panel_credentials = VLCApplication.getAppContext().getPanelCredentials();
                                        // True only when credentials are stored under this
                                        // channel's panelID.
                                        Boolean compatible_panel = null != panel_credentials && null != panel_credentials.get(new_channel.panelID);

                                        panel_in_array = panel_in_array || compatible_panel;

                                        // A row counts as plus when its colorCode is "black" or
                                        // its pp_stream flag is set.
                                        Boolean cur_channel_is_plus = ("black".equals(new_channel.colorCode))
                                            || (new_channel.pp_stream);

                                        if (is_stream_test || (new_channel.compatible_with_user() || new_channel.show_invisible())) {
                                            if(!(cur_channel_is_plus))
                                            {
                                                // A non-plus row after a plus row of the same
                                                // channelID, when no panel has been seen, moves to
                                                // the front: the last list entry is then the entry
                                                // for this channelID.
                                                if( channel_added != 0 && !panel_in_array )
                                                {
                                                    // Example: plus row A is added, then non-plus row B
                                                    // arrives with position 0: A is removed, B is
                                                    // appended, and A becomes B's first alternative; a
                                                    // later non-plus C goes to addAlternativeN with
                                                    // index 0.
                                                    if( channel_add_position == 0 )
                                                    {
                                                        Channel main_chan_white = channels.remove(channels.size()-1);
                                                        channels.add(new_channel);
                                                        new_channel.parent = null;
                                                        channels.get(channels.size()-1).addAlternativeFirst(main_chan_white);
                                                    } else {
                                                        channels.get(channels.size()-1).addAlternativeN(channel_add_position - 1, new_channel);
                                                        // Resetting new_channel keeps cur_channel on the
                                                        // list entry, so the next programs key attaches to
                                                        // it rather than to the alternative.
                                                        new_channel = cur_channel;
                                                    }
                                                } else {
                                                    // A row whose non-empty channelID matches the last
                                                    // list entry becomes that entry's alternative
                                                    // instead of a new entry.
                                                    if (!is_stream_test && channels.size() > 0 && !"".equals(channels.get(channels.size() - 1).channelID) && channels.get(channels.size() - 1).channelID.equals(new_channel.channelID) ) {
                                                        Channel main_chan = channels.get(channels.size() - 1);
                                                        main_chan.addAlternative(new_channel);
                                                        new_channel.parent = main_chan;
                                                        new_channel = cur_channel;
                                                    } else {
                                                        channels.add(new_channel);
                                                        new_channel.parent = null;
                                                    }
                                                }
                                            // Counts non-plus rows placed for this channelID; the
                                            // next such row after a plus row uses it to pick the
                                            // insertion index.
                                            channel_add_position++;
                                            cur_channel = new_channel;
                                            } else {
                                                // Plus rows with stored panel credentials have the
                                                // [U] and [P] placeholders and the matching
                                                // host:port replaced with the stored usercode,
                                                // password and host_port.
                                                if (compatible_panel) {
                                                    new_channel.streamUrl = new_channel.streamUrl.replace("[U]", (String) panel_credentials.get(new_channel.panelID).get("usercode") );
                                                    new_channel.streamUrl = new_channel.streamUrl.replace("[P]", (String) panel_credentials.get(new_channel.panelID).get("password") );
                                                    new_channel.streamUrl = new_channel.streamUrl.replaceAll("(?:portal2?.iptv-panel.example|203\\.0\\.113\\.10|203\\.0\\.113\\.20):8080", (String) panel_credentials.get(new_channel.panelID).get("host_port") );
                                                    if (!new_channel.compatible_with_user()) {
                                                        // continue moves on to the next key of the same
                                                        // element; the row is not added and the counters
                                                        // stay unchanged.
                                                        continue;
                                                    }
                                                } else
                                                {
                                                    // Without panel credentials the plus row is still
                                                    // listed, with this suffix on its title.
                                                    new_channel.title = new_channel.title + " (plus_only)";
                                                }

                                                // Same merge rule as for non-plus rows: a matching
                                                // non-empty channelID on the last entry makes this
                                                // row an alternative.
                                                if (!is_stream_test && channels.size() > 0 && !"".equals(channels.get(channels.size() - 1).channelID) && channels.get(channels.size() - 1).channelID.equals(new_channel.channelID)) {
                                                    Channel main_chan = channels.get(channels.size() - 1);
                                                    main_chan.addAlternative(new_channel);
                                                    new_channel.parent = main_chan;
                                                    new_channel = cur_channel;
                                                } else {
                                                    channels.add(new_channel);
                                                    new_channel.parent = null;
                                                }
                                                // A non-zero count makes the next non-plus row with
                                                // this channelID take the lead, as long as no panel
                                                // has been seen.
                                                channel_added++;
                                                cur_channel = new_channel;
                                            }
                                        }
                                    }
                                    break;
                                case "programs":
                                    // Programs that come before any channel are ignored; clone
                                    // stores a shallow copy of the new list in the field.
                                    if(cur_channel != null)
                                        cur_channel.programs = (ArrayList) readJSONPrograms((JSONArray) jsonObj.get(next_key), cur_channel).clone();
                                    break;
                            }
                        }
                    }
                }
            } catch (JSONException e)
            {
                // Any JSONException stops parsing at that element; the channels built so far still
                // go to the callbacks below.
                e.printStackTrace();
            }

            // Each callback receives the same list instance, in registration order.
            for (Callback callback : mCallbacks )
            {
                callback.onPostExecuteFromJSONTask(channels);
            }
        }

        long endParsingTime = System.currentTimeMillis();
        Log.i(TAG, "END PARSING " + endParsingTime + " " + (endParsingTime - startTime) + " " + (endParsingTime - postStartTime));

    }

    /**
     * Each entry is a seven-element array in fixed order: program id, channel id, start, end,
     * title, description and poster URL. The start and end times must be JSON integers that fit in
     * an int, because each is cast to int before being widened to long.
     */
    private ArrayList<Program> readJSONPrograms(final JSONArray progs, Channel owner ) throws JSONException
    {
        ArrayList<Program> retval = new ArrayList();

        for (int i = 0, count = progs.length(); i < count; i++)
        {
            JSONArray prog = (JSONArray) progs.get(i);
            int prog_id = (int) prog.get(0);
            int ch_id = (int) prog.get(1);
            long start_time = (int) prog.get(2);
            long end_time = (int) prog.get(3);
            String title = (String) prog.get(4);
            String description = (String) prog.get(5);
            String poster_url = (String) prog.get(6);
            retval.add(new Program(owner, prog_id, ch_id, start_time, end_time, title, description, poster_url));
        }

        return retval;
    }


    private String mWhat;

    /**
     * Fields start as empty strings and unknown keys are ignored. A value of an unexpected type
     * throws a RuntimeException that the inner catch absorbs, leaving the default; for example a
     * numeric title keeps "". A vod_rating string that is not a number makes getDouble throw
     * JSONException, which propagates and ends the caller's parse.
     */
    private Channel readJSONItems(final JSONObject obj, int row, String cur_list) throws JSONException
    {
        final String dummy_str = "";
        String title = dummy_str;
        String playlist_url = dummy_str;
        String description = dummy_str;
        String logo_30x30 = dummy_str;
        String stream_url = dummy_str;
        String panel_id = dummy_str;
        String pp_stream = "false";
        String vod_moviepilot_url = dummy_str;
        String vod_image = dummy_str;
        String vod_original_title = dummy_str;
        String vod_info = dummy_str;
        String vod_more = dummy_str;
        String vod_summary = dummy_str;
        String vod_trailer_url = dummy_str;
        String vod_type = dummy_str;
        String vod_alternatives = dummy_str;
        String vod_genres = dummy_str;
        String vod_imdb_trailer = dummy_str;
        String vod_imdb_url = dummy_str;
        String vod_imdb_genres = dummy_str;
        String vod_imdb_rating = dummy_str;
        String vod_imdb_summary = dummy_str;
        String vod_imdb_alternatives = dummy_str;
        float vod_rating = 0.0f;
        String color_code = dummy_str;
        String channel_id = dummy_str;
        String provider_account_id = dummy_str;
        String stream_url_id = dummy_str;
        String best_player = dummy_str;
        String channel_source_id = dummy_str;
        String region_code = dummy_str;
        // Unlike the other fields, sys_state stays null when the key is absent.
        String sys_state = null;
        // Every channel built here is created with heart set to false.
        Boolean heart = false;

        ArrayList<Channel> alternatives = new ArrayList<Channel>();
        try {
            for (Iterator<String> iter = obj.keys(); iter.hasNext(); ) {
                String next_key = iter.next();
                try {
                    switch (next_key) {
                        case "title": title = (String) obj.get(next_key); break;
                        case "playlist_url": playlist_url = (String) obj.get(next_key); break;
                        case "description": description = (String) obj.get(next_key); break;
                        case "logo_30x30":
                            logo_30x30 = (String) obj.get(next_key);
                            try {
                                // Rewrites one fixed image-host prefix in the logo address to
                                // another; addresses without it are unchanged.
                                logo_30x30 = logo_30x30.replace("res.cloudinary.com/example-media/image/upload/v1497294398/", "ik.imagekit.io/example-media/image/upload/");
                            } catch (RuntimeException el) { break; }
                            break;
                        case "stream_url": stream_url = (String) obj.get(next_key); break;
                        case "panel_id": panel_id = (String) obj.get(next_key); break;
                        case "pp_stream": pp_stream = (String) obj.get(next_key); break;
                        case "vod_moviepilot_url": vod_moviepilot_url = (String) obj.get(next_key); break;
                        case "vod_image": vod_image = (String) obj.get(next_key); break;
                        case "vod_original_title": vod_original_title = (String) obj.get(next_key); break;
                        case "vod_info": vod_info = (String) obj.get(next_key); break;
                        case "vod_more": vod_more = (String) obj.get(next_key); break;
                        case "vod_summary": vod_summary = (String) obj.get(next_key); break;
                        // Example: "7.5" gives 7.5f and "" keeps 0.0f; a bare JSON number fails
                        // the String cast, and the inner catch also keeps 0.0f.
                        case "vod_rating": if (((String) obj.get(next_key)).length() > 0) vod_rating = (float) obj.getDouble(next_key); break;
                        case "vod_trailer_url": vod_trailer_url = (String) obj.get(next_key); break;
                        case "vod_type": vod_type = (String) obj.get(next_key); break;
                        case "vod_alternatives": vod_alternatives = (String) obj.get(next_key); break;
                        case "vod_genres": vod_genres = (String) obj.get(next_key); break;
                        case "vod_imdb_trailer": vod_imdb_trailer = (String) obj.get(next_key); break;
                        case "vod_imdb_url": vod_imdb_url = (String) obj.get(next_key); break;
                        case "vod_imdb_genres": vod_imdb_genres = (String) obj.get(next_key); break;
                        case "vod_imdb_rating": if (((String) obj.get(next_key)).length() > 0) vod_imdb_rating = (String) obj.get(next_key); break;
                        case "vod_imdb_summary": vod_imdb_summary = (String) obj.get(next_key); break;
                        case "vod_imdb_alternatives": vod_imdb_alternatives = (String) obj.get(next_key); break;
                        // The string "null" becomes empty; any other value is taken through
                        // toString, so a number is accepted as well.
                        case "color_code": color_code = (obj.get(next_key) == null || (obj.get(next_key).equals("null"))) ? "" : obj.get(next_key).toString(); break;
                        // Identifiers may arrive as numbers; toString turns 42 into "42", so the
                        // channelID comparisons in onPostExecute work on strings.
                        case "channel_id": channel_id = ( obj.get(next_key) == null ? "" : ( obj.get(next_key).toString() ) ); break;
                        case "provider_account_id": provider_account_id = ( obj.get(next_key) == null ? "" : ( obj.get(next_key).toString() ) ); break;
                        case "stream_url_id": stream_url_id = ( obj.get(next_key) == null ? "" : ( obj.get(next_key).toString() ) ); break;
                        case "best_player": best_player = ( (obj.get(next_key) == null || (obj.get(next_key).equals("null")) ) ? "" : ( obj.get(next_key).toString() ) ); break;
                        case "channel_source_id": channel_source_id = ( obj.get(next_key) == null ? "" : ( obj.get(next_key).toString() ) ); break;
                        case "region_code": region_code = ( obj.get(next_key) == null ? "" : ( obj.get(next_key).toString() ) ); break;
                        case "sys_state": sys_state = obj.get(next_key).toString(); break;
                    }
                }
                catch(RuntimeException el)
                {
                    // values of an unexpected type are skipped
                }
            }
        } catch(RuntimeException el)
        {
            // A failure while iterating keys discards the whole row; onPostExecute skips null
            // results.
            return null;
        }

        // Example: title "News" with region "DE" becomes "News (DE)"; with no region_code key the
        // result is "News ()".
        title = mShowRegion ? (title + " (" + region_code + ")") : title;

        Channel channel = new Channel(row, title, playlist_url, description, logo_30x30, stream_url, cur_list, alternatives,
                color_code, channel_id, provider_account_id, stream_url_id, best_player, channel_source_id, panel_id, pp_stream,
                vod_moviepilot_url, vod_image, vod_original_title, vod_info, vod_more, vod_trailer_url, vod_summary,
                vod_rating, vod_type, vod_alternatives, vod_genres, vod_imdb_trailer, vod_imdb_url, vod_imdb_genres,
                vod_imdb_rating, vod_imdb_summary, vod_imdb_alternatives, region_code, heart
                );
        // Nothing else set sysState, which ChannelAdapter.getIntent reads to skip failed rows.
        channel.sysState = sys_state;
        return channel;
    }
}
