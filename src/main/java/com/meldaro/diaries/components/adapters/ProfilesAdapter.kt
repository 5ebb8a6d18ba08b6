/*
 * Lists profiles as rows built from a given layout id, and opening a profile starts
 * EditProfileActivity for a result, with the profile passed under the entity key. On Lollipop and
 * later, the profile's avatar view in the RecyclerView is used for a shared-element transition.
 * Each ViewHolder receives the click listener when it is created.
 */
package com.meldaro.diaries.components.adapters

import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.os.Build
import android.support.v7.widget.RecyclerView
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.meldaro.diaries.R
import com.meldaro.diaries.util.constants.IntentKeys
import com.meldaro.diaries.components.callbacks.ItemClickListener
import com.meldaro.diaries.components.holders.ProfileViewHolder
import com.meldaro.diaries.entities.Profile
import com.meldaro.diaries.ui.activities.edit.EditProfileActivity
import de.hdodenhof.circleimageview.CircleImageView
import java.util.ArrayList

class ProfilesAdapter(private val activity: Activity, private val layoutId: Int, profiles: List<Profile> = ArrayList(), private val recyclerView: RecyclerView) : EntityAdapter<Profile>(profiles), ItemClickListener<Profile> {

    /**
     * Holders copy this value when created, so setListener must run before rows are inflated for
     * clicks to reach it.
     */
    private var listener: ItemClickListener.ItemListener<Profile>? = null

    override fun setListener(listener: ItemClickListener.ItemListener<Profile>) {
        this.listener = listener
    }

    fun openProfile(profile: Profile) {
        val intent = Intent(activity, EditProfileActivity::class.java)
        intent.putExtra(IntentKeys.instance.entityKey, profile)

        // The row holder is looked up by adapter position. On Lollipop and later it must be bound,
        // because its avatar view is needed for the transition.
        val holder = recyclerView.findViewHolderForAdapterPosition(positionOf(profile))

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Both branches use the same request code, so the result handling does not depend on
            // the API level.
            activity.startActivityForResult(intent,
                    IntentKeys.instance.deferRequestCode,
                    ActivityOptions
                            .makeSceneTransitionAnimation(activity, Pair.create(holder!!.itemView.findViewById<CircleImageView>(R.id.profile_avatar) as View, "profile_avatar"))
                            .toBundle())
        } else {
            // Older APIs start the same activity without a transition.
            activity.startActivityForResult(intent, IntentKeys.instance.deferRequestCode)
        }
    }


    /*
     *   Adapter
     */

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): ProfileViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        // The current listener is passed in, so a null listener gives holders with no click
        // callback.
        return ProfileViewHolder(view, listener)
    }
}
