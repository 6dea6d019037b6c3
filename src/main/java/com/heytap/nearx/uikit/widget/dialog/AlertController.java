/*
 * Builds and lays out an alert dialog window from values collected beforehand. AlertParams.apply
 * copies builder values into an AlertController, and setupDialog then reads those fields.
 * setupDialog sets the content layout, sizes and places the window, fills in the title, buttons,
 * message, lists and custom view, and finishes with the background and bottom space. Button and
 * close taps become Messages that AlertHandler handles on the main looper, where it calls
 * listeners and dismisses the dialog. A ContentObserver on a navigation-bar setting and a
 * ComponentCallbacks observer later re-run the bottom-space and window-size logic, using the
 * orientation and width that setupDialog saved.
 */
package com.heytap.nearx.uikit.widget.dialog;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.cloud.util.CloudUtils3;
import com.heytap.nearx.uikit.AppThemeManager;
import com.heytap.nearx.uikit.R;
import com.heytap.nearx.uikit.internal.widget.dialog.AutoImageView;
import com.heytap.nearx.uikit.internal.widget.dialog.ColorGradientLinearLayout;
import com.heytap.nearx.uikit.log.ErrorReporter;
import com.heytap.nearx.uikit.animation.TextStyleHelper;
import com.heytap.nearx.uikit.utils.ConfigUtils;
import com.heytap.nearx.uikit.utils.DrawableUtils;
import com.heytap.nearx.uikit.utils.ThemeColorUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AlertController {

  /**
   * Bit for the positive button in button masks; FLAG_BUTTON2 and FLAG_BUTTON3 stand for the
   * negative and neutral buttons. setupDialog builds its own mask from the same values 1, 2 and 4,
   * so a dialog with positive and neutral buttons gets 1 | 4 = 5.
   */
  static int FLAG_BUTTON1 = 1;

  static int FLAG_BUTTON2 = 2;

  static int FLAG_BUTTON3 = 4;

  /**
   * Written from mForceDismiss by every AlertParams.apply call. Because it is static, it holds the
   * value from the most recent apply across all dialogs. AlertHandler here decides dismissal from
   * its own per-instance copy instead.
   */
  public static boolean sDismissOnClick;

  /**
   * Copied from AlertParams.mOverScrollEnabled when a list dialog of type 2, 3, 5 or 6 is applied,
   * and read by setupDialog for type 3 layouts. Being static, it holds the value from the most
   * recent such apply across all controllers.
   */
  private static boolean sMessageScrollable;

  /**
   * Context which will be used for inflation.
   */
  public final Context mContext;
  protected final AppCompatDialog mDialog;
  public final Window mWindow;
  /**
   * One listener shared by the three buttons and the close icon; setupDialog attaches it to each
   * of them.
   */
  private final View.OnClickListener mButtonHandler = new DialogButtonClickListener(this);
  /**
   * Created on the main looper in the constructor. It carries button messages, the close message
   * 100, and the bottom-space refresh messages 2 and 3 that NavBarObserver posts.
   */
  protected Handler mHandler;
  /**
   * Content layout that setupDialog sets through getLayoutResId. The type-taking constructor
   * replaces the styled default for alert types 1 to 6.
   */
  protected int mAlertLayoutRes;
  protected int mListLayoutRes;
  protected int mMultiChoiceItemLayoutRes;
  protected int mSingleChoiceItemLayoutRes;
  protected int mListItemLayoutRes;
  protected Drawable mLeftButtonBackground;
  protected Drawable mRightButtonBackground;
  protected Drawable mVerticalMiddleButtonBackground;
  protected Drawable mVerticalBottomButtonBackground;
  /**
   * Side margin that adjustButtonLayout gives a lone button in a centred dialog.
   */
  protected int mSingleButtonPadding;
  protected int mCenterBackgroundRadius;
  protected int mBottomBackgroundRadius;
  protected CharSequence mTitle;
  protected View mView;
  protected CharSequence mMessage;
  public Button mButtonPositive;
  protected Button mButtonNegative;
  protected Button mButtonNeutral;
  CharSequence mButtonPositiveText;

  private int mPositiveTextColor;
  private int mNegativeTextColor;
  private int mNeutralTextColor;
  CharSequence mButtonNegativeText;
  CharSequence mButtonNeutralText;
  /**
   * Set by AlertParams.apply to the item summaries, not the item titles. countNonEmptyItems counts
   * its non-empty entries to grow the list height.
   */
  CharSequence[] mItems;
  /**
   * Registered in setupDialog on the manual_hide_navigationbar secure setting. It posts to
   * mHandler, so bottom-space updates run on the main looper.
   */
  NavBarObserver mObserver;
  /**
   * setButton fills these: a caller's own message is kept, otherwise one is built with what set to
   * the button constant and obj set to the listener.
   */
  Message mButtonPositiveMessage;
  Message mButtonNegativeMessage;
  Message mButtonNeutralMessage;
  /**
   * Obtained with what 100 in setupDialog, and only when the layout has both the content image and
   * the close icon. AlertHandler dismisses the dialog when it receives it.
   */
  Message mCloseMessage;
  /**
   * Filled by AlertParams.apply when both items and item icons are given; item type 1 also fills
   * mSecondaryRecyclerView. When present, setupDialog replaces the type-3 message area with them,
   * and updateBackground checks both for its radius choice.
   */
  private RecyclerView mRecyclerView;
  private RecyclerView mSecondaryRecyclerView;
  private TextView mTitleView;
  TextView mMessageView;
  private View mCustomTitleView;
  private ListAdapter mListAdapter;
  private ListView mListView;
  private int mViewLayoutResId;
  /**
   * Bottom-space height used when the dialog is not centred and no navigation bar is detected.
   */
  private int mDefaultPaddingBottom;
  /**
   * Registered once by setupDialog. ConfigObserver holds the controller weakly, so this
   * registration alone does not keep the controller reachable.
   */
  ComponentCallbacks mComponentCallbacks = null;
  private int mViewSpacingLeft;
  private int mViewSpacingTop;
  private int mViewSpacingRight;
  private int mViewSpacingBottom;
  /**
   * Width computed in setupDialog and reused unchanged by onConfigurationChanged on rotation.
   */
  private int mDialogWidth;
  private boolean mViewSpacingSpecified = false;
  /**
   * Orientation last acted on, taken from the real display size in setupDialog and from the
   * configuration in onConfigurationChanged. A change event is handled only when it differs from
   * this value.
   */
  private boolean mIsPortrait;
  /**
   * Requested placement. CENTER and BOTTOM pick different window gravity, animation, bottom space
   * and button treatment. AlertParams.apply always overwrites it.
   */
  private int mGravity = Gravity.CENTER;

  /**
   * Icon resource, which setupDialog prefers over mIconDrawable; 0 means none.
   */
  private int mIconRes = 0;
  private int mContentImageRes;
  private AutoImageView mContentImageView;
  private ImageView mIconView;
  private Drawable mIconDrawable;
  private NestedScrollView mScrollView;
  /**
   * Title line limit. Any value of 0 or less, including the default -1, leaves the TextView's own
   * limit in place.
   */
  private int mMaxTitleLines = -1;

  /**
   * List position to check and scroll to once the adapter is set; -1 checks nothing.
   */
  private int mCheckedItem = -1;

  /**
   * For type 3 with a scrollable message: true keeps the message at its own height and gives the
   * list the remaining weight, while false gives the list all the weight and no padding.
   */
  private boolean mListPanelFixed = true;

  /**
   * 0 means unset: updateBackground and updateBottomSpace apply this colour only when it is
   * nonzero.
   */
  private int mDialogBackgroundColor;

  /**
   * Number of message lines the scroll view is sized to; 0 leaves the height from the layout.
   */
  private int mMessageLineCount = 0;

  /**
   * Dialog variant, 0 to 6, set by the four-argument constructor. It chooses the layout, the list
   * adapters, the text sizes and the list-height rules.
   */
  private int mAlertType = 0;

  private ImageView mDividerLeft;

  private ImageView mDividerRight;

  AppCompatImageView mDialogClose;

  /**
   * 创建AlertController
   * Creates an instance of the controller attached to the supplied dialog.
   *
   * @param context context reference
   * @param dialog  需要构造的dialog
   * @param window  需要构造的dialog的窗口
   */
  public AlertController(Context context, AppCompatDialog dialog, Window window) {
    // Field setup comes first because the handler and observer below need the dialog and this
    // controller.
    mContext = context;
    mDialog = dialog;
    mWindow = window;
    // The handler holds the dialog through a WeakReference, so queued messages do not keep a
    // discarded dialog reachable through it.
    mHandler = new AlertHandler(dialog, Looper.getMainLooper());
    mObserver = new NavBarObserver(mHandler, this);
    // Attributes are resolved from the theme's alert dialog style attribute with no AttributeSet,
    // so only theme and style values apply. Each array is recycled before the next one is
    // obtained.
    TypedArray a = mContext.obtainStyledAttributes(null, R.styleable.AlertDialog,
        R.attr.NearAlertDialogStyle, 0);
    // Fallback layout used when the style gives none, chosen by the current theme type.
    int defaultLayout = AppThemeManager.isTypeTwo()
        ? R.layout.nx_near_alert_dialog_theme2
        : R.layout.nx_color_alert_dialog_theme1;

    mAlertLayoutRes = a
        .getResourceId(R.styleable.AlertDialog_android_layout, defaultLayout);
    a.getResourceId(R.styleable.AlertDialog_buttonPanelSideLayout, 0);
    mListLayoutRes = a.getResourceId(R.styleable.AlertDialog_listLayout, 0);
    mMultiChoiceItemLayoutRes = a
        .getResourceId(R.styleable.AlertDialog_multiChoiceItemLayout, 0);
    mSingleChoiceItemLayoutRes = a
        .getResourceId(R.styleable.AlertDialog_singleChoiceItemLayout, 0);
    mListItemLayoutRes = a.getResourceId(R.styleable.AlertDialog_listItemLayout, 0);
    mSingleButtonPadding = (int) mContext.getResources()
        .getDimension(R.dimen.nx_dialog_single_button_padding);
    a.recycle();
    a = mContext
        .obtainStyledAttributes(null, R.styleable.NXColorAlertDialog, R.attr.NearAlertDialogStyle,
            0);
    DrawableUtils.getDrawable(mContext, a, R.styleable.NXColorAlertDialog_nxBottomItemBackground);
    DrawableUtils.getDrawable(mContext, a, R.styleable.NXColorAlertDialog_nxTopItemBackground);
    DrawableUtils.getDrawable(mContext, a, R.styleable.NXColorAlertDialog_nxItemBackground);
    DrawableUtils.getDrawable(mContext, a, R.styleable.NXColorAlertDialog_nxDefaultBackground);
    mLeftButtonBackground = DrawableUtils
        .getDrawable(mContext, a, R.styleable.NXColorAlertDialog_nxLeftBtnBackground);
    mRightButtonBackground = DrawableUtils
        .getDrawable(mContext, a, R.styleable.NXColorAlertDialog_nxRightBtnBackground);
    mVerticalMiddleButtonBackground = DrawableUtils
        .getDrawable(mContext, a, R.styleable.NXColorAlertDialog_nxVerticalMiddleBtnBackground);
    mVerticalBottomButtonBackground = DrawableUtils
        .getDrawable(mContext, a, R.styleable.NXColorAlertDialog_nxVerticalBottomBtnBackground);
    // Both radii fall back to the nx_dialog_bg_radius dimension when the style leaves the
    // attribute unset.
    mCenterBackgroundRadius = a
        .getDimensionPixelSize(R.styleable.NXColorAlertDialog_nxAlertDialogCenterBackgroundRRadius,
            (int) mContext.getResources().getDimension(R.dimen.nx_dialog_bg_radius));
    mBottomBackgroundRadius = a
        .getDimensionPixelSize(
            R.styleable.NXColorAlertDialog_nxAlertDialogBottomBackgroundRRadius,
            (int) mContext.getResources().getDimension(R.dimen.nx_dialog_bg_radius));
    a.recycle();
    mDefaultPaddingBottom = mContext.getResources()
        .getDimensionPixelSize(R.dimen.nx_dialog_padding_bottom);
  }


  /**
   * Controls底部空间
   */
  private void updateBottomSpace() {
    // Decides between centred and non-centred from the window's current gravity, which setupDialog
    // or onConfigurationChanged set earlier.
    int gravity = mWindow.getAttributes().gravity;
    boolean isCentralDialog = (gravity == Gravity.CENTER);
    boolean hasNavBar = hasNavigationBar();
    ViewGroup view = mWindow.findViewById(R.id.parentPanel);
    if (null != view) {
      View bottomView = view.findViewById(R.id.NXalert_dialog_bottom_space);
      // The spacer takes the dialog background colour only for non-centred dialogs without a
      // navigation bar. Otherwise it keeps the colour it was given when created.
      if (!isCentralDialog && !hasNavBar) {
        if (0 != mDialogBackgroundColor && null != bottomView) {
          bottomView.setBackgroundColor(mDialogBackgroundColor);
        }
      }
      // The spacer exists only if setupDialog added it, that is, for a non-centred portrait dialog
      // in a navigation mode other than 2. Without it, only the window flags are refreshed.
      if (null != bottomView) {
        ViewGroup.LayoutParams params = bottomView.getLayoutParams();
        params.height = getBottomSpaceHeight(isCentralDialog, hasNavBar);
        bottomView.setLayoutParams(params);
      }

    }

    // Flags are reapplied on every call because the navigation-bar state may have changed since
    // the last call.
    applyWindowFlags(isCentralDialog, hasNavBar);
  }

  /**
   * Counts the non-empty summaries among the first maxItems entries. For example, summaries {"a",
   * "", null, "b"} with maxItems 3 check three entries and return 1. A null array gives 0, and a
   * maxItems larger than the array is clipped to its length.
   */
  private int countNonEmptyItems(int maxItems) {
    if (mItems == null) {
      return 0;
    }
    int count = 0;
    int length = Math.min(maxItems, mItems.length);
    for (int i = 0; i < length; ++i) {
      if (!TextUtils.isEmpty(mItems[i])) {
        ++count;
      }
    }
    return count;
  }

  /**
   * 判断按钮是否有效
   *
   * @param whichButtons 按钮属性
   * @return true:有效<br>false:无效
   */
  final boolean isValidButtonMask(int whichButtons) {
    // Accepts only masks that name at least two buttons: 3, 5, 6 and 7. A single button such as 4,
    // or 0, gives false.
    if (whichButtons != (FLAG_BUTTON1 | FLAG_BUTTON2)
        && whichButtons != (FLAG_BUTTON1 | FLAG_BUTTON3)
        && whichButtons != (FLAG_BUTTON2 | FLAG_BUTTON3)
        && whichButtons != (FLAG_BUTTON1 | FLAG_BUTTON2 | FLAG_BUTTON3)) {
      return false;
    }
    return true;
  }

  /**
   * 设置标题的最大行数
   *
   * @param maxTitleLines 标题的最大行数，单位为行
   */
  public void setMaxTitleLines(int maxTitleLines) {
    mMaxTitleLines = maxTitleLines;
  }

  /**
   * 设置弹框的自定义布局
   *
   * @param viewResId 布局文件资源Id
   */
  public void setViewResId(int viewResId) {
    // Drops any view from setView, so setupDialog inflates this resource, and discards spacing set
    // by setViewWithSpacing.
    mView = null;
    mViewLayoutResId = viewResId;
    mViewSpacingSpecified = false;
  }

  /**
   * 设置弹框显示位置
   *
   * @param gravity 弹框显示位置
   */
  public void setGravity(int gravity) {
    mGravity = gravity;
  }

  /**
   * Full physical display size including the system bars; in landscape, x is the long side.
   */
  private Point getRealSize() {
    Point outSize = new Point();
    WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    windowManager.getDefaultDisplay().getRealSize(outSize);
    return outSize;
  }

  /**
   * Reports a navigation bar when the app-usable metrics differ from the real metrics by more than
   * 10 px in either dimension. Two secure settings then refine that answer.
   */
  private boolean hasNavigationBar() {
    WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    if (null == windowManager) {
      return false;
    }
    DisplayMetrics dm = new DisplayMetrics();
    if (null == windowManager.getDefaultDisplay()) {
      return false;
    }
    windowManager.getDefaultDisplay().getMetrics(dm);
    int heightPixels = dm.heightPixels;
    int widthPixels = dm.widthPixels;
    windowManager.getDefaultDisplay().getRealMetrics(dm);
    int realHeight = dm.heightPixels;
    int realWidth = dm.widthPixels;
    // Example: a usable height of 2210 against a real height of 2340 differs by 130, above the
    // tolerance, so the settings are consulted. A 6 px difference counts as no bar.
    int error = 10;
    if ((Math.abs(heightPixels - realHeight) > error) || (Math.abs(widthPixels - realWidth) > error)) {
      // A missing or 0 hide_navigationbar_enable means the bar is shown. Otherwise the bar counts
      // only when that setting is exactly 1 and manual_hide_navigationbar is 0; every other
      // combination gives false.
      int enableName = Settings.Secure
          .getInt(mContext.getContentResolver(), "hide_navigationbar_enable", 0);
      if (enableName == 0) {
        return true;
      }
      int manualName = Settings.Secure
          .getInt(mContext.getContentResolver(), "manual_hide_navigationbar", 0);
      return enableName == 1 && manualName == 0;
    }
    return false;
  }

  /**
   * A square display counts as landscape because the comparison is strict. Each call queries the
   * display twice.
   */
  private boolean isPortrait() {
    return getRealSize().x < getRealSize().y;
  }

  /**
   * 设置中间按钮的文字颜色
   *
   * @param color 文字颜色
   */
  public void setNeutralTextColor(int color) {
    mNeutralTextColor = color;
  }

  /**
   * 设置确认按钮的文字颜色
   *
   * @param color 文字颜色
   */
  public void setPositiveTextColor(int color) {
    mPositiveTextColor = color;
  }

  public ListView getListView() {
    return mListView;
  }

  protected int getLayoutResId() {
    return mAlertLayoutRes;
  }

  public void setFooterSpacing(int footerSpacing) {
  }

  public void setFooterHeight(int footerHeight) {
  }

  /**
   * @param messageLineCount 内容的行数
   */
  public void setMessageLineCount(int messageLineCount) {
    mMessageLineCount = messageLineCount;
  }


  /**
   * 主设置dialog，初始化窗口、标题、按钮及内容
   */
  public void setupDialog() {
    // The window feature must be requested before setContentView, as the framework requires, so
    // this order cannot be swapped.
    mDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    int layoutResId = getLayoutResId();
    mDialog.setContentView(layoutResId);

    // Orientation here comes from the resource configuration and only decides which real dimension
    // bounds the width.
    boolean isPortrait = mContext.getResources().getConfiguration().orientation
        == Configuration.ORIENTATION_PORTRAIT;
    DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
    int dialogWidth;
    WindowManager.LayoutParams windowParams = mWindow.getAttributes();
    TypedArray a = mContext
        .obtainStyledAttributes(null, R.styleable.NXColorAlertDialog, android.R.attr.alertDialogStyle, 0);
    Point point = getRealSize();
    // In portrait the width is the smaller of the real width and the usable width. In landscape
    // the real height, the short side, caps it: a 2400 x 1080 landscape display gives at most 1080
    // px. Landscape windows also move 10 px along y, which onConfigurationChanged repeats or
    // reverses on rotation.
    if (isPortrait) {
      dialogWidth = Math.min(point.x, dm.widthPixels);
    } else {
      dialogWidth = Math.min(point.y, dm.widthPixels);
      windowParams.y += 10;
    }
    if (AppThemeManager.isTypeTwo()) {
      if (mGravity == Gravity.CENTER) {
        View decorView = mWindow.findViewById(R.id.parentPanel);
        if ((decorView instanceof ColorGradientLinearLayout)) {
          int top = decorView.getPaddingTop();
          int bottom = decorView.getPaddingBottom();
          // The side padding centres a content column 302 dp wide. For example, at density 3 on a
          // 1080 px window, 302 dp is 906 px, so each side gets (1080 - 906) / 2 = 87 px.
          int left = (dialogWidth - CloudUtils3
              .dpToPxRounded(302.0F,
                  this.mContext.getResources()))
              / 2;
          decorView.setPadding(left, top, left, bottom);
        }
      }
      // The theme-two type dims what lies behind the dialog to 60 percent.
      mWindow.setDimAmount(0.6F);
    }
    windowParams.width = dialogWidth;
    Point screenSize = getRealSize();
    boolean isScreenPortrait = screenSize.x < screenSize.y;
    // Orientation is judged here from the real display size, not from the configuration used for
    // the width. onConfigurationChanged applies the same flag pairs on rotation.
    if (isScreenPortrait) {
      mWindow.clearFlags(
          WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
              | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
              | WindowManager.LayoutParams.FLAG_FULLSCREEN);
    } else {
      mWindow.addFlags(
          WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
              | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
              | WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    // Bottom dialogs sit at the bottom centre only in portrait and are centred in landscape. Other
    // requests take the style's window gravity, which defaults to centre.
    if (mGravity == Gravity.BOTTOM) {
      mWindow.setGravity(isScreenPortrait ? Gravity.CENTER | Gravity.BOTTOM : Gravity.CENTER);
    } else {
      int gravity = a.getInt(R.styleable.NXColorAlertDialog_NXcolorWindowGravity, Gravity.CENTER);
      mWindow.setGravity(gravity);
    }

    // Sets up window animation or size.
    boolean useAlphaAnimation = false;
    // Only centred dialogs can get the alpha animation, and the share dialog theme is excluded.
    // The theme comes from a ContextThemeWrapper, or else from the alertDialogTheme attribute.
    if (mGravity == Gravity.CENTER) {
      int dialogTheme;
      if (mContext instanceof ContextThemeWrapper) {
        dialogTheme = ((ContextThemeWrapper) mContext).getThemeResId();
      } else {
        TypedValue typedValue = new TypedValue();
        mContext.getTheme().resolveAttribute(R.attr.alertDialogTheme, typedValue, true);
        dialogTheme = typedValue.resourceId;
      }
      useAlphaAnimation = dialogTheme != R.style.NXTheme_ColorSupport_Dialog_Alert_Share;
    }
    // With the alpha animation the window height is left as it is. Otherwise portrait wraps the
    // content and landscape is fixed at nx_dialog_central_max_height.
    if (useAlphaAnimation) {
      windowParams.windowAnimations = R.style.NXAnimation_ColorSupport_Dialog_Alpha;
      mWindow.setAttributes(windowParams);
    } else {
      windowParams.height = isScreenPortrait ? WindowManager.LayoutParams.WRAP_CONTENT
          : mContext.getResources().getDimensionPixelSize(R.dimen.nx_dialog_central_max_height);
      // From API 30, the portrait window fits only the status-bar inset and leaves its bottom side
      // out of inset fitting. The listener then receives the insets on the decor view.
      if (isScreenPortrait && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        windowParams.setFitInsetsTypes(WindowInsets.Type.statusBars());
        windowParams
            .setFitInsetsSides(WindowInsets.Side.all() & ~WindowInsets.Side.BOTTOM);
        windowParams.setFitInsetsIgnoringVisibility(true);
        mWindow.getDecorView()
            .setOnApplyWindowInsetsListener(new DialogWindowInsetsListener(this));
      }
      mWindow.setAttributes(windowParams);
    }

    // Gravity is read back after setGravity, so a style gravity other than CENTER counts as
    // non-centred here.
    int gravity = mWindow.getAttributes().gravity;
    boolean isCentralDialog = (gravity == Gravity.CENTER);
    boolean hasNavBar = hasNavigationBar();
    ViewGroup view = mWindow.findViewById(R.id.parentPanel);
    if (null != view) {
      // Bottom space applies only to non-centred requests on a portrait display, judged by the
      // real size.
      if ((mGravity != Gravity.CENTER) && isPortrait()) {
        int bottomSpace = getBottomSpaceHeight(isCentralDialog, hasNavBar);
        WindowManager.LayoutParams windowParams0 = mWindow.getAttributes();
        // Navigation modes other than 2 get a coloured spacer view appended at the end of
        // parentPanel; its id lets updateBottomSpace find and resize it later. Mode 2 instead
        // lifts the window by the same height and adds no spacer.
        if (2 != ConfigUtils.getNavigationMode()) {
          View spaceView = new View(mContext);
          spaceView.setId((R.id.NXalert_dialog_bottom_space));
          spaceView.setBackgroundColor(
              mContext.getResources().getColor(R.color.nx_dialog_bottom_space_color));
          ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT,
              bottomSpace);
          view.addView(spaceView, view.getChildCount(), params);
        } else {
          windowParams0.y += bottomSpace;
        }
        applyWindowFlags(isCentralDialog, hasNavBar);
        // The private flags field is not public API, so it is read and written by reflection, with
        // two extra bits OR'd into the current value. Any failure is reported and the dialog
        // continues without them.
        try {
          Class<?> cls = windowParams0.getClass();
          Field field = cls.getDeclaredField("privateFlags");
          field.setAccessible(true);
          int flag = field.getInt(windowParams0);
          int value = flag | (1 << 24) | 64;
          field.set(windowParams0, value);
        } catch (Exception e) {
          ErrorReporter.report("AlertController",
              "addPrivateFlag failed.Fail msg is " + e.getMessage());
        }

        // For system alert, application overlay and window type 2303 below Android 10, the bottom
        // space is subtracted from y. In navigation mode 2 this cancels the lift added above.
        int type = windowParams0.type;
        boolean isOverlay =
            type == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                || type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                || type == 2303;
        if (isOverlay && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
          windowParams0.y -= bottomSpace;
        }

        mWindow.setAttributes(windowParams0);
      }
    }

    // Changes to this secure setting reach NavBarObserver, which schedules a bottom-space refresh
    // on mHandler.
    mContext.getContentResolver()
        .registerContentObserver(
            Settings.Secure.getUriFor("manual_hide_navigationbar"), false, mObserver);

    // These are saved for onConfigurationChanged, which acts only when the orientation differs
    // from this value and reuses this width.
    mIsPortrait = screenSize.x < screenSize.y;
    mDialogWidth = dialogWidth;
    //注册监听屏幕旋转的回调
    if (mComponentCallbacks == null) {
      mComponentCallbacks = new ConfigObserver(this);
      mContext.registerComponentCallbacks(mComponentCallbacks);
    }
    a.recycle();
    // These ids come from the content layout. topPanel, customPanel and contentPanel are used
    // without null checks, so every layout used here must define them.
    final ViewGroup contentPanel = (ViewGroup) mWindow.findViewById(R.id.contentPanel);

    ViewGroup topPanel = (ViewGroup) mWindow.findViewById(R.id.topPanel);

    final View buttonPanel = mWindow.findViewById(R.id.buttonPanel);

    final FrameLayout customPanel = (FrameLayout) mWindow.findViewById(R.id.customPanel);

    View customTopPanel = mWindow.findViewById(R.id.title_template);

    //如果有自定义的Title
    if (mCustomTitleView != null) {
      // Add the custom title view directly to the topPanel layout
      ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);

      // The custom title goes first in topPanel and the built-in template is hidden, so the title
      // text, line limit and icon settings have no effect here.
      topPanel.addView(mCustomTitleView, 0, lp);
      //Hide the title template
      LinearLayout.LayoutParams topPanelParams = (LinearLayout.LayoutParams) topPanel
          .getLayoutParams();
      topPanel.setLayoutParams(topPanelParams);
      customTopPanel.setVisibility(View.GONE);
    } else {
      final boolean hasTextTitle = !TextUtils.isEmpty(mTitle);
      // The icon view is looked up before the title check because both branches below change its
      // visibility.
      mIconView = (ImageView) mWindow.findViewById(android.R.id.icon);

      if (hasTextTitle) {
        /* Display the title if a title  is supplied, else hide it */
        mTitleView = (TextView) mWindow.findViewById(R.id.alertTitle);
        mTitleView.setText(mTitle);
        //最大标题行控制
        if (mMaxTitleLines > 0) {
          mTitleView.setMaxLines(mMaxTitleLines);
        }
        // Theme one fixes the title at 16 sp, except type 4, which then switches to the scaled
        // NXTD11 size.
        if (!AppThemeManager.isTypeTwo()) {
          mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
          //set custom title textSize for delete-alert-dialog type four
          if (mAlertType == 4) {
            setTextSizeFromRes(mContext, mTitleView, R.dimen.NXTD11);
          }
        }

        /* Do this last so that if the user has supplied any
        * icons we use them instead of the default ones. If the
        * user has specified 0 then make it disappear.
        */
        if (mIconRes != 0) {
          mIconView.setImageResource(mIconRes);
          mIconView.setVisibility(View.VISIBLE);
        } else if (mIconDrawable != null) {
          mIconView.setImageDrawable(mIconDrawable);
          mIconView.setVisibility(View.VISIBLE);
        } else {
          // Without an icon, theme one moves the icon's padding onto the title and sets the
          // template margins to 24 dp above and 12 dp below.
          mIconView.setVisibility(View.GONE);
          if (!AppThemeManager.isTypeTwo()) {
            mTitleView.setPadding(
                mIconView.getPaddingLeft(),
                mIconView.getPaddingTop(),
                mIconView.getPaddingRight(),
                mIconView.getPaddingBottom());
            LinearLayout.LayoutParams customTopPanelParams = (LinearLayout.LayoutParams) customTopPanel
                .getLayoutParams();
            int titleMarginTopNoIcon = CloudUtils3
                .dpToPxRounded(24.0F, mContext.getResources());
            int titleMarginBottomNoIcon = CloudUtils3
                .dpToPxRounded(12.0F, mContext.getResources());
            customTopPanelParams.setMargins(customTopPanelParams.leftMargin, titleMarginTopNoIcon,
                customTopPanelParams.rightMargin, titleMarginBottomNoIcon);
            customTopPanel.setLayoutParams(customTopPanelParams);
          }
        }
        // In theme two, the top panel gets equal top and bottom padding when there is no message
        // and no custom view; either one shrinks the bottom padding to the child margin. Bottom
        // dialogs use the horizontal margin dimension, and all others use the vertical one.
        if (AppThemeManager.isTypeTwo()) {
          int topPanelPadding;
          if (mGravity == Gravity.BOTTOM) {
            topPanelPadding = mContext.getResources()
                .getDimensionPixelSize(R.dimen.nx_dialog_margin_horizontal_theme2);
          } else {
            topPanelPadding = mContext.getResources()
                .getDimensionPixelSize(R.dimen.nx_dialog_margin_vertical_theme2);
          }
          if (TextUtils.isEmpty(mMessage)) {
            topPanel.setPadding(0, topPanelPadding, 0, topPanelPadding);
          } else {
            topPanel.setPadding(0, topPanelPadding, 0,
                mContext.getResources().getDimensionPixelSize(R.dimen.nx_dialog_child_margin_theme2));
          }
          if (mView != null || mViewLayoutResId != 0) {
            topPanel.setPadding(0, topPanelPadding, 0,
                mContext.getResources().getDimensionPixelSize(R.dimen.nx_dialog_child_margin_theme2));
          }
        }
      } else {
        // Hide the title template
        customTopPanel.setVisibility(View.GONE);
        mIconView.setVisibility(View.GONE);
        topPanel.setVisibility(View.GONE);
      }
    }

    // 设置按钮属性
    mButtonPositive = (Button) mWindow.findViewById(android.R.id.button1);
    // Every button gets the shared listener even when hidden; its visibility depends only on
    // whether its text is empty.
    mButtonPositive.setOnClickListener(mButtonHandler);
    setButtonTextSize(mContext, mButtonPositive);

    boolean hasPosBtn;
    if (TextUtils.isEmpty(mButtonPositiveText)) {
      mButtonPositive.setVisibility(View.GONE);
      hasPosBtn = false;
    } else {
      mButtonPositive.setText(mButtonPositiveText);
      mButtonPositive.setVisibility(View.VISIBLE);
      hasPosBtn = true;
    }

    mButtonNegative = (Button) mWindow.findViewById(android.R.id.button2);
    mButtonNegative.setOnClickListener(mButtonHandler);
    setButtonTextSize(mContext, mButtonNegative);

    boolean hasNegBtn;
    if (TextUtils.isEmpty(mButtonNegativeText)) {
      mButtonNegative.setVisibility(View.GONE);
      hasNegBtn = false;
    } else {
      mButtonNegative.setText(mButtonNegativeText);
      mButtonNegative.setVisibility(View.VISIBLE);
      hasNegBtn = true;
    }

    mButtonNeutral = (Button) mWindow.findViewById(android.R.id.button3);
    mButtonNeutral.setOnClickListener(mButtonHandler);
    setButtonTextSize(mContext, mButtonNeutral);
    // A neutral button that heads a dialog with no title, no message and a non-zero type gets
    // extra top space: the item padding dimension, or 10 dp for type 2. Its padding and minimum
    // height grow by that amount, and it gets the top-card background.
    int neutralPaddingTop = mContext.getResources()
        .getDimensionPixelSize(R.dimen.nx_dialog_item_padding_top);
    mContext.getResources().getDimensionPixelSize(R.dimen.nx_dialog_item_padding_top);
    if (TextUtils.isEmpty(mMessage) && TextUtils.isEmpty(mTitle) &&
        mAlertType != 0) {
      if (mAlertType == 2) {
        neutralPaddingTop = CloudUtils3.dpToPxRounded(10.0F, mContext.getResources());
      }
      mButtonNeutral.setPadding(mButtonNeutral.getPaddingLeft(),
          mButtonNeutral.getPaddingTop() + neutralPaddingTop,
          mButtonNeutral.getPaddingRight(),
          mButtonNeutral.getPaddingBottom());
      mButtonNeutral.setMinimumHeight(mButtonNeutral.getMinimumHeight() + neutralPaddingTop);
      mButtonNeutral.setMinHeight(mButtonNegative.getMinHeight());
      mButtonNeutral.setBackgroundResource(R.drawable.nx_color_delete_alert_dialog_top);
    } else {
      mButtonNeutral.setPadding(mButtonNeutral.getPaddingLeft(), mButtonNeutral.getPaddingTop(),
          mButtonNeutral.getPaddingRight(), mButtonNeutral.getPaddingBottom());
    }
    boolean hasNeutralBtn;
    if (TextUtils.isEmpty(mButtonNeutralText)) {
      mButtonNeutral.setVisibility(View.GONE);
      hasNeutralBtn = false;
    } else {
      mButtonNeutral.setText(mButtonNeutralText);
      mButtonNeutral.setVisibility(View.VISIBLE);
      hasNeutralBtn = true;
    }
    // Centred dialogs start with both dividers hidden and all buttons in the centre colour list.
    // The dividers are shown again below according to which buttons exist, and theme one also
    // bolds the positive button.
    ColorStateList csl;
    csl = AppCompatResources
        .getColorStateList(mContext, R.color.nx_dialog_button_text_color_center);
    if (mGravity == Gravity.CENTER) {
      mDividerLeft = (ImageView) mWindow.findViewById(R.id.iv_button_divider_1);
      mDividerRight = (ImageView) mWindow.findViewById(R.id.iv_button_divider_2);
      if (null != mDividerLeft) {
        mDividerLeft.setVisibility(View.GONE);
      }
      if (null != mDividerRight) {
        mDividerRight.setVisibility(View.GONE);
      }
      mButtonNeutral.setTextColor(csl);
      mButtonPositive.setTextColor(csl);
      mButtonNegative.setTextColor(csl);
      if (!AppThemeManager.isTypeTwo() && null != mButtonPositive) {

        TextStyleHelper.setBold(mButtonPositive, true);
      }
    }
    // Theme two bolds all three buttons and sizes them from NXTD06, replacing the size set by
    // setButtonTextSize above.
    if (AppThemeManager.isTypeTwo()) {
      applyButtonTextStyle();
      int buttonTextSize = R.dimen.NXTD06;
      if (mButtonNegative != null) {
        setTextSizeFromRes(mContext, mButtonNegative, buttonTextSize);
      }
      if (mButtonNeutral != null) {
        setTextSizeFromRes(mContext, mButtonNeutral, buttonTextSize);
      }
      if (mButtonPositive != null) {
        setTextSizeFromRes(mContext, mButtonPositive, buttonTextSize);
      }
    }
    // Left and right backgrounds are swapped for right-to-left locales, so the button on the
    // visual left still gets the left background.
    Drawable rBtnBg = mRightButtonBackground;
    Drawable lBtnBg = mLeftButtonBackground;
    if (mAlertType == 2 || mAlertType == 3) {
      mWindow.findViewById(R.id.color_delete_alert_dialog_divider);
    }
    if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
      rBtnBg = mLeftButtonBackground;
      lBtnBg = mRightButtonBackground;
    }
    // A lone button only has its margins or gravity adjusted. Two or three buttons in a centred
    // dialog get left and right backgrounds plus dividers; for example, positive with negative
    // gives positive the right background, negative the left, and shows one divider.
    if (hasPosBtn && !hasNegBtn && !hasNeutralBtn) {
      adjustButtonLayout(mButtonPositive, true);
    } else if (!hasPosBtn && hasNegBtn && !hasNeutralBtn) {
      adjustButtonLayout(mButtonNegative, true);
    } else if (!hasPosBtn && !hasNegBtn && hasNeutralBtn) {
      adjustButtonLayout(mButtonNeutral, true);
    } else if (mGravity == Gravity.CENTER) {
      if (hasPosBtn && hasNegBtn && !hasNeutralBtn) {
        mButtonPositive.setBackgroundDrawable(rBtnBg);
        mButtonNegative.setBackgroundDrawable(lBtnBg);
        if (null != mDividerLeft) {
          mDividerLeft.setVisibility(View.VISIBLE);
        }
      } else if (hasPosBtn && !hasNegBtn && hasNeutralBtn) {
        mButtonPositive.setBackgroundDrawable(rBtnBg);
        mButtonNeutral.setBackgroundDrawable(lBtnBg);
        if (null != mDividerLeft) {
          mDividerLeft.setVisibility(View.VISIBLE);
        }
      } else if (!hasPosBtn && hasNegBtn && hasNeutralBtn) {
        mButtonNegative.setBackgroundDrawable(lBtnBg);
        mButtonNeutral.setBackgroundDrawable(rBtnBg);
        if (null != mDividerLeft) {
          mDividerLeft.setVisibility(View.VISIBLE);
        }
      } else if (hasPosBtn && hasNegBtn && hasNeutralBtn) {
        mButtonNegative.setBackgroundDrawable(lBtnBg);
        if (!AppThemeManager.isTypeTwo()) {
          mButtonNeutral.setBackgroundResource(R.drawable.nx_color_btn_colorful_white_middle);
        }
        mButtonPositive.setBackgroundDrawable(rBtnBg);
        if (null != mDividerLeft) {
          mDividerLeft.setVisibility(View.VISIBLE);
        }
        if (null != mDividerRight) {
          mDividerRight.setVisibility(View.VISIBLE);
        }
      }
    }
    // Local mask with the same bit values as FLAG_BUTTON1 to FLAG_BUTTON3. It goes to
    // ButtonLayoutListener, attached to the global layout of the positive button's view tree, so
    // it runs after layout.
    int BIT_BUTTON_POSITIVE = 1;
    int BIT_BUTTON_NEGATIVE = 2;
    int BIT_BUTTON_NEUTRAL = 4;
    int whichButtons = 0;
    if (hasPosBtn) {
      whichButtons = whichButtons | BIT_BUTTON_POSITIVE;
    }
    if (hasNegBtn) {
      whichButtons = whichButtons | BIT_BUTTON_NEGATIVE;
    }
    if (hasNeutralBtn) {
      whichButtons = whichButtons | BIT_BUTTON_NEUTRAL;
    }
    mButtonPositive
        .getViewTreeObserver()
        .addOnGlobalLayoutListener(
            new ButtonLayoutListener(this, whichButtons));

    // Theme one forces the negative and neutral text to opaque black, except for types 2, 4 and 5.
    // Explicit colours below override this.
    if (!AppThemeManager.isTypeTwo()) {
      if (mAlertType != 4 &&
          mAlertType != 2 &&
          mAlertType != 5) {
        mButtonNegative.setTextColor(0xff000000);
        mButtonNeutral.setTextColor(0xff000000);
      }
    }

    // A colour of 0 counts as unset, so only colours given through the setters or AlertParams
    // replace the defaults.
    if (mNeutralTextColor != 0) {
      mButtonNeutral.setTextColor(mNeutralTextColor);
    }
    if (mNegativeTextColor != 0) {
      mButtonNegative.setTextColor(mNegativeTextColor);
    }
    if (mPositiveTextColor != 0) {
      mButtonPositive.setTextColor(mPositiveTextColor);
    }
    boolean hasButtons = whichButtons != 0;
    // The message area is handled only when the layout has both the message view and the
    // NestedScrollView.
    mMessageView = mWindow.findViewById(android.R.id.message);
    if (mMessageView != null) {
      mScrollView = mWindow.findViewById(R.id.scrollView);
      if (mScrollView != null) {
        mScrollView.setFocusable(false);

        CharSequence message = mMessage;
        int messageLineCount = mMessageLineCount;
        mMessageView.setText(message);

        LinearLayout.LayoutParams messagePanelParams = (LinearLayout.LayoutParams) mScrollView
            .getLayoutParams();
        // With a line count, the scroll view height is fixed to its padding, plus the lines times
        // the line height, plus 10 dp. For example, no padding, 3 lines of 60 px and density 3
        // give 3 * 60 + 30 = 210 px.
        if (messageLineCount > 0) {
          int mLineHeight = mMessageView.getLineHeight();
          int scrollViewMinHeight = mScrollView.getPaddingTop() + messageLineCount * mLineHeight
              + mScrollView.getPaddingBottom()
              + CloudUtils3.dpToPxRounded(10.0F, mContext.getResources());
          messagePanelParams.height = scrollViewMinHeight;
        } else if (mAlertType == 3
            && sMessageScrollable) {
          messagePanelParams.height = 0;
          messagePanelParams.weight = 0.98F;
        }

        // Message size: centred dialogs use NXTD06 in theme two or NXTD07 in theme one. Other
        // dialogs use NXTD07 for type 4 and nx_font_size_15 otherwise.
        int messageResId = R.dimen.nx_font_size_15;
        if (mGravity == Gravity.CENTER) {
          messageResId = AppThemeManager.isTypeTwo() ? R.dimen.NXTD06 : R.dimen.NXTD07;
        } else if (mAlertType == 4) {
          messageResId = R.dimen.NXTD07;
        }
        setTextSizeFromRes(mContext, mMessageView, messageResId);
        // Type 3 lays out the message and the list together in contentPanel. The divider and
        // listPanel found here are removed whenever the message area is replaced.
        if (mAlertType == 3) {
          View option_divider = contentPanel.findViewById(R.id.option_dialog_divider);
          LinearLayout listPanel = (LinearLayout) contentPanel.findViewById(R.id.listPanel);
          if (sMessageScrollable) {
            if (!mListPanelFixed) {
              if (listPanel != null) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listPanel
                    .getLayoutParams();
                params.height = 0;
                params.weight = 1.0F;
                listPanel.setPadding(0, 0, 0, 0);
              }
            } else {
              if (mScrollView != null) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mScrollView
                    .getLayoutParams();
                mScrollView.setPadding(
                    mScrollView.getPaddingLeft(),
                    mScrollView.getPaddingTop(),
                    mScrollView.getPaddingRight(),
                    mContext.getResources().getDimensionPixelSize((R.dimen.nx_dialog_message_long_padding_bottom)));
                params.weight = 0.0F;
              }
              if (listPanel != null) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listPanel
                    .getLayoutParams();
                params.height = 0;
                params.weight = 1.0F;
              }
            }
          }

          // RecyclerViews replace the message, divider and list panel entirely, so those views
          // must exist in the layout. In landscape they are wrapped in a vertical LinearLayout
          // inside a ScrollView with 50 px top padding and no overscroll, so both scroll together;
          // in portrait they go straight into the parent.
          if (mRecyclerView != null) {
            ViewGroup parent = detachMessageView(mMessageView, mScrollView, listPanel, option_divider);
            // landscape
            if (!isPortrait()) {
              LinearLayout layout = new LinearLayout(mContext);
              layout.setOrientation(LinearLayout.VERTICAL);
              addContentViews(mContext, layout, mRecyclerView, mSecondaryRecyclerView);

              ScrollView scrollView = new ScrollView(mContext);
              scrollView.setPadding(0, 50, 0, 0);
              scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
              scrollView.setVerticalScrollBarEnabled(false);
              scrollView
                  .addView(layout, new ViewGroup.LayoutParams(
                      ViewGroup.LayoutParams.MATCH_PARENT,
                      ViewGroup.LayoutParams.WRAP_CONTENT));
              parent.addView(scrollView);
            } else {
              addContentViews(mContext, parent, mRecyclerView, mSecondaryRecyclerView);
            }
          } else if (mListView != null) {
            // With a list but no message, the list takes the place of the message area and fills
            // the parent. With a message, the list goes into listPanel below it.
            if (mMessage == null) {
              final ViewGroup parent = detachMessageView(mMessageView, mScrollView, listPanel, option_divider);
              parent.addView(mListView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
              if (!sMessageScrollable) {
                if (mScrollView != null) {
                  LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mScrollView
                      .getLayoutParams();
                  params.weight = 0.0F;
                }
              }
              if (listPanel != null) {
                listPanel.addView(mListView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
              }
            }
          }
          // contentPanel is hidden when type 3 has neither a message nor any list.
          if (mMessage == null && mListView == null && mRecyclerView == null) {
            contentPanel.setVisibility(View.GONE);
          }
        } else if (mMessage != null) {
          switch (mAlertType) {
            case 4:
              mMessageView.getViewTreeObserver().addOnGlobalLayoutListener(
                  new TitleGravityListener(this));
              break;
            case 0:
              mMessageView
                  .getViewTreeObserver()
                  .addOnGlobalLayoutListener(new MessageLineGravityListener(this));
              break;
          }
        } else {
          // With no message, the scroll view is swapped for the list at the same child index,
          // which keeps the sibling order. If there is no list, contentPanel is hidden.
          mMessageView.setVisibility(View.GONE);
          mScrollView.removeView(mMessageView);
          if (mListView != null) {
            ViewGroup oldParent = (ViewGroup) mScrollView.getParent();
            int index = oldParent.indexOfChild(mScrollView);
            oldParent.removeViewAt(index);
            oldParent.addView(mListView, index, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
          } else {
            contentPanel.setVisibility(View.GONE);
          }
        }
        // In theme two with a title, the message scroll view loses its top padding. Its bottom
        // padding is dropped when a list follows and set to the vertical margin otherwise.
        if (AppThemeManager.isTypeTwo() && !TextUtils.isEmpty(mTitle)) {
          if (mListView != null || mRecyclerView != null) {
            mScrollView.setPadding(
                mScrollView.getPaddingLeft(),
                0,
                mScrollView.getPaddingRight(),
                0);
          } else {
            mScrollView.setPadding(
                mScrollView.getPaddingLeft(),
                0,
                mScrollView.getPaddingRight(),
                mContext.getResources().getDimensionPixelSize(R.dimen.nx_dialog_margin_vertical_theme2));
          }
        }

        // The content image and close icon are looked up only inside the message-area branch. The
        // close icon sends message 100 through the shared click listener.
        mContentImageView = mWindow.findViewById(R.id.content_img);
        if (mContentImageView != null) {
          if (mContentImageRes != 0) {
            mContentImageView.setVisibility(View.VISIBLE);
            mContentImageView.setImageResource(mContentImageRes);
          }
          mDialogClose = mWindow.findViewById(R.id.dialog_close);
          if (mDialogClose != null) {
            mCloseMessage = Message.obtain(mHandler, 100);
            mDialogClose.setOnClickListener(mButtonHandler);
          }
        }
      }
    }

    // Cleanup unused views
    if (!hasButtons) {
      buttonPanel.setVisibility(View.GONE);
      View textSpacerNoButtons = mWindow.findViewById(R.id.textSpacerNoButtons);
      if (textSpacerNoButtons != null) {
        textSpacerNoButtons.setVisibility(View.VISIBLE);
      }
    }

    // Fill in the specified custom view
    View embeddedView = mView;
    // A view from setView wins. Otherwise the layout resource is inflated with customPanel
    // supplying the layout params, but without attaching to it.
    if (null == embeddedView && this.mViewLayoutResId != 0) {
      LayoutInflater inflater = LayoutInflater.from(mContext);
      embeddedView = inflater.inflate(mViewLayoutResId, customPanel, false);
    }
    boolean isContentPanelVisible = embeddedView != null;
    // FLAG_ALT_FOCUSABLE_IM is set only when no text editor is found, neither in the custom view
    // nor in the window's current views. A dialog with an editable field keeps its normal
    // input-method behaviour.
    if (!isContentPanelVisible || !containsTextEditor(embeddedView)) {
      if (!containsTextEditor(mWindow.getDecorView())) {
        mWindow.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
      }
    }
    if (isContentPanelVisible) {
      FrameLayout customFrame = (FrameLayout) mWindow.findViewById(R.id.custom);
      // A View may have only one parent, so the custom view is first removed from any earlier one;
      // adding it while still attached would throw.
      if (embeddedView.getParent() != null) {
        ViewGroup oldParent = (ViewGroup) embeddedView.getParent();
        oldParent.removeView(embeddedView);
      }
      customFrame.addView(embeddedView, new ViewGroup.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT));
      // Spacing applies only when setViewWithSpacing was used; otherwise the frame keeps its
      // layout padding.
      if (mViewSpacingSpecified) {
        customFrame.setPadding(mViewSpacingLeft, mViewSpacingTop, mViewSpacingRight,
            mViewSpacingBottom);
      }
      // With a list present, customPanel gets weight 0, so the list receives the spare height.
      if (mListView != null) {
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) customPanel
            .getLayoutParams();
        params.weight = 0;
      }
    } else {
      customPanel.setVisibility(View.GONE);
    }

    if (mListView != null) {
      final ListAdapter adapter = mListAdapter;
      if (adapter != null) {
        mListView.setAdapter(adapter);
        // An item above -1 is checked and scrolled into view.
        int checkItem = mCheckedItem;
        if (checkItem > -1) {
          mListView.setItemChecked(checkItem, true);
          mListView.setSelection(checkItem);
        }
        mListView.setDivider(null);
        // Types 5 and 6 get computed list heights, which onConfigurationChanged recomputes on
        // rotation.
        if (mAlertType == 5 || mAlertType == 6) {
          boolean isPortrait0 = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
          // Here orientation comes from the configuration, matching onConfigurationChanged.
          setListHeight(mListView, mListAdapter, isPortrait0);
          mListView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        }
      }
    }

    // The listener receives contentPanel so it can react when the panel attaches or detaches.
    contentPanel.addOnAttachStateChangeListener(new DialogAttachStateListener(this, contentPanel));
    if (mAlertType == 2
        || mAlertType == 3) {
      if (null != buttonPanel) {
        buttonPanel.setBackgroundDrawable(null);
      }
    }
    // Both calls read the window gravity set earlier in this method, so they run last.
    updateBackground();
    updateBottomSpace();
  }

  /**
   * Styles parentPanel only when it is a ColorGradientLinearLayout. Centred windows get the centre
   * radius, a shadow and all corners rounded. Other windows get top corners only and no shadow,
   * with a 16 dp radius for type 3 with two recycler rows and the bottom radius otherwise.
   */
  private void updateBackground() {
    View view = mWindow.findViewById(R.id.parentPanel);
    if ((view != null) && ((view instanceof ColorGradientLinearLayout))) {
      ColorGradientLinearLayout bgView = (ColorGradientLinearLayout) view;
      if (0 != mDialogBackgroundColor) {
        bgView.setCustomBackgroundColor(mDialogBackgroundColor);
      }
      if (mWindow.getAttributes().gravity == Gravity.CENTER) {
        bgView.setBackgroundRadius(mCenterBackgroundRadius);
        bgView.setHasShadow(true);
        bgView.setCornerStyle(ColorGradientLinearLayout.CORNER_STYLE_ALL);
      } else {
        if (mAlertType == 3 && mRecyclerView != null
            && mSecondaryRecyclerView != null) {
          bgView.setBackgroundRadius(
              CloudUtils3.dpToPxRounded(16.0f, mContext.getResources()));
        } else {
          bgView.setBackgroundRadius(mBottomBackgroundRadius);
        }
        bgView.setHasShadow(false);
        bgView.setCornerStyle(ColorGradientLinearLayout.CORNER_STYLE_TOP);
      }
    }
  }

  /**
   * Clears the layout resource and any spacing, so setupDialog uses this view as given.
   */
  public void setView(View view) {
    mView = view;
    mViewLayoutResId = 0;
    mViewSpacingSpecified = false;
  }

  /**
   * Bolds whichever buttons exist; before setupDialog all three are null and nothing changes.
   */
  public void applyButtonTextStyle() {
    if (mButtonPositive != null) {
      TextStyleHelper.setBold(mButtonPositive, true);
    }
    if (mButtonNegative != null) {
      TextStyleHelper.setBold(mButtonNegative, true);
    }
    if (mButtonNeutral != null) {
      TextStyleHelper.setBold(mButtonNeutral, true);
    }
  }

  public int getAlertType() {
    return mAlertType;
  }

  /**
   * 底部三个按钮的布局处理
   */
  public void arrangeButtons(int whichButtons) {
    // Switches the button bar to a vertical stack. For two or three buttons in the FLAG_BUTTON
    // mask, the container is emptied and refilled in a fixed order, each button is restyled, and
    // middle or bottom backgrounds are assigned. A single-bit mask only changes the panel and
    // container params.
    View buttonPanel = mWindow.findViewById(R.id.buttonPanel);
    LinearLayout.LayoutParams newParams = (LinearLayout.LayoutParams) buttonPanel.getLayoutParams();
    newParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
    newParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
    buttonPanel.setPadding(0, 0, 0, mContext.getResources().getDimensionPixelSize(R.dimen.nx_dialog_divider_margin_top));
    LinearLayout container = (LinearLayout) mButtonPositive.getParent();
    container.setOrientation(LinearLayout.VERTICAL);
    container.setLayoutParams(new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    if (whichButtons == (FLAG_BUTTON1 | FLAG_BUTTON2)) {
      styleButton(mButtonPositive);
      styleButton(mButtonNegative);
      container.removeAllViews();
      container.addView(mButtonPositive);
      container.addView(mButtonNegative);
    } else if (whichButtons == (FLAG_BUTTON1 | FLAG_BUTTON3)) {
      styleButton(mButtonPositive);
      styleButton(mButtonNeutral);
      container.removeAllViews();
      container.addView(mButtonPositive);
      container.addView(mButtonNeutral);
    } else if (whichButtons == (FLAG_BUTTON2 | FLAG_BUTTON3)) {
      styleButton(mButtonNegative);
      styleButton(mButtonNeutral);
      container.removeAllViews();
      container.addView(mButtonNegative);
      container.addView(mButtonNeutral);
    } else if (whichButtons == (FLAG_BUTTON1 | FLAG_BUTTON2 | FLAG_BUTTON3)) {
      styleButton(mButtonNegative);
      styleButton(mButtonNeutral);
      styleButton(mButtonPositive);
      container.removeAllViews();
      container.addView(mButtonPositive);
      container.addView(mButtonNegative);
      container.addView(mButtonNeutral);
    }
    if (whichButtons == (FLAG_BUTTON1 | FLAG_BUTTON2)) {
      mButtonPositive.setBackgroundDrawable(mVerticalMiddleButtonBackground);
      mButtonNegative.setBackgroundDrawable(mVerticalBottomButtonBackground);
    } else if (whichButtons == (FLAG_BUTTON1 | FLAG_BUTTON3)) {
      mButtonPositive.setBackgroundDrawable(mVerticalMiddleButtonBackground);
      mButtonNeutral.setBackgroundDrawable(mVerticalBottomButtonBackground);
    } else if (whichButtons == (FLAG_BUTTON2 | FLAG_BUTTON3)) {
      mButtonNegative.setBackgroundDrawable(mVerticalBottomButtonBackground);
      mButtonNeutral.setBackgroundDrawable(mVerticalMiddleButtonBackground);
    } else if (whichButtons == (FLAG_BUTTON1 | FLAG_BUTTON2 | FLAG_BUTTON3)) {
      mButtonPositive.setBackgroundDrawable(mVerticalMiddleButtonBackground);
      // The neutral button gets its own drawable from the constant state, because one Drawable
      // instance on two views would share bounds and state.
      mButtonNeutral.setBackgroundDrawable(mVerticalMiddleButtonBackground.getConstantState().newDrawable());
      mButtonNegative.setBackgroundDrawable(mVerticalBottomButtonBackground);
    }
    View lineOne = mWindow.findViewById(R.id.iv_button_content_divider);
    View lineTwo = mWindow.findViewById(R.id.iv_security_button_content_divider);
    // The security divider is shown if the layout has one. Otherwise the content divider is shown
    // with an NXM8 top margin when a custom view is set, and made invisible with no margin when
    // none is set.
    if (null != lineTwo) {
      lineTwo.setVisibility(View.VISIBLE);
    } else if (null != lineOne) {
      int topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.NXM8);
      LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lineOne.getLayoutParams();
      if (null != mView) {
        params.topMargin = topMargin;
        lineOne.setVisibility(View.VISIBLE);
      } else if (null == mView) {
        params.topMargin = 0;
        lineOne.setVisibility(View.INVISIBLE);
      }
    }
  }

  public void setDialogBackgroundColor(int dialogBackgroundColor) {
    mDialogBackgroundColor = dialogBackgroundColor;
  }

  public void setContentImageRes(int imageRes) {
    mContentImageRes = imageRes;
  }

  /**
   * 设置某些Flag
   *
   * @param isCentralDialog 是否是居中弹窗
   * @param hasNavBar 是否有导航栏
   */
  private void applyWindowFlags(boolean isCentralDialog, boolean hasNavBar) {
    // Centred dialogs clear the no-limits, system-bar-background and fullscreen flags. Non-centred
    // dialogs with a navigation bar get a white bar, an opaque navigation area and full-screen
    // layout. Non-centred dialogs without a bar are left unchanged.
    if (isCentralDialog) {
      mWindow.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
      mWindow.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      mWindow.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    } else if (hasNavBar) {
      mWindow.setNavigationBarColor(0xffffffff);
      mWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
      mWindow.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
      mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      mWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

      // Theme one on API 26 and later, and theme two on API 26 exactly, set only the light
      // navigation bar flag. Theme two on API 29 and later also lays out behind the navigation
      // bar, and theme two on API 27 or 28 changes nothing here.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !AppThemeManager.isTypeTwo()) {
        mWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
      } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && AppThemeManager.isTypeTwo()) {
        mWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AppThemeManager.isTypeTwo()) {
        mWindow.getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
      }
    }
  }

  public void setAlertType(int alertType) {
    mAlertType = alertType;
  }

  /**
   * 设置取消按钮的文字颜色
   *
   * @param color 文字颜色
   */
  public void setNegativeTextColor(int color) {
    mNegativeTextColor = color;
  }

  /**
   * Scans a views descendants to see if any of them are an instance of {@link android.widget.EditText}.
   *
   * @param v The view to inspect.
   * @return <code>true</code> if a descendant of the view may be editable.
   */
  static boolean containsTextEditor(View v) {
    // Depth-first search that stops at the first view whose onCheckIsTextEditor is true. Children
    // are visited from last to first, and a non-group view that is not an editor gives false.
    if (v.onCheckIsTextEditor()) {
      return true;
    }

    if (!(v instanceof ViewGroup)) {
      return false;
    }

    ViewGroup vg = (ViewGroup) v;
    for (int i = vg.getChildCount(); i > 0; ) {
      i--;
      if (containsTextEditor(vg.getChildAt(i))) {
        return true;
      }
    }
    return false;
  }

  /**
   * Clears any drawable so the resource takes precedence. Once the icon view exists, the image is
   * updated, and id 0 hides the icon.
   */
  public void setIconRes(int id) {
    mIconDrawable = null;
    mIconRes = id;
    if (mIconView != null) {
      if (id != 0) {
        mIconView.setImageResource(mIconRes);
      } else {
        mIconView.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Acts only when the configuration orientation differs from mIsPortrait and the window is
   * attached; every other call is passed to ErrorReporter. Only bottom-gravity dialogs are
   * re-placed, using the real display size to pick the portrait or landscape settings.
   */
  private void onConfigurationChanged(Configuration newConfig) {
    boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;

    WindowManager.LayoutParams windowParams = mWindow.getAttributes();
    if (isPortrait != mIsPortrait && mWindow.getDecorView().isAttachedToWindow()) {
      mIsPortrait = isPortrait;
      if (mGravity == Gravity.BOTTOM) {
        Point screenSize = getRealSize();
        if (screenSize.x < screenSize.y) {
          mWindow.setGravity(Gravity.CENTER | Gravity.BOTTOM);
          mWindow.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
              | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
              | WindowManager.LayoutParams.FLAG_FULLSCREEN);
          // Width reuses the value from setupDialog, and y moves back by the 10 px that landscape
          // placement added.
          windowParams.width = mDialogWidth;
          windowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
          windowParams.y -= 10;
        } else {
          mWindow.setGravity(Gravity.CENTER);
          mWindow.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
              | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
              | WindowManager.LayoutParams.FLAG_FULLSCREEN);
          windowParams.width = mDialogWidth;
          windowParams.height = mContext.getResources()
              .getDimensionPixelSize(R.dimen.nx_dialog_central_max_height);
          windowParams.y += 10;
        }
        mWindow.setAttributes(windowParams);
        updateBackground();
        updateBottomSpace();
      }
      // The list height of types 5 and 6 depends on orientation, so it is recomputed and a layout
      // pass is requested.
      if (mAlertType == 5 || mAlertType == 6) {
        setListHeight(mListView, mListAdapter, isPortrait);
        mWindow.getDecorView().requestLayout();
      }
    } else {
      ErrorReporter.report("AlertController", "Window destruction causes the dialog to leak");
    }
  }

  /**
   * Stores the title for setupDialog and updates the title view if it has already been created.
   */
  public void setTitle(CharSequence title) {
    mTitle = title;
    if (mTitleView != null) {
      mTitleView.setText(title);
    }
  }

  public void setCustomTitle(View customTitleView) {
    mCustomTitleView = customTitleView;
  }

  /**
   * Returns 0 when the attribute does not resolve, since a new TypedValue starts with resourceId
   * 0. AlertParams passes the result to setIconRes, where 0 hides the icon.
   */
  public int getResourceIdFromAttr(int attrId) {
    TypedValue outValue = new TypedValue();
    mContext.getTheme().resolveAttribute(attrId, outValue, true);
    return outValue.resourceId;
  }

  /**
   * Key events go to the message's NestedScrollView so keys can scroll the message. Without a
   * scroll view, the event is reported as unhandled.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    return (null != mScrollView) && mScrollView.executeKeyEvent(event);
  }

  public boolean onKeyUp(int keyCode, KeyEvent event) {
    return (null != mScrollView) && mScrollView.executeKeyEvent(event);
  }

  /**
   * Does nothing without a list or an adapter. Portrait heights are rows times item height plus
   * top padding, plus one extra height per non-empty summary. In landscape, lists of more than
   * three items are capped by the real display height.
   */
  private void setListHeight(ListView listView, ListAdapter adapter, boolean isPortrait) {
    if (listView == null) {
      return;
    }
    if (adapter == null) {
      return;
    }
    ViewGroup.LayoutParams params = listView.getLayoutParams();
    if (params == null) {
      params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    int count = adapter.getCount();
    int itemHeight = mContext.getResources()
        .getDimensionPixelSize(R.dimen.nx_delete_dialog_list_item_single_height);
    int moreItemHeight = mContext.getResources()
        .getDimensionPixelSize(R.dimen.nx_delete_dialog_list_item_double_height_more);
    int paddingHeight = mContext.getResources()
        .getDimensionPixelSize(R.dimen.nx_dialog_item_padding_top);
    if (isPortrait) {
      int notEmptyCount = 0;
      // Type 5 with more than 5 items shows 6 rows with a 50 dp fading edge and counts the
      // summaries of the first 5 only. For example, item 150 px, padding 24 px, extra 60 px and 2
      // summaries give 150 * 5 + 24 + 150 + 60 * 2 = 1044 px.
      if (count > 5 && mAlertType == 5) {
        listView.setFadingEdgeLength(CloudUtils3.dpToPxRounded(50.0f, mContext.getResources()));
        notEmptyCount = countNonEmptyItems(5);
        params.height = itemHeight * 5 + paddingHeight + itemHeight;
      } else if (count > 6 && mAlertType == 6) {
        notEmptyCount = countNonEmptyItems(6);
        params.height = itemHeight * 6 + paddingHeight + itemHeight / 2
            + CloudUtils3.dpToPxRounded(6.0f, mContext.getResources());
      } else {
        // Otherwise every row is counted, and the summary count uses the adapter count, clipped to
        // the length of the summaries array.
        notEmptyCount = countNonEmptyItems(count);
        params.height = itemHeight * count + paddingHeight;
      }
      params.height = params.height + (moreItemHeight * notEmptyCount);
    } else {
      // Landscape fits the rows that the real height holds, minus four. For example, height 1080
      // and item 150 give 1080 / 150 - 4 = 3 rows, which is 3 * 150 + 24 = 474 px for type 6 and
      // 474 + 75 = 549 px otherwise. Three or fewer items wrap their content.
      if (count > 3) {
        int height = getRealSize().y;
        int lineCount = height / itemHeight - 4;
        if (mAlertType == 6) {
          params.height = lineCount * itemHeight + paddingHeight;
        } else {
          params.height = lineCount * itemHeight + paddingHeight + itemHeight / 2;
        }
      } else {
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      }
    }
    listView.setLayoutParams(params);
  }

  /**
   * 构造Dialog构造函数::非GridView的Alert
   *
   * @param context 上下文
   * @param dialog  构造dialog
   * @param window  构造window
   * @param type    构造类型
   */
  public AlertController(Context context, AppCompatDialog dialog, Window window, int type) {
    // Runs the base constructor, then replaces the styled layout by alert type. Types 2 and 5
    // share a layout, and type 0 or any other value keeps the styled default.
    this(context, dialog, window);
    setAlertType(type);
    switch (mAlertType) {
      case 1:
        mAlertLayoutRes = R.layout.nx_color_support_delete_alert_dialog_one;
        break;
      case 2:
      case 5:
        mAlertLayoutRes = !AppThemeManager.isTypeTwo()
            ? R.layout.nx_color_support_delete_alert_dialog_two
            : R.layout.nx_color_support_delete_alert_dialog_two_theme2;
        break;
      case 3:
        mAlertLayoutRes =
            !AppThemeManager.isTypeTwo()
                ? R.layout.nx_color_support_delete_alert_dialog_three_theme1
                : R.layout.nx_color_support_delete_alert_dialog_three_theme2;
        break;
      case 4:
        mAlertLayoutRes = !AppThemeManager.isTypeTwo()
            ? R.layout.nx_delete_alert_dialog_four
            : R.layout.nx_delete_alert_dialog_four_theme2;
        break;
      case 6:
        mAlertLayoutRes = !AppThemeManager.isTypeTwo()
            ? R.layout.nx_color_support_delete_alert_dialog_six_theme1
            : R.layout.nx_color_support_delete_alert_dialog_six_theme2;
        break;
      default:
        break;
    }
  }

  /**
   * Centred dialogs need no bottom space. With a navigation bar, the platform's
   * navigation_bar_height dimension is looked up by name; otherwise the default bottom padding is
   * used.
   */
  private int getBottomSpaceHeight(boolean isCentralDialog, boolean hasNavBar) {
    int result;
    if (isCentralDialog) {
      result = 0;
    } else if (hasNavBar) {
      Resources resources = mContext.getResources();
      result = resources
          .getDimensionPixelSize(resources.getIdentifier("navigation_bar_height", "dimen", "android"));
    } else {
      result = mDefaultPaddingBottom;
    }
    return result;
  }

  //Show a description message
  public void setMessage(CharSequence message) {
    // Stores the message and, once the message view exists, updates its text and size: type 0 uses
    // NXTD06 or NXTD07 by theme, and other types use nx_font_size_15.
    mMessage = message;
    if (mMessageView != null) {
      mMessageView.setText(message);
      if (mAlertType == 0) {
        if (AppThemeManager.isTypeTwo()) {
          setTextSizeFromRes(mContext, mMessageView, R.dimen.NXTD06);
        } else {
          setTextSizeFromRes(mContext, mMessageView, R.dimen.NXTD07);
        }
      } else {
        setTextSizeFromRes(mContext, mMessageView, R.dimen.nx_font_size_15);
      }
    }
  }

  /**
   * Sets a custom view along with some padding left, top, right, bottom.
   */
  public void setViewWithSpacing(View view, int left, int top, int right,
      int bottom) {
    // Like setView, but setupDialog will also pad the custom frame with these four values.
    mView = view;
    mViewLayoutResId = 0;
    mViewSpacingSpecified = true;
    mViewSpacingLeft = left;
    mViewSpacingTop = top;
    mViewSpacingRight = right;
    mViewSpacingBottom = bottom;
  }

  /**
   * 设置按钮 当前按钮包含三种按钮状态
   *
   * @param whichButton 按钮类型
   * @param text 按钮文案
   * @param listener 点击事件监听
   * @param msg 消息
   */
  public void setButton(int whichButton, CharSequence text,
      DialogInterface.OnClickListener listener, Message msg) {
    // Without an explicit message, a listener is wrapped in a handler message with what set to the
    // button constant and obj set to the listener, which AlertHandler casts back. A null listener
    // and a null message leave the button with text but no message. A repeat call replaces both,
    // and unknown buttons throw IllegalArgumentException.
    if (msg == null && listener != null) {
      msg = mHandler.obtainMessage(whichButton, listener);
    }

    switch (whichButton) {
      case DialogInterface.BUTTON_POSITIVE:
        mButtonPositiveText = text;
        mButtonPositiveMessage = msg;
        break;
      case DialogInterface.BUTTON_NEGATIVE:
        mButtonNegativeText = text;
        mButtonNegativeMessage = msg;
        break;
      case DialogInterface.BUTTON_NEUTRAL:
        mButtonNeutralText = text;
        mButtonNeutralMessage = msg;
        break;
      default:
        throw new IllegalArgumentException("Button does not exist");
    }
  }

  /**
   * @param icon 标题图标，为null时隐藏图标
   */
  public void setIcon(Drawable icon) {
    // Clears the resource id so the drawable takes precedence in setupDialog. A null icon hides an
    // existing icon view.
    mIconDrawable = icon;
    mIconRes = 0;

    if (mIconView != null) {
      if (icon != null) {
        mIconView.setImageDrawable(icon);
      } else {
        mIconView.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Returns null for unknown values, and for every button until setupDialog has looked them up.
   */
  public Button getButton(int whichButton) {
    switch (whichButton) {
      case DialogInterface.BUTTON_POSITIVE:
        return mButtonPositive;
      case DialogInterface.BUTTON_NEGATIVE:
        return mButtonNegative;
      case DialogInterface.BUTTON_NEUTRAL:
        return mButtonNeutral;
      default:
        return null;
    }
  }

  /**
   * Callers here always pass true. A centred dialog gives the single button equal side margins of
   * mSingleButtonPadding, and other gravities centre it; the params must be LinearLayout params.
   */
  private void adjustButtonLayout(Button button, boolean isHasOneBtn) {
    LinearLayout.LayoutParams constraintParams = (LinearLayout.LayoutParams) button.getLayoutParams();
    if (isHasOneBtn && mGravity == Gravity.CENTER) {
      constraintParams.leftMargin = constraintParams.rightMargin = mSingleButtonPadding;
    } else if (mGravity != Gravity.CENTER) {
      constraintParams.gravity = Gravity.CENTER;
    }
    button.setLayoutParams(constraintParams);
  }

  // Removes the message, its scroll view, the divider and the list panel; returns their parent
  private ViewGroup detachMessageView(View messageView, ViewGroup scrollView, ViewGroup listPanel,
      View divider) {
    // The scroll view, divider and list panel must all be direct children of the scroll view's
    // parent, or indexOfChild gives -1 for removeViewAt. The parent and the removed scroll view
    // come from the fields, not from the scrollView argument.
    messageView.setVisibility(View.GONE);
    scrollView.removeView(mMessageView);
    ViewGroup parent = (ViewGroup) mScrollView.getParent();
    parent.removeViewAt(parent.indexOfChild(mScrollView));
    divider.setVisibility(View.GONE);
    parent.removeViewAt(parent.indexOfChild(divider));
    parent.removeViewAt(parent.indexOfChild(listPanel));
    return parent;
  }

  /**
   * With a second view, three children are stacked: the first view with 20 dp above and below, a 2
   * px line with 24 dp side margins, then the second view with 20 dp margins. A single view is
   * added with no margins.
   */
  private void addContentViews(Context context, ViewGroup parent, View firstView, View secondView) {
    context.getResources().getDimensionPixelSize(R.dimen.NXM10);
    ViewGroup.MarginLayoutParams firstParams = new ViewGroup.MarginLayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    if (secondView != null) {
      firstParams.setMargins(0, CloudUtils3.dpToPxRounded(20.0F, mContext.getResources()), 0,
          CloudUtils3.dpToPxRounded(20.0F, mContext.getResources()));
      View divider = new View(context);
      ViewGroup.MarginLayoutParams dividerParams = new ViewGroup.MarginLayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, 2);
      dividerParams.setMargins(CloudUtils3.dpToPxRounded(24.0F, mContext.getResources()), 0,
          CloudUtils3.dpToPxRounded(24.0F, mContext.getResources()), 0);
      divider.setBackgroundResource(R.color.NXtheme1_dialog_button_divider_color);
      parent.addView(firstView, firstParams);
      parent.addView(divider, dividerParams);
      ViewGroup.MarginLayoutParams secondParams = new ViewGroup.MarginLayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      secondParams.setMargins(0, CloudUtils3.dpToPxRounded(20.0F, mContext.getResources()), 0,
          CloudUtils3.dpToPxRounded(20.0F, mContext.getResources()));
      parent.addView(secondView, secondParams);
    } else {
      parent.addView(firstView, firstParams);
    }
  }

  // Styles a button for the vertical button arrangement
  public void styleButton(Button button) {
    // Gives the button full width, a minimum height of nx_delete_dialog_button_height and
    // symmetric padding. The params are changed in place and then set again, which triggers a new
    // layout.
    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
    params.width = LinearLayout.LayoutParams.MATCH_PARENT;
    params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
    button.setMinHeight(mContext.getResources().getDimensionPixelSize(R.dimen.nx_delete_dialog_button_height));
    if (AppThemeManager.isTypeTwo()) {
      int horizontalPadding = mContext.getResources()
          .getDimensionPixelSize(R.dimen.NXnear_alert_dialog_message_padding);
      int verticalPadding = mContext.getResources()
          .getDimensionPixelSize(R.dimen.nx_dialog_button_padding_top);
      button.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
      button.setLayoutParams(params);
      setTextSizeFromRes(mContext, button, R.dimen.NXTD06);
    } else {
      int horizontalPadding = mContext.getResources()
          .getDimensionPixelSize(R.dimen.nx_dialog_message_padding_left);
      int verticalPadding = mContext.getResources()
          .getDimensionPixelSize(R.dimen.nx_dialog_button_padding_top);
      button.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
      button.setLayoutParams(params);
      setButtonTextSize(mContext, button);
    }
  }

  /**
   * Reads the button size in pixels, has TextStyleHelper scale it by the user's font scale
   * (passing 5), truncates it to whole pixels, and applies it in px units, so no further sp
   * scaling occurs. A null button is ignored.
   */
  static void setButtonTextSize(Context context, Button button) {
    if (button != null) {
      button.setTextSize(TypedValue.COMPLEX_UNIT_PX,
          (int) TextStyleHelper.getScaleTextSize(context.getResources()
                  .getDimensionPixelSize(R.dimen.NXtheme1_dialog_button_text_size),
              context.getResources().getConfiguration().fontScale, 5));
    }
  }

  /**
   * Same as setButtonTextSize, but for any TextView and any dimension resource.
   */
  static void setTextSizeFromRes(Context context, TextView textView, int dimenRes) {
    if (textView != null) {
      textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
          (int) TextStyleHelper.getScaleTextSize(context.getResources().getDimensionPixelSize(dimenRes),
              context.getResources().getConfiguration().fontScale, 5));
    }
  }

  /**
   * ListView whose drawing is wrapped in a canvas save and restore, with a padding value scaled by
   * display density.
   */
  public static class RecycleListView extends ListView {

    private int mDensityPadding = 24;

    @Override
    public void draw(Canvas canvas) {
      // Restoring the canvas keeps any matrix or clip left by super.draw from reaching later
      // drawing.
      canvas.save();
      super.draw(canvas);
      canvas.restore();
    }

    public RecycleListView(Context context) {
      this(context, null);
    }

    public RecycleListView(Context context, AttributeSet attrs) {
      super(context, attrs);
      // The compound assignment truncates to int: at density 2.75, 24 becomes 66.
      mDensityPadding *= context.getResources()
          .getDisplayMetrics().density;
    }
  }

  /**
   * Runs on the main looper and holds the dialog weakly. Button messages, whose what values are
   * the negative button constants, call the listener in obj. Messages 2 and 3 refresh the bottom
   * space of the controller in obj, and 100 dismisses the dialog.
   */
  protected static final class AlertHandler extends Handler {

    private WeakReference<DialogInterface> mDialogRef;

    /**
     * Set by AlertParams.apply from mForceDismiss; when true, the dialog is dismissed after a
     * button listener runs.
     */
    private boolean mDismissOnClick;

    public AlertHandler(DialogInterface dialog, Looper looper) {
      super(looper);
      mDialogRef = new WeakReference<DialogInterface>(dialog);
    }

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case DialogInterface.BUTTON_POSITIVE:
        case DialogInterface.BUTTON_NEGATIVE:
        case DialogInterface.BUTTON_NEUTRAL:
          ((DialogInterface.OnClickListener) msg.obj).onClick(mDialogRef.get(), msg.what);
          // Each handler keeps the force-dismiss setting that AlertParams.apply gave its own
          // dialog.
          if (mDismissOnClick) {
            mDialogRef.get().dismiss();
          }
          break;
        case 2:
        case 3:
          ((AlertController) msg.obj).updateBottomSpace();
          break;
        case 100:
          if (mDialogRef != null) {
            mDialogRef.get().dismiss();
          }
          break;
      }
    }
  }

  /**
   * Adapter for alert types 2 and 3, built from parallel item, summary and colour arrays. Each
   * getView inflates a fresh row without reusing convertView, and for any other type the bare
   * inflated row is returned.
   */
  static class ChoiceListAdapter extends BaseAdapter {

    private CharSequence[] mItems = null;
    private CharSequence[] mSummaries = null;
    private Context mContext;
    private int mLayoutRes;
    /**
     * When true, the first row gets the plain background; AlertParams passes whether a message is
     * set.
     */
    private boolean mIsFirstItemPlain;
    private int mPrimaryViewId;
    private int mSecondaryViewId;
    private int[] mItemColors;
    private int[] mWarningColors;
    private boolean mHasHeader;
    private int mAlertType;

    public ChoiceListAdapter(AlertController ctrl, Context context, int layoutRes, int primaryViewId,
        int secondaryViewId, CharSequence[] items, CharSequence[] summaries, boolean hasHeader, int alertType,
        int[] itemColors, int[] warningColors, boolean isFirstItemPlain) {
      mContext = context;
      mHasHeader = hasHeader;
      mAlertType = alertType;
      mPrimaryViewId = primaryViewId;
      mSecondaryViewId = secondaryViewId;
      mItemColors = itemColors;
      mWarningColors = warningColors;
      mItems = items;
      mSummaries = summaries;
      mLayoutRes = layoutRes;
      mIsFirstItemPlain = isFirstItemPlain;
      ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
      context.getResources()
          .getDimensionPixelSize(R.dimen.nx_option_dialog_list_view_padding);
    }

    @Override
    public int getCount() {
      if (mItems != null) {
        return mItems.length;
      }
      return 0;
    }

    @Override
    public Object getItem(int position) {
      // Rows are built from the arrays by position, so no item object is exposed.
      return null;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public boolean hasStableIds() {
      return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View rootView = LayoutInflater.from(mContext).inflate(mLayoutRes, null);
      Context context = this.mContext;
      int mAlertType = this.mAlertType;
      int mPrimaryViewId = this.mPrimaryViewId;
      int mSecondaryViewId = this.mSecondaryViewId;
      int[] mItemColors = this.mItemColors;
      int[] mWarningColors = this.mWarningColors;
      boolean mHasHeader = this.mHasHeader;
      CharSequence[] mItems = this.mItems;
      CharSequence[] mSummaries = this.mSummaries;
      if (mAlertType == 2
          || mAlertType == 3) {
        TextView primaryView = null;
        TextView secondaryView = null;
        if (null != rootView) {
          primaryView = (TextView) rootView.findViewById(mPrimaryViewId);
          secondaryView = (TextView) rootView.findViewById(mSecondaryViewId);
          setTextSizeFromRes(mContext, primaryView, R.dimen.NXtheme1_dialog_button_text_size);
          setTextSizeFromRes(mContext, secondaryView, R.dimen.nx_font_size_15);
        }
        // setText
        if (mItems != null && primaryView != null) {
          // Positions beyond the item array leave the primary text as inflated.
          if (position < mItems.length) {
            primaryView.setText(mItems[position]);
          }
        }
        // A summary shows only when the array has a non-empty entry for this position; every other
        // case hides the summary view.
        if (mSummaries != null && secondaryView != null && position < mSummaries.length) {
          final CharSequence summary = mSummaries[position];
          if (TextUtils.isEmpty(summary)) {
            secondaryView.setVisibility(View.GONE);
          } else {
            secondaryView.setVisibility(View.VISIBLE);
            secondaryView.setText(summary);
          }
        } else if (mSummaries != null && secondaryView != null && position >= mSummaries.length) {
          secondaryView.setVisibility(View.GONE);
        } else if (secondaryView != null) {
          secondaryView.setVisibility(View.GONE);
        }
        // When both texts are visible, the row is fixed at 65 dp.
        if (primaryView != null
            && secondaryView != null
            && primaryView.getVisibility() == View.VISIBLE
            && secondaryView.getVisibility() == View.VISIBLE) {
          final LinearLayout.LayoutParams lp =
              new LinearLayout.LayoutParams(
                  LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
          lp.height =
              CloudUtils3.dpToPxRounded(65.0F, mContext.getResources());
          rootView.setLayoutParams(lp);
        }
        // Item colours are mapped through the warning array: a match with warningColors[0] selects
        // the bottom-button colour list, a match with [1] the warning colour list, and any other
        // value is used directly. The warning array needs at least two entries, and nothing is
        // recoloured when it is null.
        if (mItemColors != null && position >= 0 && position < mItemColors.length) {
          if (mWarningColors != null) {
            if (mItemColors[position] == mWarningColors[0]) {
              primaryView.setTextColor(
                  context
                      .getResources()
                      .getColorStateList(R.color.nx_dialog_button_text_color_bottom));
            } else if (mItemColors[position] == mWarningColors[1]) {
              primaryView.setTextColor(
                  context
                      .getResources()
                      .getColorStateList(R.color.nx_delete_dialog_button_warning_color));
            } else {
              primaryView.setTextColor(mItemColors[position]);
            }
          }
        }
        // Backgrounds depend on position, and a single-item list takes only the position-0 branch.
        // The first row gets extra top padding and the top card unless a header or a plain first
        // item is requested. The last row gets extra bottom padding, and the rest use the default
        // card.
        int count = this.mItems != null ? this.mItems.length : 0;
        // 根据情况进行背景的控制
        if (position == 0) {
          if (mHasHeader || mIsFirstItemPlain) {
            if (rootView != null) {
              rootView.setBackground(
                  mContext.getResources().getDrawable(R.drawable.nx_color_delete_alert_dialog_default));
            }
          } else {
            // card first
            int additionalHeight = context.getResources()
                .getDimensionPixelSize(R.dimen.nx_dialog_item_padding_top);
            if (rootView != null) {
              rootView.setPadding(
                  rootView.getPaddingLeft(),
                  rootView.getPaddingTop() + additionalHeight,
                  rootView.getPaddingRight(),
                  rootView.getPaddingBottom());
              rootView.setMinimumHeight(rootView.getMinimumHeight() + additionalHeight);
              rootView.setBackgroundResource(R.drawable.nx_color_delete_alert_dialog_list_top);
            }
          }
        } else if (position == count - 1) {
          // card last
          int additionalHeight = context.getResources()
              .getDimensionPixelSize(R.dimen.nx_dialog_item_padding_top);
          if (rootView != null) {
            rootView.setPadding(
                rootView.getPaddingLeft(),
                rootView.getPaddingTop(),
                rootView.getPaddingRight(),
                rootView.getPaddingBottom() + additionalHeight);
            rootView.setMinimumHeight(rootView.getMinimumHeight() + additionalHeight);
            rootView.setBackgroundResource(R.drawable.nx_color_delete_alert_dialog_default);
          }
        } else {
          if (rootView != null) {
            rootView.setBackground(
                mContext.getResources().getDrawable(R.drawable.nx_color_delete_alert_dialog_default));
          }
        }
      }
      return rootView;
    }
  }

  /**
   * ArrayAdapter used for array lists of every type except 2 and 3 when no cursor or caller
   * adapter is given. It marks one selected position and adjusts row padding and backgrounds per
   * type.
   */
  static class SelectListAdapter extends ArrayAdapter<CharSequence> {

    private int mSummaryCount = 0;
    private CharSequence[] mSummaries = null;
    private int mAlertType;
    private Context mContext;
    private int mSelectedPosition;
    private ColorStateList mTextColor;
    private int mSelectedColor;
    private boolean mHasTitle;

    public SelectListAdapter(Context context, int resource, int textViewResourceId, CharSequence[] items,
        CharSequence[] summaries, int alertType, int selectedPosition, boolean hasTitle) {
      super(context, resource, textViewResourceId, items);
      mAlertType = alertType;
      mContext = context;
      mSelectedPosition = selectedPosition;
      TypedValue typedValue = new TypedValue();
      mContext.getTheme().resolveAttribute(R.attr.NXcolorPrimaryColor, typedValue, true);
      mSummaries = summaries;
      mSummaryCount = mSummaries != null ? mSummaries.length : 0;
      // Theme one uses the bottom-button colour list for rows and the theme's primary colour for
      // the selected row. Theme two uses the title colour for both.
      if (!AppThemeManager.isTypeTwo()) {
        mTextColor = context.getResources().getColorStateList(R.color.nx_dialog_button_text_color_bottom);
        mSelectedColor = ThemeColorUtils.getAttrColor(context, R.attr.NXcolorPrimaryColor);
      } else {
        mTextColor = context.getResources().getColorStateList(R.color.nx_dialog_title_color_theme2);
        mSelectedColor = context.getResources().getColor(R.color.nx_dialog_title_color_theme2);
      }
      mHasTitle = hasTitle;
    }

    /**
     * Notifies observers so visible rows redraw with the new selection.
     */
    public void setSelectedPosition(int selectedPosition) {
      mSelectedPosition = selectedPosition;
      notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // super.getView reuses convertView and fills android.R.id.text1, which every row layout used
      // here must contain.
      View itemView = super.getView(position, convertView, parent);
      if (itemView != null) {
        TextView textView = (TextView) itemView.findViewById(android.R.id.text1);
        setTextSizeFromRes(textView.getContext(), textView, R.dimen.NXtheme1_dialog_button_text_size);
        // Type 5 tints the select icon and shows it, with the selected text colour, only on the
        // selected row. Other rows keep an INVISIBLE icon, which still takes its space.
        if (mAlertType == 5) {
          ImageView selectIcon = (ImageView) itemView.findViewById(R.id.select_icon);
          if (!AppThemeManager.isTypeTwo()) {
            DrawableUtils.tintDrawable(selectIcon.getDrawable(),
                ThemeColorUtils.getAttrColor(mContext, R.attr.nxTintControlNormal));
          } else {
            DrawableUtils.tintDrawable(selectIcon.getDrawable(), mTextColor);
          }
          if (mSelectedPosition == position) {
            selectIcon.setVisibility(View.VISIBLE);
            textView.setTextColor(mSelectedColor);
          } else {
            selectIcon.setVisibility(View.INVISIBLE);
            textView.setTextColor(mTextColor);
          }
        } else if (mAlertType == 6) {
          if (textView instanceof CheckedTextView) {
            ((CheckedTextView) textView).setChecked(mSelectedPosition == position);
          }
          CharSequence summary;
          if (position >= mSummaryCount) {
            summary = null;
          } else {
            summary = mSummaries[position];
          }
          ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
          TextView summaryView = (TextView) itemView.findViewById(R.id.summary_text2);
          if (!TextUtils.isEmpty(summary)) {
            summaryView.setVisibility(View.VISIBLE);
            textView.setPadding(0, 0, 0, CloudUtils3.dpToPxRounded(15.0F, mContext.getResources()));
            layoutParams.height = CloudUtils3.dpToPxRounded(65.0F, mContext.getResources());
          } else {
            summaryView.setVisibility(View.GONE);
            textView.setPadding(0, 0, 0, 0);
            layoutParams.height = CloudUtils3.dpToPxRounded(52.0F, mContext.getResources());
          }
          itemView.setLayoutParams(layoutParams);
          summaryView.setText(summary);
        }
        // Row 0 of type 5 gets the item top padding unless theme two has a title, and its minimum
        // height grows by that padding; later rows get no top padding. Type 6 keeps its layout
        // backgrounds, and other types use middle cards, except a titleless first row, which uses
        // the top card.
        if (position == 0) {
          if (mAlertType == 5) {
            int buttonHeight = mContext.getResources()
                .getDimensionPixelSize(R.dimen.nx_delete_dialog_button_height);
            int paddingTop;
            if (mHasTitle && AppThemeManager.isTypeTwo()) {
              paddingTop = 0;
            } else {
              paddingTop = mContext.getResources().getDimensionPixelSize(R.dimen.nx_dialog_item_padding_top);
            }
            int horizontalPadding = mContext.getResources().getDimensionPixelSize(R.dimen.NXM10);
            itemView.setPadding(horizontalPadding, paddingTop, horizontalPadding, 0);
            itemView.setMinimumHeight(buttonHeight + paddingTop);
          }
          if (mAlertType != 6) {
            itemView.setBackgroundResource(mHasTitle ? R.drawable.nx_color_delete_alert_dialog_middle
                : R.drawable.nx_color_delete_alert_dialog_top);
          }
        } else {
          if (mAlertType == 5) {
            int buttonHeight = mContext.getResources()
                .getDimensionPixelSize(R.dimen.nx_delete_dialog_button_height);
            int horizontalPadding = mContext.getResources().getDimensionPixelSize(R.dimen.NXM10);
            itemView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
            itemView.setMinimumHeight(buttonHeight);
          }
          if (mAlertType != 6) {
            itemView.setBackgroundResource(R.drawable.nx_color_delete_alert_dialog_middle);
          }
        }
      }
      return itemView;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public boolean hasStableIds() {
      return true;
    }
  }

  /**
   * Mutable holder filled by a builder; apply copies it into a controller before setupDialog runs.
   */
  public static class AlertParams {

    public final Context mContext;
    public final LayoutInflater mInflater;
    public Drawable mIcon;
    public int mIconRes = 0;
    public int mIconAttr = 0;
    public CharSequence mTitle;
    public int mMaxTitleLines = -1;
    public View mCustomTitleView;
    public CharSequence mMessage;
    public boolean mHasViewSpacing = false;
    public CharSequence mPositiveButtonText;
    public DialogInterface.OnClickListener mPositiveButtonListener;
    public CharSequence mNegativeButtonText;
    public DialogInterface.OnClickListener mNegativeButtonListener;
    public CharSequence mNeutralButtonText;
    public DialogInterface.OnClickListener mNeutralButtonListener;
    public boolean mCancelable;
    public boolean mIsSingleChoice;
    public boolean mIsMultiChoice;
    public ListAdapter mAdapter;
    public Cursor mCursor;
    public String mLabelColumn;
    public String mIsCheckedColumn;
    public CharSequence[] mItems;
    public int[] mItemColors;
    public DialogInterface.OnMultiChoiceClickListener mMultiChoiceListener;
    public AdapterView.OnItemSelectedListener mOnItemSelectedListener;
    public boolean mOverScrollEnabled;
    public boolean mListPanelFixed;
    public DialogInterface.OnClickListener mItemClickListener;
    public CharSequence[] mItemSummaries;
    public int mBackgroundColor;
    public int mContentImageRes;
    public boolean[] mCheckedItems;
    public int mPositiveTextColor;
    public int mNegativeTextColor;
    public int mNeutralTextColor;
    public DialogInterface.OnDismissListener mOnDismissListener;
    public DialogInterface.OnCancelListener mOnCancelListener;
    public DialogInterface.OnKeyListener mOnKeyListener;
    public Drawable[] mItemIcons;
    public Drawable[] mItemSummaryIcons;
    public CharSequence[] mSecondaryItems;
    protected int mItemType = 0;
    public boolean mForceDismiss = false;
    protected int mSelectStyle = 0;
    public int mMessageLineCount = 0;
    public boolean mHasTitle = false;
    public boolean mHasMessage = false;
    /**
     * Copied on every apply, so it always overrides the controller's own default.
     */
    protected int mGravity = Gravity.CENTER;
    public View mView;
    public int mViewLayoutResId;
    public int mViewSpacingLeft;
    public int mViewSpacingTop;
    public int mViewSpacingRight;
    public int mViewSpacingBottom;
    /**
     * -1 means no item is preselected.
     */
    public int mCheckedItem = -1;
    public DialogInterface.OnClickListener mScrollItemListener;
    public int mSelectedIndex;
    /**
     * Dialogs start out cancelable.
     */
    public AlertParams(Context context) {
      mContext = context;
      mCancelable = true;
      mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void apply(AlertController dialog) {
      // A custom title excludes the title, line limit and icons. Icons are applied in the order
      // drawable, resource, attribute, and each setter clears the earlier choice, so an attribute
      // beats a resource, which beats a drawable.
      if (mCustomTitleView != null) {
        dialog.setCustomTitle(mCustomTitleView);
      } else {
        if (mTitle != null) {
          dialog.setTitle(mTitle);
        }

        if (mMaxTitleLines > 0) {
          dialog.setMaxTitleLines(mMaxTitleLines);
        }

        if (mIcon != null) {
          dialog.setIcon(mIcon);
        }

        if (mIconRes != 0) {
          dialog.setIconRes(mIconRes);
        }

        if (mIconAttr != 0) {
          dialog.setIconRes(dialog.getResourceIdFromAttr(mIconAttr));
        }
      }

      // Always copied, so 0 here replaces any line count set earlier.
      dialog.setMessageLineCount(mMessageLineCount);

      // A select style replaces the multi-choice item layout when mIsMultiChoice is set, and the
      // single-choice layout otherwise.
      if (this.mSelectStyle != 0) {
        if (this.mIsMultiChoice) {
          dialog.mMultiChoiceItemLayoutRes = this.mSelectStyle;
        } else {
          dialog.mSingleChoiceItemLayoutRes = this.mSelectStyle;
        }
      }
      // mHasMessage is recorded before the list is built, because ChoiceListAdapter receives it as
      // its plain-first-item flag.
      if (mMessage != null) {
        mHasMessage = true;
        dialog.setMessage(mMessage);
      }

      if (mPositiveButtonText != null) {
        dialog.setButton(DialogInterface.BUTTON_POSITIVE,
            mPositiveButtonText, mPositiveButtonListener, null);
      }

      if (mNegativeButtonText != null) {
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
            mNegativeButtonText, mNegativeButtonListener, null);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
      }
      if (mNeutralButtonText != null) {
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL,
            mNeutralButtonText, mNeutralButtonListener, null);
      }

      // The controller's mItems receives the summaries, which setListHeight counts; the item
      // titles go only to the adapters.
      dialog.mItems = mItemSummaries;

      // Items with icons become RecyclerViews instead of a ListView. Item type 1 builds two
      // horizontal rows, the second from the secondary items and summary icons with the scroll
      // listener; any other type builds one vertical list.
      if (mItems != null && mItemIcons != null) {
        if (mItemType == 1) {
          dialog.mRecyclerView = createRecyclerView(dialog,
              mItems, mItemIcons,
              mContext.getResources().getDimensionPixelSize(R.dimen.nx_dialog_scroll_item_padding_horizontal),
              this.mItemClickListener, 1);
          dialog.mSecondaryRecyclerView = createRecyclerView(dialog,
              this.mSecondaryItems,
              this.mItemSummaryIcons,
              mContext.getResources().getDimensionPixelSize(R.dimen.nx_dialog_scroll_item_padding_normal),
              this.mScrollItemListener, 1);
        } else {
          dialog.mRecyclerView = createRecyclerView(dialog,
              this.mItems, this.mItemIcons,
              mContext.getResources().getDimensionPixelSize(R.dimen.nx_dialog_scroll_item_padding_wide),
              this.mItemClickListener, 0);
        }
      } else if (mItems != null || this.mCursor != null || this.mAdapter != null) {
        // List layout per alert type, with types 2 and 5 sharing one. Other types keep the style's
        // listLayout.
        switch (dialog.getAlertType()) {
          case 2:
            dialog.mListLayoutRes = R.layout.nx_color_select_dialog_list_view;
            break;
          case 3:
            dialog.mListLayoutRes = R.layout.nx_color_select_dialog_delete_button;
            break;
          case 5:
            dialog.mListLayoutRes = R.layout.nx_color_select_dialog_list_view;
            break;
          case 6:
            dialog.mListLayoutRes = R.layout.nx_color_select_dialog_list_view_six;
            break;
          default:
            break;
        }
        final ListView listView;
        listView = (ListView) mInflater.inflate(dialog.mListLayoutRes, null);
        ListAdapter adapter;

        // For types 2, 3, 5 and 6, the over-scroll option sets both the list's over-scroll mode
        // and the static message flag that setupDialog reads.
        if (dialog.getAlertType() == 2
            || dialog.getAlertType() == 3
            || dialog.getAlertType() == 5
            || dialog.getAlertType() == 6) {
          listView.setDrawSelectorOnTop(true);
          sMessageScrollable = mOverScrollEnabled;
          dialog.mListPanelFixed = mListPanelFixed;
          // If not overscroll enabled , set OVER_SCROLL_NEVER to disable overscroll.
          listView.setOverScrollMode(
              mOverScrollEnabled
                  ? View.OVER_SCROLL_ALWAYS
                  : View.OVER_SCROLL_NEVER);
          mHasTitle = !TextUtils.isEmpty(mTitle);
        }

        // Multi choice uses the checked adapters, and a cursor gets the simple cursor adapter.
        // Item arrays use ChoiceListAdapter for types 2 and 3 and SelectListAdapter otherwise. A
        // caller's adapter replaces only these array adapters.
        if (mIsMultiChoice) {
          adapter =
              mCursor == null
                  ? new CheckedListAdapter(this, mContext, dialog.mMultiChoiceItemLayoutRes,
                  android.R.id.text1, mItems, listView)
                  : new CursorCheckedListAdapter(this, mContext, mCursor, false,
                      listView, dialog);
        } else {
          // Types 3, 5 and 6 override the styled item layout regardless of the single-choice flag.
          int defaultLayoutRes =
              mIsSingleChoice
                  ? dialog.mSingleChoiceItemLayoutRes
                  : dialog.mListItemLayoutRes;
          //删除选项类
          if (dialog.getAlertType() == 3) {
            defaultLayoutRes = R.layout.nx_color_select_dialog_delete_item;
          }
          // 5选项
          if (dialog.getAlertType() == 5) {
            defaultLayoutRes = R.layout.nx_color_select_dialog_new_item;
          }
          // 6选项
          if (dialog.getAlertType() == 6) {
            defaultLayoutRes = R.layout.nx_color_select_dialog_checkbox_sumary_item;
          }
          if (mCursor == null) {
            if (dialog.getAlertType() == 2
                || dialog.getAlertType() == 3) {
              adapter =
                  mAdapter != null
                      ? mAdapter
                      : new ChoiceListAdapter(dialog, mContext, defaultLayoutRes,
                          android.R.id.text1, R.id.summary_text2, mItems, mItemSummaries,
                          mHasTitle, dialog.getAlertType(), mItemColors, DialogListColors.LIST_TEXT_COLOR,
                          mHasMessage);
            } else {
              adapter =
                  mAdapter != null
                      ? mAdapter
                      : new SelectListAdapter(mContext,
                          defaultLayoutRes, android.R.id.text1, mItems, mItemSummaries,
                          dialog.getAlertType(), mSelectedIndex, mHasTitle);
            }
          } else {

            adapter =
                new SimpleCursorListAdapter(this,
                    mContext, defaultLayoutRes, mCursor,
                    new String[]{mLabelColumn}, new int[]{android.R.id.text1});
          }
        }
        dialog.mListAdapter = adapter;
        dialog.mCheckedItem = mCheckedItem;
        // An item click listener takes precedence; the multi-choice listener is attached only when
        // none is set.
        if (mItemClickListener != null) {
          listView.setOnItemClickListener(new ListItemClickListener(this, dialog, adapter));
        } else if (mMultiChoiceListener != null) {
          listView.setOnItemClickListener(
              new MultiChoiceItemClickListener(this, listView, adapter, dialog));
        }
        if (mOnItemSelectedListener != null) {
          listView.setOnItemSelectedListener(mOnItemSelectedListener);
        }
        // Choice mode follows the flags, and with neither flag set the list keeps its default
        // mode.
        if (mIsSingleChoice) {
          listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        } else if (mIsMultiChoice) {
          listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        }
        dialog.mListView = listView;
      }

      // A view takes precedence over a layout resource, and spacing applies only together with a
      // view.
      if (mView != null) {
        if (mHasViewSpacing) {
          dialog.setViewWithSpacing(
              mView, mViewSpacingLeft, mViewSpacingTop,
              mViewSpacingRight, mViewSpacingBottom);
        } else {
          dialog.setView(mView);
        }
      } else if (mViewLayoutResId != 0) {
        dialog.setViewResId(mViewLayoutResId);
      }
      if (0 != mContentImageRes) {
        dialog.setContentImageRes(mContentImageRes);
      }
      if (mSelectedIndex != 0) {
        dialog.setFooterSpacing(mSelectedIndex);
      }
      dialog.setDialogBackgroundColor(mBackgroundColor);
      dialog.setNegativeTextColor(mNegativeTextColor);
      dialog.setNeutralTextColor(mNeutralTextColor);
      dialog.setPositiveTextColor(mPositiveTextColor);
      dialog.setGravity(mGravity);
      // The force-dismiss flag goes to the static field and, when the handler is an AlertHandler,
      // to that handler too. AlertHandler checks its own copy.
      sDismissOnClick = this.mForceDismiss;
      if (dialog.mHandler instanceof AlertHandler) {
        ((AlertHandler) dialog.mHandler).mDismissOnClick = this.mForceDismiss;
      }
    }

    private RecyclerView createRecyclerView(AlertController dialog, CharSequence[] mItems,
        Drawable[] mItemIcons, int padding, DialogInterface.OnClickListener listener, int alertType) {
      // Returns null when either array is null. One ScrollItem is made per icon, pairing icon i
      // with text i, so the text array needs at least as many entries as the icon array.
      // Orientation is horizontal for type 1, and clicks are wrapped together with the dialog.
      RecyclerView recyclerView = null;
      if (mItems != null && mItemIcons != null) {
        recyclerView = (RecyclerView) mInflater.inflate(R.layout.nx_support_abc_select_dialog_scroll, null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        if (alertType == 1) {
          layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        } else {
          layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        }
        recyclerView.setLayoutManager(layoutManager);

        List<ScrollItem> items = new ArrayList<ScrollItem>(mItemIcons.length);
        for (int i = 0; i < mItemIcons.length; i++) {
          items.add(new ScrollItem(mItemIcons[i], mItems[i]));
        }
        ScrollItemAdapter adapter = new ScrollItemAdapter(mContext, items, padding, alertType);
        if (listener != null) {
          adapter.setOnItemClickListener(new DialogItemClickWrapper(this, listener, dialog));
        }
        recyclerView.setAdapter(adapter);
      }

      return recyclerView;
    }

  }

  private static class ScrollItem {

    Drawable mIcon;

    CharSequence mText;

    ScrollItem(Drawable icon, CharSequence text) {
      mIcon = icon;
      mText = text;
    }
  }

  /**
   * Marker type; ScrollItemAdapter casts the held instance to DialogItemClickWrapper, so that is
   * the implementation it works with.
   */
  interface ClickHolder {

  }


  /**
   * Binds ScrollItems to rows and handles row clicks itself. Each created row gets this adapter as
   * its click listener and is tagged with its bound position, and onClick passes that index on.
   */
  private static class ScrollItemAdapter extends RecyclerView.Adapter<ScrollItemHolder>
      implements View.OnClickListener {

    private int mLayoutType;
    private Context mContext;
    private int mItemLayoutRes;

    private int mPaddingTop;
    private int mPaddingBottom;
    private int mPaddingHorizontal;

    private List<ScrollItem> mItems;

    private ClickHolder mClickHolder = null;

    ScrollItemAdapter(@NonNull Context context, List<ScrollItem> items, int padding, int layoutType) {
      // The padding argument becomes every row's top padding, and the bottom and horizontal
      // padding come from dimensions. Layout type 1 uses the scroll-item layout and any other
      // value the list-item layout.
      mItems = items;
      mPaddingTop = padding;
      mPaddingBottom = context.getResources().getDimensionPixelSize(R.dimen.nx_dialog_scroll_item_padding_bottom);
      mPaddingHorizontal =
          context.getResources()
              .getDimensionPixelSize(R.dimen.nx_dialog_scroll_item_left_right_padding_normal);
      mLayoutType = layoutType;
      mContext = context;
      if (mLayoutType == 1) {
        mItemLayoutRes = R.layout.nx_dialog_scroll_item;
      } else {
        mItemLayoutRes = R.layout.nx_dialog_list_item;
      }
    }

    void setOnItemClickListener(ClickHolder holder) {
      mClickHolder = holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ScrollItemHolder holder, int position) {
      holder.mIcon.setImageDrawable(mItems.get(position).mIcon);
      holder.mSummary.setText(mItems.get(position).mText);
      // In the vertical type, the first row gets the top-card background. In the horizontal type,
      // the first row gets 24 dp on its left and the other rows use the normal horizontal padding.
      if ((position == 0) && (mLayoutType == 0)) {
        holder.itemView.setBackgroundResource(R.drawable.nx_color_delete_alert_dialog_list_top);
      }
      if (mLayoutType == 1) {
        if (position == 0) {

          holder.itemView.setPadding(
              CloudUtils3
                  .dpToPxRounded(24.0F,
                      mContext.getResources()), mPaddingTop, mPaddingHorizontal, mPaddingBottom);
        } else {
          holder.itemView.setPadding(mPaddingHorizontal, mPaddingTop, mPaddingHorizontal, mPaddingBottom);
        }
      }
      // The tag is the position at bind time, which onClick reads back.
      holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
      return mItems == null ? 0 : mItems.size();
    }

    @Override
    public void onClick(View v) {
      // Clicks are ignored until a listener is set, and for rows without a tag. The listener
      // receives the controller's dialog and the tapped index.
      if ((mClickHolder != null) && (v.getTag() != null)) {
        ClickHolder holder = mClickHolder;
        int index = (int) v.getTag();

        DialogItemClickWrapper wrapper = (DialogItemClickWrapper) holder;
        wrapper.listener.onClick(wrapper.controller.mDialog, index);
      }
    }

    @NonNull
    @Override
    public ScrollItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(mItemLayoutRes, parent, false);
      view.setOnClickListener(this);
      return new ScrollItemHolder(view);
    }
  }

  private static class ScrollItemHolder extends RecyclerView.ViewHolder {

    ImageView mIcon;

    TextView mSummary;

    ScrollItemHolder(@NonNull View itemView) {
      // The row layouts must provide the ids icon and summary, since onBindViewHolder uses both
      // without null checks.
      super(itemView);
      mIcon = (ImageView) itemView.findViewById(R.id.icon);
      mSummary = (TextView) itemView.findViewById(R.id.summary);
    }
  }

  /**
   * Forwards configuration changes to the controller while it is still reachable, and only on the
   * main thread; events on other threads are dropped.
   */
  private static class ConfigObserver implements ComponentCallbacks {

    private WeakReference<AlertController> mControllerRef;


    ConfigObserver(AlertController controller) {
      mControllerRef = new WeakReference<>(controller);
    }

    @Override
    public void onConfigurationChanged(@NonNull final Configuration newConfig) {
      AlertController controller = mControllerRef.get();
      if (null != controller && Looper.getMainLooper() == Looper.myLooper()) {
        controller.onConfigurationChanged(newConfig);
      }
    }

    @Override
    public void onLowMemory() {

    }
  }

  /**
   * Re-reads manual_hide_navigationbar on each change. A value of 0 schedules refresh message 2
   * after 200 ms, and any other value, including -1 when unset, schedules message 3 at once. Both
   * run updateBottomSpace through mHandler on the main looper.
   */
  private static class NavBarObserver extends ContentObserver {

    private WeakReference<AlertController> mControllerRef;

    public NavBarObserver(Handler handler, AlertController controller) {
      super(handler);
      mControllerRef = new WeakReference<>(controller);
    }

    @Override
    public void onChange(boolean selfChange) {
      if (null != mControllerRef.get()) {
        AlertController controller = mControllerRef.get();
        int name = Settings.Secure.getInt(controller.mContext.getContentResolver(),
            "manual_hide_navigationbar", -1);
        if (name == 0) {
          Handler handler = controller.mHandler;
          handler.sendMessageDelayed(Message.obtain(handler, 2, controller), 200);
        } else {
          Handler handler = controller.mHandler;
          handler.sendMessageDelayed(Message.obtain(handler, 3, controller), 0);
        }
      }
    }
  }
}
