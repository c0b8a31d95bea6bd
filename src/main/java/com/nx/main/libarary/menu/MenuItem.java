/*
 * Menu entry holding an icon drawable resource and a click action.
 */
package com.nx.main.libarary.menu;

abstract public class MenuItem
{
    public int iconRes;

    public MenuItem(int res)
    {
        iconRes = res;
    }

    // invoke in main thread
    public abstract void invoke();
}
