/*
 * Floating window that shows a round icon and a fan of menu items around it, laid out by
 * MenuLayout. show attaches the view: it snaps the window to a screen edge with adjustToEdge,
 * picks the alignment and fan angles with setMenuPosition, starts the expand animation and adds
 * the view to the WindowManager. hide detaches the view again. Each touch down or up requeues
 * handler message 0x01 six seconds out, and onAutoHide then collapses the menu if it is expanded.
 * The attached flag keeps show and hide from adding or removing the view twice.
 */
package com.nx.main.libarary.menu;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nx.main.floating.FloatMenuController;
import com.nx.main.floating.WindowParams;
import com.nx.main.floating.gesture.DensityUtils;
import com.nx.main.floating.gesture.ExpandListener;
import com.nx.main.floating.listener.PositionStore;
import com.xingchenguoji102622048.R;

public class FloatMenu extends FrameLayout
{
    /**
     * Main bubble icon; a click runs onAutoHide, which collapses an expanded menu.
     */
    private ImageView icon;
    /**
     * Fan of item views, package-visible so LayoutListener and MenuItemClickListener can drive and
     * query its animation.
     */
    MenuLayout menuLayout;
    // 子图标和窗口尺寸
    private FloatMenuSize sizeInfo;
    /**
     * Icon edge read from the controller's bubble size on each show; it is 0 until the first show.
     */
    private int iconSizePx;
    /**
     * Window edge taken from FloatMenuSize.iconSize; also the menu layout's params size and the
     * margin used in edge snapping.
     */
    private int iconSize;
    private int childSize;
    // 窗口弹出就自动收起的的等待时间，毫秒
    final private long autoHideDelay = 6000L;
    // 圆形放大或缩小的持续时间，毫秒
    private int animDuration = 250;

    /**
     * Created once in init; show rewrites its x and y on every attach.
     */
    private WindowManager.LayoutParams windowParams;
    // 配置信息在控制器对象中
    FloatMenuController config;
    private ExpandListener expandListener = null;
    /**
     * True from a successful addView in show until the removal in hide.
     */
    private boolean attached = false;
    /**
     * Starts true, so init always installs the Back key listener and createLayoutParams asks for a
     * focusable window.
     */
    private boolean focusable = true;
    /**
     * Receives the raw screen point of each touch release; while it is null, no position is saved.
     */
    private PositionStore floatClickListener = null;
    /**
     * Stays null when the constructor gets no size, because it returns before creating it.
     */
    private Handler handler = null;
    /**
     * Edge position 1 to 9 from adjustToEdge; LayoutListener reads it to start a deferred
     * animation.
     */
    int gravityCase;

    public FloatMenu(Context context, FloatMenuController config, FloatMenuSize size)
    {
        super(context);
        this.config = config;
        // Without a size the view stays empty: no handler, icon or menu layout is built, and
        // addMenuItem ignores items because sizeInfo stays null.
        if (size == null) {
            return;
        }
        handler = new FloatMenuHandler(this);
        sizeInfo = size;
        childSize = sizeInfo.menuSize;
        iconSize = sizeInfo.iconSize;
        //  创建界面
        init(context);
        // Must follow init, because init creates menuLayout.
        menuLayout.setChildSize(childSize);
    }

    /**
     * Restarts the countdown: any pending 0x01 message is dropped, so only one is queued, six
     * seconds out.
     */
    private void scheduleAutoHide()
    {
        if (handler.hasMessages(0x01)) {
            handler.removeMessages(0x01);
        }
        handler.sendEmptyMessageDelayed(0x01, autoHideDelay);
    }

    // 窗口参数，指定是否可以获取焦点等
    private void createLayoutParams(Context context)
    {
        windowParams = WindowParams.createParams(context, focusable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent)
    {
        // 按下或抬起时重置计时
        final int action = motionEvent.getAction();
        // Raw coordinates are screen-relative, so the saved point does not depend on where the
        // window sits.
        final int x = (int) motionEvent.getRawX();
        final int y = (int) motionEvent.getRawY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                scheduleAutoHide();
                break;
            case MotionEvent.ACTION_UP:
                scheduleAutoHide();
                if (floatClickListener != null) {
                    // Only the release point is stored.
                    floatClickListener.savePosition(x, y);
                }
                break;

            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            default:
                break;
        }
        // The event still reaches FrameLayout; resetting the timer does not consume it.
        return super.onTouchEvent(motionEvent);
    }


