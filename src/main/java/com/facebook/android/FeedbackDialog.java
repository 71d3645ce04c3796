/*
 * showDialog builds a fresh AlertDialog on the context passed to it on each call; Later only
 * closes it and leaves the feedback flag unchanged.
 */
package com.facebook.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

/**
 * The rate prompt of the result screen. Rating or sending feedback marks the feedback as given, so
 * the prompt does not come back.
 */
public class FeedbackDialog {
    public FeedbackDialog(Context context, FragmentManager fragmentManager) {
    }

    public void showDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("Enjoying the app?")
                .setMessage("Please rate us or tell us what to improve.")
                .setPositiveButton("Rate", (dialog, which) -> {
                    // The flag is set before the store is opened, so it stays set even when no app
                    // handles the intent and the exception is only printed.
                    Videosharekit.setFeedbackGiven(context, true);
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }
}
