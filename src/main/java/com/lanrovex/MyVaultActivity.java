/*
 * Shows the user's saved vault entries from the local database and lets them add, share and delete
 * entries. A new entry comes from an input dialog: it is stored locally, the list is reloaded, and
 * then the text is submitted through VoteService, whose Handler messages close the progress dialog
 * and show a result toast. Every add or delete rebuilds the adapter from a fresh database read
 * rather than editing the list in place. While resumed the activity registers itself in
 * ActivityTracker.currentActivity, and it forwards activity results to the Facebook notifications
 * library.
 */
package com.lanrovex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.notifications.NotificationsManager;
import com.google.android.gms.plus.PlusOneButton;
import com.greenzonetech.height_increase_tips.R;
import com.lanrovex.db.AppDatabaseHelper;
import com.lanrovex.db.entities.VaultItem;
import com.lanrovex.utils.ActivityDecorator;
import com.lanrovex.utils.ActivityTracker;
import com.lanrovex.utils.ActivityUtils;
import com.lanrovex.utils.AppPrefs;
import com.lanrovex.utils.ClipboardHelper;
import com.lanrovex.utils.InputCallback;
import com.lanrovex.utils.ShareHelper;
import com.lanrovex.utils.VoteService;

import java.util.List;

public class MyVaultActivity extends AppCompatActivity {
    private PlusOneButton plusOneButton;
    private ListView itemList;
    private VaultItemAdapter adapter;
    private ActivityDecorator pageHelper;
    private List<VaultItem> vaultItems;
    /**
     * Holds at most one dialog: showProgress dismisses any current one before creating another,
     * and null means none is shown.
     */
    private ProgressDialog progressDialog = null;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is passed on to the Facebook notifications
        // library after the normal handling.
        NotificationsManager.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myvault_items_screen);
        // pageHelper must exist before setupViews, which uses it to show the banner, and before
        // the lifecycle methods below that pause, resume and destroy it.
        pageHelper = new ActivityDecorator(this);
        setupViews();
        ActivityUtils.trackScreen(this);
    }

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

    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void loadItems() {
        // Rereads all items and replaces the adapter, so a new or deleted row appears without the
        // old list being touched.
        vaultItems = AppDatabaseHelper.getInstance(this).getVaultItems();
        adapter = new VaultItemAdapter(this, vaultItems);
        adapter.notifyDataSetChanged();
        itemList =(ListView) findViewById(R.id.vault_items_listView);
        itemList.setAdapter(adapter);
    }

    public void setupViews() {
        pageHelper.showBanner(findViewById(R.id.myvault_screen_layout));
        findViewById(R.id.backbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        plusOneButton= (PlusOneButton) findViewById(R.id.plus_one_button);
        // The header shows the current category's title, or the chapter_top_title string when no
        // category is set.
        if(AppPrefs.getInstance(this).getCurrentCategory()!=null){

            ((TextView) findViewById(R.id.currentqtv)).setText(AppPrefs.getInstance(MyVaultActivity.this).getCurrentCategory().title);
        }else{

            ((TextView) findViewById(R.id.currentqtv)).setText(getString(R.string.chapter_top_title));
        }

        // Needs the layout from setContentView in onCreate, since it looks up the list view.
        loadItems();

        findViewById(R.id.addnewitembtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.showInputDialog(MyVaultActivity.this, new InputCallback<String>() {
                    @Override
                    public void onInput(String q, String... val) {
                        // The dialog returns the question as q and the answer as the first extra
                        // value; an empty val would throw here before anything is saved.
                        String a = val[0];
                        // The entry is saved locally before the submission, so it stays in the
                        // vault even when the upload later fails.
                        AppDatabaseHelper.getInstance(MyVaultActivity.this).addVaultItem(q, a);
                        loadItems();
                        try {
                            // The no-argument Handler binds to the looper of the thread running
                            // onInput. Result codes: 1 is success with a short toast, 0 and 2
                            // report failure with a long and a short toast, and any other code is
                            // ignored.
                            final Handler handler = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    switch (msg.what) {
                                        case 0:
                                            hideProgress();
                                            ActivityUtils.showMessage(MyVaultActivity.this, MyVaultActivity.this.getResources()
                                                    .getString(R.string.notreceived_bntext), Toast.LENGTH_LONG);
                                            break;
                                        case 1:
                                            hideProgress();
                                            ActivityUtils.showMessage(MyVaultActivity.this, MyVaultActivity.this.getResources()
                                                    .getString(R.string.contentreceived_bntext), Toast.LENGTH_SHORT);
                                            break;
                                        case 2:
                                            hideProgress();
                                            ActivityUtils.showMessage(MyVaultActivity.this, MyVaultActivity.this.getResources()
                                                    .getString(R.string.notreceived_bntext), Toast.LENGTH_SHORT);
                                            break;
                                        default:
                                            break;
                                    }
                                    super.handleMessage(msg);
                                }
                            };
                            // The dialog is shown before submitting, so the handler has one to
                            // hide when the result arrives.
                            showProgress(MyVaultActivity.this.getResources().getString(R.string.addingcontent), true);
                            VoteService.getInstance(MyVaultActivity.this).submitContent(MyVaultActivity.this, q, a, "", "", handler);

                        } catch (Exception e) {
                            e.printStackTrace();
                            hideProgress();
                            ActivityUtils.showMessage(MyVaultActivity.this, MyVaultActivity.this.getResources()
                                    .getString(R.string.notreceived_bntext), Toast.LENGTH_LONG);
                        }
                    }
                });
            }
        });
        ActivityUtils.trackScreen(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the progress dialog from outliving the activity window.
        hideProgress();
        this.pageHelper.destroy();
        super.onDestroy();
    }


    @Override
    public void onPause() {
        // Clearing the tracker on pause means incoming Facebook cards are presented into this
        // activity only while it is in front; onResume sets it again.
        ActivityTracker.currentActivity = null;
        this.pageHelper.pause();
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
        // The +1 button is bound on every resume to this app's store listing, built from the
        // package name, with request code 0.
        plusOneButton.initialize("https://play.google.com/store/apps/details?id="+getApplicationContext().getPackageName(), 0);
        ActivityUtils.trackScreen(this);
        ActivityUtils.onActivityResume(this);
        ActivityUtils.trackScreen(this);
        this.pageHelper.resume();
        super.onResume();
    }
    public class VaultItemAdapter extends BaseAdapter {
        /**
         * The adapter keeps the list it was given and never changes it; updates come from
         * loadItems building a new adapter.
         */
        private final List<VaultItem> items;
        private LayoutInflater inflater;

        class ViewHolder {
            protected TextView shareButton;
            protected TextView deleteButton;
            protected LinearLayout itemLayout;
            protected TextView questionText;
            protected TextView answerText;
        }

        public VaultItemAdapter(Context ctx, List<VaultItem> items) {
            this.items = items;
            // ctx must be an Activity, or this cast throws ClassCastException.
            inflater = ((Activity) ctx).getLayoutInflater();
        }

        @Override
        public View getView(int position, View convView, ViewGroup container) {
            ViewHolder holder;
            // Holder pattern: a new row is inflated and its views looked up once, and a recycled
            // row reuses the holder stored in its tag.
            if (convView == null) {
                convView = inflater.inflate(R.layout.myvaultitems_row, null);
                holder = new ViewHolder();
                holder.deleteButton = (TextView) convView.findViewById(R.id.mv_deleteitem_btn);
                holder.shareButton = (TextView) convView.findViewById(R.id.mv_shareitem_btn);
                holder.questionText = (TextView) convView.findViewById(R.id.mv_itemtextqview);
                holder.answerText = (TextView) convView.findViewById(R.id.mv_itemtextansview);
                holder.itemLayout = (LinearLayout) convView.findViewById(R.id.item_HolderLL1);
                convView.setTag(holder);
            } else {
                holder = (ViewHolder) convView.getTag();
            }


            final VaultItem item = (VaultItem) getItem(position);
            // Text containing "<html" is rendered through Html.fromHtml, so markup such as <b>
            // shows as bold; other text is set as-is.
            if( item.descr.contains("<html")) {
                holder.questionText.setText(Html.fromHtml(item.descr));
            }else{
                holder.questionText.setText(item.descr);
            }
            holder.answerText.setText(item.answer);
            holder.shareButton.setTag(position);
            View.OnClickListener shareListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clipboard gets the text followed by the app URL string, while the share
                    // intent carries the text alone.
                    ClipboardHelper.getInstance().copyText(MyVaultActivity.this, item.descr + " " + MyVaultActivity.this.getString(R.string.apphttp_url));
                    ActivityUtils.showMessage(MyVaultActivity.this, MyVaultActivity.this.getResources()
                            .getString(R.string.copyandshare_bntext), Toast.LENGTH_LONG, Gravity.CENTER_VERTICAL);
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, item.descr);
                    startActivity(Intent.createChooser(sharingIntent, MyVaultActivity.this.getResources()
                            .getString(R.string.share_bntext)));
                }
            };
            holder.shareButton.setOnClickListener(shareListener);
            holder.deleteButton.setTag(item.id);
            View.OnClickListener deleteListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting reloads the whole list, so the adapter holding this row is replaced
                    // rather than updated.
                    AppDatabaseHelper.getInstance(MyVaultActivity.this).deleteVaultItem(item);
                    ActivityUtils.showMessage(MyVaultActivity.this, MyVaultActivity.this.getResources()
                            .getString(R.string.contentremoved_bntext), Toast.LENGTH_SHORT);
                    loadItems();
                }
            };

            holder.deleteButton.setOnClickListener(deleteListener);

            return convView;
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
            // The id is the row position, not the database id of the item.
            return position;
        }
    }


    @Override
    public void onBackPressed() {
        ActivityUtils.trackScreen(this);
        super.onBackPressed();
    }
}
