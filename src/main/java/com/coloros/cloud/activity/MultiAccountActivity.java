/*
 * Screen shown at the bottom of the window that lists the account's devices from
 * MultiAccountManager and lets the user tick some of them. onCreate and onResume finish the
 * activity when no one is logged in, and onResume also finishes it when the device list is empty.
 * getAccountItems turns each device into an AccountItem and marks as current the one whose serial
 * matches this phone's encrypted IMEI. AccountAdapter shows these rows and joins the ticked
 * accounts into a comma-separated string. Page-in and page-out statistics are recorded on create
 * and destroy.
 */
package com.coloros.cloud.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.R;
import com.coloros.cloud.account.AccountManager;
import com.coloros.cloud.multiuser.protocol.DeviceListResponse;
import com.coloros.cloud.cover.stats.StatisticsHelper;
import com.coloros.cloud.util.CloudDeviceInfo;
import com.coloros.cloud.multiaccount.MultiAccountManager;
import com.heytap.nearx.uikit.widget.NearButton;
import com.heytap.nearx.uikit.widget.NearRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MultiAccountActivity extends Activity {
    /**
     * Created in onCreate; it holds the rows whose isSelected flags hold the user's choice.
     */
    AccountAdapter adapter;
    /**
     * Disabled in onCreate; this class itself never enables it.
     */
    NearButton confirmButton;

    @Override
    public void finish() {
        super.finish();
        // Swaps the exit animation so the screen slides out at the bottom;
        // overridePendingTransition has to follow finish() to apply to this exit.
        overridePendingTransition(R.anim.none, R.anim.push_bottom_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning before setContentView means no views or listeners are set up when no one is
        // logged in.
        if (!AccountManager.getInstance(CloudApplication.appContext).isLoggedIn()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_multi_account);
        final NearRecyclerView recyclerView = findViewById(R.id.account_list);
        confirmButton = findViewById(R.id.confirm_button);
        final TextView titleText = findViewById(R.id.title_text);
        confirmButton.setEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new AccountAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new MultiAccountCallback(this));
        titleText.setOnClickListener(new MultiAccountCloseListener(this));
        // setItems swaps the list without notifying the adapter. This works here only because the
        // recycler view's first layout pass comes after onCreate returns.
        adapter.setItems(getAccountItems());
        confirmButton.setOnClickListener(new MultiAccountClickListener(this));
        // These window settings let content draw under a transparent status bar, and the gravity
        // keeps the window at the bottom of the screen.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(0);
        getWindow().setGravity(Gravity.BOTTOM);
        final NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification this app posted with id 105, if one is showing.
        notificationManager.cancel(105);
        // Drops any pending page_out event and reports queued events before recording page_in;
        // onDestroy records the matching page_out.
        StatisticsHelper.getInstance().removeEvent(CloudApplication.appContext, "page_out");
        StatisticsHelper.getInstance().reportEvents(CloudApplication.appContext);
        StatisticsHelper.getInstance().recordEvent(CloudApplication.appContext, "page_in");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        StatisticsHelper.getInstance().recordEvent(CloudApplication.appContext, "page_out");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The login check is repeated on every resume, so the screen also closes if the user is
        // logged out while it is in the background.
        if (!AccountManager.getInstance(CloudApplication.appContext).isLoggedIn()) {
            finish();
            return;
        }
        final List<DeviceListResponse.DeviceInfo> deviceInfos = MultiAccountManager.getInstance().getDevices();
        // With no devices there is nothing to choose, so the screen closes. This is the same
        // getDevices source that getAccountItems reads.
        if (deviceInfos.size() == 0) {
            finish();
        }
    }

    /**
     * Builds one item per device, in the manager's order, and every item starts unselected.
     */
    public List<MultiAccountActivity.AccountItem> getAccountItems() {
        final List<MultiAccountActivity.AccountItem> items = new ArrayList<>();
        final List<DeviceListResponse.DeviceInfo> deviceInfos = MultiAccountManager.getInstance().getDevices();
        for (DeviceListResponse.DeviceInfo info : deviceInfos) {
            // A device is current when its serial equals this phone's encrypted IMEI;
            // TextUtils.equals also counts two nulls as equal.
            final boolean isCurrent =
                    TextUtils.equals(CloudDeviceInfo.getEncryptedImei(CloudApplication.appContext), info.deviceSn);
            // The fifth argument, stored as isSignedIn, is the manager's low-version result for
            // the device's OS and client versions.
            final AccountItem item = new AccountItem(info.deviceModel, info.deviceSn, isCurrent,
                    false, MultiAccountManager.getInstance().isLowVersion(info.osVersion, info.clientVersion));
            items.add(item);
        }
        return items;
    }

    /**
     * Mutable row model; getSelectedAccountIds reads back isSelected and account.
     */
    public static class AccountItem {
        public String account;
        public boolean isCurrent;
        public boolean isSelected;
        public boolean isSignedIn;
        public String name;

        public AccountItem(String name, String account, boolean isCurrent, boolean isSelected,
                boolean isSignedIn) {
            this.name = name;
            this.account = account;
            this.isCurrent = isCurrent;
            this.isSelected = isSelected;
            this.isSignedIn = isSignedIn;
        }
    }

    /**
     * Adapter over its own list holding the caller's AccountItem objects, so a row's selection is
     * written to those same objects.
     */
    public static class AccountAdapter extends RecyclerView.Adapter {
        AccountAdapterListener listener;
        private final Context context;
        private List<AccountItem> items = new ArrayList<>();

        AccountAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final AccountViewHolder viewHolder = (AccountViewHolder) holder;
            // Click listeners are reattached on every bind because a recycled holder can switch
            // between a hidden and a visible checkbox.
            viewHolder.bind(items.get(position));
            viewHolder.bindClickListeners();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(
                @NonNull ViewGroup parent, int viewType) {
            final View view =
                    LayoutInflater.from(context).inflate(R.layout.item_multi_account, parent, false);
            // this.new ties the inner holder to this adapter instance.
            return this.new AccountViewHolder(view);
        }

        public void setItems(List<AccountItem> items) {
            // The list is cleared before copying, so passing this adapter's own list would leave
            // it empty.
            this.items.clear();
            this.items.addAll(items);
        }

        /**
         * Joins the account of each selected item with commas: selecting a and b gives "a,b", and
         * selecting none gives an empty string.
         */
        public String getSelectedAccountIds() {
            final StringBuffer accounts = new StringBuffer();
            for (final AccountItem item : items) {
                if (item.isSelected) {
                    accounts.append(item.account);
                    accounts.append(",");
                }
            }
            String accountIds = accounts.toString();
            // Drops the trailing comma; the length check avoids substring(0, -1) when nothing was
            // appended.
            if (accountIds.length() > 0) {
                accountIds = accountIds.substring(0, accountIds.length() - 1);
            }
            return accountIds;
        }

        public void setListener(AccountAdapterListener listener) {
            this.listener = listener;
        }

        /**
         * Has no methods; the adapter only stores the listener.
         */
        public interface AccountAdapterListener {
        }

        public class AccountViewHolder extends RecyclerView.ViewHolder {
            /**
             * Keeps the enclosing adapter reachable from code that holds only the holder.
             */
            final AccountAdapter adapter = AccountAdapter.this;
            final CheckBox checkBox;
            private final View itemView;
            private final TextView nameView;
            private final TextView statusView;
            /**
             * The item last bound; null until bind runs.
             */
            AccountItem item;

            public AccountViewHolder(@NonNull View itemView) {
                super(itemView);
                this.itemView = itemView;
                nameView = itemView.findViewById(R.id.name_text);
                statusView = itemView.findViewById(R.id.status_text);
                checkBox = itemView.findViewById(R.id.item_select);
            }

            public void bind(AccountItem item) {
                this.item = item;
                nameView.setText(item.name);
                // A low-version row gets the low-version label in the watermark color and a hidden
                // checkbox.
                if (item.isSignedIn) {
                    setStatusText(statusView, R.string.multi_account_low_version,
                            R.color.watermark_color);
                    // The checked state is still set, so a recycled checkbox does not keep the
                    // previous row's tick.
                    checkBox.setChecked(item.isSelected);
                    checkBox.setVisibility(View.GONE);
                } else {
                    checkBox.setVisibility(View.VISIBLE);
                    // The current device shows the only_in_withdraw text and other devices show
                    // multi_account_current, both in black.
                    if (item.isCurrent) {
                        setStatusText(statusView, R.string.only_in_withdraw, R.color.black);
                    } else {
                        setStatusText(statusView, R.string.multi_account_current, R.color.black);
                    }
                    checkBox.setChecked(item.isSelected);
                }
            }

            /**
             * colorOrdinal is a color resource id, resolved through Context.getColor.
             */
            private void setStatusText(@NonNull TextView statusText, int resId, int colorOrdinal) {
                statusText.setText(context.getString(resId));
                statusText.setTextColor(context.getColor(colorOrdinal));
            }

            public void bindClickListeners() {
                // For a hidden checkbox the row click is cleared, so a recycled holder drops a
                // listener from an earlier row; any checked-change listener on the checkbox stays.
                if (checkBox.getVisibility() == View.GONE) {
                    itemView.setOnClickListener(null);
                } else {
                    // The row click and the checkbox change both get listeners built from this
                    // holder.
                    itemView.setOnClickListener(new AccountItemClickListener(this));
                    checkBox.setOnCheckedChangeListener(
                            new AccountItemCheckedChangeListener(this));
                }
            }
        }
    }
}
