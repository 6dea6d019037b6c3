/*
 * Defines the settings screen's view role, which receives the user's info and a storage summary:
 * used-space text, a space-full flag, free space, per-module entries and a grade position. The
 * model role declares nothing.
 */
package com.nearme.clouddisk.contract;

import com.nearme.clouddisk.data.ModuleSpaceEntity;
import com.nearme.clouddisk.widget.CloudUserPreference;

import java.util.ArrayList;

/**
 * 设置主界面
 *
 */

public interface SetContract {

    interface IModel {
    }

    interface IView {

        void refreshUserInfo(CloudUserPreference.UserInfo userInfo);


        void refreshCloudMemoryInfo(String spaceUsed, boolean isSpaceFull,
                                    long freeSpace, ArrayList<ModuleSpaceEntity> entities, int gradePosition);
    }
}
