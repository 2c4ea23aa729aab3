/*
 * Settings row that follows a dependency preference: when the dependency enables it, file logging
 * starts and its container is shown; when it is disabled, logging stops and the container is
 * hidden. Tapping the row builds an email intent whose body is the log file's text and opens a
 * chooser, with a toast if nothing can handle it. Its context must be the MainActivity, and the
 * injected Log must already be set when init runs.
 */
package com.tibco.spotfire.metrics.presentation;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tibco.spotfire.metrics.R;
import com.tibco.spotfire.metrics.simplecontainer.Inject;
import com.tibco.spotfire.metrics.simplecontainerandroid.SimplePreference;
import com.tibco.spotfire.metrics.util.Log;

public class AppActivityLoggingPreference extends SimplePreference  {
    @Inject private Log mLog;
    private MainActivity mMainActivity;
    private boolean mShowGroup;

    public AppActivityLoggingPreference(Context context) {
        super(context);
        init();
    }

    public AppActivityLoggingPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AppActivityLoggingPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // A context that is not a MainActivity fails here with a ClassCastException; the null
        // check only catches a missing context.
        mMainActivity = (MainActivity)getContext();
        if (mMainActivity == null)
            throw new IllegalArgumentException("mMainActivity");
        // Runs straight after the super constructor, so injection must already have filled mLog by
        // then.
        if (mLog == null)
            throw new IllegalArgumentException("mLog");
    }

    @Override
    public void onDependencyChanged(Preference dependency, boolean disableDependent) {
        super.onDependencyChanged(dependency, disableDependent);
        // disableDependent is true when the dependency is off, so the group is hidden and file
        // logging stopped; mShowGroup takes effect on the next onBindView.
        mShowGroup = ! disableDependent;

        if (mShowGroup)
            mLog.startLogToFile();
        else
            mLog.stopLogToFile();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        View container_view = view.findViewById(R.id.preference_container);
        // The container is optional in the layout; if absent only the visibility step is skipped.
        if (container_view != null)
            container_view.setVisibility(mShowGroup ? View.VISIBLE : View.GONE);

        TextView title_view = (TextView)view.findViewById(R.id.preference_about_title);
        title_view.setTextColor(getContext().getResources().getColor(R.color.settings_color_button_text));
        title_view.setVisibility(getTitle() != null ? View.VISIBLE : View.GONE);
        title_view.setText(getTitle());

        TextView summary_view = (TextView)view.findViewById(R.id.preference_about_description);
        summary_view.setTextColor(getContext().getResources().getColor(R.color.settings_color_button_text));
        summary_view.setVisibility(getSummary() != null ? View.VISIBLE : View.GONE);
        summary_view.setText(getSummary());

        // The whole row is clickable, not just the title or summary.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendAppLogEmail();
            }
        });
    }

    private void sendAppLogEmail() {
        String[] emails = new String[] {mMainActivity.getString(R.string.appactivityloggingpreference_supportemail_address)};
        Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse(mMainActivity.getString(R.string.appactivityloggingpreference_supportemail_intenturl)));
        intent.setType(mMainActivity.getString(R.string.appactivityloggingpreference_supportemail_mimetype));
        intent.putExtra(Intent.EXTRA_EMAIL, emails);
        intent.putExtra(Intent.EXTRA_SUBJECT, mMainActivity.getString(R.string.appactivityloggingpreference_supportemail_subject));
        // The log text goes in the message body rather than as an attachment.
        intent.putExtra(Intent.EXTRA_TEXT, mLog.readLogFromFile(true));
        try {
            mMainActivity.startActivity(Intent.createChooser(intent, mMainActivity.getString(R.string.appactivityloggingpreference_supportemail_intentprompt)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(mMainActivity, mMainActivity.getString(R.string.appactivityloggingpreference_supportemail_noemailclient), Toast.LENGTH_LONG).show();
        }
    }

}
