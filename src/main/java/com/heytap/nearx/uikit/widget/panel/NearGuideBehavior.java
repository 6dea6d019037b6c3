package com.heytap.nearx.uikit.widget.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Behavior of the guide panel. It moves like the panel bottom sheet (GuideSettleRunnable,
 * GuideStateCommand and GuideShapeUpdateListener call the same members), and its saved state is
 * NearBottomSheetBehavior.SavedState, which SavedStateCreator builds.
 */
public class NearGuideBehavior<V extends View> extends NearBottomSheetBehavior<V> {
    public NearGuideBehavior() {
    }

    public NearGuideBehavior(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
