/*
 * Keeps one application-wide instance that sends form POSTs through one OkHttpClient and reads
 * each reply as a JSON object. Each sync step posts a stored date_time stamp, writes the returned
 * rows through AppDatabaseHelper, then saves the new stamp and tells the SyncListener. An IO or
 * JSON error escapes before the stamp is saved, so the next run asks again from the old stamp.
 * syncInitialData chains config, categories and content in that order. The threaded calls report
 * through a Handler's what code, and process records in the prefs whether the referrer reached the
 * server.
 */
package com.lanrovex.utils;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import com.greenzonetech.height_increase_tips.R;
import com.lanrovex.db.AppDatabaseHelper;
import com.lanrovex.db.entities.EventRecord;
import com.lanrovex.db.entities.ExtendedEventRecord;
import com.lanrovex.db.entities.VaultItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Talks to the content server (domain_name + domain_path) and stores what it answers through
 * AppDatabaseHelper and AppPrefs. The sync calls block; vote, submitContent and process run on a
 * thread of their own.
 */
public class VoteService {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static VoteService instance;
    private final Context context;
    /**
     * A single client serves every request, so OkHttp's connection pool is shared across calls and
     * threads.
     */
    private final OkHttpClient client = new OkHttpClient();

    private VoteService(Context context) {
        // The application context is kept rather than the caller's, so the singleton never holds
        // an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * synchronized so that two threads calling at the same moment still get one instance. The
     * context of the first caller is the one kept.
     */
    public static synchronized VoteService getInstance(Context context) {
        if (instance == null) {
            instance = new VoteService(context);
        }
        return instance;
    }

    /** First data set: server config, categories and content. */
    public static void syncInitialData(Context context, SyncListener listener) throws IOException, JSONException {
        VoteService service = getInstance(context);
        // Config goes first. An exception from any step skips the steps after it.
        service.downloadUpdates();
        service.syncCategories(context, listener);
        service.syncContent(context, listener);
    }

    /**
     * Package-private. The result is the domain string, then the path string, then the given path,
     * joined with no separator added between them.
     */
    String url(String path) {
        return "http://" + context.getString(R.string.domain_name) + context.getString(R.string.domain_path) + path;
    }

    private JSONObject post(String path, String... params) throws IOException, JSONException {
        // Every request carries package_name ahead of the caller's pairs.
        FormBody.Builder body = new FormBody.Builder().add("package_name", context.getPackageName());
        // The params are read as name/value pairs. A trailing name without a value is dropped, and
        // a null value is sent as an empty string. For example, ("a", "1", "b") sends only a=1.
        for (int i = 0; i + 1 < params.length; i += 2) {
            body.add(params[i], params[i + 1] == null ? "" : params[i + 1]);
        }
        Request request = new Request.Builder().url(url(path)).post(body.build()).build();
        // try-with-resources closes the response even when parsing throws. A body that is not a
        // JSON object throws JSONException.
        try (Response response = client.newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    private AppPrefs prefs() {
        return AppPrefs.getInstance(context);
    }

    private static void done(SyncListener listener, boolean success) {
        // The listener may be null; the call is then skipped.
        if (listener != null) {
            listener.onSyncComplete(success);
        }
    }

    /** Sends the install referrer again if it has not reached the server yet. */
    public void uploadPending() {
        // The referrer is resent only when one is stored and the sent flag is still false. process
        // sets that flag after its post.
        if (prefs().getString("INSTALL_REFERREDBY").length() > 0 && !prefs().getBoolean("REFERRER_SENT")) {
            process(context);
        }
    }

    /** Server config into the preferences; the promo lists are kept as JSON text. */
    public void downloadUpdates() throws IOException, JSONException {
        JSONObject answer = post("config");
        JSONObject config = answer.getJSONObject("config");
        // Each config key overwrites the pref of the same name. Prefs that the config does not
        // name keep their values.
        for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = config.get(key);
            // Integer is tested before Number, so whole numbers stay ints. Other numbers become
            // floats: 3 is stored with putInt and 2.5 with putFloat. Strings, nested JSON and
            // anything else are stored as text.
            if (value instanceof Integer) {
                prefs().putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                prefs().putBoolean(key, (Boolean) value);
            } else if (value instanceof Number) {
                prefs().putFloat(key, ((Number) value).floatValue());
            } else {
                prefs().put(key, String.valueOf(value));
            }
        }
        // A missing or non-array entry is stored as "[]", so the pref always holds JSON array
        // text.
        prefs().put("PROMOS", answer.optJSONArray("promos") == null ? "[]" : answer.getJSONArray("promos").toString());
        prefs().put("EXIT_PROMOS", answer.optJSONArray("exit_promos") == null ? "[]" : answer.getJSONArray("exit_promos").toString());
        ActivityUtils.loadMoreApps(context);
    }

    public void syncCategories(Context context, SyncListener listener) throws IOException, JSONException {
        // Sends the category stamp saved by the previous run of this method.
        JSONObject answer = post("categories", "date_time", prefs().getString("app_cat_date_timemy_appdb"));
        JSONArray categories = answer.getJSONArray("categories");
        AppDatabaseHelper db = AppDatabaseHelper.getInstance(context);
        for (int i = 0; i < categories.length(); i++) {
            JSONObject c = categories.getJSONObject(i);
            EventRecord record = new EventRecord();
            // id and parent_id are required, and getLong throws when either is absent. The other
            // fields fall back to an empty string or zero.
            record.id = c.getLong("id");
            record.parentId = c.getLong("parent_id");
            record.icon = c.optString("icon");
            record.title = c.optString("title");
            record.sortWeight = c.optLong("sort_weight");
            // Rows are saved one by one, so an error midway leaves the earlier rows saved and the
            // stamp unchanged.
            db.saveCategory(record);
        }
        // The stamp is saved only after every row is stored, so a failed run repeats from the old
        // stamp.
        prefs().put("app_cat_date_timemy_appdb", answer.optString("date_time"));
        done(listener, true);
    }

    /** New and changed records since the last sync; the local vote and favourite flags stay. */
    public void syncContent(Context context, SyncListener listener) throws IOException, JSONException {
        JSONObject answer = post("collections", "date_time", prefs().getString("app_data_date_timemy_appdb"));
        JSONArray collections = answer.getJSONArray("collections");
        AppDatabaseHelper db = AppDatabaseHelper.getInstance(context);
        // Local flags are looked up by id among the records returned for
        // ActivityTracker.TOP_CATEGORY_ID. A server row not in that set is saved with both flags
        // "false".
        Map<Long, ExtendedEventRecord> local = new HashMap<>();
        for (ExtendedEventRecord known : db.getCollectionsByCategory(ActivityTracker.TOP_CATEGORY_ID)) {
            local.put(known.id, known);
        }
        for (int i = 0; i < collections.length(); i++) {
            JSONObject c = collections.getJSONObject(i);
            ExtendedEventRecord record = new ExtendedEventRecord();
            record.id = c.getLong("id");
            record.categoryId = c.getLong("category_id");
            record.descr = c.optString("descr");
            record.answer = c.optString("answer");
            record.upVotes = c.optLong("total_up_vote");
            record.downVotes = c.optLong("total_down_vote");
            ExtendedEventRecord known = local.get(record.id);
            // The flags are never read from the server row. For example, record 7 favourited on
            // this device keeps userFav "true" even when the server changed its text.
            record.userVoted = known == null ? "false" : known.userVoted;
            record.userFav = known == null ? "false" : known.userFav;
            db.saveCollection(record);
        }
        prefs().put("app_data_date_timemy_appdb", answer.optString("date_time"));
        done(listener, true);
    }

    /** Sends the vault items that have not been sent yet; the handler gets 1 when all went. */
    public void syncItems(SyncListener listener, Handler handler) {
        // Starts true and turns false on any failed send, so an empty vault, or one where every
        // item was already sent, reports success.
        boolean allSent = true;
        List<VaultItem> items = AppDatabaseHelper.getInstance(context).getVaultItems();
        for (VaultItem item : items) {
            // Items already marked sent are skipped; the comparison ignores case.
            if ("true".equalsIgnoreCase(item.didSent)) {
                continue;
            }
            try {
                // Email and name are empty for these sends. Only IO and JSON errors count as
                // failures here; a false return from sendContent does not.
                sendContent(item.descr, item.answer, "", "");
            } catch (IOException | JSONException e) {
                allSent = false;
            }
        }
        done(listener, allSent);
        if (handler != null) {
            // what is 1 when nothing failed and 0 otherwise. The listener is told before the
            // handler.
            handler.sendEmptyMessage(allSent ? 1 : 0);
        }
    }

    /** Server vote counts into the local records. */
    public void syncVotes(SyncListener listener) throws IOException, JSONException {
        JSONArray votes = post("votes").getJSONArray("votes");
        AppDatabaseHelper db = AppDatabaseHelper.getInstance(context);
        for (int i = 0; i < votes.length(); i++) {
            JSONObject v = votes.getJSONObject(i);
            // Each entry needs an id and both counts. A missing one throws JSONException after the
            // earlier entries were already updated.
            db.updateVoteCounts(v.getLong("id"), v.getLong("total_up_vote"), v.getLong("total_down_vote"));
        }
        done(listener, true);
    }

    /** The handler gets what 1 when the server counted the vote, 0 otherwise. */
    public void vote(Context context, final Handler handler, final String categoryId, final String collectionId, final String vote) {
        // The post runs off the caller's thread, and the result comes back through the handler's
        // looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean counted;
                try {
                    // Only a status of exactly "ok" counts. Any other status, a missing status or
                    // a thrown error all give 0.
                    counted = "ok".equals(post("vote", "category_id", categoryId, "collection_id", collectionId, "vote", vote).optString("status"));
                } catch (IOException | JSONException e) {
                    counted = false;
                }
                handler.sendEmptyMessage(counted ? 1 : 0);
            }
        }).start();
    }

    /** The handler gets 1 when the server took the item, 2 when it refused it, 0 when it was not reached. */
    public void submitContent(Context context, final String descr, final String answer, final String email, final String name, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int what;
                try {
                    // Code 0 is told apart from code 2 by the thrown error: sendContent returns
                    // false only when the server did answer.
                    what = sendContent(descr, answer, email, name) ? 1 : 2;
                } catch (IOException | JSONException e) {
                    what = 0;
                }
                handler.sendEmptyMessage(what);
            }
        }).start();
    }

    private boolean sendContent(String descr, String answer, String email, String name) throws IOException, JSONException {
        // The user id comes from the USER_UNIQUE_ID pref. A null among these values is posted as
        // an empty string by post.
        JSONObject result = post("save_content", "descr", descr, "answer", answer,
                "user_id", prefs().getString("USER_UNIQUE_ID"), "email", email, "name", name);
        // The vault row is marked only after an "ok" reply, so a refused item stays unsent and
        // syncItems sends it again.
        if (!"ok".equals(result.optString("status"))) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("didsent", "true");
        AppDatabaseHelper.getInstance(context).getWritableDatabase()
                .update("myvault", values, "descr = ? AND answer = ?", new String[]{descr, answer == null ? "" : answer});
        return true;
    }

    /** Hands the stored install referrer to the server. */
    public void process(Context context) {
        // The referrer is read on the calling thread before the worker starts.
        final String referrer = prefs().getString("INSTALL_REFERREDBY");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    post("save_referrer", "referrer", referrer, "user_id", prefs().getString("USER_UNIQUE_ID"));
                    // Any JSON reply sets the flag, whatever its status. A failure stores false,
                    // so uploadPending sends the referrer again later.
                    prefs().putBoolean("REFERRER_SENT", true);
                } catch (IOException | JSONException e) {
                    prefs().putBoolean("REFERRER_SENT", false);
                }
            }
        }).start();
    }
}
