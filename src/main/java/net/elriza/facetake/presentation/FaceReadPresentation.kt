/*
 * Runs a face-recognition step on a secondary display through the WxPayFace SDK, with App.authInfo
 * passed to every SDK call. Each start attaches the camera preview, uploads device details, starts
 * verification and runs a 30-second countdown that returns home. The startVerify callback either
 * finishes at once, shows a four-digit pad whose completed entry feeds finishFaceVerify, or shows
 * the SDK's error text or a dialog. A successful finish stores the SDK user info in App.userInfo
 * and posts FaceReadEvent on EventBus. The delayed return home shares one Runnable through
 * handler, which onStop removes together with the timer.
 */
package net.elriza.facetake.presentation

import android.app.Presentation
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import android.util.Log
import android.view.Display
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.google.gson.JsonObject
import com.tencent.wxpayface.IWxPayfaceCallback
import com.tencent.wxpayface.WxPayFace
import com.tencent.wxpayface.data.UserInfo

import org.greenrobot.eventbus.EventBus

import net.elriza.facetake.App
import net.elriza.facetake.R
import net.elriza.facetake.event.FaceReadEvent
import net.elriza.facetake.extention.dismissDialog
import net.elriza.facetake.extention.showDialog
import net.elriza.facetake.extention.wxpayfaceReturnSuccess
import net.elriza.facetake.rest.Client
import net.elriza.facetake.rest.Ret

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

private const val TAG = "FaceReadPresentation"

class FaceReadPresentation(outerContext: Context, display: Display) : Presentation(outerContext, display,R.style.PresentationTheme){

    /**
     * The four digit boxes; the number of digits typed so far is the index of the next box to
     * fill.
     */
    lateinit var numberLabel:Array<TextView>
    /**
     * Digits typed on the pad; its length both picks the next label and triggers finishFaceVerify
     * when it reaches 4.
     */
    private val phoneBuilder=StringBuilder()

    /**
     * Main-looper handler used to post dialogs and delayed returns home from SDK callbacks.
     */
    lateinit var handler: Handler

    /**
     * One shared Runnable, so a single removeCallbacks in onStop cancels both the 3 s and the 10 s
     * delays posted by startVerify.
     */
    val backHomeTask= Runnable { PresentationService.getInstance().showHome() }
    /**
     * Rebuilt on every onStart and cancelled in onStop.
     */
    private lateinit var countDownTimer:CountDownTimer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If labels already exist, the typed digits and their boxes are reset before the layout is
        // set again.
        if(this::numberLabel.isInitialized) {
            phoneBuilder.clear()
            numberLabel.forEach {
                it.text=null
            }
        }

