/*
 * Central table of colors, one button label and drawable factories shared by the window UI. The
 * colors are ARGB ints whose top byte is alpha, so bordercolor, dividercolor and framecolor are
 * see-through and transcolor is fully transparent. The ResDrawable factories either build a
 * StateListDrawable that maps one view state (pressed, checked or focused) to a flat ColorDrawable
 * or to an image loaded by file name through AssistUtils.loadDrawable, or hand a single image or
 * shape straight back. Callers such as WrapLayout take these drawables as their default
 * backgrounds.
 */
package com.nx.assist.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.nx.assist.AssistUtils;
import com.xingchenguoji102622048.R;

public class UIRes
{
    /**
     * The first two fields are resolved through AssistUtils.getColor when this class is first
     * touched, so that lookup must already work at that moment; the rest are literal ARGB values.
     */
    public static class Color
    {
        static final public int textcolor         =AssistUtils.getColor(R.color.colorLitteBlack );
        static final public int buttonclolor      =AssistUtils.getColor(R.color.colorDeepSkyColor );
        static final public int itemnormal_color  =0xFFEEEEEE;
        static final public int itempress_color   =0xFFAAAAAA;
        /**
         * An alpha byte of 0x55 gives a border at about one third opacity over whatever lies
         * behind it.
         */
        static final public int bordercolor       =0x55222222;
        static final public int shapecolor        =0xFFEEEEEE;
        static final public int whitecolor        =0xFFFFFFFF;
        static final public int transcolor        =0x00000000;
        static final public int dividercolor      =0x33333333;
        static final public int framecolor        =0x66666666;

    }

    public static class string
    {

        public static final String btn_ok="\u786e\u5b9a";

    }

    public static class ResDrawable
    {
        /**
         * Every state either is or is not pressed, so one of the two entries always matches; the
         * Context argument is not read.
         */
        public static Drawable getListItemDrawable(Context c)
        {
            StateListDrawable dr=new StateListDrawable();
            dr.addState(new int[]{android.R.attr.state_pressed},
                    new ColorDrawable(Color.itempress_color));
            dr.addState(new int[]{-android.R.attr.state_pressed},
                    new ColorDrawable(Color.itemnormal_color));
            return dr;
        }
        /**
         * Both shape factories pass the same arguments to AssistUtils.createShapeDrawable except
         * itemnormal_color against transcolor in the third position and bordercolor against
         * framecolor in the fifth; stroke is passed through, and WrapLayout uses 2 for its default
         * frame.
         */
        public static Drawable getShapeDrawable(Context c,float stroke)
        {
            return AssistUtils.createShapeDrawable(c,Color.transcolor, Color.itemnormal_color,1, Color.bordercolor,stroke);
        }

        public static Drawable getFrameDrawable(Context c,float stroke)
        {
            return AssistUtils.createShapeDrawable(c,Color.transcolor, Color.transcolor,1,Color.framecolor,stroke);
        }

        /**
         * Unchecked shows check_normal.png and checked shows check_on.png; the radio factory below
         * follows the same pattern with its own pair of images.
         */
        public static Drawable getCheckBoxDrawable(Context c)
        {
            StateListDrawable drawable = new StateListDrawable();

            Drawable normal=AssistUtils.loadDrawable(c,"check_normal.png");
            Drawable press=AssistUtils.loadDrawable(c,"check_on.png");

            drawable.addState(new int[] { -android.R.attr.state_checked }, normal);
            drawable.addState(new int[] { android.R.attr.state_checked }, press);

            return drawable;
        }

        public static Drawable getRadioDrawble(Context c)
        {
            StateListDrawable drawable = new StateListDrawable();

            Drawable normal=AssistUtils.loadDrawable(c,"radio_normal.png");
            Drawable press=AssistUtils.loadDrawable(c,"radio_on.png");

            drawable.addState(new int[] { -android.R.attr.state_checked }, normal);
            drawable.addState(new int[] { android.R.attr.state_checked }, press);

            return drawable;
        }

        /**
         * The two images are nine-patch files, so the button can stretch while its borders keep
         * their shape.
         */
        public static Drawable getButtonDrawable(Context c)
        {
            StateListDrawable drawable = new StateListDrawable();

            Drawable normal=AssistUtils.loadDrawable(c,"cling_button_normal.9.png");
            Drawable press=AssistUtils.loadDrawable(c,"cling_button_pressed.9.png");

            drawable.addState(new int[] { -android.R.attr.state_pressed }, normal);
            drawable.addState(new int[] { android.R.attr.state_pressed }, press);

            return drawable;
        }

        public static Drawable getComboDrawable(Context c)
        {
            return AssistUtils.loadDrawable(c,"combox_dropdown.9.png");
        }

        /**
         * The edit box swaps to edit_hor.9.png only while it holds focus.
         */
        public static Drawable getEditViewDrawable(Context c)
        {
            StateListDrawable drawable = new StateListDrawable();

            Drawable focused=AssistUtils.loadDrawable(c,"edit_hor.9.png");
            Drawable normal=AssistUtils.loadDrawable(c,"edit_normal.9.png");

            drawable.addState(new int[] {android.R.attr.state_focused}, focused);
            drawable.addState(new int[] {-android.R.attr.state_focused}, normal);

            return drawable;
        }

        public static Drawable getGroupDrawable(Context c)
        {
            return AssistUtils.loadDrawable(c,"group.9.png");
        }

    }
}
