/*
 * Lays out equal-sized children on a circular arc from startAngle to endAngle, with angles rising
 * clockwise from the right. calcRadius picks a radius wide enough that neighbours do not overlap,
 * onMeasure sizes a square around it, and setPosition places the arc centre inside that square by
 * grid position. expandOrCollapse flips expanded and runs a ScrollRunner whose x value becomes the
 * current radius on every step. requestLayout and onLayout are suppressed while this runs. When a
 * collapse finishes, the parent FloatMenu is told to collapse.
 */
package com.nx.main.libarary.menu;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.nx.main.floating.anim.ScrollRunner;
import com.nx.main.floating.anim.ScrollTarget;
import com.nx.main.floating.gesture.DensityUtils;

public class MenuLayout extends ViewGroup implements ScrollTarget
{
    // 起始递增角度
    private float startAngle;
    // 结束递增角度
    private float endAngle;
    // 布局半径
    private int radius;
    // 子菜单项目大小
    private int childSize;
    // 子菜单默认尺寸
    private static int childDefaultSize;
    // 子菜单之间的间距
    private int padding = 5;
    /**
     * Target state: it flips when an animation starts, not when it ends.
     */
    private boolean expanded = false;
    /**
     * True during a scroll; it blocks requestLayout, onLayout and item clicks.
     */
    private boolean animating = false;
    private int position = 1;
    /**
     * Arc centre in this view's coordinates, set by setPosition.
     */
    private int centerX = 0;
    private int centerY = 0;
    private ScrollRunner animator;

    public MenuLayout(Context context)
    {
        this(context, null);
    }

