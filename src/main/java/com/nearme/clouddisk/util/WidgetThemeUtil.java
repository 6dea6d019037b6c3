/*
 * Shows an alert dialog and then recolours it with the app theme: the panel's theme colour and the
 * text colours of the positive and negative buttons.
 */
package com.nearme.clouddisk.util;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import com.coloros.cloud.R;

import com.heytap.nearx.uikit.internal.widget.dialog.ColorGradientLinearLayout;
import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog;

public class WidgetThemeUtil {
    private WidgetThemeUtil() {
    }

    public static void showAlertDialog(NearAlertDialog alertDialog) {
        // Does nothing for a null dialog or for one already showing, so repeated calls do not
        // theme it again.
        if (alertDialog != null && !alertDialog.isShowing()) {
            // Showing comes first because the panel and buttons looked up below exist only once
            // the dialog's views are built.
            alertDialog.show();
            Context context = alertDialog.getContext();
            ColorGradientLinearLayout parentPanel = (ColorGradientLinearLayout) alertDialog.findViewById(R.id.parentPanel);
            parentPanel.setThemeColor(context.getResources().getColor(R.color.cd_theme));

            Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            // getButton gives null for a button the dialog does not have, hence the checks; the
            // neutral button is left uncoloured.
            if (button != null) {
                button.setTextColor(context.getResources().getColorStateList(R.color.cd_text_color_list));
            }
            button = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (button != null) {
                button.setTextColor(context.getResources().getColorStateList(R.color.cd_text_color_list));
            }
        }
    }
}
