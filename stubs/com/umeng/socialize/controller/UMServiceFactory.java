// Stand-in for the UMeng social service factory (sharing and sign-in are not rebuilt).
package com.umeng.socialize.controller;

public class UMServiceFactory {
    public static UMSocialService getUMSocialService(String descriptor) {
        return new UMSocialService();
    }
}
