/*
 * Places children left to right and wraps them onto new lines, or puts each child on its own line
 * when orientation is 1. onMeasure works out every child's box and stores it in the child's tag as
 * a Position, and onLayout only applies those boxes. So measuring must come before layout, and any
 * tag a child already had is replaced. The measured size is the widest right edge plus up to 8
 * pixels of margin, and the lowest bottom plus 5.
 */
package com.nx.assist.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class WrapLayout extends ViewGroup
{
    private UI mUI  =null;
    /**
     * Holds only 0 or 1, because the constructor turns every other attribute value into 0.
     */
    private int mOrient =0;

    private int mMaxRight=0;


    private class Position
    {
        int left ;
        int right;
        int top  ;
        int bottom;
    }

    public WrapLayout(Context context,UI ui)
    {
        super(context);

              Drawable back=ui.getAttribDrawable("background");

            LinearLayout.LayoutParams plt=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            mOrient=ui.getAttribInt( "orientation",1);
            if(mOrient!=1)
            {
                mOrient=0;
            }

            setLayoutParams(plt);

            if(back!=null)
            {
                setBackground(back);
            }
            else
            {
                // Without a "background" attribute, the frame drawable with a stroke of 2 is used.
                setBackground(UIRes.ResDrawable.getFrameDrawable(context, 2));
            }

    }

    /**
     * Recursively returns the left edge of child loc when count children come before it on its
     * line: the left padding plus each earlier width plus 8. With padding 4 and earlier widths of
     * 50 and 30, that gives 4+58+38=100.
     */
    public int getPosition(int count,int loc)
    {
        if(count>0)
        {
            return getPosition(count-1,loc-1)+getChildAt(loc-1).getMeasuredWidth()+8;
        }

        return 0+this.getPaddingLeft();
    }



    int mLeft;
    int mRight;
    int mTop;
    int mBottom;


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            View childView = this.getChildAt(i);

            Position pos=(Position)childView.getTag();
            if(pos!=null)
            {
                childView.layout(pos.left,pos.top,pos.right,pos.bottom);
            }

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width=MeasureSpec.getSize(widthMeasureSpec);

        int line_width  =0;
        int childCount = this.getChildCount();

        mLeft=0;
        mRight=0;
        mTop=1;
        mBottom=0;
        mMaxRight=0;
        int line_localbegin= 0;
        int line_toplocat=0;
        int line_bottom=0;

        for(int i=0;i<childCount;i++)
        {
            View child=this.getChildAt(i);

            // A spec of 0 is UNSPECIFIED with size 0, so each child reports its natural size
            // whatever the available width.
            child.measure(0,0);

            int cs=child.getMeasuredWidth();

            line_width+=cs;

            Position pos=new Position();

            mLeft=getPosition(i-line_localbegin,i);
            mRight=mLeft+child.getMeasuredWidth();

            // A child stays on the current line only while its right edge and the right padding
            // are under the available width, and never in orientation 1.
            if(mRight+this.getPaddingRight()<width && mOrient!=1)
            {
                //不折行
            }
            else
            {
                //折行
                if(i>0)
                {
                    line_toplocat=line_bottom;
                }

                line_width=cs;
                mLeft=this.getPaddingLeft();
                mRight=mLeft+child.getMeasuredWidth();
                line_toplocat+=5;
                mTop=line_toplocat;
                line_localbegin=i;
            }
            mBottom=mTop+child.getMeasuredHeight();
            if(line_bottom<mBottom)
            {
                line_bottom=mBottom;
            }

            line_toplocat=mTop;

            pos.left=mLeft;
            // Both edges shift down 3 pixels in layout only, while line_bottom keeps the unshifted
            // value.
            pos.top=mTop+3;
            pos.right=mRight;
            pos.bottom=mBottom+3;

            child.setTag(pos);

            if(mMaxRight<mRight)
            {
                 mMaxRight=mRight;
            }
        }

        mBottom=line_bottom+5;

        if(mMaxRight>width)
        {
            mMaxRight=width;
        }

        // Adds the largest margin from 8 down that keeps the width strictly under the available
        // width: with a width of 200 and a right edge of 195, 8 to 5 fail and 4 gives 199.
        for(int i=8;i>=0;i--)
        {
            if(mMaxRight+i<width)
            {
                mMaxRight+=i;
                break;
            }
        }

        this.setMeasuredDimension(mMaxRight,mBottom);

    }
}
