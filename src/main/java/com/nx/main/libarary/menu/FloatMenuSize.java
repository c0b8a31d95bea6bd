/*
 * Pair of sizes: the floating window's edge and each menu item's edge.
 */
package com.nx.main.libarary.menu;

public class FloatMenuSize
{
    public int iconSize;        // 图标尺寸
    public int menuSize;        // 子菜单图标尺寸

    public FloatMenuSize(int iconSize, int menuSize)
    {
        this.iconSize = iconSize;
        this.menuSize = menuSize;
    }
}
