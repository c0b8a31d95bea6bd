package com.nx.core.wrappers;

/**
 * Reflection helper of the core process; RotateMgr keeps one instance. RotateMgr looks the
 * hidden window-manager methods up itself, through AssistUtils.findParamTypes.
 */
public class ReflectHelper {
}
