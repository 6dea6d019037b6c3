/*
 * Groups the model and view roles of the restore screen. The model declares nothing; the view adds
 * a liveness check, list refresh and post-delete and post-recover hooks to the base list states.
 */
package com.nearme.clouddisk.contract;

import com.nearme.clouddisk.template.recyclerview.delegate.BaseBlockItem;

import java.util.List;

/**
 * 恢复主表
 *
 */

public interface RestoreContract {

    interface IModel {

    }

    interface IView extends IVBaseList {

        boolean checkActivityIsAlive();

        void reFreshRcy(List<? extends BaseBlockItem> list);

        void deleteAfter();

        void recoverAfter();


    }
}