        this.window?.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)

        setContentView(R.layout.presentation_face_read)

        // Order matters: the first digit typed goes into number1, the fourth into number4.
        numberLabel= arrayOf(
            findViewById(R.id.number1),
            findViewById(R.id.number2),
            findViewById(R.id.number3),
            findViewById(R.id.number4)
        )

        // Clearing both buffer and labels restarts entry at box 0.
        findViewById<TextView>(R.id.padClean).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                phoneBuilder.clear()
                for(label in numberLabel)
                    label.text=null
            }
        })
        findViewById<TextView>(R.id.pad0).setOnClickListener(padClickListener)
        findViewById<TextView>(R.id.pad1).setOnClickListener(padClickListener)
        findViewById<TextView>(R.id.pad2).setOnClickListener(padClickListener)
        findViewById<TextView>(R.id.pad3).setOnClickListener(padClickListener)
        findViewById<TextView>(R.id.pad4).setOnClickListener(padClickListener)
        findViewById<TextView>(R.id.pad5).setOnClickListener(padClickListener)
        findViewById<TextView>(R.id.pad6).setOnClickListener(padClickListener)
        findViewById<TextView>(R.id.pad7).setOnClickListener(padClickListener)
        findViewById<TextView>(R.id.pad8).setOnClickListener(padClickListener)
        findViewById<TextView>(R.id.pad9).setOnClickListener(padClickListener)

        handler= Handler(Looper.getMainLooper())

        findViewById<CardView>(R.id.phoneView).visibility=View.VISIBLE

    }

    /**
     * Each pad key is a TextView whose text is its digit. Example: after 1, 2, 3 the length is 3,
     * so tapping 4 fills numberLabel[3]; the length becomes 4, the pad hides and
     * finishFaceVerify("1234") runs. Further taps do nothing until the pad is cleared.
     */
    private val padClickListener=object :View.OnClickListener{
        override fun onClick(v: View?) {
            Log.d("FaceReadPresentation","${numberLabel[0]}padClickListener() called${phoneBuilder.length}")
            // This listener must only be attached to TextViews, since the cast fails otherwise.
            v as TextView
            if(phoneBuilder.length<4){
                numberLabel[phoneBuilder.length].text=v.text
                phoneBuilder.append(v.text)
                if(phoneBuilder.length==4){
                    findViewById<CardView>(R.id.phoneView).visibility=View.GONE
                    finishFaceVerify(phoneBuilder.toString())
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Each start drops digits left from the previous session.
        if(this::numberLabel.isInitialized) {
            phoneBuilder.clear()
            numberLabel.forEach {
                it.text=null
            }
        }

        // The phone pad stays hidden until startVerify reports that an extra check is needed, and
        // the info label shows its own text again, not the previous customer's error.
        findViewById<CardView>(R.id.phoneView).visibility=View.GONE
        findViewById<TextView>(R.id.infoLabel).setText(R.string.face_read_info)


        // Binds the preview surface to the SDK; the response is only logged.
        WxPayFace.getInstance().setCameraPreview(findViewById(R.id.surfaceView), App.authInfo,object : IWxPayfaceCallback() {
            override fun response(p0: MutableMap<Any?, Any?>?) {
                Log.d("FaceReadPresentation","setCameraPreview response() called with: p0 = $p0")
            }
        })

        // Verification is stopped in the SDK before leaving, so the camera session does not keep
        // running behind the home screen.
        findViewById<ImageButton>(R.id.closeButton).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                stopVerify()
                PresentationService.getInstance().showHome()
            }
        })

        // startVerify first fires the device upload, then starts the SDK verification.
        startVerify()

        // 30000 ms in total with ticks every 1000 ms; the label shows whole seconds by integer
        // division, e.g. 29999/1000 = 29. On finish it does what the close button does.
        countDownTimer=object :CountDownTimer(30000,1000) {
            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.timerLabel).text="停止识别倒计时 ${millisUntilFinished/1000}S"
            }

            override fun onFinish() {
                stopVerify()
                PresentationService.getInstance().showHome()
            }
        }

        countDownTimer.start()
    }

    /**
     * Pending home tasks and the timer are cancelled first so neither fires on a presentation that
     * is no longer shown; a dialog left open goes too, so the next customer does not see it.
     */
    override fun onStop() {

        handler.removeCallbacks(backHomeTask)
        countDownTimer.cancel()

        // The labels keep their text here and are cleared at the next onStart.
        phoneBuilder.clear()
        dismissDialog()

        super.onStop()
    }

    /**
     * A null phoneNumber means no extra check was asked for. With digits, they are stored under
     * user_phone in App.authInfo and stay there for later SDK calls. A null result is ignored; a
     * failed one shows return_msg in a single-button dialog that returns home.
     */
    private fun finishFaceVerify(phoneNumber: String?=null){
        if(phoneNumber!=null)
            App.authInfo.put("user_phone",phoneNumber)
        WxPayFace.getInstance().finishFaceVerify(App.authInfo,object : IWxPayfaceCallback() {
            override fun response(result: MutableMap<Any?, Any?>?) {
                if(result!=null){
                    if(result.wxpayfaceReturnSuccess()){
                        // This UserInfo is the SDK type from the import, not the app's model
                        // class.
                        App.userInfo=result["user_info"] as UserInfo
                        EventBus.getDefault().post(FaceReadEvent())
                    }else{
                        handler.post {
                            this@FaceReadPresentation.showDialog(
                                result["return_msg"] as String,"退出",
                                showCancel = false,
                                positiveCallback={
                                    PresentationService.getInstance().showHome()
                                })
                        }
                    }
                }
            }
        })
    }

    /**
     * Asks the SDK to stop verifying; the response is only logged.
     */
    private fun stopVerify(){
        WxPayFace.getInstance().stopVerify(App.authInfo,(object : IWxPayfaceCallback(){
            override fun response(p0: MutableMap<Any?, Any?>?) {
                Log.d("FaceReadPresentation","stopVerify response() called with: p0 = $p0")
            }

        }))
    }

    /**
     * A result with return_code ERROR and need_restart_verify set shows a retry dialog; retry
     * calls startVerify again, which repeats the device upload. Other errors show return_msg in
     * infoLabel. SUCCESS stores best_face_img, then finishes directly for exactly one user with no
     * extra check, or shows the pad when an extra check is needed. SUCCESS with several users and
     * no extra check does nothing further, leaving the 30-second timer to return home.
     */
    fun startVerify(){
        Log.i("FaceReadPresentation",App.authInfo.toString())
        facepayAddSN()
        WxPayFace.getInstance().startVerify(App.authInfo, object : IWxPayfaceCallback() {
            override fun response(p0: MutableMap<Any?, Any?>?) {
                Log.d("FaceReadPresentation","startVerify response() called with: p0 = $p0")
                p0?.also {result->
                    if(result["return_code"]=="ERROR"){
                        val needRestartVerify=result["need_restart_verify"] as Boolean
                        if(needRestartVerify){
                            findViewById<SurfaceView>(R.id.surfaceView).post {
                                this@FaceReadPresentation.showDialog(
                                    result["return_msg"] as String,"重试",
                                    positiveCallback={ startVerify() },
                                    negativeCallback = {PresentationService.getInstance().showHome()})
                                }
                        } else {
                            findViewById<TextView>(R.id.infoLabel).post {
                                findViewById<TextView>(R.id.infoLabel).text=result["return_msg"] as String;
                            }
                            // Only err_code 271378526 gets extra handling; any other code just
                            // leaves the message in infoLabel.
                            val errCode=result["err_code"] as Int
                            when(errCode){
                                271378526->{
                                    WxPayFace.getInstance().stopVerify(App.authInfo,(object : IWxPayfaceCallback(){
                                        override fun response(p0: MutableMap<Any?, Any?>?) {
                                            Log.d("FaceReadPresentation","stopVerify response() called with: p0 = $p0")
                                        }

                                    }))
                                    handler.post {
                                        this@FaceReadPresentation.showDialog(
                                            "${result["return_msg"]}\n\n请先在小程序中绑定个人人脸信息","好的",
                                            positiveCallback={
                                                PresentationService.getInstance().showHome()
                                            })
                                        // Posted from inside the handler task, so the 3 s delay
                                        // starts once the dialog is shown; onStop removes it if
                                        // the presentation stops first.
                                        handler.postDelayed(backHomeTask,3000)
                                    }
                                }
                            }
                        }
                    }else if(result["return_code"]=="SUCCESS"){
                        App.faceBitmap=result["best_face_img"] as Bitmap
                        val userInfoCount=result["user_info_count"] as Int
                        val needExtVerify=result["need_ext_verify"] as Boolean
                        if(userInfoCount==1&&!needExtVerify) {
                            finishFaceVerify()
                            return
                        }
                        if(needExtVerify){
                            handler.post {
                                findViewById<CardView>(R.id.phoneView).visibility=View.VISIBLE
                                // Gives 10 s to type the four digits before returning home.
                                handler.postDelayed(backHomeTask,10000)
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Uploads Build.SERIAL, the fixed string "19.0", free external storage in whole gigabytes and
     * the installed versionName of com.tencent.wxpayface. The call is asynchronous and does not
     * hold up verification. Either outcome is only logged.
     */
    private fun facepayAddSN(){
        var memory=""
        var versionCode = ""
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState())
        {
            val externalStorageDirectory = Environment.getExternalStorageDirectory()
            val statFs = StatFs(externalStorageDirectory!!.getPath())
            // Converting to Long before multiplying keeps the byte count from overflowing Int.
            // Example: 4096 × 786432 = 3221225472 bytes, divided by 2^30 and truncated, gives "3".
            memory = (statFs.blockSize.toLong() * statFs.availableBlocks / 1073741824).toString()
        }
        // versionCode stays empty when the face-pay package is not installed, and memory stays
        // empty when storage is not mounted.
        for (packageInfo in context.packageManager.getInstalledPackages(0))
        {
            if (packageInfo.packageName == "com.tencent.wxpayface")
            {
                versionCode = packageInfo.versionName
            }
        }
        // enqueue returns at once; onResponse logs success for any HTTP response without reading
        // the body.
        Client.apiService.facepayAddSN(Build.SERIAL,"19.0",memory,versionCode).enqueue(object:
            Callback<Ret<JsonObject>> {
            override fun onResponse(call: Call<Ret<JsonObject>>, response: Response<Ret<JsonObject>>) {
                Log.i("FaceReadPresentation","上传设备信息成功")
            }
            override fun onFailure(call: Call<Ret<JsonObject>>, t: Throwable) {
                Log.i("FaceReadPresentation","上传设备信息失败")
            }
        })
    }
}
