/*
 * Shows profiles as toggles over an EventFilter's set of profile ids. onItemSelected adds the
 * profile's id to the set or removes it, refreshes that row and then runs the caller's callback.
 * The refreshed row reads the filter again, drawing the avatar at full opacity when its id is in
 * the set and dimmed to 0.4 otherwise.
 */
package com.meldaro.diaries.components.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldaro.diaries.R;
import com.meldaro.diaries.components.callbacks.ItemClickListener;
import com.meldaro.diaries.components.holders.ProfileViewHolder;
import com.meldaro.diaries.entities.Profile;
import com.meldaro.diaries.util.filter.EventFilter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public final class ProfileFilterAdapter extends EntityAdapter<Profile> implements ItemClickListener.ItemListener<Profile> {

    private EventFilter filter;
    /**
     * This is the same list object handed to the superclass, and it is used to find the row to
     * refresh.
     */
    private List<Profile> profiles;
    private Runnable selectedCallback;

    public ProfileFilterAdapter(EventFilter filter, List<Profile> profiles, Runnable selectedCallback) {
        super(profiles);

        this.filter = filter;
        this.profiles = profiles;
        this.selectedCallback = selectedCallback;
    }

    public ProfileViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_profile_filter, parent, false);
        // The adapter passes itself to each holder, and bind is overridden so that every bind sets
        // the avatar's alpha from the filter as it stands at that moment.
        return new ProfileViewHolder(view, this) {
            @Override
            public void bind(Profile profile) {
                super.bind(profile);

                CircleImageView avatar = (CircleImageView) itemView.findViewById(R.id.profile_avatar);
                if (getFilter().getProfileIds().contains(profile.getId())) {
                    avatar.setAlpha(1f);
                } else {
                    avatar.setAlpha(0.4f);
                }
            }
        };
    }

    @Override
    public void onItemSelected(Profile profile) {
        if (filter.getProfileIds().contains(profile.getId())) {
            filter.getProfileIds().remove(profile.getId());
        } else {
            filter.getProfileIds().add(profile.getId());
        }
        // Only the toggled row is refreshed so its avatar alpha is recomputed, and the callback
        // runs after the filter has already changed.
        notifyItemChanged(profiles.indexOf(profile));
        selectedCallback.run();
    }

    public final EventFilter getFilter() {
        return filter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

}
