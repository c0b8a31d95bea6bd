package com.nx.sdk;

public class UpdateInfo {
    public String md5;
    public String url;
}
