/*
 * Applies Theme 3.0 EditText styling. init does the same hint and cursor setup as the default
 * style, while getDefaultHeight returns a fixed color resource instead of a theme attribute, and
 * the other callbacks do nothing.
 */
package com.heytap.nearx.uikit.internal.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.heytap.nearx.uikit.R;
import com.heytap.nearx.uikit.utils.DrawableUtils;
import com.heytap.nearx.uikit.widget.NearEditText;

import java.lang.reflect.Field;

/**
 * Theme 3.0 样式 EditText辅助类
 */
public class Theme3EditTextStyle implements SearchInputHelper {


  @Override
  public void init(NearEditText editText, AttributeSet attrs, int defStyleAttr) {

    final Context context = editText.getContext();
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NearEditText, defStyleAttr, 0);
    if (a.hasValue(R.styleable.NearEditText_nxHintColor)) {
      final boolean useHint = a.getBoolean(R.styleable.NearEditText_nxHintEnabled, false);
      final boolean isTopHint = a.getBoolean(R.styleable.NearEditText_nxEnableTopHint, true);
      // Both flags must be set explicitly since the top hint defaults to on; the hint then shows
      // as a plain hint, with the top hint cleared.
      if (useHint && !isTopHint) {
        editText.setHintTextColor(a.getColorStateList(R.styleable.NearEditText_nxHintColor));
        editText.setHint(editText.getUiAndHintUtil().getHint());
        editText.setTopHint("");
      }
    }
    a.recycle();


    // Below API 29 there is no setTextCursorDrawable, so the private field is set by reflection;
    // exceptions are swallowed and the default cursor stays.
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
    // The color is read from resources without a theme, unlike the attribute lookup in the default
    // style.
    return context.getResources().getColor(R.color.nx_theme3_edit_text_color);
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
