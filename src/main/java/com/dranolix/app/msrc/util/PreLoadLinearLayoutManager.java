/*
 * Asks RecyclerView to lay out one full screen height of extra space beyond the visible area, so
 * nearby off-screen items are created and bound before they scroll in. The height is read once, in
 * the constructor.
 */
package com.dranolix.app.msrc.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PreLoadLinearLayoutManager extends LinearLayoutManager {
    private final int screenHeight;

    public PreLoadLinearLayoutManager(final Context context) {
        super(context);
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    protected int getExtraLayoutSpace(@NonNull final RecyclerView.State state) {
        return screenHeight;
    }
}
