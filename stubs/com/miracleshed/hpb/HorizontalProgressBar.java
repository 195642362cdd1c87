// Stand-in for the HorizontalProgressBar widget library: a horizontal ProgressBar that shows the
// long values it is given on a 0..1000 scale.
package com.miracleshed.hpb;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class HorizontalProgressBar extends ProgressBar {
    private static final int SCALE = 1000;
    private long progress;
    private long maxProgress = 100;

    public HorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(SCALE);
    }

    @Override
    public synchronized void setProgress(int progress) {
        setProgress((long) progress);
    }

    public void setProgress(long progress) {
        this.progress = progress;
        update();
    }

    public void setMaxProgress(long maxProgress) {
        this.maxProgress = maxProgress;
        update();
    }

    private void update() {
        super.setProgress(maxProgress <= 0 ? 0 : (int) Math.min(SCALE, progress * SCALE / maxProgress));
    }
}
