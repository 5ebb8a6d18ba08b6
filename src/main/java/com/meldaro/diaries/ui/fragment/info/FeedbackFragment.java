/*
 * Feedback form with a topic spinner, a message field and read-only device, OS, app version and
 * build values filled in setupViews. The send menu item builds an email subject and body from
 * those views and opens a mail chooser. If that throws, it falls back to a ShareCompat email
 * share. A progress dialog opened on send is closed by refresh(), and dismissing it pops this
 * fragment off the back stack.
 */
package com.meldaro.diaries.ui.fragment.info;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ShareCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldaro.diaries.R;
import com.meldaro.diaries.components.callbacks.Refreshable;
import com.meldaro.diaries.ui.fragment.BaseFragment;
import com.meldaro.diaries.util.DateFormatter;
import com.meldaro.diaries.util.Logger;
import com.meldaro.diaries.util.ViewUtils;

import org.jetbrains.annotations.Nullable;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

public final class FeedbackFragment extends BaseFragment implements Refreshable {

    /**
     * Non-null only between sendFeedback and refresh, or until the dialog is dismissed.
     */
    private ProgressDialog progressDialog;
    /**
     * Because getCachedView and clearViewCache are overridden here, all lookups in this class go
     * through this map.
     */
    private HashMap viewCache;

    @Override
    public int getCount() {
        return R.string.navigation_menu_feedback;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_feedback;
    }

    @Override
    public View getCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View view = (View)viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            } else {
                view = root.findViewById(id);
                viewCache.put(id, view);
            }
        }
        return view;
    }

    @Override
    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void setupViews() {
        // Enables onCreateOptionsMenu, which adds the send item.
        setHasOptionsMenu(true);

        final Spinner topics = (Spinner)getCachedView(R.id.feedback_topic_spinner);
        topics.setAdapter(new ArrayAdapter<String>(
                getContext(), R.layout.spinner_drop_down, getResources().getStringArray(R.array.feedback_topics)) {
            @Override
            @NonNull
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // Halves the top and bottom padding and zeroes the start side: right padding under
                // RTL, left under LTR. For example, top 16 becomes 8.
                if (ViewUtils.instance.isRtl(parent)) {
                    view.setPadding(view.getPaddingLeft(), view.getPaddingTop() / 2, 0, view.getPaddingBottom() / 2);
                } else {
                    view.setPadding(0, view.getPaddingTop() / 2, view.getPaddingRight(),
                            view.getPaddingBottom() / 2);
                }
                return view;
            }
        });

        TextView device = (TextView)getCachedView(R.id.feedback_device_value);
        Object[] args = new Object[] { Build.MANUFACTURER, Build.MODEL};
        // The same array is passed as varargs, giving e.g. "Maker Model".
        String format = String.format("%s %s", Arrays.copyOf(args, args.length));
        device.setText(format);

        TextView os = (TextView)getCachedView(R.id.feedback_os_value);
        os.setText(Build.VERSION.RELEASE);

        TextView appVersion = (TextView)getCachedView(R.id.feedback_app_info_version_value);
        // Fixed version and build values; the email body later reads them back from these text
        // views.
        appVersion.setText((CharSequence)"1.0.4.1");

        TextView appCode = (TextView)getCachedView(R.id.feedback_app_info_build_value);
        appCode.setText(String.valueOf(11));

        ScrollView root = (ScrollView)getCachedView(R.id.feedback_root);
        root.requestFocus();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    private void sendFeedback() {
        // The dialog is indeterminate and cancelable, so cancelling it also reaches the dismiss
        // listener and pops the fragment.
        progressDialog = ProgressDialog.show(getContext(), null, "...", true, true);
        if (progressDialog != null) {
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The pop happens only while the fragment is still added and has an activity.
                    if (isAdded()) {
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            FragmentManager fragmentManager = activity.getSupportFragmentManager();
                            if (fragmentManager != null) {
                                fragmentManager.popBackStack();
                            }
                        }
                    }
                }
            });
        }

        Object[] formatArgs = new Object[] {
                getString(R.string.app_name),
                ((Spinner)getCachedView(R.id.feedback_topic_spinner)).getSelectedItem(),
                DateFormatter.INSTANCE.format(Calendar.getInstance().getTime())
        };
        // Produces e.g. "AppName: Topic (date)", using the spinner's selected string and the
        // current time formatted by DateFormatter.
        String emailSubject = String.format("%s: %s (%s)", Arrays.copyOf(formatArgs, formatArgs.length));

        Object[] bodyArgs = new Object[] {
                ((EditText)getCachedView(R.id.feedback_message)).getText(),
                getString(R.string.feedback_device),
                ((TextView)getCachedView(R.id.feedback_device_value)).getText(),
                "Android",
                ((TextView)getCachedView(R.id.feedback_os_value)).getText(),
                getString(R.string.feedback_app_info_version),
                ((TextView)getCachedView(R.id.feedback_app_info_version_value)).getText(),
                getString(R.string.feedback_app_info_build),
                ((TextView)getCachedView(R.id.feedback_app_info_build_value)).getText()
        };
        String emailBody = String.format("%s\n\n%s: %s\n%s: %s\n\n%s: %s\n%s: %s\n", Arrays.copyOf(bodyArgs, bodyArgs.length));

        try {
            // ACTION_SENDTO with a mailto URI restricts the chooser to apps that handle mailto.
            final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@mail.example", null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);

            startActivity(Intent.createChooser(emailIntent, getString(R.string.feedback_send_email)));
        } catch (Exception e) {
            // Logs with the default message, then falls back to a share chooser
            Logger.INSTANCE.logError(e, null);
            // The fallback sends the same subject and body, typed message/rfc822 to target email
            // apps, and uses the subject as the chooser title.
            ShareCompat.IntentBuilder.from(getActivity())
                    .setType("message/rfc822")
                    .addEmailTo("support@mail.example")
                    .setText((CharSequence)emailBody)
                    .setSubject(emailSubject)
                    .setChooserTitle((CharSequence)emailSubject)
                    .startChooser();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@Nullable MenuItem item) {
        boolean result = false;
        if (item != null) {
            // Only the send item is handled here; everything else, including a null item, goes to
            // the parent.
            if (item.getItemId() == R.id.send) {
                result = true;
                sendFeedback();
            }
        }
        if (!result) {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreateOptionsMenu(@Nullable Menu menu, @Nullable MenuInflater inflater) {
        if (inflater != null) {
            // Nothing is inflated when no inflater is passed.
            inflater.inflate(R.menu.send, menu);
        }
    }

    @Override
    public void refresh() {
        // Does nothing unless a send is pending; the reference is cleared so repeated refreshes
        // have no effect.
        if (progressDialog != null) {
            ViewUtils.instance.dismissDialog(progressDialog);
            progressDialog = (ProgressDialog)null;
        }
    }
}
