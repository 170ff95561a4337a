/*
 * Loads an image URL into an ImageView through Glide, showing the placeholder drawable until the
 * image arrives.
 */
package net.elriza.facetake.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import net.elriza.facetake.R

object GlideUtils {
    fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).placeholder(R.drawable.placeholder).into(imageView)
    }
}
