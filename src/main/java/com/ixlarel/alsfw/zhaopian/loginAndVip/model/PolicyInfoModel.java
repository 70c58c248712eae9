package com.ixlarel.alsfw.zhaopian.loginAndVip.model;

/**
 * Answer of api/getPolicyInfo: the policy page of the app on the server.
 */
public class PolicyInfoModel {
    private int code;
    private Obj obj;

    public int getCode() {
        return code;
    }

    public Obj getObj() {
        return obj;
    }

    public static class Obj {
        private String pageUrl;

        public String getPageUrl() {
            return pageUrl;
        }
    }
}
