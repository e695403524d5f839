/*
 * Shows one record at a time from the list stored in AppPrefs, starting at the record AppPrefs
 * marks as current, with previous and next buttons to page through it. onCreate picks a layout
 * with or without an answer view, then initViews wires the share, rate, vote, favorite, paging and
 * answer buttons and calls showItem, which fills the screen for one index. Each showItem call
 * restarts a five second CountDownTimer; until it ends, revealing the answer first asks for
 * confirmation in a dialog. Votes go through VoteService and return on a Handler, and votes and
 * favorites are saved with AppDatabaseHelper.updateCollection. The lifecycle callbacks report to
 * ActivityUtils and the banner helper and set or clear ActivityTracker.currentActivity.
 */
package com.lanrovex;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.plus.PlusOneButton;
import com.greenzonetech.height_increase_tips.R;
import com.lanrovex.db.AppDatabaseHelper;
import com.lanrovex.db.entities.ExtendedEventRecord;
import com.lanrovex.utils.ActivityDecorator;
import com.lanrovex.utils.ActivityTracker;
import com.lanrovex.utils.ActivityUtils;
import com.lanrovex.utils.AppPrefs;
import com.lanrovex.utils.ClipboardHelper;
import com.lanrovex.utils.ShareHelper;
import com.lanrovex.utils.VoteService;

import java.util.List;

public class DetailActivity extends AppCompatActivity {
    /**
     * Set once the current item has been shown long enough to reveal the answer without a warning.
     */
    private volatile boolean answerUnlocked = false;

    /**
     * Shows the record's descr, parsed as HTML when ActivityUtils.isHtml says so; its text is also
     * what the share button sends.
     */
    private TextView questionView;

    /**
     * Null when the chosen layout has no answer view; the uses in showItem sit in try blocks for
     * that case.
     */
    private TextView answerView;
    private TextView likeButton;
    private TextView favButton;

    /**
     * The timer for the item on screen; showItem cancels it before starting another, so a timer
     * left from an earlier item cannot unlock the current one.
     */
    private CountDownTimer unlockTimer;

    private ProgressDialog progressDialog = null;

    TextView nextButton;
    TextView prevButton;

    private PlusOneButton plusOneButton;

    /**
     * Position of the shown record in items; the paging buttons change it before calling showItem,
     * and the vote listener reads it at click time. It is -1 after initViews when the current
     * record is not in the list.
     */
    int currentIndex;

    TextView titleView;

    private ActivityDecorator screenHelper;

    /**
     * Read once in onCreate; paging bounds, voting and favorites all index into this list.
     */
    private List<ExtendedEventRecord> items;

    /**
     * Looked up inside a try in initViews, since the layout without answers may not have it.
     */
    TextView seeAnswerButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded before setContentView because the layout choice below looks at the first record.
        items = AppPrefs.getInstance(DetailActivity.this).getRecords();

        try {
            // The layout with an answer view is chosen when the first record has a non-empty
            // answer; if reading that record throws, for example on an empty list, the answer
            // layout is used as well.
            if (items.get(0).answer != null && items.get(0).answer.length() > 0)
                setContentView(R.layout.chapter_item_detail_screen_ans);
            else
                setContentView(R.layout.chapter_item_detail_screen);
        } catch (Exception e) {
            setContentView(R.layout.chapter_item_detail_screen_ans);
        }

        // Must exist before initViews, which shows the banner through it.
        screenHelper = new ActivityDecorator(this);

        initViews();

