/*
 * Shows a list of about links in a RecyclerView, where each row displays a link's text and, when
 * tapped, opens AttractorWebViewActivity for that link. The caller passes query results to update,
 * which copies them into the adapter's own list and redraws every row. Binding then reads that
 * copy by position. The hosting activity is held weakly and looked up only when a row is tapped.
 */
package com.taldeno.venues.adapters

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.taldeno.venues.R
import com.taldeno.venues.activities.AboutActivity
import com.taldeno.venues.activities.AttractorWebViewActivity
import com.taldeno.venues.storage.AboutLink

import io.realm.RealmResults

import java.lang.ref.WeakReference

class AboutLinksAdapter(val activityWeakRef: WeakReference<AboutActivity>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var aboutLinksList: MutableList<AboutLink> = mutableListOf()

    private val VIEW_TYPE_ABOUT_LINK = 1

    fun update(aboutLinks: RealmResults<AboutLink>) {
        aboutLinksList.clear()
        // Rows bind from this copy, so the number and order of rows change only when update is
        // called again.
        aboutLinksList.addAll(aboutLinks)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_about_link, parent, false)
        return AboutLinkViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val aboutLink = aboutLinksList[position]
        (holder as AboutLinkViewHolder).bindView(aboutLink)
    }

    override fun getItemCount(): Int {
        return aboutLinksList.size
    }

    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE_ABOUT_LINK
    }

    inner class AboutLinkViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bindView(aboutLink: AboutLink) {

            itemView.findViewById<TextView>(R.id.tvTitle).text =
                aboutLink.displayText

            itemView.setOnClickListener {

                // A row with a blank or missing external URL ignores taps. Otherwise the web view
                // is started with the link's mobileAboutItemId, not with the URL itself.
                if (aboutLink.externalLinkUrl.isNullOrBlank()) {
                    return@setOnClickListener
                }

                val intent = Intent(activityWeakRef.get(), AttractorWebViewActivity::class.java)
                intent.putExtra("mobileAboutItemId", aboutLink.mobileAboutItemId!!)
                activityWeakRef.get()!!.startActivity(intent)
            }
        }
    }
}
