/*
 * Click handler for one timeline row's button. It is built at bind time with the row's position,
 * reads the adapter's weakly held callback and passes it the raw backup point at that same index.
 */
package com.coloros.cloud.contacttimeline;

import android.view.View;

class ContactClickListener implements View.OnClickListener {
    final ContactTimeLineAdapter.ContactViewHolder holder;
    final int position;

    ContactClickListener(ContactTimeLineAdapter.ContactViewHolder contactViewHolder, int position) {
        this.holder = contactViewHolder;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // The callback is held weakly and may already be cleared; the click is then ignored.
        if (holder.adapter.callback.get() != null) {
            ContactClickCallback contactClickCallback = holder.adapter.callback.get();
            contactClickCallback.onContactClick(holder.adapter.points.get(position));
        }
    }
}
