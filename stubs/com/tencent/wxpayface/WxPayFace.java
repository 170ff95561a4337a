/*
 * Plain stand-in for the WeChat face-pay device SDK, which exists only on the kiosk device (its
 * camera, face matching and payment service cannot be had here). Each call answers later through
 * its callback, posted to the main looper, with the keys the app reads. Which faces the camera
 * sees is the system property "wxpayface.faces": a comma-separated list of outUserId:phone, where
 * phone is the last four digits of that student's phone (unset: no face is seen). As a billing
 * stand-in, getFacePayCredential never pays.
 */
package com.tencent.wxpayface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.tencent.wxpayface.data.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"rawtypes", "unchecked"})
public class WxPayFace {
    public static final String FACES = "wxpayface.faces";
    private static final String[] AUTH_KEYS =
            {"authinfo", "appid", "mch_id", "sub_appid", "sub_mch_id", "mch_name", "organization_id"};

    protected static WxPayFace instance = new WxPayFace();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String[]> candidates = new ArrayList<>();

    public static WxPayFace getInstance() {
        return instance;
    }

    protected void answer(IWxPayfaceCallback callback, String code, String msg, Object... pairs) {
        Map<Object, Object> result = new HashMap<>();
        result.put("return_code", code);
        result.put("return_msg", msg);
        for (int i = 0; i < pairs.length; i += 2) result.put(pairs[i], pairs[i + 1]);
        handler.post(() -> callback.response(result));
    }

    public void initWxpayface(Context context, IWxPayfaceCallback callback) {
        answer(callback, "SUCCESS", "初始化成功");
    }

    public void getWxpayfaceRawdata(IWxPayfaceCallback callback) {
        answer(callback, "SUCCESS", "", "rawdata", "rawdata-" + Build.SERIAL + "-" + System.currentTimeMillis());
    }

    public void manualUpdateFaceDatas(Map info, IWxPayfaceCallback callback) {
        for (String key : AUTH_KEYS) {
            if (info == null || info.get(key) == null) {
                answer(callback, "ERROR", "缺少参数 " + key);
                return;
            }
        }
        answer(callback, "SUCCESS", "更新成功");
    }

    public void setCameraPreview(SurfaceView surfaceView, Map info, IWxPayfaceCallback callback) {
        answer(callback, "SUCCESS", "");
    }

    public void startVerify(Map info, IWxPayfaceCallback callback) {
        candidates.clear();
        String faces = System.getProperty(FACES, "");
        for (String face : faces.split(",")) {
            if (!face.trim().isEmpty()) candidates.add(face.trim().split(":"));
        }
        if (candidates.isEmpty()) {
            answer(callback, "ERROR", "人脸未绑定", "err_code", 271378526, "need_restart_verify", false);
            return;
        }
        Bitmap face = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.rgb(255, 204, 128));
        answer(callback, "SUCCESS", "", "best_face_img", face, "user_info_count", candidates.size(),
                "need_ext_verify", candidates.size() > 1);
    }

    public void stopVerify(Map info, IWxPayfaceCallback callback) {
        answer(callback, "SUCCESS", "");
    }

    public void finishFaceVerify(Map info, IWxPayfaceCallback callback) {
        Object phone = info == null ? null : info.get("user_phone");
        for (String[] candidate : candidates) {
            if (candidates.size() == 1 || candidate[candidate.length - 1].equals(phone)) {
                answer(callback, "SUCCESS", "", "user_info", new UserInfo("wx-" + candidate[0], candidate[0]));
                return;
            }
        }
        answer(callback, "FAIL", "手机号后四位不匹配");
    }

    public void getFacePayCredential(Map info, IWxPayfaceCallback callback) {
        answer(callback, "FAIL", "刷脸支付未开通");
    }
}