    public void setFloatMenuClick(PositionStore listener)
    {
        floatClickListener = listener;
    }

    // 外界设置的监听
    public void setOnExpandListener(ExpandListener listener)
    {
        expandListener = listener;
    }

    private void init(Context context)
    {
        // 创建窗口参数
        createLayoutParams(context);
        // The window starts iconSize square, and the menu layout is added before the icon, so the
        // icon is drawn on top of the fan.
        windowParams.width = windowParams.height = iconSize;
        // 子菜单的布局
        addMenuLayout(context);
        // 工具条按钮
        addIconView(context);
        // 绑定事件处理方法
        icon.setOnClickListener(new FloatMenuClickListener(this));
        // Focus in touch mode lets the view receive key events, so Back reaches
        // FloatMenuKeyListener and dismisses the menu through the controller.
        if (focusable) {
            setOnKeyListener(new FloatMenuKeyListener(this));
            // handle event when focused and isInTouchMode
            setFocusableInTouchMode(true);
        }
    }

    // 移除全局布局监听
    public void removeLayoutListener(ViewTreeObserver.OnGlobalLayoutListener listener)
    {
        // Before API 16 only removeGlobalOnLayoutListener exists; later releases use the renamed
        // method.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    // 关闭工具菜单，要求是在UI线程中执行
    public void hide(WindowManager windowManager)
    {
        if (attached) {
            // With a collapsed menu this does nothing; with an expanded one it fires the listener
            // and a zero-length collapse before the view is removed.
            animateMenu(0);
            menuLayout.setVisibility(GONE);
            // 从窗口中删除此View
            if (getContext() instanceof Activity) {
                // An Activity context removes the view synchronously; other contexts use the plain
                // removeView.
                windowManager.removeViewImmediate(this);
            } else {
                windowManager.removeView(this);
            }
            // 清理了这个视图，才可能需要重新添加再恢复
            attached = false;
        }
    }

    public void clearMenu()
    {
        menuLayout.removeAllViews();
    }

    // 在指定位置显示主图标
    public void show(WindowManager manager)
    {
        if (!attached) {
            iconSizePx = config.getBubbleSize();
            // The icon takes the bubble's size; setMenuPosition applies it with the gravity.
            icon.getLayoutParams().width = icon.getLayoutParams().height = iconSizePx;
            // 左上角原点位置
            windowParams.x = config.offsetX;
            windowParams.y = config.offsetY - iconSize / 2;
            // 靠边调整窗口位置，同时获取展开的方位
            gravityCase = adjustToEdge(windowParams);
            // 按方位调整按钮的对齐和展开角度范围
            setMenuPosition(gravityCase);
            // 以动画展开菜单
            animateMenu(animDuration);
            // 添加到窗口
            manager.addView(this, windowParams);
            // Set only after addView returns, so an addView that throws leaves the menu detached
            // and show can run again.
            attached = true;
        }
    }

    private void addMenuLayout(Context context)
    {
        // 菜单布局
        menuLayout = new MenuLayout(context);
        // The menu gets iconSize square params, but MenuLayout.onMeasure reports its own edge
        // computed from its radius.
        ViewGroup.LayoutParams childParams = new ViewGroup.LayoutParams(iconSize, iconSize);
        addView(menuLayout, childParams);
        // 子项目还没按默认位置显示
        menuLayout.setVisibility(INVISIBLE);
    }

    // 收起目前展开的布局
    public void collapse()
    {
        // Called by MenuLayout when a collapse animation ends; the controller's bubble is shown
        // again.
        config.showBubble();
        menuLayout.setExpand(false);
    }

    // 判断是否展开子菜单布局
    public boolean isExpanded()
    {
        return menuLayout.isExpanded();
    }

    private void addIconView(Context context)
    {
        // 工具条图标，可单击可触发对应事件，展开后功能可以看到菜单
        icon = new ImageView(context);
        // iconSizePx is still 0 here when called from the constructor; show sizes the icon.
        LayoutParams iconParams = new LayoutParams(iconSizePx, iconSizePx);
        addView(icon, iconParams);
    }

    // 动画指定持续时长：但是需要根据实际情况和布局之后的窗口组织参数调整
    private void animateMenu(int duration)
    {
        // Runs for an expanded menu (a collapse, even with duration 0) or for a positive duration
        // on a collapsed menu (an expand); duration 0 on a collapsed menu does nothing.
        // setOnExpandListener must be called before show, because both branches call the listener
        // without a null check.
        if (menuLayout.isExpanded() || duration > 0) {
            menuLayout.setVisibility(VISIBLE);
            // expanded still holds the state before the toggle here, so true means a collapse is
            // about to start and fires onExpand.
            if (menuLayout.isExpanded()) {
                expandListener.onExpand();
            } else {
                // An expand fires onCollapse and restarts the timer so the new fan stays open for
                // the full delay; while the view has width 0, the animation waits in a
                // LayoutListener until the first layout.
                expandListener.onCollapse();
                // 展开后重置时钟,避免误消失
                scheduleAutoHide();
            }
            // 开始展开或收起动画
            if (getWidth() == 0) {
                // if the size of the view hasn't been calculated yet, use a callback to start an expansion or collapse
                getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this, duration));
            } else {
                // 扇形展开菜单
                menuLayout.expandOrCollapse(gravityCase, duration);
            }
        }
    }

    // 自动收起菜单
    public void onAutoHide()
    {
        // 取消等待中的收起消息
        if (handler.hasMessages(0x01)) {
            handler.removeMessages(0x01);
        }
        // Only an expanded menu is animated, and that toggles it closed; a collapsed menu is left
        // as it is.
        if (menuLayout.isExpanded()) {
            animateMenu(animDuration);
        }
    }

    public void addMenuItem(MenuItem item)
    {
        // 添加一个新的子项目,尽量不要影响到之前部分的UI组织
        if (sizeInfo == null) {
            // Without a size the menu layout was never created, so the item is ignored.
            return;
        }
        ImageView subItem = new ImageView(getContext());
        subItem.setBackgroundResource(R.drawable.circle_green);
        // 按钮一般默认有内间距的，设置为0可以发现比较接近的尺寸
        int padding = DensityUtils.dipToPx(getContext(), 8.0f);
        // 8dp of padding on each side is taken from the exactly sized child; e.g. at density 2 a
        // 48px child keeps 48 - 2*16 = 16px for the icon.
        subItem.setPadding(padding, padding, padding, padding);
        subItem.setImageResource(item.iconRes);
        // 尽量不要影响到之前部分的UI组织
        menuLayout.addView(subItem);
        // Children are stored in call order, and setItemIcon's pos index relies on that order.
        subItem.setOnClickListener(new MenuItemClickListener(this, item));
    }

    // 设置工具按钮图标
    public void setItemIcon(int pos, int icon)
    {
        // An index out of range gives a null child; that exception is swallowed, as is a cast
        // failure, so the call does nothing.
        try {
            ((ImageView) menuLayout.getChildAt(pos)).setImageResource(icon);
        } catch (Exception e) {
            // ignored
        }
    }


    // 布局覆盖和展开值在不同位置是相同的，可以同时调用
    public void setMenuPosition(int position)
    {
        // Positions form a 3x3 grid read row by row: 1 top-left, 2 top, 3 top-right, 4 left, 5
        // centre, 6 right, 7 bottom-left, 8 bottom, 9 bottom-right; any other value leaves gravity
        // and angles unchanged.
        FrameLayout.LayoutParams menuParams = (LayoutParams) menuLayout.getLayoutParams();
        FrameLayout.LayoutParams iconParams = (LayoutParams) icon.getLayoutParams();
        // 角度采用顺时针增加，从正右开始算起是0度
        switch (position) {
            case 1:
                // 左上角，0到90度
                iconParams.gravity = Gravity.TOP | Gravity.LEFT;
                menuParams.gravity = Gravity.TOP | Gravity.LEFT;
                menuLayout.setAngles(0.0f, 90.0f, position);
                break;
            case 2:
                // 正上方，图标和菜单都居中，0到180度
                iconParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                menuParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                menuLayout.setAngles(0.0f, 180.0f, position);
                break;
            case 3:
                // 右上角，图标和菜单都右对齐，90到180度
                iconParams.gravity = Gravity.TOP | Gravity.RIGHT;
                menuParams.gravity = Gravity.TOP | Gravity.RIGHT;
                menuLayout.setAngles(90.0f, 180.0f, position);
                break;
            case 4:
                // 左侧，图标和菜单都垂直居中，270到450度
                iconParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                menuParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                // With y pointing down, 270 is up, 360 is right and 450 is down, so the left-side
                // fan opens through the right half.
                menuLayout.setAngles(270.0f, 450.0f, position);
                break;
            case 5:
                // 图标和菜单都居中，360度展开
                iconParams.gravity = Gravity.CENTER;
                menuParams.gravity = Gravity.CENTER;
                menuLayout.setAngles(0.0f, 360.0f, position);
                break;
            case 6:
                // 右侧，图标和菜单都垂直居中，90到270度
                iconParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                menuParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                menuLayout.setAngles(90.0f, 270.0f, position);
                break;
            case 7:
                // 左下角，图标和菜单都左对齐，270到360度
                iconParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                menuParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                menuLayout.setAngles(270.0f, 360.0f, position);
                break;
            case 8:
                // 正下方，图标和菜单都居中，180到360度
                iconParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                menuParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                menuLayout.setAngles(180.0f, 360.0f, position);
                break;
            case 9:
                // 右下角，图标和菜单都右对齐，180到270度
                iconParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                menuParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                menuLayout.setAngles(180.0f, 270.0f, position);
                break;
            default:
                break;
        }
        // Setting the params again makes both views lay out with the new gravity.
        icon.setLayoutParams(iconParams);
        menuLayout.setLayoutParams(menuParams);
    }

    // 根据图标位置取靠边的方位，并调整窗口坐标
    public int adjustToEdge(WindowManager.LayoutParams windowParams)
    {
        // Worked case: screenWidth 1080, offsetX 200, offsetY 500, iconSizePx 120, iconSize 150
        // gives radius 60 and centre y 560; 200 <= 360 selects the left third, x becomes 0, and
        // 560 lies between 75 and screenHeight - 75, so y = 560 - 75 = 485 and the result is 4.
        int radius = iconSizePx / 2;
        int halfScreenWidth = config.screenWidth;
        int halfScreenHeight = config.screenHeight;
        int iconCenterX = config.offsetX;
        int iconCenterY = config.offsetY + radius;
        // 默认方位为右侧
        int position = 6;
        if (iconCenterX <= halfScreenWidth / 3) {
            iconCenterX = 0;
            if (iconCenterY <= (iconSize / 2)) {
                iconCenterY -= radius;
                position = 1;
            } else if (iconCenterY > (halfScreenHeight - (iconSize / 2))) {
                iconCenterY += radius;
                iconCenterY -= iconSize;
                position = 7;
            } else {
                iconCenterY -= iconSize / 2;
                position = 4;
            }
        } else if (iconCenterX >= halfScreenWidth * 2 / 3) {
            // Right third: x is the screen width minus the window edge, e.g. 1080 - 150 = 930;
            // mid-height keeps the default 6.
            iconCenterX = halfScreenWidth - iconSize;
            if (iconCenterY <= (iconSize / 2)) {
                iconCenterY -= radius;
                position = 3;
            } else if (iconCenterY > (halfScreenHeight - (iconSize / 2))) {
                iconCenterY += radius;
                iconCenterY -= iconSize;
                position = 9;
            } else {
                iconCenterY -= iconSize / 2;
            }
        }
        // In the middle third, x stays offsetX, y stays offsetY plus radius and the result stays
        // 6.
        windowParams.x = iconCenterX;
        windowParams.y = iconCenterY;
        return position;
    }
}
