/*
 * Pairs a DialogInterface click listener with its controller so both can be handed around as one
 * AlertController.ClickHolder.
 */
package com.heytap.nearx.uikit.widget.dialog;

import android.content.DialogInterface;

class DialogItemClickWrapper implements AlertController.ClickHolder{

    final DialogInterface.OnClickListener listener;
    final AlertController controller;

    DialogItemClickWrapper(AlertController.AlertParams alertParams, final DialogInterface.OnClickListener listener, final AlertController controller){
        this.listener = listener;
        this.controller = controller;
    }
}
