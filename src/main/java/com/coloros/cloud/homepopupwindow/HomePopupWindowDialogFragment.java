/*
 * Shows a centered popup dialog that cannot be cancelled, holding one remote image and a close
 * icon. onViewCreated reads the popup id, image URL, link URL and app type from the arguments,
 * stores the show time, loads the image with Glide and attaches the two click listeners. The
 * listeners read the package-visible link fields. openBanner routes a link to login first, to a
 * browser package, to the in-app web page or to a plain VIEW intent, chosen by appType and the URL
 * prefix.
 */
package com.coloros.cloud.homepopupwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.R;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.glide.CloudRequestManager;
import com.coloros.cloud.policy.SyncConfigManager;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;
import com.coloros.cloud.util.SchemeLoginRunnable;
import com.coloros.cloud.webext.CloudWebExtActivity;

public class HomePopupWindowDialogFragment extends DialogFragment {
    private static final String TAG = "HomePopupWindowDialogFragment";

    private String imgUrl;
    /**
     * Package-visible so the click listeners can read them; set only from arguments, and null when
     * arguments are absent.
     */
    String linkUrl;
    String appType;
    String popupWindowId;

    private ImageView imageView;
    private ImageView closeView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.homepopupwindow_dialog_fragment, container);
        imageView = view.findViewById(R.id.imgview);
        closeView = view.findViewById(R.id.close_img);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window attributes are applied here because the dialog window exists by onResume.
        // setCancelable(false) stops back presses and outside taps from closing it, so the
        // listeners' dismiss calls are what close it.
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window dialogWindow = getDialog().getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(lp);
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().setCancelable(false);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            popupWindowId = getArguments().getString("extra_popup_window_id");
            imgUrl = getArguments().getString("extra_img_url");
            linkUrl = getArguments().getString("extra_link_url");
            appType = getArguments().getString("extra_app_type");
        }
        // Without an id or image there is nothing to show or track, so the dialog closes at once
        // and no listeners are attached.
        if (TextUtils.isEmpty(popupWindowId) || TextUtils.isEmpty(imgUrl)) {
            LogUtil2.error(TAG, "show PopupWindow error: imgUrl = " + imgUrl + ", popupWindowId = " + popupWindowId);
            dismiss();
            return;
        }
        LogUtil2.debug(TAG, "show home popupWindow");
        // RequestPopupTask reads a time stored per cover id back through getHomePopupWindowTime to
        // decide whether the day interval has passed.
        PrefUtils.setHomePopupWindowTime(getActivity(), popupWindowId, System.currentTimeMillis());
        CloudRequestManager mGlideRequests = (CloudRequestManager) Glide.with(this);
        mGlideRequests.asDrawable().load(imgUrl).into(imageView);
        imageView.setOnClickListener(new BannerClickListener(this));
        closeView.setOnClickListener(new CloseClickListener(this));
    }

    final void openBanner(String url, String appType) {
        // This is the application context, not the fragment's, so each activity started below adds
        // FLAG_ACTIVITY_NEW_TASK.
        Context context = CloudApplication.appContext;
        if (TextUtils.isEmpty(url)) {
            LogUtil2.error(TAG, "banner url is null!");
            return;
        }
        url = url.trim();
        Uri uri = Uri.parse(url);

        // A query with need_login=true and no signed-in account goes to login, with the URL and
        // the web activity class handed to SchemeLoginRunnable, and nothing else is opened.
        boolean needLogin = uri.getBooleanQueryParameter("need_login", false);
        if (needLogin && !AccountUtils.isLogin(context)) {
            AccountUtils.startLogin(context, new SchemeLoginRunnable(context, CloudWebExtActivity.class, true, false, url));
            return;
        }
        LogUtil2.info(TAG, "appType = " + appType);
        // Type "2" opens the URI in the browser package named by SyncConfigManager; a failure to
        // start is only logged.
        if ("2".equals(appType)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage(SyncConfigManager.getBrowserPackage());//设置Intent对象指定的显示组件来源
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                LogUtil2.error(TAG, "start browser h5 activity fail  " + e.toString());
            }
        } else if ("1".equals(appType) || url.startsWith("http") || url.startsWith("https")) {
            try {
                // getString needs the fragment attached, which holds because BannerClickListener
                // calls openBanner before dismiss; otherwise the thrown exception is caught and
                // logged.
                CloudUtils.openWebPageWithTitle(context, url, getString(R.string.account_name), null);
            } catch (Exception e) {
                LogUtil2.error(TAG, "start inner h5 activity fail!!" + e.toString());
            }
        } else if ("3".equals(appType) || "4".equals(appType)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Clearing component and selector leaves resolution to the action and URI alone.
                intent.setComponent(null);
                intent.setSelector(null);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                LogUtil2.error(TAG, "start deeplink activity fail!!" + e.toString());
            }
        } else {
            // Reached for a null or unknown type whose URL does not start with http; nothing
            // opens, yet BannerClickListener still dismisses the dialog.
            LogUtil2.error(TAG, "onViewClick appType is null!");
        }
    }
}
