/*
 * Shows stored attractors as rows, each with a Picasso thumbnail and its display text. MyClubVH
 * passes the live query results to update, which snapshots them into attractorsList. Tapping a row
 * opens AttractorWebViewActivity with the attractor's id. The activity is held weakly, so a tap
 * after the activity is gone does nothing.
 */
package com.taldeno.venues.adapters

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.taldeno.venues.R
import com.taldeno.venues.activities.AttractorWebViewActivity
import com.taldeno.venues.activities.BaseActivity
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.storage.Attractors
import com.squareup.picasso.Picasso

import io.realm.RealmResults

import java.lang.ref.WeakReference

/**
 * The weak reference keeps the rows' click handlers from holding the activity alive.
 */
class AttractorsAdapter(var activityWeakRef: WeakReference<BaseActivity>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Change this only through update, because every change needs a notify call for the
     * RecyclerView to stay consistent.
     */
    var attractorsList: MutableList<Attractors> = mutableListOf()

    /**
     * Copies the results into a plain list so positions stay fixed until the next update.
     */
    fun update(attractors: RealmResults<Attractors>) {
        attractorsList.clear()
        attractorsList.addAll(attractors)
        // A full refresh with no per-item diff: every visible row rebinds and reloads its image.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_attractor, parent, false)
        return AttractorViewHolder(view)
    }

    /**
     * The cast holds because onCreateViewHolder creates only AttractorViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as AttractorViewHolder).bindView(attractorsList[position])
    }

    override fun getItemCount(): Int {
        return attractorsList.size
    }

    inner class AttractorViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bindView(attractor: Attractors) {
            // Resized to the screen width saved by SplashActivity. A height of 0 keeps the aspect
            // ratio, and onlyScaleDown leaves narrower images at their own size.
            Picasso.get()
                .load(attractor.thumbnailS3Key)
                .resize(UserPref.deviceWidth, 0)
                .onlyScaleDown()
                .into(itemView.findViewById<ImageView>(R.id.ivAttractor))
            itemView.findViewById<TextView>(R.id.tvAttractorText).text = attractor.displayText

            // The web view looks the attractor up by id, so every stored attractor has one.
            itemView.setOnClickListener {
                // Does nothing if the activity has been garbage-collected.
                val activity = activityWeakRef.get() ?: return@setOnClickListener
                val intent = Intent(activity, AttractorWebViewActivity::class.java)
                intent.putExtra("mobileAttractorId", attractor.mobileAttractorId!!)
                activity.startActivity(intent)
            }
        }
    }
}
