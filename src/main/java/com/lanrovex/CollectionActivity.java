/*
 * Shows the records of the current category as a list, where each row can open its record, vote
 * for it once and toggle it as a favorite. onCreate sets the layout and calls initViews, which
 * reads the record list from AppPrefs and hands that same list object to CollectionAdapter. A
 * tapped row or text stores its record back in AppPrefs and then starts the screen that
 * ActivityUtils.getScreenForKey picks for that record's text. Votes go through VoteService and
 * come back on a Handler; votes and favorite changes are written with
 * AppDatabaseHelper.updateCollection and redrawn through refreshList. The lifecycle callbacks pass
 * each stage on to ActivityUtils and the ActivityDecorator helper, and set or clear
 * ActivityTracker.currentActivity.
 */
package com.lanrovex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.notifications.NotificationsManager;
import com.google.android.gms.plus.PlusOneButton;
import com.greenzonetech.height_increase_tips.R;
import com.lanrovex.db.AppDatabaseHelper;
import com.lanrovex.db.entities.ExtendedEventRecord;
import com.lanrovex.utils.ActivityDecorator;
import com.lanrovex.utils.ActivityTracker;
import com.lanrovex.utils.ActivityUtils;
import com.lanrovex.utils.AppPrefs;
import com.lanrovex.utils.VoteService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

/**
 * Its fields are filled in onCreate and initViews, and the adapter's listeners reach them through
 * CollectionActivity.this.
 */
public class CollectionActivity extends AppCompatActivity {
    /**
     * Found in initViews and initialized in onResume, so initViews must run before the first
     * resume or onResume would dereference null.
     */
    private PlusOneButton plusOneButton;

    /**
     * Holds at most one spinner dialog at a time; null means nothing is showing, which both
     * showProgress and hideProgress check.
     */
    private ProgressDialog progressDialog = null;
    private ListView listView;
    private CollectionAdapter adapter;
    /**
     * The same list object is passed to the adapter, so a record removed through the adapter's
     * reference is gone here too.
     */
    private List<ExtendedEventRecord> items;

    /**
     * Built once in onCreate: bitmaps are cached in memory and on disk, EXIF orientation is
     * applied, RGB_565 uses two bytes per pixel instead of four, and each image fades in over 100
     * ms.
     */
    private DisplayImageOptions imageOptions;

    /**
     * Created in onCreate before initViews, which shows the banner through it; pause, resume and
     * destroy are forwarded to it from the lifecycle methods.
     */
    private ActivityDecorator screenHelper;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also handed to NotificationsManager after the default handling, whatever
        // its request code.
        NotificationsManager.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout has to be set before initViews, because every findViewById there looks into
        // it.
        setContentView(R.layout.chapter_items_screen);

        imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new FadeInBitmapDisplayer(100))
            .build();

        screenHelper = new ActivityDecorator(this);

        // initViews needs both the layout and screenHelper, so it runs after both; navigation is
        // reported only once the views exist.
        initViews();
        ActivityUtils.onNavigate(this);
    }

    /**
     * Any dialog still showing is dismissed first, so two calls in a row leave a single dialog;
     * cancelable lets the user close it with back.
     */
    public void showProgress(String message, boolean cancelable) {

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        progressDialog = new ProgressDialog(this);

        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(cancelable);

        progressDialog.show();
    }

    /**
     * Does nothing when no dialog is showing, so onDestroy and every vote outcome can call it
     * without checking.
     */
    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

    }

    public void initViews() {

        screenHelper.showBanner(findViewById(R.id.activity_category));

        findViewById(R.id.backbtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        plusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);

        // The header shows the current category's title, or a fixed string resource when AppPrefs
        // has no current category.
        if (AppPrefs.getInstance(this).getCurrentCategory() != null)
            ((TextView) findViewById(R.id.currentqtv)).setText(AppPrefs.getInstance(this).getCurrentCategory().title);
        else
            ((TextView) findViewById(R.id.currentqtv)).setText(getString(R.string.chapter_top_title));


        listView = (ListView) findViewById(R.id.chapter_items_listView);

        // The rows and their order are exactly those of the list stored in AppPrefs.
        items = AppPrefs.getInstance(this).getRecords();

        adapter = new CollectionAdapter(
            this,
                items);

        adapter.notifyDataSetChanged();
        listView.setAdapter(adapter);

        // Handles taps on a row outside its own buttons; the record is looked up by position
        // through the adapter.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ExtendedEventRecord item = (ExtendedEventRecord) (parent.getAdapter()).getItem(position);

                // The record is stored before the next screen starts because that screen reads it
                // from AppPrefs rather than from the intent, as DetailActivity does with
                // getCurrentRecord.
                AppPrefs.getInstance(CollectionActivity.this).setCurrentRecord(item);

                // The target activity class is chosen from the record's descr text by
                // ActivityUtils.getScreenForKey.
                Intent intent = new Intent(CollectionActivity.this, ActivityUtils.getScreenForKey(item.descr));

                startActivity(intent);
            }
        });

        ActivityUtils.onContentShown(this);
    }

    /**
     * Rebinds the rows from the adapter's list; called after a vote, a favorite change or a
     * removal so the rows match the records.
     */
    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed before the helpers are released and before the framework tears the
        // activity down.
        hideProgress();
        screenHelper.destroy();
        ActivityUtils.onActivityDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Cleared on pause and set again in onResume, so while paused this screen is no longer
        // recorded as the current one.
        ActivityTracker.currentActivity = null;
        screenHelper.pause();
        ActivityUtils.onActivityPause(this);
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityUtils.onActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityUtils.onActivityStop(this);
    }


    @Override
    public void onResume() {
        ActivityTracker.currentActivity = this;
        // The +1 button is pointed at this app's store page, built from the package name, with
        // request code 0.
        plusOneButton.initialize("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName(), 0);
        ActivityUtils.setForeground(this, true);
        ActivityUtils.onActivityResume(this);
        ActivityUtils.onActivityResume(this);
        screenHelper.resume();
        super.onResume();
    }

    /**
     * Each row shows a record's text, its vote count on the like button and a favorite toggle; as
     * an inner class it can call the activity's progress and refresh methods.
     */
    public class CollectionAdapter extends android.widget.BaseAdapter {
        private final List<ExtendedEventRecord> items;
        private LayoutInflater inflater;


        public CollectionAdapter(Context context, List<ExtendedEventRecord> items) {
            this.items = items;

            // The context must be an Activity or the cast fails; the inflater is kept for every
            // getView call.
            inflater = ((Activity) context).getLayoutInflater();

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so ids shift when a record is removed from the list.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A row is inflated only when convertView is null; its child views are then looked up
            // once and kept in an ItemViewHolder stored as the row's tag.
            final ItemViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.chapteritems_row, null);

                holder = new ItemViewHolder();

                holder.likeButton = (TextView) convertView.findViewById(R.id.likeitem_btn);
                holder.shareButton = (TextView) convertView.findViewById(R.id.shareitem_btn);
                holder.favButton = (TextView) convertView.findViewById(R.id.favitem_btn);
                holder.itemText = (TextView) convertView.findViewById(R.id.itemtextview);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_HolderLL1);

                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            ExtendedEventRecord item = (ExtendedEventRecord) getItem(position);


            holder.itemText.setText(item.descr);

            // Buttons carry the record they are bound to as their tag, so a listener reads the
            // row's current record at click time instead of relying on a position.
            holder.shareButton.setTag(item);

            holder.itemText.setTag(item);

            // Opens a record like a row click does: store it in AppPrefs, then start the screen
            // chosen from its text.
            View.OnClickListener openListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ExtendedEventRecord data = (ExtendedEventRecord) v.getTag();

                    AppPrefs.getInstance(CollectionActivity.this).setCurrentRecord(data);

                    Intent intent = new Intent(CollectionActivity.this, ActivityUtils.getScreenForKey(data.descr));

                    startActivity(intent);

                }
            };

            // The share button and the item text both use this open action.
            holder.shareButton.setOnClickListener(openListener);

            holder.itemText.setOnClickListener(openListener);

            holder.likeButton.setTag(item);

            // Shows a spinner, sends the vote through VoteService and waits for a Handler message:
            // what 1 counts the vote, what 0 shows a failure toast, and any other code only
            // reaches super.handleMessage.
            View.OnClickListener voteListener = new View.OnClickListener() {

                @Override
                public void onClick(final View v) {

                    // Final so that the Handler created below can update this same record when the
                    // reply arrives.
                    final ExtendedEventRecord data = (ExtendedEventRecord) v.getTag();

                    // A record whose userVoted is "true" has already been voted on, so a second tap
                    // does nothing; the same early return applies when ActivityUtils.isVoteAllowed
                    // refuses, and in both cases no progress dialog is shown.
                    if (data.userVoted.equalsIgnoreCase("true") || !ActivityUtils.isVoteAllowed(CollectionActivity.this))
                        return;

                    try {
                        // Created inside the click, that is on the main thread, so its messages
                        // are handled there and can touch views.
                        Handler mHandler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                switch (msg.what) {
                                    case 1: {

                                        hideProgress();

                                        // The record is the one taken at the click, so the vote
                                        // stays with it even if the row was reused for another
                                        // record before the reply arrived.
                                        // The count is bumped locally by one instead of being
                                        // reloaded, for example 4 becomes 5, and userVoted "true" then
                                        // locks the button on every later bind of this record.
                                        data.upVotes = data.upVotes + 1;

                                        data.userVoted = "true";

                                        // The tapped button is disabled at once; later binds of
                                        // this record disable it again through the userVoted check
                                        // below.
                                        v.setBackgroundResource(R.drawable.button_flat_3_disable);
                                        v.setEnabled(false);

                                        // The updated count and flag are written to the database
                                        // so the vote survives leaving the screen; refreshList
                                        // then rebinds the rows from the same in-memory objects.
                                        AppDatabaseHelper.getInstance(CollectionActivity.this).updateCollection(data);

                                        // refreshList runs after the toast so the row is redrawn
                                        // with the new count.
                                        ActivityUtils.showMessage(CollectionActivity.this, getResources().getString(R.string.votecollected_bntext), Toast.LENGTH_SHORT, Gravity.CENTER_VERTICAL);

                                        refreshList();

                                        break;
                                    }
                                    // Code 0 closes the dialog, and the statement after its block,
                                    // still within this case, shows the failure toast.
                                    case 0: {
                                        hideProgress();
                                    }
                                    ActivityUtils.showMessage(CollectionActivity.this, getResources().getString(R.string.votenotecollected_bntext), Toast.LENGTH_SHORT, Gravity.CENTER_VERTICAL);
                                }
                                super.handleMessage(msg);
                            }
                        };

                        // The dialog appears before the request goes out; since it is cancelable,
                        // the user may close it before the reply comes.
                        CollectionActivity.this.showProgress("Updating your vote...", true);

                        // The vote is sent for the current category's id and the record's id, both
                        // as strings, with "true" as the vote value.
                        VoteService
                            .getInstance(CollectionActivity.this)
                            .vote(
                                CollectionActivity.this,
                                mHandler,
                                "" + AppPrefs.getInstance(CollectionActivity.this).getCurrentCategory().id,
                                "" + data.id,
                                "true"
                            );

                    } catch (Exception e) {
                        // An exception while building the handler or sending the request closes
                        // the dialog and shows the same failure toast as a what 0 reply.
                        e.printStackTrace();
                        hideProgress();
                        ActivityUtils.showMessage(CollectionActivity.this, getResources().getString(R.string.votenotecollected_bntext), Toast.LENGTH_SHORT, Gravity.CENTER_VERTICAL);
                    }

                }
            };

            holder.likeButton.setOnClickListener(voteListener);

            // Both branches set state and background because a reused row may still show the state
            // of the record it held before.
            if (item.userVoted.equalsIgnoreCase("true")) {
                holder.likeButton.setEnabled(false);
                holder.likeButton.setBackgroundResource(R.drawable.button_flat_3_disable);
            } else {
                holder.likeButton.setEnabled(true);
                holder.likeButton.setBackgroundResource(R.drawable.button_flat_3);
            }

            // The button text is the vote count, for example upVotes 12 shows "12".
            holder.likeButton.setText("" + item.upVotes);

            holder.favButton.setTag(item);

            // Like the other listeners, this one takes its record from the button's tag.
            View.OnClickListener favListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ExtendedEventRecord record = (ExtendedEventRecord) v.getTag();
                    // The userFav field holds the favorite flag as the text "true" or "false"; each
                    // tap flips it, swaps the icon and persists the record before the toast.
                    if (!record.userFav.equalsIgnoreCase("true")) {
                        record.userFav = "true";
                        ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(ActivityUtils.getDrawable(CollectionActivity.this, R.drawable.fav_undo_selector_button), null, null, null);

                        AppDatabaseHelper.getInstance(CollectionActivity.this).updateCollection(record);

                        ActivityUtils.showMessage(CollectionActivity.this, getResources().getString(R.string.favadded_bntext), Toast.LENGTH_SHORT, Gravity.CENTER_VERTICAL);

                    } else {
                        record.userFav = "false";
                        ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(ActivityUtils.getDrawable(CollectionActivity.this, R.drawable.fav_do_selector_button), null, null, null);

                        AppDatabaseHelper.getInstance(CollectionActivity.this).updateCollection(record);

                        ActivityUtils.showMessage(CollectionActivity.this, getResources().getString(R.string.favremoved_bntext), Toast.LENGTH_SHORT, Gravity.CENTER_VERTICAL);

                        /**
                         * removing items from favorites screen
                         */

                        if (AppPrefs.getInstance(CollectionActivity.this).getCurrentCategory() != null && AppPrefs.getInstance(CollectionActivity.this).getCurrentCategory().id == ActivityTracker.FAVORITES_CATEGORY_ID) {
                            // Only in the favorites category is an unfavorited record removed from
                            // the adapter's list, which the activity shares, so the refresh below
                            // drops its row; elsewhere the row stays and only the icon changes.
                            items.remove(record);
                        }
                    }

                    refreshList();
                }
            };

            holder.favButton.setOnClickListener(favListener);

            // The icon is set on every bind for the same reason as the like button: a reused row
            // would otherwise keep another record's icon.
            if (item.userFav.equalsIgnoreCase("true")) {
                holder.favButton.setCompoundDrawablesWithIntrinsicBounds(ActivityUtils.getDrawable(CollectionActivity.this, R.drawable.fav_undo_selector_button), null, null, null);
            } else {
                holder.favButton.setCompoundDrawablesWithIntrinsicBounds(ActivityUtils.getDrawable(CollectionActivity.this, R.drawable.fav_do_selector_button), null, null, null);

            }

            return convertView;
        }

        /**
         * Keeps a row's child views so findViewById runs only when the row is first inflated.
         */
        class ItemViewHolder {
            protected TextView likeButton;
            protected TextView shareButton;
            protected TextView favButton;
            protected LinearLayout itemLayout;
            protected TextView itemText;

        }

    }

    @Override
    public void onBackPressed() {
        // Leaving by back is reported as a navigation before the activity finishes.
        ActivityUtils.onNavigate(this);
        super.onBackPressed();
    }
}
