/*
 * Stand-in for the ShimmerRecyclerView library view, which no registry reachable here serves.
 * It is a plain RecyclerView: the app only sets its layout manager and adapter, and the
 * library's shimmer placeholder animation is not drawn.
 */
package com.cooltechworks.views.shimmer;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class ShimmerRecyclerView extends RecyclerView {

    public ShimmerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
