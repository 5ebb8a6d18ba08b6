/*
 * Opens a TimePickerDialog seeded with the given time, using the device's 24-hour setting. It
 * passes the listener a Date with only the hour and minute replaced. The starting time is handed
 * to DateFormatter.saveTime before the dialog opens. Each call builds its own Calendar, which the
 * set-listener captures and changes in place.
 */
package com.meldaro.diaries.ui.reminder;

import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.meldaro.diaries.util.DateFormatter;

import org.jetbrains.annotations.NotNull;

import java.util.Calendar;
import java.util.Date;

public final class TimePickerHelper {

    public interface TimeSelectionListener {
        void onTimeSelected(@NotNull Date time);
    }

    private final TimeSelectionListener listener;

    public TimePickerHelper(@NotNull TimeSelectionListener listener) {
        this.listener = listener;
    }

    public final void showTimePicker(@NotNull Context context, @NotNull Date time) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);

        DateFormatter.INSTANCE.saveTime(DateFormatter.INSTANCE.toDate(calendar));

        TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int h, int m) {
                // A selection is reported only while the picker view is shown; otherwise it is
                // dropped.
                if (view.isShown()) {
                    // Date, seconds and milliseconds are kept: a start of 08:15:30 with 21:05
                    // picked yields 21:05:30 on the same day.
                    calendar.set(Calendar.HOUR_OF_DAY, h);
                    calendar.set(Calendar.MINUTE, m);
                    listener.onTimeSelected(calendar.getTime());
                }
            }
        };

        new TimePickerDialog(context, timeSetListener, calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(context)).show();
    }
}
