/*
 * An EditText that picks a style object from the app theme type at construction and attaches one
 * optional right-side helper. The helper is a word counter, a quick-delete button or an operate
 * button, and the constructor's attributes decide which one. Touch, hover and key events, compound
 * drawables and drawing are routed to whichever helper exists before the default EditText
 * handling. Most public setters forward to HintAnimHelper and do nothing while it is null. The
 * helpers call back through the callSuper methods to reach the plain TextView behaviour that the
 * overrides replace.
 */
package com.heytap.nearx.uikit.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Selection;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.heytap.nearx.uikit.AppThemeManager;
import com.heytap.nearx.uikit.R;
import com.heytap.nearx.uikit.edithint.ClearButtonHelper;
import com.heytap.nearx.uikit.edithint.HintAnimHelper;
import com.heytap.nearx.uikit.edithint.InputCounter;
import com.heytap.nearx.uikit.edit.hint.helper.OperateButtonHelper;
import com.heytap.nearx.uikit.internal.widget.DefaultEditTextStyle;
import com.heytap.nearx.uikit.internal.widget.SearchInputHelper;
import com.heytap.nearx.uikit.internal.widget.Theme1EditTextStyle;
import com.heytap.nearx.uikit.internal.widget.Theme2EditTextStyle;
import com.heytap.nearx.uikit.internal.widget.Theme3EditTextStyle;
import com.heytap.nearx.uikit.utils.DarkModeUtils;
import com.heytap.nearx.uikit.utils.DrawableUtils;
import com.heytap.nearx.uikit.utils.ThemeColorUtils;

public class NearEditText extends AppCompatEditText {

    /**
     * When true, drawableStateChanged passes the focus state to the clear helper so the clear icon
     * follows focus.
     */
    private boolean deletableDependOnFocus = false;
    /**
     * 快速删除Drawable
     */
    private Drawable quickDeleteDrawable;
    /**
     * 快速删除Helper
     */
    private ClearButtonHelper fastDeleteHelper;
    /**
     * 操作按钮Helper
     */
    private OperateButtonHelper operateButtonHelper;
    /**
     * 限定输入字数Helper，限定输入字数和快速删除不同时进行
     */
    private InputCounter maxWordsHelper;
    /**
     * 临时分离时是否回调onStartTemporaryDetach
     */
    private boolean temporaryDetached = false;
    /**
     * 是否展现快速删除按钮,true为展现
     */
    private boolean quickDeleteEnabled;
    /**
     * 是否允许长按复制选择的input操作开关，true为允许长按出现复制粘贴等操作，默认为true
     */
    private boolean actionModeEnabled = true;


    /**
     * 按主题选择的输入框样式
     */
    private SearchInputHelper hintStrategy;

    /**
     * Assigned only after super() returns; overridden methods that the superclass constructor
     * calls see it as null, which is why most uses are null-checked.
     */
    private HintAnimHelper uiAndHintUtil;

    public NearEditText(Context context) {
        this(context, null, R.attr.NearEditTextLineStyle);
    }

