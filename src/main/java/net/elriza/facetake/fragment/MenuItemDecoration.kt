package net.elriza.facetake.fragment

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 10 px on every side of a cell, so neighbouring cells of the menu grid stand 20 px apart.
 */
class MenuItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(10, 10, 10, 10)
    }
}
