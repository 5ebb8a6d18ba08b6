/*
 * Lists a reminder's times and lets the user change them with a time picker, working on a local
 * copy of the dates and writing each change back to the ReminderTime. When the period is set to
 * every, only the first and last rows are editable, and a change rebuilds the series from the new
 * first time and an end time aligned to the period. Otherwise each row is edited in place. Rows
 * whose time equals another row's time get the invalid background.
 */
package com.meldaro.diaries.components.adapters;

import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldaro.diaries.R;
import com.meldaro.diaries.entities.ReminderTime;
import com.meldaro.diaries.ui.reminder.TimePickerHelper;
import com.meldaro.diaries.util.DateFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class ReminderTimeAdapter extends RecyclerView.Adapter<ReminderTimeAdapter.ReminderTimeViewHolder> {

    private final View view;
    private final ReminderTime reminderTime;
    private final List<Date> dates;

    public ReminderTimeAdapter(final View view, ReminderTime reminderTime) {
        super();

        this.view = view;
        this.reminderTime = reminderTime;
        // The dates are copied so edits can be made locally before they are written back through
        // updateEvery or updateFromList.
        this.dates = new ArrayList<>(reminderTime.getDates());
    }

    private int getBackgroundForPosition(int position) {
        // Each other entry is checked for an equal date. For example, the times 08:00, 12:00 and
        // 08:00 mark rows 0 and 2 invalid and leave row 1 normal.
        boolean isInvalid = false;

        Date currentDate = dates.get(position);
        for (int i = 0; i < dates.size(); i++) {
            if (i != position && currentDate.equals(dates.get(i))) {
                isInvalid = true;
                break;
            }
        }

        return isInvalid ? R.drawable.background_time_invalid : R.drawable.background_time;
    }

    @Override
    public ReminderTimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_reminder_time, parent, false);
        return new ReminderTimeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ReminderTimeViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(R.id.item_time))
                .setText(DateFormatter.INSTANCE.formatTime(holder.itemView.getContext(), dates.get(position)));

        if (reminderTime.getPeriod().getEvery()) {
            // In an every-series only the two ends are editable, and the rows between them follow
            // from those ends.
            if (position == 0 || position == dates.size() - 1) {
                holder.itemView.setBackgroundResource(getBackgroundForPosition(position));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TimePickerHelper timePicker
                                = new TimePickerHelper(new TimePickerHelper.TimeSelectionListener() {

                            @Override
                            public void onTimeSelected(Date date) {
                                // The adapter position is read when the time is chosen, not when
                                // the row was bound. Position 0 replaces the first time, and the
                                // other editable row replaces the last.
                                Date first = holder.getAdapterPosition() == 0
                                        ? date : dates.get(0);
                                Date last = holder.getAdapterPosition() == 0
                                        ? dates.get(dates.size() - 1) : date;

                                Date newLast = alignTime(first, last);

                                reminderTime.updateEvery(first, newLast);
                                // After updateEvery, the dates are reloaded from the reminder and
                                // the whole list is redrawn, since any row may differ.
                                dates.clear();
                                dates.addAll(reminderTime.getDates());
                                notifyDataSetChanged();
                            }

                        });
                        timePicker.showTimePicker(holder.itemView.getContext(), dates.get(holder.getAdapterPosition()));
                    }
                });
            } else {
                // Recycled views may still carry an end row's background and click listener, so
                // both are cleared for middle rows.
                holder.itemView.setBackgroundResource(0);
                holder.itemView.setOnClickListener(null);
            }
        } else {
            holder.itemView.setBackgroundResource(getBackgroundForPosition(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TimePickerHelper timePicker
                            = new TimePickerHelper(new TimePickerHelper.TimeSelectionListener() {

                        @Override
                        public void onTimeSelected(Date date) {
                            int position = holder.getAdapterPosition();

                            final Date oldDate = dates.remove(position);

                            dates.add(position, date);
                            reminderTime.updateFromList(dates);

                            // Only the edited row and rows equal to the old or new time can change
                            // their duplicate highlight, so only those rows are refreshed. For
                            // example, changing 08:00 to 12:00 while another 12:00 exists also
                            // refreshes that other row.
                            for (int i = 0; i < dates.size(); i++) {
                                Date current = dates.get(i);
                                if (i != position && (current.equals(oldDate) || current.equals(date))) {
                                    notifyItemChanged(i);
                                }
                            }
                            notifyItemChanged(position);
                        }

                    });
                    timePicker.showTimePicker(holder.itemView.getContext(), dates.get(holder.getAdapterPosition()));

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return dates.size();
    }

    // Moves the end time onto the nearest step of the period counted from the start time
    private Date alignTime(Date startDate, Date endDate) {
        Calendar start = Calendar.getInstance();
        start.setTime(startDate);
        Calendar end = Calendar.getInstance();
        end.setTime(endDate);
        // An end time earlier in the day than the start is taken as falling on the next day, for
        // example a start of 22:00 with an end of 06:00.
        if (end.before(start)) {
            end.add(Calendar.DAY_OF_MONTH, 1);
        }

        // Steps the start forward by whole periods in hours until it reaches or passes the end.
        while (end.after(start)) {
            start.add(Calendar.HOUR_OF_DAY, reminderTime.getPeriod().getAmount());
        }

        if (!start.getTime().equals(end.getTime())) {
            Snackbar.make(view, R.string.regime_time_adjusted, Snackbar.LENGTH_LONG).show();

            // Picks the nearer step. With a start of 08:00, an end of 20:00 and a 5 hour period,
            // the loop stops at 23:00: the gap forward is 3 hours against 2 hours back, so 18:00
            // is chosen. On a tie the earlier step wins.
            long timeDelta = start.getTimeInMillis() - end.getTimeInMillis();
            if (timeDelta < reminderTime.getPeriod().getAmount() * 60 * 60 * 1000 - timeDelta) {
                endDate = start.getTime();
            } else {
                start.add(Calendar.HOUR_OF_DAY, -reminderTime.getPeriod().getAmount());
                endDate = start.getTime();
            }
        }

        // The end is returned unchanged when it already sits on a step, and an adjusted value may
        // fall on a later day than the start.
        return endDate;
    }

    public static final class ReminderTimeViewHolder extends RecyclerView.ViewHolder {

        public ReminderTimeViewHolder(View itemView) {
            super(itemView);
        }

    }

}
