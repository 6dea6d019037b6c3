/*
 * List item for a recoverable file that reuses the file item's date and identity logic but
 * replaces its description with size or item count plus the days remaining.
 */
package com.nearme.clouddisk.template.recyclerview.item;

import com.coloros.cloud.R;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.LogUtil2;
import com.nearme.clouddisk.data.bean.list.CloudFileEntity;
import com.nearme.clouddisk.manager.common.CloudDiskManager;
import com.nearme.clouddisk.template.recyclerview.layout.RestoreBlockLayout;
import com.nearme.clouddisk.util.ResourceUtil;

public class RestoreBlockItem extends FileBlockItem {
    private static final String TAG = "RestoreBlockItem";

    public RestoreBlockItem(CloudFileEntity data) {
        // A null download directory leaves the download path unset.
        super(data, null);

        String desc = mData.isDir() ? ResourceUtil.getQuantityString(R.plurals.cloud_disk_folder_item_count, (int)data.getSize(), data.getSize())
                : CloudUtils2.formatFileSize(mData.getSize(), CloudDiskManager.getInstance().getContext());
        // If the remaining-days text is not a number, a warning is logged and 1 is used only to
        // pick the plural form, while the raw text is still the format argument.
        int remainDaysInt = 1;
        try {
            remainDaysInt = Integer.parseInt(mData.getRemainDays());
        } catch (NumberFormatException e) {
            LogUtil2.warning(TAG, "error = " + e.getMessage());
        }
        desc += " | " + String.format(ResourceUtil.getQuantityString(R.plurals.cloud_disk_restore_days_left,
                remainDaysInt, mData.getRemainDays()));

        setDesc(desc);
    }

    @Override
    public Class getBlockLayoutClazz() {
        return RestoreBlockLayout.class;
    }
}
