package com.nx.sdk;

import android.graphics.drawable.Drawable;

/**
 * 单个插件的元数据，字段都是公开的，创建后均为默认值。
 */
public class PluginInfo {
    public String name; // 应用名称
    public String packageName; // 应用包名
    public String downloadUrl; // 下载路径
    public String versionName; //版本名称
    public int versionCode; // 版本号
    public int minVersion; // 适用系统版本号
    public String description; // 描述
    public String type; // "html": description is a page to open
    public Drawable icon; // 应用图标
}