    public NearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.NearEditTextLineStyle);
    }

    public NearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The theme checks run in order and the first match wins; if no theme type matches,
        // DefaultEditTextStyle is used.
        hintStrategy = AppThemeManager.isTypeOne() ? new Theme1EditTextStyle() :
                AppThemeManager.isTypeTwo() ? new Theme2EditTextStyle() :
                        AppThemeManager.isTypeThree() ? new Theme3EditTextStyle() :
                                new DefaultEditTextStyle();
        DarkModeUtils.setForceDarkAllowed(this, false);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NearEditText, 0, 0);
        boolean jumpStateChanged = typedArray.getBoolean(R.styleable.NearEditText_nxEnableTopHint, true);
        // A limit of -1 or 0 means no word counter is created.
        int maxWord = typedArray.getInteger(R.styleable.NearEditText_nxLimitedWords, -1);
        int lwordColor = typedArray.getColor(R.styleable.NearEditText_nxLimitedWordsTextColor, Color.parseColor("#4b000000"));

        String buttonText = typedArray.getString(R.styleable.NearEditText_nxOperateButtonText);
        int buttonTextColor = typedArray.getColor(R.styleable.NearEditText_nxOperateButtonTextColor, Color.WHITE);
        // The default is 14sp converted to pixels with the current display metrics; for example, a
        // scaled density of 3 gives 42 px.
        int buttonTextSize = typedArray.getDimensionPixelSize(R.styleable.NearEditText_nxOperateButtonTextSize, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14F, getResources().getDisplayMetrics()));
        int backgroundColor = typedArray.getColor(R.styleable.NearEditText_nxOperateButtonBackground, ThemeColorUtils.getAttrColor(context, R.attr.nxTintControlNormal, 0));
        boolean hasButton = typedArray.getBoolean(R.styleable.NearEditText_nxOperateButton, false);
        boolean buttonBold = typedArray.getBoolean(R.styleable.NearEditText_nxOperateButtonBold, false);
        quickDeleteEnabled = typedArray.getBoolean(R.styleable.NearEditText_nxQuickDelete, false);
        quickDeleteDrawable = DrawableUtils.getDrawable(context, typedArray, R.styleable.NearEditText_nxQuickDeleteDrawable);
        // Every attribute is read into locals before recycling, because the helpers below are
        // built after the TypedArray is released.
        typedArray.recycle();
        uiAndHintUtil = new HintAnimHelper(this, attrs, defStyleAttr, jumpStateChanged, hintStrategy.getDefaultHeight(getContext()));
        // At most one helper is created here, in priority order: a positive word limit wins over
        // quick delete, and quick delete wins over the operate button.
        if (maxWord > 0) {
            maxWordsHelper = new InputCounter(this, attrs, maxWord, lwordColor);
        } else if (quickDeleteEnabled) {
            fastDeleteHelper = new ClearButtonHelper(this, quickDeleteEnabled);
        } else if (hasButton) {
            operateButtonHelper = new OperateButtonHelper(this, attrs, hasButton);
            // A null text attribute leaves the helper's own default button text in place.
            if (null != buttonText) {
                operateButtonHelper.setButtonText(buttonText);
            }
            operateButtonHelper.setButtonTextColor(buttonTextColor);
            operateButtonHelper.setButtonBold(buttonBold);
            operateButtonHelper.setButtonTextSize(buttonTextSize);
            operateButtonHelper.setButtonBackgroundColor(backgroundColor);
        }
        // The style is initialised and refreshed after the helpers exist, so the first refresh
        // sees the final helper set.
        hintStrategy.init(this, attrs, 0);
        hintStrategy.refresh();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Unboxing a null Boolean throws NullPointerException; false makes both startActionMode
     * overloads return null.
     */
    public void setActionModeEnable(Boolean actionModeEnable) {
        actionModeEnabled = actionModeEnable;
    }

    public void setDefaultStrokeColor(int boxStrokeColor) {
        if (uiAndHintUtil != null) {
            uiAndHintUtil.setStrokeNormalColor(boxStrokeColor);
        }
    }

    public void setFocusedStrokeColor(int boxStrokeColor) {
        if (uiAndHintUtil != null) {
            uiAndHintUtil.setStrokeFocusedColor(boxStrokeColor);
        }
    }

    public void setBoxBackgroundMode(int boxBackgroundMode) {
        if (uiAndHintUtil != null) {
            uiAndHintUtil.setBackgroundMode(boxBackgroundMode);
        }
    }

    /**
     * background border颜色改变
     *
     * @param preFocusResource
     * @param preSelectedColor background border在不同状态下的颜色值
     */
    public void setBoxStrokeColorStates(int preFocusResource, ColorStateList preSelectedColor) {
        if (uiAndHintUtil != null) {
            uiAndHintUtil.setStrokeColors(preFocusResource, preSelectedColor);
        }
    }

    /**
     * Returns null only when no HintAnimHelper exists.
     */
    public Rect getBackgroundRect() {
        return uiAndHintUtil != null ? uiAndHintUtil.getBoxBounds() : null;
    }

    /**
     * background border颜色，未初始化时为0
     */
    public int getBoxStrokeColor() {
        return uiAndHintUtil != null ? uiAndHintUtil.getBoxStrokeColor() : 0;
    }

    /**
     * True状态的Hint字体颜色范围
     *
     * @param colors
     */
    public void setCollapsedHintColor(ColorStateList colors) {
        if (uiAndHintUtil != null) {
            uiAndHintUtil.setFocusedHintColors(colors);
        }
    }

    /**
     * False状态的Hint字体颜色范围
     *
     * @param colors
     */
    public void setExpandedHintColor(ColorStateList colors) {
        if (uiAndHintUtil != null) {
            uiAndHintUtil.setHintColors(colors);
        }
    }

    /**
     * 按钮中间文字
     *
     * @param text
     */
    public void setOperateButtonText(String text) {
        if (operateButtonHelper != null) {
            operateButtonHelper.setButtonText(text);
        }
    }


    /**
     * 按钮文字颜色
     *
     * @param textColor
     */
    public void setOperateButtonTextColor(int textColor) {
        if (operateButtonHelper != null) {
            operateButtonHelper.setButtonTextColor(textColor);
        }
    }

    /**
     * 按钮文字Size
     *
     * @param textSize
     */
    public void setOperateButtonTextSize(int textSize) {
        if (operateButtonHelper != null) {
            operateButtonHelper.setButtonTextSize(textSize);
        }
    }

    /**
     * 按钮背景颜色
     *
     * @param backgroundColor
     */
    public void setOperateButtonBackgroundColor(int backgroundColor) {
        if (operateButtonHelper != null) {
            operateButtonHelper.setButtonBackgroundColor(backgroundColor);
        }
    }

    /**
     * 删除按钮自定义drawable
     *
     * @param drawable
     */
    public void setQuickDeleteDrawable(Drawable drawable) {
        // The drawable is stored even when no helper exists yet, so getQuickDeleteDrawable can
        // return it later.
        quickDeleteDrawable = drawable;
        // Creating the clear helper here disables any operate button, because both occupy the
        // right-side slot.
        if (fastDeleteHelper == null) {
            fastDeleteHelper = new ClearButtonHelper(this, true);
            fastDeleteHelper.setClearDrawable(quickDeleteDrawable);
            if (operateButtonHelper != null) {
                operateButtonHelper.setButtonEnabled(false);
            }
        } else {
            // An existing helper is also re-enabled, which undoes an earlier
            // setFastDeletable(false) or setRightButton(2).
            fastDeleteHelper.setClearDrawable(quickDeleteDrawable);
            fastDeleteHelper.setClearEnabled(true);
        }
    }

    public void setQuickDeleteDrawable(int resId) {
        Drawable drawable = DrawableUtils.getDrawable(getContext(), resId);
        setQuickDeleteDrawable(drawable);
    }

    /**
     * 获取删除按钮drawable
     *
     * @return
     */
    public Drawable getQuickDeleteDrawable() {
        // Returns null unless nxQuickDelete was true at construction; otherwise it returns the
        // custom drawable, or the built-in delete icon when none was set.
        if (quickDeleteEnabled) {
            return quickDeleteDrawable == null ? DrawableUtils.getDrawable(getContext(), R.drawable.nx_color_edit_text_delete_icon_normal) : quickDeleteDrawable;
        } else return null;
    }

    /**
     * hint是否展现
     *
     * @param enabled
     */
    public void setHintEnabled(boolean enabled) {
        if (uiAndHintUtil != null) {
            uiAndHintUtil.setHintEnabled(enabled);
        }
        // The theme style is updated as well, so hint visibility and style stay in step.
        hintStrategy.setActive(enabled);
    }

    /**
     * 动画属性值
     *
     * @param changed
     */
    public void setJumpStateChanged(boolean changed) {
        if (uiAndHintUtil != null) {
            uiAndHintUtil.setSuppressHintAnimation(changed);
        }
    }

    /**
     * 设置展开时的hint
     *
     * @param hintText
     */
    public void setTopHint(CharSequence hintText) {
        if (uiAndHintUtil != null) {
            uiAndHintUtil.setHintText(hintText);
        }
    }

    /**
     * 展开时的hint
     *
     * @return
     */
    public CharSequence getTopHint() {
        return uiAndHintUtil != null ? uiAndHintUtil.getHintText() : null;
    }

    public int getLabelMarginTop() {
        return uiAndHintUtil != null ? uiAndHintUtil.getHintOffset() : 0;
    }

    /**
     * Button点击事件
     *
     * @param l
     */
    public void setOperateButtonClickListener(View.OnClickListener l) {
        if (operateButtonHelper != null) {
            operateButtonHelper.setButtonClickListener(l);
        }
    }

    /**
     * 删除按钮点击监听事件
     *
     * @param textDeletedListener
     */
    public void setTextDeletedListener(TextDeletedListener textDeletedListener) {
        if (fastDeleteHelper != null) {
            fastDeleteHelper.setOnClearListener(textDeletedListener);
        }
    }

    /**
     * 右侧按钮：1为快速删除按钮，2为操作按钮，两者只设置其中一项
     *
     * @param state
     */
    public void setRightButton(int state) {
        // State 1 asks for quick delete and state 2 for the operate button; any other value is
        // ignored, and asking for a helper that already exists changes nothing.
        if (state == 1) {
            if (fastDeleteHelper != null) {
                return;
            }
            // The new clear helper is enabled, and the operate button, if there is one, is
            // switched off.
            fastDeleteHelper = new ClearButtonHelper(this, true);
            if (operateButtonHelper != null) {
                operateButtonHelper.setButtonEnabled(false);
                return;
            }
            return;
        }
        if (state == 2) {
            if (operateButtonHelper != null) {
                return;
            }
            // The operate button is built with no attributes, so it uses its helper defaults; an
            // existing clear helper is disabled rather than removed.
            operateButtonHelper = new OperateButtonHelper(this, null, true);
            if (fastDeleteHelper != null) {
                fastDeleteHelper.setClearEnabled(false);
            }
        }
    }

    public void setFastDeletable(boolean isDeletable) {
        if (fastDeleteHelper != null) {
            fastDeleteHelper.setClearEnabled(isDeletable);
        }
    }

    /**
     * 最多可输入的字符数，未限定时为Integer.MAX_VALUE
     */
    public int getMaxWords() {
        // Only a word counter sets a limit; without one, for example with quick delete,
        // Integer.MAX_VALUE is returned.
        if (maxWordsHelper != null) {
            return maxWordsHelper.getMaxLength();
        }
        return Integer.MAX_VALUE;
    }

    public void setOnTextDeletedListener(OnTextDeletedListener textDeletedListener) {
        if (fastDeleteHelper != null) {
            fastDeleteHelper.setOnInputListener(textDeletedListener);
        }
    }

    public HintAnimHelper getUiAndHintUtil() {
        return uiAndHintUtil;
    }

    public void setmHintAnimationEnabled(boolean isEnable) {
        if (uiAndHintUtil != null) {
            uiAndHintUtil.setHintAnimationEnabled(isEnable);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Checked because the superclass constructor may call setEnabled before hintStrategy is
        // assigned.
        if (hintStrategy != null) {
            hintStrategy.setEnabled(enabled);
        }
    }

    public void setErrorState(boolean isError) {
        // Unlike the other setters there is no null check, so this relies on uiAndHintUtil having
        // been built in the constructor.
        uiAndHintUtil.getHintDrawer().setError(isError);
    }

    public void setDeletableDependOnFocus(boolean deletableDependOnFocus) {
        this.deletableDependOnFocus = deletableDependOnFocus;
    }

    /**
     * The flag is only ever set and never cleared, so once it is set every later temporary detach
     * also runs onStartTemporaryDetach.
     */
    public void setTemporaryDetached() {
        this.temporaryDetached = true;
    }

    @Override
    public void dispatchStartTemporaryDetach() {
        super.dispatchStartTemporaryDetach();
        if (temporaryDetached) {
            onStartTemporaryDetach();
        }
    }

    @Override
    public void setTextCursorDrawable(int textCursorDrawable) {
        super.setTextCursorDrawable(textCursorDrawable);
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // Compound drawables go only to the clear helper when one exists. Without a clear helper
        // they are applied by super.
        if (fastDeleteHelper != null) {
            fastDeleteHelper.setDrawables(left, top, right, bottom);
        } else {
            super.setCompoundDrawables(left, top, right, bottom);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An enabled clear helper takes all touches; otherwise an enabled operate button does; a
        // disabled helper falls through to normal EditText touch handling.
        if (fastDeleteHelper != null && fastDeleteHelper.enabled) {  //部分输入框无删除按钮
            return fastDeleteHelper.onTouchEvent(event);
        } else if (operateButtonHelper != null && operateButtonHelper.isButtonEnabled()) {
            return operateButtonHelper.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchHoverEvent(MotionEvent event) {
        // Any clear helper, enabled or not, receives hover events; callSuperDispatchHoverEvent
        // gives it the default behaviour.
        if (fastDeleteHelper != null) {
            return fastDeleteHelper.onHoverEvent(event);
        } else return super.dispatchHoverEvent(event);
    }

    /**
     * 收到Key down事件时的回调
     *
     * @param keyCode 键盘码
     * @param event   事件
     * @return 事件处理完是否需要消费事件
     */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With a clear helper every key press goes to it; callSuperOnKeyDown gives it the default
        // key handling.
        if (fastDeleteHelper != null) {
            return fastDeleteHelper.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (uiAndHintUtil != null) {
            // The hint is laid out after super so it uses the final view bounds.
            uiAndHintUtil.layoutHint(changed, left, top, right, bottom);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The hint and then the word counter are drawn after super.draw, so they appear on top of
        // the text and background.
        super.draw(canvas);
        if (uiAndHintUtil != null) {
            uiAndHintUtil.drawHint(canvas);
        }
        if (maxWordsHelper != null) {
            maxWordsHelper.draw(canvas);
        }
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        // Returning null suppresses the long-press copy and paste toolbar.
        if (actionModeEnabled) {
            return super.startActionMode(callback);
        } else {
            return null;
        }
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        if (actionModeEnabled) {
            return super.startActionMode(callback, type);
        } else {

            return null;
        }
    }

    /**
     * 设置文本后将光标移到末尾
     *
     * @param text       设置需要显示的文本
     * @param bufferType 存储的方式，是NORMAL，SPANNABLE还是EDITABLE
     */
    @Override
    public void setText(CharSequence text, BufferType bufferType) {
        super.setText(text, bufferType);
        // Moves the cursor to the end; for example, setText("abc") leaves the selection at index
        // 3.
        Selection.setSelection(getText(), length());
    }

    /**
     * 绘制hint标签
     *
     * @param canvas
     */

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws the hint label after the text during the view's own onDraw pass.
        uiAndHintUtil.drawHintLabel(canvas);
    }

    public interface StateChangeListener {
        void onDeletableChanged(boolean deletable);

        void onFastDeletableChanged(boolean deletable);
    }

    public interface OnTextDeletedListener {

    }

    public interface TextDeletedListener {

    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The hint re-reads focus and enabled state each time the drawable state changes.
        if (uiAndHintUtil != null) {
            uiAndHintUtil.refreshHintState();
        }
        if (fastDeleteHelper != null && deletableDependOnFocus) {
            // For example, with deletableDependOnFocus set, losing focus passes false to
            // updateClearIcon.
            fastDeleteHelper.updateClearIcon(isFocused());
        }
    }

    /**
     * Runs the base drawable-state update without the hint and clear-icon refresh added in
     * drawableStateChanged.
     */
    public void callSuperDrawableStateChanged() {
        super.drawableStateChanged();
    }

    /** Applies the theme style again (after code changed paints or modes) and refreshes the hint. */
    public void applyDefaultStyle() {
        // Refreshes the style first, so the hint state refresh and the redraw see the updated
        // style.
        hintStrategy.refresh();
        uiAndHintUtil.refreshHintState();
        invalidate();
    }

    /** Gives the compound drawables (clear icon, operate button) the view's current drawable state. */
    public void updateDrawableState() {
        // Null or stateless drawables in the start, top, end and bottom slots are skipped; only
        // stateful ones receive the state array.
        int[] state = getDrawableState();
        for (Drawable drawable : getCompoundDrawablesRelative()) {
            if (drawable != null && drawable.isStateful()) {
                drawable.setState(state);
            }
        }
    }

    /**
     * Bypasses the routing to the clear and operate helpers in onTouchEvent.
     */
    public boolean callSuperOnTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public boolean callSuperOnKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);

    }

    public boolean callSuperDispatchHoverEvent(MotionEvent event) {
        return super.dispatchHoverEvent(event);
    }

}
