/*
 * Applies the default EditText styling: init reads the hint attributes and installs the default
 * cursor drawable, getDefaultHeight returns the primary theme color, and the remaining callbacks
 * do nothing.
 */
package com.heytap.nearx.uikit.internal.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.heytap.nearx.uikit.R;
import com.heytap.nearx.uikit.utils.DrawableUtils;
import com.heytap.nearx.uikit.utils.ThemeColorUtils;
import com.heytap.nearx.uikit.widget.NearEditText;

import java.lang.reflect.Field;

/**
 * 默认样式 EditText辅助类
 */
public class DefaultEditTextStyle implements SearchInputHelper {


  @Override
  public void init(NearEditText editText, AttributeSet attrs, int defStyleAttr) {

    final Context context = editText.getContext();
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NearEditText, defStyleAttr, 0);
    if (a.hasValue(R.styleable.NearEditText_nxHintColor)) {
      final boolean useHint = a.getBoolean(R.styleable.NearEditText_nxHintEnabled, false);
      final boolean isTopHint = a.getBoolean(R.styleable.NearEditText_nxEnableTopHint, true);
      // The top hint defaults to on, so this branch needs hint enabled and top hint disabled set
      // explicitly; the hint text then moves to the plain hint and the top hint is cleared.
      if (useHint && !isTopHint) {
        editText.setHintTextColor(a.getColorStateList(R.styleable.NearEditText_nxHintColor));
        editText.setHint(editText.getUiAndHintUtil().getHint());
        editText.setTopHint("");
      }
    }
    a.recycle();

    // setTextCursorDrawable exists only from API 29; earlier versions set the private TextView
    // field by reflection, and any failure leaves the stock cursor.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
      try {
        Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
        f.setAccessible(true);

        f.set(editText,
            DrawableUtils.getDrawableRes(context, R.drawable.nx_cursor_default));
      } catch (Exception ignored) {
      }
    } else {
      editText.setTextCursorDrawable(R.drawable.nx_cursor_default);
    }
  }

  @Override
  public int getDefaultHeight(Context context) {
    // Returns the NXcolorPrimaryColor attribute value, with 0 passed as the default.
    return ThemeColorUtils.getAttrColor(context, R.attr.NXcolorPrimaryColor, 0);
  }

  @Override
  public void setActive(boolean active) {

  }

  @Override
  public void refresh() {

  }

  @Override
  public void setEnabled(boolean enabled) {

  }
}
