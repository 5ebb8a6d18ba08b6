/*
 * Restarts the given activity without animation, reusing its own intent so that extras it already
 * has carry over, and adds string or boolean extras from the arguments.
 */
package com.meldaro.util;

import android.app.Activity;
import android.content.Intent;

import com.meldaro.util.extras.Argument;

public final class ActivityLauncher {

    public static void launch(Activity current, Argument... arguments) {
        Intent intent = current.getIntent();

        if (intent == null) {
            intent = new Intent(current, current.getClass());
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // A later argument with the same key overwrites an earlier one; an unsupported type throws
        // before finish, which leaves the activity running.
        for (Argument argument : arguments) {
            switch (argument.type) {
                case STRING:
                    intent.putExtra(argument.key, (String) argument.value);
                    break;
                case BOOLEAN:
                    intent.putExtra(argument.key, ((Boolean) argument.value).booleanValue());
                    break;
                default:
                    throw new IllegalArgumentException("Argument type not yet implemented: " + argument.type);
            }
        }

        current.finish();
        current.startActivity(intent);
    }
}
