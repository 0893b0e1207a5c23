package com.taldeno.venues.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.taldeno.venues.R

/**
 * A page of the home list; shows one of its data, empty and loading views at a time.
 */
abstract class BasePageVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun bind(model: PageModel)

    /**
     * Called when the page settles on screen.
     */
    open fun onSelected() {}

    /**
     * Called when the home list is destroyed: the page leaves EventBus and stops watching storage.
     */
    abstract fun release()

    fun showDataState() = showState(View.VISIBLE, View.GONE, View.GONE)

    fun showEmptyState() = showState(View.GONE, View.VISIBLE, View.GONE)

    fun showLoadingState() = showState(View.GONE, View.GONE, View.VISIBLE)

    private fun showState(data: Int, empty: Int, loading: Int) {
        itemView.findViewById<View>(R.id.rvData).visibility = data
        itemView.findViewById<View>(R.id.emptyPlaceholderContainer).visibility = empty
        itemView.findViewById<View>(R.id.loadingContainer).visibility = loading
    }
}
