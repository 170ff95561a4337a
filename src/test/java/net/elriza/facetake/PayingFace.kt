package net.elriza.facetake

import com.tencent.wxpayface.IWxPayfaceCallback
import com.tencent.wxpayface.WxPayFace

/** A face-pay device whose payment side pays, put in place of the stand-in by tests alone. */
class PayingFace : WxPayFace() {
    private val unpaid = instance

    init {
        instance = this
    }

    override fun getFacePayCredential(info: Map<*, *>?, callback: IWxPayfaceCallback) =
        answer(callback, "SUCCESS", "", "face_token", "token-${info!!["total_fee"]}")

    fun remove() {
        instance = unpaid
    }
}
