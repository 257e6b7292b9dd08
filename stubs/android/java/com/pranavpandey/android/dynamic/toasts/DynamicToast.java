// Replacement for the dynamic-toasts library, which no registry here serves: only the members the
// app calls. A warning is a plain android.widget.Toast whose text says it is a warning.
package com.pranavpandey.android.dynamic.toasts;

import android.content.Context;
import android.widget.Toast;

public class DynamicToast {

    public static Toast makeWarning(Context context, CharSequence text) {
        return makeWarning(context, text, Toast.LENGTH_SHORT);
    }

    public static Toast makeWarning(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, "\u26A0 " + text, duration);
    }
}
