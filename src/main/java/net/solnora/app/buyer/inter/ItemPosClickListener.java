/*
 * Callback that receives the clicked view together with its list position.
 */
package net.solnora.app.buyer.inter;

import android.view.View;

public interface ItemPosClickListener {
    void onClick(View view, int position);
}
