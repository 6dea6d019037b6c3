package com.coloros.cloud.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.heytap.nearx.uikit.widget.dialog.m;

/**
 * Static dialog builders. Each returns null when the context is null, so callers must check the
 * result before showing it.
 */
public class CloudDialogs {


    /**
     * The neutral listener is set as given, so a null listener here gets no default dismissal,
     * unlike in the other builders.
     */
    public static m createMessageDialog(Context context, String message, String neutralCaption,
                                        DialogInterface.OnClickListener neutralListener) {

        if (context == null) {
            return null;
        }

        m.a_2 builder = new m.a_2(context);
        builder.a.i = message;
        builder.a(2);
        builder.a.n = neutralCaption;
        builder.a.o = neutralListener;

        builder.a(2131755157, new NoOpClickListener());

        builder.a.ga = true;
        return builder.a();
    }

    /**
     * Every argument except context may be null or empty; the matching part of the dialog is then
     * left out.
     */
    public static m createThreeButtonDialog(Context context, boolean cancelable, View view, String title, String message,
                                            String positiveCaption, DialogInterface.OnClickListener positiveListener, String negativeCaption,
                                            DialogInterface.OnClickListener negativeListener, String neutralCaption,
                                            DialogInterface.OnClickListener neutralListener, DialogInterface.OnCancelListener onCancelListener) {

        if (context == null) {
            return null;
        }

        m.a_2 builder = new m.a_2(context);
        builder.a.p = cancelable;
        // The cancel listener is kept only for cancelable dialogs and is dropped otherwise.
        if (cancelable && onCancelListener != null) {
            builder.a.q = onCancelListener;
        }
        // An empty or null title leaves the dialog without a title.
        if (!TextUtils.isEmpty(title)) {
            builder.a.f = title;
            builder.a.g = 10;
        }
        // A custom view wins over the message: when a view is given, the message is ignored.
        if (view != null) {
            builder.a.B = view;
            builder.a.A = 0;
            okhttp3.G = false;
        } else if (!TextUtils.isEmpty(message)) {
            builder.a.i = message;
        }

        // A button is added only for a non-empty caption; a missing listener is replaced by one
        // that just dismisses the dialog.
        if (!TextUtils.isEmpty(positiveCaption)) {
            if (positiveListener == null) {
                positiveListener = new DismissPositiveListener();
            }
            builder.a.j = positiveCaption;
            builder.a.k = positiveListener;
        }

        if (!TextUtils.isEmpty(negativeCaption)) {
            if (negativeListener == null) {
                negativeListener = new DismissNeutralListener();
            }

            builder.a.l = negativeCaption;
            builder.a.m_3 = negativeListener;
        }

        if (!TextUtils.isEmpty(neutralCaption)) {
            if (neutralListener == null) {
                neutralListener = new DismissNegativeListener();
            }
            builder.a.n = neutralCaption;
            builder.a.o = neutralListener;
        }

        builder.a.ga = true;
        return builder.a();
    }

    /**
     * The first choice comes last among the parameters but is placed first in the list, at index
     * 0.
     */
    public static m createChoiceDialog(Context context, boolean cancelable, boolean useDefaultColorStyle, String title,
                                       String secondChoiceCaption, DialogInterface.OnClickListener secondChoiceClickListener,
                                       String thirdChoiceCaption, DialogInterface.OnClickListener thirdChoiceClickListener,
                                       String firstChoiceCaption, DialogInterface.OnClickListener firstChoiceClickListener) {

        if (context == null) {
            return null;
        }
        // This order must match ItemClickDispatchListener: index 0 first, 1 second, 2 third.
        String[] titles = new String[]{firstChoiceCaption, secondChoiceCaption, thirdChoiceCaption};
        m.a_2 builder = new m.a_2(context, 2131821553);
        ItemClickDispatchListener itemClickDispatchListener = new ItemClickDispatchListener(
                firstChoiceClickListener, secondChoiceClickListener, thirdChoiceClickListener);
        builder.a.t = titles;
        builder.a.y = itemClickDispatchListener;
        builder.a.p = cancelable;

        // The title is set even when empty, unlike the other builders, which skip empty titles.
        builder.a.f = title;
        builder.a.g = 10;
        if (useDefaultColorStyle) {
            // Three colours, one per choice: the middle one comes from a resource and the outer
            // two are transparent.
            int[] colors = new int[]{Color.TRANSPARENT,
                    context.getResources().getColor(2131100549),
                    Color.TRANSPARENT};
            builder.a.S = colors;
        }

        builder.a.ga = true;
        return builder.a();
    }

    public static m createTwoButtonDialog(
            Context context, boolean cancelable, View view, String title, String message, String positiveCaption,
            DialogInterface.OnClickListener positiveListener, String negativeCaption,
            DialogInterface.OnClickListener negativeListener) {
        if (context == null) {
            return null;
        }
        m.a_2 builder = new m.a_2(context,
                2131821553);
        builder.a.p = cancelable;
        if (!TextUtils.isEmpty(title)) {
            builder.a.f = title;
            builder.a.g = 10;
        }
        // As in the three-button dialog, a given view replaces the message.
        if (view != null) {
            builder.a.B = view;
            builder.a.A = 0;
            okhttp3.G = false;
        } else if (!TextUtils.isEmpty(message)) {
            builder.a.i = message;
        }

        // A button is added only for a non-empty caption; a null listener gets one that only
        // dismisses the dialog.
        if (!TextUtils.isEmpty(positiveCaption)) {
            if (null == positiveListener) {
                positiveListener = new DismissPositiveOnlyListener();
            }
            builder.a.j = positiveCaption;
            builder.a.k = positiveListener;
        }

        if (!TextUtils.isEmpty(negativeCaption)) {
            if (null == negativeListener) {
                negativeListener = new DismissNegativeOnlyListener();
            }
            builder.a.l = negativeCaption;
            builder.a.m_3 = negativeListener;
        }

        builder.a.ga = true;
        return builder.a();
    }
}
