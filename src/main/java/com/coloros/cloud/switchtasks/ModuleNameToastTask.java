/*
 * Runnable that shows a toast saying a module's switch is opening. The module name is mapped to a
 * display-name string resource, and that name is inserted into the module_switch_is_opening
 * message.
 */
package com.coloros.cloud.switchtasks;

import android.content.Context;

import com.coloros.cloud.R;
import com.coloros.cloud.util.ToastUtils;

class ModuleNameToastTask implements Runnable {
    final Context context;
    final String moduleName;

    ModuleNameToastTask(CloudSdkManager manager, Context context, String moduleName) {
        this.context = context;
        this.moduleName = moduleName;
    }

    @Override
    public void run() {
        // Stays empty for a null or unrecognized module, so the toast still shows, with an empty
        // name in the formatted message.
        String sDisplayNameId = "";
        Context c = context;
        String moduleName = this.moduleName;

        if (moduleName != null) {
            if ("album".equals(moduleName)) {
                sDisplayNameId = c.getString(R.string.module_display_name_gallery);
            } else if ("note".equals(moduleName)) {
                sDisplayNameId = c.getString(R.string.module_display_name_note);
            } else if ("contact".equals(moduleName)) {
                sDisplayNameId = c.getString(R.string.module_display_name_contact);
            } else if ("record".equals(moduleName)) {
                sDisplayNameId = c.getString(R.string.module_display_name_recorder);
            } else if ("bookmark".equals(moduleName)
                    || "news".equals(moduleName)) {
                sDisplayNameId = c.getString(R.string.module_display_name_bookmark);
            }
        }
        // The display name is the format argument for the opening message.
        ToastUtils.showToast(context, context.getString(R.string.module_switch_is_opening, sDisplayNameId));
    }
}
