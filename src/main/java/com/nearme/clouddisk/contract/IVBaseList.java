/*
 * Callbacks a list screen implements to switch among loading, content, empty and error states, and
 * to show or hide a loading dialog.
 */
package com.nearme.clouddisk.contract;

public interface IVBaseList {
    void showLoadingView();

    void showContentView();

    void showEmptyView();

    void showErrorView();

    void showLoadingDialog(boolean isProtrait, int message);

    void hideLoadingDialog();

    void showContent();

    void hideContent();

    void hidePromptView();
}
