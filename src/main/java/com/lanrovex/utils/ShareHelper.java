/*
 * Wraps Android intents and AlertDialogs. shareText hands plain text to a system chooser, and
 * likePage opens a page link through ActivityUtils. The dialog methods report the user's choice
 * through a ResultCallback or InputCallback. The exit dialogs share the answer helper, so each
 * yes, no or rate button delivers one fixed word with no extras. The promo choices open the
 * promo's link first and then report "promo".
 */
package com.lanrovex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.greenzonetech.height_increase_tips.R;

import java.util.List;

/** Sharing, the page like, and the app's dialogs (input and exit), answering through callbacks. */
public class ShareHelper {

    public static void shareText(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // createChooser shows the app picker every time, titled with the share string, rather than
        // going straight to a remembered default app.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_bntext)));
    }

    public static void likePage(Activity activity, CallbackManager callbackManager) {
        // The page address is the web link string with the page id string appended; opening it is
        // left to openLink.
        ActivityUtils.openLink(activity, activity.getString(R.string.fbweb_pagelink) + activity.getString(R.string.fb_pageid));
    }

    /** Asks for a question and an answer; an empty question keeps the dialog open. */
    public static void showInputDialog(final Activity activity, final InputCallback<String> callback) {
        View view = LayoutInflater.from(activity).inflate(R.layout.input_dialog, null);
        final EditText question = (EditText) view.findViewById(R.id.input_question);
        final EditText answer = (EditText) view.findViewById(R.id.input_answer);
        // Both buttons get null listeners here, and the positive one is wired after show(). A
        // listener passed to the builder would close the dialog on every tap, even when the
        // question is empty.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.add_question_title)
                .setView(view)
                .setPositiveButton(R.string.OK, null)
                .setNegativeButton(R.string.CANCEL, null)
                .create();
        // getButton returns the button only after the dialog is shown, so show() must run before
        // the listener is attached.
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so a question made only of spaces counts as empty. The
                // answer is allowed to be empty and is passed on as an empty string.
                String q = question.getText().toString().trim();
                if (q.length() == 0) {
                    ActivityUtils.showMessage(activity, activity.getString(R.string.empty_question_msg), Toast.LENGTH_SHORT);
                    return;
                }
                // The dialog is closed before the callback runs, so whatever the callback opens
                // appears with the dialog already gone.
                dialog.dismiss();
                // The question goes in as the first value and the answer as the single extra.
                callback.onInput(q, answer.getText().toString().trim());
            }
        });
    }

    /**
     * Buttons set through the builder close the dialog after their listener runs. The callback
     * gets "yes", "no" or "rate" with no extras.
     */
    public static void showExitDialog(Activity activity, final ResultCallback<String> callback) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.exit_title)
                .setMessage(R.string.exit_msg)
                .setPositiveButton(R.string.yes_bntext, answer(callback, "yes"))
                .setNegativeButton(R.string.no_bntext, answer(callback, "no"))
                .setNeutralButton(R.string.rate_bntext, answer(callback, "rate"))
                .show();
    }

    public static void showExitPromoDialog(final Activity activity, final PromoInfo promo, final ResultCallback<String> callback) {
        String buttonText = promo.getButtonText();
        // A null or empty label from the server config falls back to the see_det string, so the
        // neutral button always has text.
        if (buttonText == null || buttonText.length() == 0) {
            buttonText = activity.getString(R.string.see_det);
        }
        new AlertDialog.Builder(activity)
                .setTitle(promo.getName())
                .setMessage(R.string.exit_msg)
                .setPositiveButton(R.string.yes_bntext, answer(callback, "yes"))
                .setNegativeButton(R.string.no_bntext, answer(callback, "no"))
                .setNeutralButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The link opens before the callback, and the callback gets "promo" with
                        // no extras. The list dialog below also passes the promo's name.
                        ActivityUtils.openLink(activity, promo.getLink());
                        callback.onResult("promo");
                    }
                })
                .show();
    }

    /** Lists the exit promos; a tap opens that promo's link. */
    public static void showExitAppsDialog(final Activity activity, final ResultCallback<String> callback) {
        // The list is read once, and the rows are built from it in the same order, so
        // promos.get(which) in the click handler gives the promo whose name was tapped.
        final List<PromoInfo> promos = ActivityTracker.exitPromos;
        // An empty list gives a dialog with only the title and the yes and no buttons.
        String[] names = new String[promos.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = promos.get(i).getName();
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.exit_apps_title)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PromoInfo promo = promos.get(which);
                        ActivityUtils.openLink(activity, promo.getLink());
                        callback.onResult("promo", promo.getName());
                    }
                })
                .setPositiveButton(R.string.yes_bntext, answer(callback, "yes"))
                .setNegativeButton(R.string.no_bntext, answer(callback, "no"))
                .show();
    }

    /**
     * Builds a listener that ignores which dialog and button fired and reports the fixed result.
     * One helper therefore serves every plain answer button.
     */
    private static DialogInterface.OnClickListener answer(final ResultCallback<String> callback, final String result) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onResult(result);
            }
        };
    }
}
