/*
 * Shows live progress of an OTG copy or move in a dialog-styled screen. It registers with the
 * app's Otto event bus in onResume and unregisters in onDestroy. Each ProgressEvent posted on the
 * bus is written into the text views and progress bar on the UI thread, and an event whose running
 * flag is false closes the screen. Cancel asks OtgFileOperationService to stop before closing,
 * while hide only closes.
 */
package com.selvivik.filemanger.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvivik.filemanger.R;
import com.selvivik.filemanger.ui.helper.EventBus;
import com.selvivik.filemanger.utils.fileexplorer.filesysteam.OtgFileOperationService;
import com.selvivik.filemanger.utils.fileexplorer.filesysteam.ProgressEvent;
import com.squareup.otto.Subscribe;

public class OtgTransferDialogActivity extends Activity {
    TextView speedTextView, countTextView, fileTextView ,typeTextView,toTextView;
    ProgressBar progressBar;

    /**
     * Otto delivers the event on the thread that posted it, so the view updates go through
     * runOnUiThread. The finish check below runs at once on the calling thread.
     */
    @Subscribe
    public void ProgressToUI(final ProgressEvent progress) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fileTextView.setText(progress.file);
                speedTextView.setText("Speed " + progress.speed + " mb/s");
                countTextView.setText(progress.count);
                toTextView.setText("To: " + progress.to);
                if (progress.moving) {
                    typeTextView.setText(getResources().getString(R.string.moving));
                } else {
                    typeTextView.setText(getResources().getString(R.string.copying));
                }

                // Percent done is done/total scaled to 0–100 and rounded: done 3 with total 8
                // gives 37.5, shown as 38. A total of zero or less gives no known size, so the bar
                // is switched to indeterminate.
                if (progress.total > 0) {
                    try {
                        progressBar.setIndeterminate(false);
                        progressBar.setProgress(Math.round((float) progress.done / (float) progress.total * 100));
                    } catch (Exception e) {

                    }
                } else {
                    progressBar.setIndeterminate(true);
                }
            }
        });
        if (!progress.running) {
            finish();
        }
    }

    /**
     * Sends the stop action to OtgFileOperationService through startService, then closes this
     * screen.
     */
    public void cancel(View view) {
        Intent stopIntent = new Intent(getApplicationContext(), OtgFileOperationService.class);
        stopIntent.setAction("com.filemangerapp.action.stopforeground");
        startService(stopIntent);
        finish();
    }

    /**
     * Closes the screen without sending the stop action to the service.
     */
    public void hide(View view) {
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        speedTextView=(TextView)findViewById(R.id.speed);
        fileTextView=(TextView)findViewById(R.id.file);
        countTextView=(TextView)findViewById(R.id.count);
        typeTextView=(TextView)findViewById(R.id.type);
        progressBar=(ProgressBar)findViewById(R.id.pb);
        // SRC_IN tints the bar's drawable with the given colour and keeps the drawable's shape.
        progressBar.getProgressDrawable().setColorFilter(Color.parseColor("#4CAF50"),
                PorterDuff.Mode.SRC_IN);
        toTextView=(TextView)findViewById(R.id.to);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            EventBus.getInstance().unregister(this);
        } catch (Exception e) {
        }
    }
    /**
     * Registering here means events reach ProgressToUI only after onCreate has bound the views;
     * any exception from the bus is ignored.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            EventBus.getInstance().register(this);
        } catch (Exception e) {
        }

    }
}
