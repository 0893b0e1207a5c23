/*
 * Shows a list of games below a single header row. The header reports how many games can be played
 * right now, and each game row shows its art, name, prize and a countdown to when it becomes
 * playable. update rebuilds the list with a placeholder Game at index 0 for the header, so
 * position n (n ≥ 1) maps directly to the nth game. Countdowns restart when a row is attached to
 * the window and stop when it is detached. Tapping a playable game asks the activity's peService
 * for the game and passes the response to GameCallback, along with this adapter and the row's
 * holder.
 */
package com.taldeno.venues.adapters

import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cn.iwgang.countdownview.CountdownView

import com.agrawalsuneet.loaderspack.loaders.MultipleRippleLoader
import com.mursaat.extendedtextview.AnimatedGradientTextView
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.taldeno.venues.R
import com.taldeno.venues.activities.BaseActivity
import com.taldeno.venues.extensions.Fonts
import com.taldeno.venues.extensions.setFont
import com.taldeno.venues.extensions.toColorOrDefault
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.storage.Game
import com.taldeno.venues.utilities.RoundedTransformation
import com.taldeno.venues.utilities.dpToPixels
import com.squareup.picasso.Picasso

import io.realm.RealmResults

import java.lang.ref.WeakReference

class GamesAdapter(var activityWeakRef: WeakReference<BaseActivity>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var gameList: MutableList<Game> = mutableListOf()

    /**
     * The header type is returned for getHeaderPosition(), which is always 0.
     */
    private var VIEW_TYPE_HEADER = 0
    private val VIEW_TYPE_GAME = 1

    fun update(games: RealmResults<Game>) {
        gameList.clear()
        // This placeholder fills position 0 for the header. getItemViewType sends that position to
        // the header holder, so it is never bound as a game.
        gameList.add(Game())
        gameList.addAll(games)
        println("ZZ games adpter update size: ${gameList.size}")
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEW_TYPE_HEADER) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_list_header, parent, false)
            view.findViewById<TextView>(R.id.listHeader).setFont(Fonts.LATO_REGULAR)
            return GameHeaderViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_game, parent, false)
            view.findViewById<TextView>(R.id.tvName).setFont(Fonts.ARIMO_BOLD)
            view.findViewById<TextView>(R.id.tvPrize).setFont(Fonts.OPEN_SANS_REGULAR)
            view.findViewById<AnimatedGradientTextView>(R.id.tvTouchPlay).setFont(Fonts.NUNITO_BOLD)
            return GameViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == VIEW_TYPE_HEADER) {
            (holder as GameHeaderViewHolder).bindView()
        } else {
            val game = gameList[position]
            (holder as GameViewHolder).bindView(game, position)
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        // The countdown restarts from the time remaining now, so a row scrolled back into view
        // shows the current value rather than where its timer stopped. The safe cast lets header
        // holders skip this.
        val pos = holder.adapterPosition
        if (gameList[pos].epochTimePlayableAt != null) {
            (holder as? GameViewHolder)?.refreshTimer(gameList[pos].epochTimePlayableAt!! - System.currentTimeMillis())
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        (holder as? GameViewHolder)?.stopTimer()
    }

    private fun setScaleAnimation(view: View) {
        val scaleAnimation = ScaleAnimation(
            0.6f,
            1.0f,
            0.6f,
            1.0f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        scaleAnimation.interpolator = AccelerateInterpolator()
        scaleAnimation.duration = 600
        view.startAnimation(scaleAnimation)
    }

    override fun getItemCount(): Int {
        return gameList.size
    }

    /**
     * Counts the games whose playable time has been reached and skips the header slot. Every game
     * row needs a non-null epochTimePlayableAt here. Example: if now is 1000 and the games are
     * playable at 500, 1000 and 2000, the count is 2.
     */
    fun getPlayableGameCount(): Int {
        val now = System.currentTimeMillis()
        var playableGames = 0
        gameList.forEachIndexed { index, item ->
            if (getItemViewType(index) == VIEW_TYPE_GAME) {
                if (now >= item.epochTimePlayableAt!!) {
                    playableGames++
                }
            }
        }
        return playableGames
    }

    /**
     * Only position 0 is the header. Every other position, including any beyond the list, is
     * treated as a game.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == getHeaderPosition()) {
            VIEW_TYPE_HEADER
        } else {
            VIEW_TYPE_GAME
        }
    }

    /**
     * Opens a centred, cancelable dialog that can also be closed with its btnClose button. It is
     * used when a game that is not yet playable is tapped.
     */
    fun showNotPlayableDialog(view: View) {
        DialogPlus.newDialog(view.context)
            .setContentHolder(ViewHolder(R.layout.dialog_notplayable))
            .setCancelable(true)
            .setGravity(Gravity.CENTER)
            .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setOnClickListener { dialog, clickedView ->
                if (clickedView.id == R.id.btnClose) {
                    dialog.dismiss()
                }
            }.setExpanded(false)
            .create().show()
    }

    inner class GameViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var isPlayable = false

        fun bindView(game: Game, position: Int) {

            val currentEpoch = System.currentTimeMillis()
            val gameId = game.gameId!!
            // A game is playable once the current time reaches its playable time. A missing time
            // counts as not playable.
            isPlayable = if (game.epochTimePlayableAt != null) {
                currentEpoch >= game.epochTimePlayableAt!!
            } else {
                false
            }

            itemView.isClickable = true
            itemView.setOnClickListener {

                // Re-check at click time, the game may have become playable since binding
                isPlayable = if (game.epochTimePlayableAt != null) {
                    System.currentTimeMillis() >= game.epochTimePlayableAt!!
                } else {
                    false
                }

                if (isPlayable) {
                    itemView.findViewById<View>(R.id.gameCoverBg).alpha = 1f
                    itemView.findViewById<MultipleRippleLoader>(R.id.gameCoverLoader).alpha = 1f
                    // Showing the cover and loader marks the row as loading. Turning off clickable
                    // keeps further taps from sending another request while this one is
                    // outstanding.
                    itemView.isClickable = false

                    // If the activity is gone or has no peService, gameCall is null and no request
                    // is sent.
                    var gameCall =
                        activityWeakRef.get()?.peService?.getGame(UserPref.userId, gameId.toString())
                    gameCall?.enqueue(GameCallback(this@GamesAdapter, gameId, this@GameViewHolder))
                } else {
                    showNotPlayableDialog(itemView)
                }
            }

            // Unlike the click handler, this requires epochTimePlayableAt to be non-null. A
            // remainder of zero or less shows all zeros instead of counting down.
            refreshTimer(game.epochTimePlayableAt!! - currentEpoch)


            if (isPlayable) {
                itemView.findViewById<RelativeLayout>(R.id.playableContainer).visibility = View.GONE
            } else {
                itemView.findViewById<RelativeLayout>(R.id.playableContainer).visibility = View.VISIBLE
            }

            // When the countdown ends, the overlay is hidden. isPlayable changes only on the next
            // bind or tap, which is why the click handler recomputes it.
            itemView.findViewById<CountdownView>(R.id.cdvPlayAgain).setOnCountdownEndListener {
                itemView.findViewById<RelativeLayout>(R.id.playableContainer).visibility = View.GONE
            }

            // Scales the image to the device width with its height taken from the aspect ratio,
            // only ever shrinking larger images. The corners are then rounded by 12dp.
            Picasso.get().load(game.thumbnailUrl).resize(UserPref.deviceWidth, 0).onlyScaleDown()
                .transform(RoundedTransformation(12.dpToPixels()))
                .into(itemView.findViewById<ImageView>(R.id.ivGame))
            itemView.findViewById<TextView>(R.id.tvName).text = game.name
            itemView.findViewById<TextView>(R.id.tvPrize).text = game.prizeText

            // Black is passed as the fallback for a hex string that does not convert. A null hex
            // string uses the b color resource instead.
            if (game.gameHexColor != null) {
                itemView.findViewById<CardView>(R.id.cvGame)
                    .setCardBackgroundColor(game.gameHexColor.toColorOrDefault(
                            Color.BLACK)
                    )
            } else {
                itemView.findViewById<CardView>(R.id.cvGame).setCardBackgroundColor(ContextCompat.getColor(itemView.context, R.color.b))
            }
        }

        /**
         * leftTime is in milliseconds. Example: playable at 65000 and now 5000 gives a 60000 ms
         * countdown.
         */
        fun refreshTimer(leftTime: Long) {
            if (leftTime > 0) {
                itemView.findViewById<CountdownView>(R.id.cdvPlayAgain).start(leftTime)
            } else {
                itemView.findViewById<CountdownView>(R.id.cdvPlayAgain).stop()
                itemView.findViewById<CountdownView>(R.id.cdvPlayAgain).allShowZero()
            }

        }

        fun stopTimer() {
            itemView.findViewById<CountdownView>(R.id.cdvPlayAgain).stop()
        }
    }

    inner class GameHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bindView() {
            // Wording follows the playable count: 0 shows a wait message, 1 shows the singular
            // form, and any other count shows the number, such as "3 GAMES TO PLAY". The text only
            // changes when the header is bound again.
            if (getPlayableGameCount() == 0) {
                itemView.findViewById<TextView>(R.id.listHeader).text = "PLAY AGAIN SOON"
            } else if (getPlayableGameCount() == 1) {
                itemView.findViewById<TextView>(R.id.listHeader).text = "1 GAME TO PLAY"
            } else {
                itemView.findViewById<TextView>(R.id.listHeader).text = "${getPlayableGameCount()} GAMES TO PLAY"
            }
        }
    }

    /**
     * Matches the placeholder that update inserts at index 0.
     */
    private fun getHeaderPosition() = 0
}
