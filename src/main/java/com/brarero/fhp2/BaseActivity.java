/*
 * Gives every screen one reusable progress dialog and one-off alert dialogs. Each show or dismiss
 * is posted with runOnUiThread, so worker threads may call these methods directly. The progress
 * dialog is created on the first show, reused after that, and dismissed in onDestroy so it does
 * not outlive its window.
 */
package com.brarero.fhp2;

import android.app.ProgressDialog;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: a progress dialog and an alert dialog, safe to call from any thread.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Touched only inside posted runnables and in onDestroy, so always on the UI thread.
     */
    private ProgressDialog progressDialog;

    public void showProgressDialog(String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skipped once the activity is finishing, so no dialog is opened over a window
                // that is going away.
                if (isFinishing()) return;
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(BaseActivity.this);
                    // The user cannot cancel it; only dissProgressDialog or onDestroy close it.
                    progressDialog.setCancelable(false);
                }
                progressDialog.setMessage(msg);
                progressDialog.show();
            }
        });
    }

    public void dissProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
            }
        });
    }

    public void showAlertDialog(String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;
                new AlertDialog.Builder(BaseActivity.this)
                        .setMessage(msg)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismissed directly rather than posted, because onDestroy already runs on the UI thread
        // and a posted task would run after the window is gone.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        super.onDestroy();
    }
}
