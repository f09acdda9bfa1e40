/*
 * Downloads a URL's body on a background thread, then on the main thread parses a JSON reply into
 * a map and hands it to every registered callback. doInBackground stores the request kind in
 * mWhat, and onPostExecute reads it back; only release_data replies are parsed. Parsing fills mMap
 * with a user_status, a user_data sub-map, release info keyed by version and the request kind. It
 * also pushes account settings, messages, playlist names, release versions and blocked hosts into
 * the VLCApplication singleton. Callbacks are notified once, at the end of onPostExecute, so one
 * added after that is never called.
 */
package tv.draviren.ulangotvfree.util;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.MainThread;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.draviren.ulangotvfree.VLCApplication;

public class JSONTask extends AsyncTask<String,String,String> {
    final static public String TAG = "JSONTask";
    private String mWhat;
    private final ArrayList<Callback> mCallbacks = new ArrayList<>();
    private HashMap<String, Object> mMap = new HashMap<>();
    final static public String RELEASE_DATA = "release_data";

    public static interface Callback {
        void onPostExecuteFromJSONTask(HashMap<String, Object> map);
    }

    /**
     * A callback already in the list (by equals) is ignored, so each one is notified at most once.
     */
    @MainThread
    synchronized public void addCallback(Callback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    // params[0] is the URL to load, params[1] tells what kind of data is requested
    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection connection = null;
        BufferedReader reader = null;

        try {
            // params needs at least two entries; params[0] is read first, so a malformed URL
            // leaves mWhat null.
            URL url = new URL(params[0]);
            mWhat=params[1];
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            InputStream stream = connection.getInputStream();

            reader = new BufferedReader(new InputStreamReader(stream));

            StringBuilder buffer = new StringBuilder();
            String line;

            // readLine drops line terminators, so a multi-line body is joined with no separator;
            // JSON is unaffected because raw newlines there are only whitespace between tokens.
            while ((line = reader.readLine()) != null){
                buffer.append(line);
            }

            String finalJson = buffer.toString();
            // The finally block still runs after this return, disconnecting and closing the
            // reader.
            return finalJson;



        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(connection != null) {
                try {
                    connection.disconnect();
                } catch (RuntimeException e) {
                	e.printStackTrace();
                }
            }
            try {
                if(reader != null)
                    reader.close();
            } catch (Exception e) {
            	e.printStackTrace();
        	}
        }
        // Reached after a caught exception; an empty string makes the JSONObject constructor in
        // onPostExecute throw, so callbacks then receive only user_status "0".
        return "";

    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Runs only while initState() returns 0; otherwise the result is dropped and no callback
        // fires.
        if (VLCApplication.getAppContext().initState()==0)
        {
        	mMap = new HashMap<>();
        	// Default status, kept when the user id is 0 or parsing fails before a status is set.
        	mMap.put("user_status", Integer.toString(0));
	        try {
	        	if ( RELEASE_DATA.equals(mWhat) ) {
		            JSONObject js = new JSONObject(result);
		            JSONObject user = js.getJSONObject("user");
	                int userId = user.getInt("id");
	                HashMap<String, Object> map = new HashMap<>();
                    String lang = VLCApplication.getAppContext().getLanguage();

	                if (userId != 0) {
		                String prem_bis = user.getString("premium_bis");
	                    // indexOf matches any roles text containing "admin", e.g. "superadmin";
	                    // such a user with an empty premium_bis gets "no limit" and so status 2.
	                    if (prem_bis.equals("") && user.getString("roles").indexOf("admin") >= 0) prem_bis = "no limit";
		                if (prem_bis.equals(""))
			                mMap.put("user_status", Integer.toString(1));
	                    else
			                mMap.put("user_status", Integer.toString(2));
	                    map.put("premium_bis", prem_bis);
	                    map.put("subscriptions", user.getString("subscriptions"));

	                    map.put("email", user.getString("email"));
		                map.put("partner_subdomain",user.getString("partner_link"));
                        // Replaces the app language read above, so the locale set later follows
                        // the account; for user id 0 the app's current language is kept.
                        lang=user.getString("language");
		                map.put("language", lang);
		                map.put("hw_accelleration", user.getString("hw_accelleration"));
		                map.put("mac_addresses", user.getString("mac_addresses"));
		                map.put("roles", user.getString("roles"));
		                map.put("created_at", user.getString("created_at"));
		                map.put("use_alternate_player", user.getString("use_alternate_player"));
		                map.put("should_rate", user.getString("should_rate"));
		                map.put("self_restriction", user.getString("self_restriction"));
                        map.put("show_invisible_up_to",user.getString("show_invisible_up_to"));
                        map.put("maximum_color_code",user.getString("maximum_color_code"));
                        map.put("strictly_working_only",user.getString("strictly_working_only"));
                        map.put("no_search_limits",user.getString("no_search_limits"));
                        map.put("search_overflow",user.getString("search_overflow"));

                        VLCApplication.getAppContext().setPanelCredentials(user.getString("panel_credentials"));

                        Log.w(TAG,"!>->-> self_restriction: "+user.getString("self_restriction"));
                        Log.w(TAG,"!>->-> strictly_working_only: "+user.getString("strictly_working_only"));
                        Log.w(TAG,"!>->-> no_search_limits: "+user.getString("no_search_limits"));

                        JSONArray ps_json = js.getJSONArray("playlist_names");
                        ArrayList<String> lst = new ArrayList<>();
                        // Index 0 holds a placeholder, so server names shift up by one: ["A","B"]
                        // becomes ["select Playlist","A","B"].
                        lst.add(0,"select Playlist");
                        for (int i=1; i<ps_json.length()+1; ++i) {
                            String item = ps_json.getString(i-1);
                            lst.add(i,item);
                        }
                        VLCApplication.getAppContext().playlistNames =lst;
                    }
                    // Read for every user, including id 0; the literal text "null" is turned into
                    // an empty string before the player is chosen.
                    map.put("default_player", user.getString("default_player"));
                    if (map.get("default_player").equals("null")) map.put("default_player", "");
                    VLCApplication.getAppContext().setDefaultPlayerFromId((String) map.get("default_player"));

		            // The values arrive as strings and are stored as Integer. Non-numeric text
		            // throws NumberFormatException, which ends parsing like a JSONException.
		            map.put("i_timeout_1", Integer.parseInt(user.getString("i_timeout_1")));
		            map.put("i_timeout_2", Integer.parseInt(user.getString("i_timeout_2")));
		            map.put("i_limit_1", Integer.parseInt(user.getString("i_limit_1")));
		            map.put("i_limit_2", Integer.parseInt(user.getString("i_limit_2")));
                    map.put("agb_accepted_at",user.getString("agb_accepted_at"));
		            // Also stores the language for user id 0, for whom the branch above is
		            // skipped.
		            map.put("language", user.getString("language"));
		            map.put("rated_at", user.getString("rated_at"));
	                map.put("feature_code", user.getString("feature_code"));
	                VLCApplication.getAppContext().setMessages(new JSONArray(user.getString("messages")));
                    // Attached only after every per-user field and the messages parsed, so
                    // callbacks see user_data only when all of them succeeded.
                    mMap.put("user_data", map);
	                VLCApplication.getAppContext().mChannelListActivity.setLocale(lang);

		            JSONObject releases = js.getJSONObject("releases");
	                VLCApplication.getAppContext().tvplus_version=releases.getString("tvplus_version");
	                VLCApplication.getAppContext().tvfree_version=releases.getString("tvfree_version");
	                VLCApplication.getAppContext().tv3_version=releases.getString("tv3_version");
	                VLCApplication.getAppContext().tv2_version=releases.getString("tv2_version");

		            JSONObject releases_by_version = js.getJSONObject("releases_by_version");
		            Iterator<String> keys = releases_by_version.keys();
		            while (keys.hasNext()) {
		                HashMap<String, String> releaseMap = new HashMap<>();
		                String key = keys.next();
		                JSONObject obj = releases_by_version.getJSONObject(key);
			            releaseMap.put("id", obj.getString("id"));
			            releaseMap.put("changes_html", obj.getString("changes_html"));
			            releaseMap.put("url", obj.getString("url"));
			            releaseMap.put("created_at", obj.getString("created_at"));
			            // Each version key becomes a top-level entry of mMap beside user_status,
			            // user_data and what, holding id, changes_html, url and created_at.
			            mMap.put(key, releaseMap);
		            }

			        // blocking_hosts is optional; each element is added in its toString form to
			        // the app's blocked-host collection.
			        if ( js.has("blocking_hosts") )
			        {
				        JSONArray arr = js.getJSONArray("blocking_hosts");
				        for (int i=0; i<arr.length(); ++i)
				        {
					        String host_name = arr.get(i).toString();
					        VLCApplication.getAppContext().mblockedHosts.add(host_name);
				        }
			        }

			        // Set last, so a "what" entry tells callbacks the whole reply was parsed.
			        mMap.put("what", mWhat);
	            }
	        } catch (JSONException | NumberFormatException e) {
		        e.printStackTrace();
	        }
	        // Callbacks also run after a JSONException or a NumberFormatException, receiving
	        // whatever was stored before the failure.
	        for (Callback callback : mCallbacks)
		        callback.onPostExecuteFromJSONTask(mMap);
	    }
    }
}
