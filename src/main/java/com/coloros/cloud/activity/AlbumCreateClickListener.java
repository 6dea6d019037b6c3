/*
 * Handles the buttons of the dialog that names a new shared album, opening AlbumDetailActivity in
 * create mode with the typed text as its title. The field is emptied after any button, so the
 * dialog starts blank next time.
 */
package com.coloros.cloud.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.android.ex.chips.util.CloudUtils;

class AlbumCreateClickListener implements DialogInterface.OnClickListener {
    final AlbumShareTabActivity activity;
    final EditText input;

    AlbumCreateClickListener(AlbumShareTabActivity albumShareTabActivity, EditText editText) {
        this.activity = albumShareTabActivity;
        this.input = editText;
    }

    /**
     * Only the positive button (-1) opens album creation, and only when CloudUtils.ensureNetworkOrToast accepts the host
     * activity. The text is passed as "title".
     */
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE && CloudUtils.ensureNetworkOrToast(this.activity.getThisActivity())) {
            Intent intent = new Intent(this.activity, AlbumDetailActivity.class);
            intent.putExtra("title", this.input.getText().toString());
            intent.putExtra("is_create_share_album", true);
            this.activity.startActivity(intent);
        }
        // Runs after every button and after a failed network check, so typed text never carries
        // over to the next showing.
        this.input.setText("");
    }
}
