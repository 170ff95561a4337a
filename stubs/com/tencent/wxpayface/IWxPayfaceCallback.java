/*
 * Stand-in for the WeChat face-pay device SDK's callback (see WxPayFace): the SDK answers every
 * call with a raw result map.
 */
package com.tencent.wxpayface;

import java.util.Map;

public abstract class IWxPayfaceCallback {
    public abstract void response(Map<Object, Object> result);
}
