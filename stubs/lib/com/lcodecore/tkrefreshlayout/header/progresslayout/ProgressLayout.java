package com.lcodecore.tkrefreshlayout.header.progresslayout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

/**
 * Stand-in, written for this app, for the pull-to-refresh library that no registry serves: the
 * header a TwinklingRefreshLayout shows while refreshing, a spinning progress bar on a coloured
 * strip.
 */
public class ProgressLayout extends FrameLayout {

    private final ProgressBar progressBar;

    public ProgressLayout(Context context) {
        super(context);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        int size = (int) (36 * context.getResources().getDisplayMetrics().density);
        addView(progressBar, new LayoutParams(size, size, Gravity.CENTER));
        int padding = size / 3;
        setPadding(0, padding, 0, padding);
    }

    public void setProgressBackgroundColorSchemeResource(int colorRes) {
        setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setColorSchemeResources(int... colorResIds) {
        if (colorResIds.length > 0) {
            progressBar.setIndeterminateTintList(
                    ColorStateList.valueOf(ContextCompat.getColor(getContext(), colorResIds[0])));
        }
    }
}
