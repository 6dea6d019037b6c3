/*
 * Main-thread step that forwards SpaceLoadTask's results to the combo view's RefreshListener, if
 * one is set. It passes the total in MB taken from the response, the formatted used/total text,
 * the insufficient flag, the module list, the result code and the view's current family package.
 * SpaceLoadTask creates it only with a non-null detail, which run dereferences.
 */
package com.coloros.cloud.widget.chart;

import com.coloros.cloud.protocol.space.SpaceDetailResponse;

import java.util.ArrayList;

class SpaceResultNotifier
        implements Runnable {

    final boolean overLimit;
    final String usedText;
    final int errorCode;
    final SpaceDetailResponse.SpaceDetailResult result;
    final ArrayList entities;
    final CloudSpaceComboView view;

    SpaceResultNotifier(CloudSpaceComboView view,
                        SpaceDetailResponse.SpaceDetailResult spaceDetail,
                        String infoText, boolean insufficient,
                        ArrayList moduleEntities, int result) {
        this.view = view;
        this.result = spaceDetail;
        this.usedText = infoText;
        this.overLimit = insufficient;
        this.entities = moduleEntities;
        this.errorCode = result;
    }

    @Override
    public void run() {
        if (view.mRefreshListener != null) {
            long totalSpace = result.mTotalSpaceMB;
            view.mRefreshListener.onSpaceLoaded(
                    totalSpace,
                    usedText,
                    overLimit,
                    entities,
                    errorCode, view.mFamilySharePackage);
        }
    }
}
