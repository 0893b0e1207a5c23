/*
 * Retrofit callback for fetching one game from a GamesAdapter row. Both outcomes first hide the
 * row's loading cover and make the row clickable. A successful response with a body opens
 * GameActivity with the game's id, token and code. An error status, a missing body or a network
 * failure redraws the row instead.
 */
package com.taldeno.venues.adapters

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.taldeno.venues.R
import com.taldeno.venues.activities.GameActivity
import com.taldeno.venues.rest.response.GetGameResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Opens the fetched game; whatever the outcome, the row takes taps again.
 */
class GameCallback(
    private val adapter: GamesAdapter,
    private val gameId: Long,
    private val viewHolder: GamesAdapter.GameViewHolder,
) : Callback<GetGameResponse> {

    override fun onResponse(call: Call<GetGameResponse>, response: Response<GetGameResponse>) {
        resetRow()
        val game = response.body()
        // Both conditions are checked, so a successful status with an empty body is also treated
        // as a failure.
        if (!response.isSuccessful || game == null) {
            refreshRow()
            return
        }
        // Callbacks are delivered on the main thread, as set in NetModule, so the activity is
        // started from the UI thread.
        val context = viewHolder.itemView.context
        val intent = Intent(context, GameActivity::class.java)
        intent.putExtra("gameId", gameId)
        intent.putExtra("gameToken", game.gameToken)
        intent.putExtra("gameCode", game.gameCode)
        context.startActivity(intent)
    }

    override fun onFailure(call: Call<GetGameResponse>, t: Throwable) {
        resetRow()
        refreshRow()
    }

    private fun resetRow() {
        viewHolder.itemView.isClickable = true
        // Setting alpha to 0 hides the cover and the loader without changing visibility, so the
        // layout does not shift.
        viewHolder.itemView.findViewById<View>(R.id.gameCoverBg).alpha = 0f
        viewHolder.itemView.findViewById<View>(R.id.gameCoverLoader).alpha = 0f
    }

    private fun refreshRow() {
        // The row may have been recycled or removed in the meantime. NO_POSITION then skips the
        // notice rather than refreshing a wrong index.
        val position = viewHolder.adapterPosition
        if (position != RecyclerView.NO_POSITION) {
            adapter.notifyItemChanged(position)
        }
    }
}
