/*
 * Resolves the stream addresses in VideoPlayerActivity.urlList on a background thread and builds
 * one MediaWrapper per entry into VideoPlayerActivity.mw_list, taking the title and sid from the
 * parallel titleList and sidList arrays at the same index. An address with a matcher parameter is
 * resolved by fetching a page and taking a regex capture group. An address with wmsAuthSign has a
 * value fetched from a server appended to it. Callers register callbacks before execution, and
 * each is notified on the main thread once the list is complete.
 */
package tv.draviren.ulangotvfree.util;

import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.MainThread;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.videolan.vlc.media.MediaWrapper;

import tv.draviren.ulangotvfree.VLCApplication;
import tv.draviren.ulangotvfree.VideoPlayerActivity;

public class UnWrapperTask extends AsyncTask<String, Void, String> {
    public static final String TAG = "VLC/UnWrapperTask";
    /**
     * Listeners notified in onPostExecute. addCallback skips duplicates, so each listener runs
     * once per task.
     */
    private final ArrayList<UnWrapperTask.Callback> mCallbacks = new ArrayList();

    @MainThread
    public synchronized void addCallback(UnWrapperTask.Callback cb) {
        if(!this.mCallbacks.contains(cb)) {
            this.mCallbacks.add(cb);
        }

    }

    @Override
    protected String doInBackground(String... strings)
    {
        String realUrl;
        // Replaces the shared list at the start, so readers should wait for the callback before
        // using mw_list.
        VideoPlayerActivity.mw_list = new ArrayList<MediaWrapper>();
        for (int i = 0; i < VideoPlayerActivity.urlList.length; i++){
            realUrl = VideoPlayerActivity.urlList[i];
            // Matcher resolution runs first and its result is then checked for wmsAuthSign, so one
            // entry can go through both steps.
            if (realUrl.contains("?matcher=") | realUrl.contains("&matcher=")) {
                realUrl = getRealUrl(realUrl);
             }
            if (realUrl.contains("wmsAuthSign=")) {
                realUrl = getRealUrlByWSM(realUrl);
            }
            MediaWrapper mw =new MediaWrapper(Uri.parse(realUrl));
            mw.removeFlags(8);
            mw.addFlags(1);
            mw.setDisplayTitle(VideoPlayerActivity.titleList[i]);
            // An empty sid leaves the wrapper's sid unset. Any other value must parse as an
            // integer, or parseInt throws and ends the task.
            if (!"".equals(VideoPlayerActivity.sidList[i])) {
                mw.setSid(Integer.parseInt(VideoPlayerActivity.sidList[i]));
            }
            VideoPlayerActivity.mw_list.add(mw);
        }
        return null;
    }

    private String getRealUrlByWSM(String realUrl)
    {

        Uri uri = Uri.parse(realUrl);
        String url = uri.getQuery().replace("wmsAuthSign=", "");
        try
        {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read timeouts come from the application's user-data slots 21 and 22.
            urlConnection.setConnectTimeout(VLCApplication.getAppContext().getUserDataInt(21));
            urlConnection.setReadTimeout  (VLCApplication.getAppContext().getUserDataInt(22));
            urlConnection.setRequestProperty("Modified", "");
            urlConnection.setRequestProperty("Authorization", "");
            urlConnection.connect();

            urlConnection.getInputStream();

            BufferedReader r = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder total = new StringBuilder();
            for (String line; (line = r.readLine()) != null; ) {
                total.append(line);
            }
            String value = total.toString();

            realUrl = realUrl.replaceAll("\\?wmsAuthSign=.*","") + value;
            return realUrl;
        }
        catch (IOException e)
        {
            return realUrl;
        }
    }

    @Override
    protected void onPostExecute(String s) {
        for (UnWrapperTask.Callback callback : this.mCallbacks) {
            callback.onPostExecuteFromUnWrapperTask();
        }

    }

    /**
     * The matcher must be the last query parameter; otherwise the address is returned as it is.
     * The matcher is removed, the remaining parameters are rejoined, and that request is fetched.
     * The first capture group found in the body becomes the address. With
     * ?a=1&matcher=src="([^"]+)", the page is requested with ?a=1 and the quoted value is
     * returned. With no match or an IOException, the original address is kept.
     */
    private String getRealUrl(String realUrl)
    {

        String urlWithMatch = realUrl;
        Uri uri = Uri.parse(realUrl);

        ArrayList<String> params = new ArrayList<String>(Arrays.asList(uri.getQuery().split("&")));
        if (params.size() == 0){
            return realUrl;
        } else {
            if (params.get(params.size()-1).contains("matcher")){
                String matcher = params.remove(params.size()-1).replace("matcher=","");
                String paramJoined = TextUtils.join("&", params.toArray());
                String requestUrl = uri.toString().replaceAll("", "?" + paramJoined);

                try
                {
                    HttpURLConnection urlConnection = (HttpURLConnection) new URL(requestUrl).openConnection();
                    urlConnection.setConnectTimeout(VLCApplication.getAppContext().getUserDataInt(21));
                    urlConnection.setReadTimeout  (VLCApplication.getAppContext().getUserDataInt(22));
                    urlConnection.connect();

                    urlConnection.getInputStream();

                    BufferedReader r = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder total = new StringBuilder();
                    for (String line; (line = r.readLine()) != null; ) {
                        total.append(line);
                    }
                    String value = total.toString();

                    // The matcher text is compiled as a regular expression and needs at least one
                    // group, because group(1) is read.
                    Pattern pRegEx = Pattern.compile(matcher);
                    Matcher mRegEx = pRegEx.matcher(value);
                    if (mRegEx.find()) {
                        urlWithMatch = mRegEx.group(1);
                    }
                    return urlWithMatch;
                }
                catch (IOException e)
                {
                    return realUrl;
                }
            }
            else
            {
                return realUrl;
            }
        }
    }

    public interface Callback {
        void onPostExecuteFromUnWrapperTask();
    }
}
