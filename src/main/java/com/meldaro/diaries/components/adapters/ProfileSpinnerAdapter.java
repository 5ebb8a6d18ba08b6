/*
 * Adapts a profile list to a spinner. For both the closed view and the drop-down rows, it reuses a
 * recycled view or inflates item_profile_spinner, then binds the profile into it through a fresh
 * ProfileViewHolder.
 */
package com.meldaro.diaries.components.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.meldaro.diaries.R;
import com.meldaro.diaries.components.holders.ProfileViewHolder;
import com.meldaro.diaries.entities.Profile;

import java.util.List;

public class ProfileSpinnerAdapter extends ArrayAdapter<Profile> {

    private final List<Profile> items;

    public ProfileSpinnerAdapter(Context context, List<Profile> items) {
        // The stock layout passed here does not shape the rows, because both overridden view
        // methods build them from item_profile_spinner.
        super(context, android.R.layout.simple_list_item_1, items);

        this.items = items;
    }

    private View bindView(int position, View convertView) {
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_profile_spinner, null);
        }

        Profile profile = items.get(position);

        ProfileViewHolder holder = new ProfileViewHolder(convertView);
        holder.bind(profile);

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rootView = bindView(position, convertView);
        // The closed spinner shows the row with no padding.
        rootView.setPadding(0, 0, 0, 0);
        return rootView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View rootView = bindView(position, convertView);
        ((TextView) rootView.findViewById(R.id.profile_name)).setTextColor(0xFF000000);
        return rootView;
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

}
