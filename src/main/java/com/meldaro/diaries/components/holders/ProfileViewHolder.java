/*
 * Binds a Profile into a list row: it writes the name, loads the avatar, and optionally wires a
 * click that passes the bound profile to a listener. The listener is fixed at construction, so a
 * holder built without one never gets a click handler.
 */
package com.meldaro.diaries.components.holders;

import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.meldaro.diaries.R;
import com.meldaro.diaries.components.callbacks.ItemClickListener;
import com.meldaro.diaries.entities.Profile;
import com.meldaro.diaries.util.Logger;
import com.meldaro.diaries.util.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

public class ProfileViewHolder extends EntityViewHolder<Profile> {

    private ItemClickListener.ItemListener<Profile> profileClickListener;


    public ProfileViewHolder(View itemView) {
        this(itemView, null);
    }

    public ProfileViewHolder(View itemView, ItemClickListener.ItemListener<Profile> clickListener) {
        super(itemView);
        this.profileClickListener = clickListener;
    }

    @Override
    public void bind(final Profile profile) {
        Logger.INSTANCE.log("Binding profile " + profile.getId() + " " + profile.getName() + " with image " + profile.getAvatar());
        TextView profileName = (TextView) itemView.findViewById(R.id.profile_name);
        // The name view is optional in the row layout, and rows without it skip the text.
        if (profileName != null) {
            profileName.setText(profile.getName());
        }

        // A null or blank avatar shows the bundled default image; otherwise the avatar string is a
        // file name resolved under the app's private files directory.
        if (StringUtils.INSTANCE.isNullOrBlank(profile.getAvatar())) {
            ((CircleImageView) itemView.findViewById(R.id.profile_avatar)).setImageResource(R.drawable.default_ava);
        } else {
            Picasso picasso = Picasso.with(itemView.getContext());
            File file = new File(itemView.getContext().getFilesDir(), profile.getAvatar());
            // The default image also serves as the placeholder while loading and as the fallback
            // if loading fails, and noFade shows the result without a fade animation.
            RequestCreator rc = picasso.load(file).placeholder(R.drawable.default_ava).error(R.drawable.default_ava).noFade();
            rc.into((CircleImageView) itemView.findViewById(R.id.profile_avatar));
        }

        if (this.profileClickListener != null) {
            // A new listener is set on every bind, so a click reports the profile from the latest
            // bind rather than an earlier one on a reused row.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {

                    profileClickListener
                            .onItemSelected(profile);
                }
            });
        }

    }
}