    /**
     * x is the current radius: 0 stacks every item on the centre, and radius puts them on the full
     * arc.
     */
    private void layoutChildren(int x)
    {
        int childCount = getChildCount();
        float aveAngle = 0;
        float bias = startAngle;
        float span = Math.abs(endAngle - startAngle);
        // 对于只有1或者2个子项目时的调整避免位置不均衡
        if (childCount == 1) {
            // A single item sits mid-arc; e.g. a span of 180 gives a step of 90 and bias start +
            // 90.
            aveAngle = span / (childCount + 1);
            bias += aveAngle;
        } else if (childCount == 2) {
            // Two items on a 90 span sit at both ends; on other spans they go to the thirds, e.g.
            // 60 and 120 past the start on a 180 span.
            if (span == 90.0f) { // 正好90度时避免边缘留空
                aveAngle = span / (childCount - 1);
            } else {
                aveAngle = span / (childCount + 1);
                bias += aveAngle;
            }
        } else {
            // A full circle divides by count so the last item does not cover the first (4 items:
            // 0, 90, 180, 270); other spans include both ends (3 items on 90: 0, 45, 90).
            if (span == 360.0f) { // 满圆时
                aveAngle = span / childCount;
            } else {
                aveAngle = span / (childCount - 1);
            }
        }
        for (int i = 0; i < childCount; i++) {
            // 按所在半圆取布局顺序
            int index = getChildDrawingOrder(childCount, i);
            // 以当前展开距离作为半径布局
            Rect rect = calcChildRect(centerX, centerY, x, bias, childSize);
            // Angles advance in loop order while the child index follows getChildDrawingOrder, so
            // on the left half the last-added child takes the start angle.
            bias += aveAngle;
            getChildAt(index).layout(rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    // 取布局所需的边框尺寸
    private int getEdgeOffset()
    {
        // Shift from the square's middle to the arc centre for side and corner positions.
        return radius + padding * 2;
    }

    // 取根据范围、按钮和半径等参数计算半径,同时返回布局的边框尺寸
    private int updateRadius()
    {
        float angle = Math.abs(endAngle - startAngle);
        int size = getChildCount();
        // 计算半径
        radius = calcRadius(angle, size, childSize, padding, childDefaultSize);
        // Edge = diameter + one item + padding + 20 px; e.g. radius 200, childSize 100, padding 5
        // gives 525.
        return (radius * 2 + childSize + padding + 20);
    }

    // 取当前是否在右半圆范围的位置，上下左右图标项目对应的布局顺序不一样
    private boolean isRightHalf()
    {
        // Sections 0 and 3 cover starts from 0 to below 90 and from 270 to below 360; fans
        // starting at 90 or 180 (positions 3, 6, 8, 9) use reversed order.
        int section = (int) (startAngle / 90.f);
        return (section == 0 || section == 3);
    }

    public boolean isAnimating()
    {
        return animating;
    }

    public void setPosition(int pos)
    {
        // 角度制是0度从正右开始顺时针增加
        int edge = updateRadius();
        // updateRadius has just refreshed radius; e.g. edge 525 with offset 210 puts position 4's
        // centre at 262 - 210 = 52, 262. Values outside 1 to 9 leave the centre unchanged.
        switch (pos) {
            case 1:
                centerX = edge / 2 - getEdgeOffset();
                centerY = edge / 2 - getEdgeOffset();
                break;
            case 2:
                centerX = centerY = edge / 2;
                centerY -= getEdgeOffset();
                break;
            case 3:
                centerX = edge / 2 + getEdgeOffset();
                centerY = edge / 2 - getEdgeOffset();
                break;
            case 4:
                centerX = edge / 2 - getEdgeOffset();
                centerY = edge / 2;
                break;
            case 5:
                centerX = centerY = edge / 2;
                break;
            case 6:
                centerX = edge / 2 + getEdgeOffset();
                centerY = edge / 2;
                break;
            case 7:
                centerX = edge / 2 - getEdgeOffset();
                centerY = edge / 2 + getEdgeOffset();
                break;
            case 8:
                centerX = centerY = edge / 2;
                centerY += getEdgeOffset();
                break;
            case 9:
                centerX = edge / 2 + getEdgeOffset();
                centerY = edge / 2 + getEdgeOffset();
                break;
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i)
    {
        // This reverses layout placement as well as drawing, because layoutChildren uses it for
        // indices.
        if (!isRightHalf()) {
            return childCount - i - 1;
        }
        return i;
    }

    public MenuLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        childDefaultSize = DensityUtils.dipToPx(context, 65.0f);
        animator = new ScrollRunner(this);
        // 设置子项目的布局顺序，可根据角度设置切换左边或者右边的顺序
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // if animating then return
        if (animating) {
            return;
        }
        // 更新位置
        setPosition(position);
        // set layout of childView: an expanded menu keeps its children out at the full radius
        layoutChildren(expanded ? radius : 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // 根据角度和尺寸计算半圆的半径和边框宽度
        int edgeSize = updateRadius();
        // The parent's specs are ignored; the square edge always comes from updateRadius.
        setMeasuredDimension(edgeSize, edgeSize);
        // 更新子项目尺寸
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY));
        }
    }

    @Override
    public void requestLayout()
    {
        if (!animating) {
            super.requestLayout();
        }
    }

    public void setChildSize(int size)
    {
        childSize = size;
    }

    public boolean isExpanded()
    {
        return expanded;
    }

    // 设置展开或收起状态
    public void setExpand(boolean expand)
    {
        expanded = expand;
    }

    // 取偏移展开距离对应的点的半径
    private static int calcRadius(float angle, int count, int childSize, int padding, int defaultSize)
    {
        // With fewer than two items there is no spacing to keep, so the default size is used.
        if (count < 2) {
            return defaultSize;
        }
        // 根据按钮尺寸、间隔和角度参数计算布局的半径
        float sliceAngle = angle / (angle != 360.0f ? count - 1 : count);
        sliceAngle = sliceAngle / 2;
        double angleRadian = Math.sin(Math.toRadians(sliceAngle));
        double bottom = (childSize + padding) / 2;
        // Half the chord between neighbours must hold half an item plus padding: r = ((childSize +
        // padding) / 2) / sin(step / 2); e.g. 3 items on 90, childSize 100, padding 5: step 45,
        // sin 22.5 ≈ 0.383, 52 / 0.383 ≈ 135.
        int radius = (int) (bottom / angleRadian);
        return Math.max(radius, defaultSize);
    }

    // 取指定位置在指定半径和角度上对应的范围
    private static Rect calcChildRect(int centerX, int centerY, int radius, float angle, int childSize)
    {
        // Because screen y grows downward, rising angles turn clockwise.
        double x = centerX + radius * Math.cos(Math.toRadians(angle));
        double y = centerY + radius * Math.sin(Math.toRadians(angle));
        double s = childSize / 2;
        // Square of childSize centred on the point; e.g. centre 52,262, radius 200, angle 360
        // gives 252,262 and a 100 px child spans 202 to 302 across.
        return new Rect((int) (x - s), (int) (y - s), (int) (x + s), (int) (y + s));
    }

    // 以指定持续时间和方式展开或者关闭菜单
    public void expandOrCollapse(int pos, int duration)
    {
        position = pos;
        expanded = !expanded;
        // 布局半径和尺寸变化时需调整刷新
        animating = true;
        // The radius is recomputed so items added since the last measure get correct spacing.
        radius = calcRadius(Math.abs(endAngle - startAngle), getChildCount(), childSize, padding, childDefaultSize);
        int from = expanded ? 0 : radius;
        int to = expanded ? radius : -radius;
        animator.startScroll(from, 0, to, 0, duration);
    }

    @Override
    public void onScrollChanged(int lastX, int lastY, int newX, int newY)
    {
        // Every step places the children at the scroll's current x as their radius.
        layoutChildren(newX);
    }

    @Override
    public void onScrollFinished()
    {
        // Clearing the flag enables layout again; after a collapse the parent must be a FloatMenu
        // for the cast to succeed.
        animating = false;
        if (!expanded) {
            // 收起后通知父视图
            ((FloatMenu) getParent()).collapse();
        }
    }

    // 自定义设置展开的起始和结束角度
    public void setAngles(float start, float end, int pos)
    {
        position = pos;
        // With unchanged angles there is no recentring or layout request, but position is still
        // stored for the next onLayout.
        if (startAngle == start && endAngle == end) {
            return;
        }
        startAngle = start;
        endAngle = end;
        setPosition(pos);
        requestLayout();
    }
}
