/*
 * Extension functions on Presentation that overlay an in-layout confirm dialog and a progress
 * spinner on the presentation's own view tree, plus a check on a result map. Each function takes
 * the first child of the window's content frame as a ConstraintLayout root, adds or removes child
 * views there, and centers any added view with a ConstraintSet cloned from that root after the
 * add. The spinner is found by the id R.id.progress, so at most one exists, and showing a dialog
 * first removes it. The JvmName wrappers give Java callers a plain function that takes the
 * presentation as an argument.
 */
package net.elriza.facetake.extention

import android.app.Presentation
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.children
import net.elriza.facetake.R

fun Presentation.showDialog(content:String,confirmText:String? = "确定",cancelText:String? = "取消",showCancel:Boolean = false,positiveCallback:(()->Unit)? = null,negativeCallback:(()->Unit)? = null){
    // Throws if the presentation has no window, the content frame has no child, or its first child
    // is not a ConstraintLayout.
    val rootView =window!!.decorView.findViewById<ViewGroup>(android.R.id.content).children.first() as ConstraintLayout
    //去掉上一个进度条
    rootView.findViewById<View>(R.id.progress)?.let {
        rootView.removeView(it)
    }
    // Inflated with attachToRoot false so it gets ConstraintLayout params, but it only joins the
    // tree once it is configured.
    val dialogView = layoutInflater.inflate(R.layout.view_dialog,rootView,false)
    dialogView.findViewById<TextView>(R.id.contentLabel).let {
        it.text = content
    }
    dialogView.findViewById<TextView>(R.id.negativeButton).let {
        // A null label falls back to the default, so passing null explicitly still shows text.
        it.text = cancelText ?: "取消"
    }
    dialogView.findViewById<TextView>(R.id.positiveButton).let {
        it.text = confirmText ?: "确定"
    }
    dialogView.findViewById<View>(R.id.negativeButton).let {
        it.setOnClickListener {
            // The dialog is removed before the callback runs, so the callback can show another
            // dialog or spinner on a clean root.
            rootView.removeView(dialogView)
            negativeCallback?.invoke()
        }
    }
    dialogView.findViewById<View>(R.id.positiveButton).let {
        it.setOnClickListener {
            rootView.removeView(dialogView)
            positiveCallback?.invoke()
        }
    }

    // With the cancel button gone, the positive button is pinned to the start, end and bottom of
    // the dialog's inner ConstraintLayout. This centers it across the width. It needs the inflated
    // view's first child to be a ConstraintLayout.
    if (!showCancel){
        dialogView.findViewById<TextView>(R.id.negativeButton).let {
            it.visibility = View.GONE
            ((dialogView as ViewGroup).getChildAt(0) as ConstraintLayout).let {
                val constraintSet = ConstraintSet()
                constraintSet.clone(it)
                constraintSet.connect(R.id.positiveButton, ConstraintSet.START,ConstraintSet.PARENT_ID, ConstraintSet.START)
                constraintSet.connect(R.id.positiveButton, ConstraintSet.END,ConstraintSet.PARENT_ID, ConstraintSet.END)
                constraintSet.connect(R.id.positiveButton,ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM)
                constraintSet.applyTo(it)
            }

        }
    }
    rootView.addView(dialogView)
    // bind
    val contraintSet = ConstraintSet()
    // Cloning after addView makes the set include the dialog, so centering it does not drop the
    // constraints of the other children.
    contraintSet.clone(rootView)
    contraintSet.centerHorizontally(dialogView.id,ConstraintSet.PARENT_ID)
    contraintSet.centerVertically(dialogView.id,ConstraintSet.PARENT_ID)
    contraintSet.applyTo(rootView)
}

/**
 * The trailing lambda runs when the confirm button is pressed; cancelable is the presentation's.
 */
fun Presentation.showDialog(content:String,confirmText:String = "确定",cancelable:Boolean = true,positiveCallback:()->Unit){
    // Controls whether the back key can cancel the Presentation itself, not the overlay.
    setCancelable(cancelable)
    // showCancel is false, so the "取消" label is never visible and only the confirm button calls
    // back.
    showDialog(content,confirmText,"取消",false,positiveCallback)
}

fun Presentation.dismissDialog(){
    val rootView =window!!.decorView.findViewById<ViewGroup>(android.R.id.content).children.first() as ConstraintLayout
    rootView.removeView(rootView.findViewById(R.id.dialogView))
}

fun Presentation.showSpinner(){

    val rootView =window!!.decorView.findViewById<ViewGroup>(android.R.id.content).children.first() as ConstraintLayout

    // Returning early keeps repeated calls from stacking cards.
    if (rootView.findViewById<View>(R.id.progress)!=null){
        return
    }

    val card = CardView(context)
    card.id = R.id.progress
    // Size, padding and radius are raw pixels, so the card looks smaller on denser displays.
    card.layoutParams = ConstraintLayout.LayoutParams(300,300)
    card.setContentPadding(32,32,32,32)
    card.radius = 32f

    val progressBar = ProgressBar(context).apply {
        // CardView is a FrameLayout, so FrameLayout params with center gravity place the bar in
        // the middle.
        layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER
        }
    }

    card.addView(progressBar)

    rootView.addView(card)
    // bind
    val contraintSet = ConstraintSet()
    contraintSet.clone(rootView)
    contraintSet.centerHorizontally(card.id,ConstraintSet.PARENT_ID)
    contraintSet.centerVertically(card.id,ConstraintSet.PARENT_ID)
    contraintSet.applyTo(rootView)
}

fun Presentation.showSpinner(cancelable:Boolean){
    // This runs before the duplicate check, so cancelability changes even when a spinner is
    // already shown.
    setCancelable(cancelable)
    val rootView =window!!.decorView.findViewById<ViewGroup>(android.R.id.content).children.first() as ConstraintLayout

    if (rootView.findViewById<View>(R.id.progress)!=null){
        return
    }

    val card = CardView(context)
    card.id = R.id.progress
    card.layoutParams = ConstraintLayout.LayoutParams(300,300)
    card.setContentPadding(32,32,32,32)
    card.radius = 32f

    val progressBar = ProgressBar(context).apply {
        layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER
        }
    }

    card.addView(progressBar)

    rootView.addView(card)
    // bind
    val contraintSet = ConstraintSet()
    contraintSet.clone(rootView)
    contraintSet.centerHorizontally(card.id,ConstraintSet.PARENT_ID)
    contraintSet.centerVertically(card.id,ConstraintSet.PARENT_ID)
    contraintSet.applyTo(rootView)
}

fun Presentation.removeSpinner(){
    val rootView =window!!.decorView.findViewById<ViewGroup>(android.R.id.content).children.first() as ConstraintLayout
    // Does nothing if no spinner is present.
    rootView.findViewById<View>(R.id.progress)?.let {
        rootView.removeView(it)
    }
}

/**
 * Without the rename, this would have the same JVM signature as the extension
 * dismissDialog(Presentation) in this file's class.
 */
@JvmName("dismissDialogOf")
fun dismissDialog(presentation: Presentation) = presentation.dismissDialog()

@JvmName("showSpinnerOf")
fun showSpinner(presentation: Presentation) = presentation.showSpinner()

@JvmName("removeSpinnerOf")
fun removeSpinner(presentation: Presentation) = presentation.removeSpinner()

fun Map<*,*>?.wxpayfaceReturnSuccess():Boolean{
    // A null map or a missing key yields false, and only a value equal to the String "SUCCESS"
    // passes.
    return this?.get("return_code") == "SUCCESS"
}