        ActivityUtils.onNavigate(this);
    }

    /**
     * Closes any dialog still showing and opens a new spinner, so at most one is on screen;
     * cancelable decides whether back can close it.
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
     * Does nothing when no dialog is open, so vote replies and onDestroy call it unconditionally.
     */
    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

    }

    public void initViews() {

        screenHelper.showBanner(findViewById(R.id.chapter_item_detail));

        findViewById(R.id.backbtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        plusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);

        // Every later lookup goes through this root view of the detail screen.
        final View root = findViewById(R.id.chapter_item_detail);

        questionView = (TextView) root.findViewById(R.id.questionTextView);

        try {
            // findViewById returns null for an id the layout lacks, so answerView is null with the
            // layout without answers.
            answerView = (TextView) root.findViewById(R.id.answerTextView);
        } catch (Exception e) {

        }
        titleView = (TextView) root.findViewById(R.id.currentqtv);

        root.findViewById(R.id.det_shareitem_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The shared text is the question, then the GPLUS_URL preference and the GPLUS_TAG
                // preference, joined by single spaces; each preference falls back to a string
                // resource when it is not stored.
                String sharedText =
                    questionView.getText().toString() + " " + AppPrefs.getInstance(DetailActivity.this).getString("GPLUS_URL", getResources().getString(R.string.apphttp_url)) + " " + AppPrefs.getInstance(DetailActivity.this).getString("GPLUS_TAG", getResources().getString(R.string.defaulttag));

                // The text is copied to the clipboard with a long toast, then the system chooser
                // opens with the same text as plain text and the app name as subject.
                ClipboardHelper.getInstance().copyText(DetailActivity.this, sharedText);

                ActivityUtils.showMessage(DetailActivity.this, getResources().getString(R.string.copyandshare_bntext), Toast.LENGTH_LONG);

                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_SUBJECT, ActivityUtils.getAppName(DetailActivity.this));
                share.putExtra(Intent.EXTRA_TEXT, sharedText);
                share.setType("text/plain");

                startActivity(Intent.createChooser(share, "Share using"));

            }
        });

        root.findViewById(R.id.det_appshareitem_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    // Shares the app's own share message; any failure while building or sending it
                    // is dropped without a message.
                    String shareMessage = ActivityUtils.getAppShareUrl(DetailActivity.this);
                    ShareHelper.shareText(DetailActivity.this, shareMessage);
                } catch (Exception e) {

                }

            }
        });

        root.findViewById(R.id.det_rateitem_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The flag is stored before the link is opened, so it is set even if opening the
                // store link fails.
                AppPrefs.getInstance(DetailActivity.this).putBoolean("USER_RATE_GIVEN", true);

                try {
                    // The market URL resource is a format string filled with this package name.
                    String url = String.format(getString(R.string.appirator_market_url), getApplicationContext().getPackageName());
                    ActivityUtils.openLink(DetailActivity.this, url);
                } catch (Exception e) {

                }
            }
        });


        likeButton = (TextView) root.findViewById(R.id.det_likeitem_btn);

        likeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Stops when currentIndex lies outside the list, for example -1 when the current
                // record was not found.
                if (items.size() <= currentIndex || currentIndex < 0)
                    return;

                // A userVoted of "true" means this record was already voted on, so no request is sent.
                if (items.get(currentIndex).userVoted.equalsIgnoreCase("true") || !ActivityUtils.isVoteAllowed(DetailActivity.this))
                    return;

                try {
                    // Captured as final so the reply updates the record that was on screen at the
                    // tap, even if the user pages on.
                    final ExtendedEventRecord voted = items.get(currentIndex);
                    Handler mHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            switch (msg.what) {
                                case 1: {

                                    hideProgress();
                                    // The vote goes to the record that was on screen at the tap;
                                    // the button shows it only if the user has not paged away.
                                    voted.upVotes += 1;
                                    voted.userVoted = "true";
                                    if (items.indexOf(voted) == currentIndex) {
                                        likeButton.setBackgroundResource(R.drawable.button_flat_3_disable);
                                        likeButton.setEnabled(false);
                                        likeButton.setText("" + voted.upVotes);
                                    }

                                    // The record is saved whether or not it is still on screen.
                                    AppDatabaseHelper.getInstance(DetailActivity.this).updateCollection(voted);

                                    ActivityUtils.showMessage(DetailActivity.this, getResources().getString(R.string.votecollected_bntext), Toast.LENGTH_SHORT, Gravity.CENTER_VERTICAL);

                                    break;
                                }
                                // Code 0 closes the dialog and then, through the statement after
                                // its block in the same case, shows the failure toast; other codes
                                // only reach super.
                                case 0: {
                                    hideProgress();
                                }
                                ActivityUtils.showMessage(DetailActivity.this, getResources().getString(R.string.votenotecollected_bntext), Toast.LENGTH_SHORT, Gravity.CENTER_VERTICAL);
                            }
                            super.handleMessage(msg);
                        }
                    };

                    // The dialog opens before the request is sent, and the Handler closes it on
                    // either reply code.
                    DetailActivity.this.showProgress("Updating your vote...", true);

                    // Unlike the list screen, this sends the record's own categoryId, not the id
                    // of the current category in AppPrefs.
                    VoteService
                        .getInstance(DetailActivity.this)
                        .vote(
                            DetailActivity.this,
                            mHandler,
                            "" + items.get(currentIndex).categoryId,
                            "" + items.get(currentIndex).id,
                            "true"
                        );

                } catch (Exception e) {
                    // Exceptions are only printed to the log; the user gets no message.
                    e.printStackTrace();
                }

            }
        });

        favButton = (TextView) root.findViewById(R.id.det_favitem_btn);

        nextButton = (TextView) root.findViewById(R.id.next_btn);
        prevButton = (TextView) root.findViewById(R.id.prev_btn);

        // Each paging button reports navigation and shown content, moves currentIndex by one and
        // redraws; showItem then disables the button at either end of the list.
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityUtils.onNavigate(DetailActivity.this);

                ActivityUtils.onContentShown(DetailActivity.this);
                currentIndex++;
                showItem(currentIndex);
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityUtils.onNavigate(DetailActivity.this);

                ActivityUtils.onContentShown(DetailActivity.this);
                currentIndex--;
                showItem(currentIndex);
            }
        });

        // A missing seeans_btn leaves seeAnswerButton null, so setOnClickListener throws and the
        // catch skips only this listener.
        try {
            seeAnswerButton = (TextView) root.findViewById(R.id.seeans_btn);

            seeAnswerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Before the timer ends, the reveal goes through a warning dialog with two
                    // choices: show the answer now, or close the dialog and wait.
                    if (!answerUnlocked) {

                        View warningView = getLayoutInflater()
                            .inflate(
                                R.layout.warning_dialog,
                                null
                            );

                        final Dialog dialog = new Dialog(DetailActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(warningView);

                        ((Button) warningView.findViewById(R.id.seeanswerbtn)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (answerView.getVisibility() == View.INVISIBLE) {
                                    answerView.setVisibility(View.VISIBLE);
                                }

                                dialog.dismiss();
                            }
                        });

                        ((Button) warningView.findViewById(R.id.waitmorebtn)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        dialog.show();
                        return;
                    }

                    // Once unlocked the answer is shown directly; it stays visible until showItem
                    // hides it for the next item.
                    if (answerView.getVisibility() == View.INVISIBLE) {
                        answerView.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (Exception e) {

        }

        root.findViewById(R.id.backbtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The position of AppPrefs' current record within getRecords(), or -1 when absent; with
        // -1, showItem fills nothing but leaves next enabled on a non-empty list, so next then
        // shows index 0.
        currentIndex = AppPrefs.getInstance(DetailActivity.this).getRecords().indexOf(AppPrefs.getInstance(DetailActivity.this).getCurrentRecord());

        showItem(currentIndex);

        LinearLayout promoLayout = (LinearLayout) root.findViewById(R.id.content_HolderLL2);

        // promo is only added for items without answers
        try {
            // On an empty list get(0) throws and the catch skips the promo.
            if (items.get(0).answer == null || items.get(0).answer.length() <= 0)
                screenHelper.showMoreApps(
                    promoLayout,
                    R.layout.smallpromo_itemlayout,
                    View.GONE,
                    false
                );
        } catch (Exception e) {

        }

        ActivityUtils.onContentShown(this);
    }

    /**
     * Restarts the unlock timer, sets the paging buttons from currentIndex and, when index is
     * inside the list, fills the title, question, hidden answer, vote button and favorite button
     * for that record.
     */
    private void showItem(final int index) {

        // the answer can be revealed without a warning once the item was shown for 5 seconds
        try {
            if (unlockTimer != null)
                unlockTimer.cancel();

            // Reset so each new item starts locked until its own timer finishes.
            answerUnlocked = false;

            // 5000 ms in total with a tick every 1000 ms; the ticks do nothing and only onFinish
            // matters.
            unlockTimer = new CountDownTimer(5 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    answerUnlocked = true;
                }
            };

            unlockTimer.start();
        } catch (Exception e) {
        }

        // With 4 items, index 0 disables prev, index 3 disables next, and indexes 1 and 2 enable
        // both.
        if (currentIndex <= 0) {
            prevButton.setEnabled(false);
        } else {
            prevButton.setEnabled(true);
        }

        if (currentIndex >= items.size() - 1) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }

        // The buttons above are set even when index is outside the list, while the content stays
        // as it was.
        if (index < 0 || index > items.size() - 1)
            return;

        // For currentIndex 2 the title is "[ " plus formatText applied to "3", then " ] " and the
        // current category's title.
        titleView.setText("[ " + ActivityUtils.formatText("" + (currentIndex + 1), false) + " ] " + AppPrefs.getInstance(DetailActivity.this).getCurrentCategory().title);

        if (ActivityUtils.isHtml(items.get(index).descr))
            questionView.setText(Html.fromHtml(items.get(index).descr));
        else
            questionView.setText(items.get(index).descr);

        try {
            // The answer is hidden on every item change, so each answer has to be revealed again.
            answerView.setVisibility(View.INVISIBLE);
            answerView.setText(items.get(index).answer);
        } catch (Exception e) {

        }

        // Both branches set state and background because one button serves every item.
        if (items.get(index).userVoted.equalsIgnoreCase("true")) {
            likeButton.setEnabled(false);
            likeButton.setBackgroundResource(R.drawable.button_flat_3_disable);
        } else {
            likeButton.setEnabled(true);
            likeButton.setBackgroundResource(R.drawable.button_flat_3);
        }

        // The button text is the record's vote count, for example 7 shows "7".
        likeButton.setText("" + items.get(index).upVotes);

        // A new listener is built for each shown item and captures its index, so a tap acts on the
        // record on screen; unlike the list screen, nothing is removed here.
        View.OnClickListener favListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ExtendedEventRecord record = items.get(index);
                if (!record.userFav.equalsIgnoreCase("true")) {
                    record.userFav = "true";
                    ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(ActivityUtils.getDrawable(DetailActivity.this, R.drawable.fav_undo_selector_button), null, null, null);

                    AppDatabaseHelper.getInstance(DetailActivity.this).updateCollection(record);

                    ActivityUtils.showMessage(DetailActivity.this, getResources().getString(R.string.favadded_bntext), Toast.LENGTH_SHORT, Gravity.CENTER_VERTICAL);

                } else {
                    record.userFav = "false";
                    ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(ActivityUtils.getDrawable(DetailActivity.this, R.drawable.fav_do_selector_button), null, null, null);

                    AppDatabaseHelper.getInstance(DetailActivity.this).updateCollection(record);

                    ActivityUtils.showMessage(DetailActivity.this, getResources().getString(R.string.favremoved_bntext), Toast.LENGTH_SHORT, Gravity.CENTER_VERTICAL);
                }
            }
        };

        favButton.setOnClickListener(favListener);

        // The icon is filled when the record's userFav is "true" and outlined otherwise.
        if (items.size() > index && index >= 0 && items.get(index).userFav.equalsIgnoreCase("true")) {
            favButton.setCompoundDrawablesWithIntrinsicBounds(ActivityUtils.getDrawable(DetailActivity.this, R.drawable.fav_undo_selector_button), null, null, null);
        } else {
            favButton.setCompoundDrawablesWithIntrinsicBounds(ActivityUtils.getDrawable(DetailActivity.this, R.drawable.fav_do_selector_button), null, null, null);
        }

    }

    @Override
    protected void onDestroy() {
        // Closes any dialog a pending vote left open before the helpers and the activity are torn
        // down.
        hideProgress();
        screenHelper.destroy();
        ActivityUtils.onActivityDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Cleared on pause and set again in onResume, so a paused screen is no longer recorded as
        // current.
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
        // The +1 button is pointed at this app's store page, built from the package name, on every
        // resume.
        plusOneButton.initialize("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName(), 0);
        ActivityUtils.setForeground(this, true);
        ActivityUtils.onActivityResume(this);
        ActivityUtils.onActivityResume(this);
        screenHelper.resume();
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back is reported as a navigation before the activity finishes.
        ActivityUtils.onNavigate(this);
        super.onBackPressed();
    }

}
