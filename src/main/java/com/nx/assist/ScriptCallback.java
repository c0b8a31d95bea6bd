package com.nx.assist;

/**
 * Every callback answers the caller with an int code.
 */
public interface ScriptCallback {
    int loadScript(String path);

    int onError(String message);

    int onExtra(String first, String second, String third);

    int stopScript();
}
