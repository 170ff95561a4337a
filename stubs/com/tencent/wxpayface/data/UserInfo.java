/*
 * Stand-in for the WeChat face-pay device SDK's user info (see WxPayFace): the face-pay user and
 * the school's student number bound to that face.
 */
package com.tencent.wxpayface.data;

public class UserInfo {
    private final String userId;
    private final String outUserId;

    public UserInfo(String userId, String outUserId) {
        this.userId = userId;
        this.outUserId = outUserId;
    }

    public String getUserId() {
        return userId;
    }

    public String getOutUserId() {
        return outUserId;
    }

    @Override
    public String toString() {
        return "UserInfo{userId=" + userId + ", outUserId=" + outUserId + "}";
    }
}
