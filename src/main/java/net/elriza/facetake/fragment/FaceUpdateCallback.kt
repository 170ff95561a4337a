package net.elriza.facetake.fragment

import android.widget.Toast
import androidx.fragment.app.Fragment
import com.tencent.wxpayface.IWxPayfaceCallback
import net.elriza.facetake.extention.wxpayfaceReturnSuccess

/**
 * Tells the result of a face data update started from the fragment, as MainActivity's own update
 * does.
 */
class FaceUpdateCallback(private val fragment: Fragment) : IWxPayfaceCallback() {
    override fun response(result: Map<Any?, Any?>?) {
        val text = if (result.wxpayfaceReturnSuccess()) "更新人脸库成功" else "更新人脸库失败"
        fragment.activity?.runOnUiThread {
            Toast.makeText(fragment.activity, text, Toast.LENGTH_SHORT).show()
        }
    }
}
