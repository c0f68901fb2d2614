/*
 * Opens an outside link through a system view intent.
 */
package sdk.internal.core.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class LinkUtils {
    public static final String TAG = "ggsdk-link";

    /** Opens the link in the app that views it. An empty link opens nothing. */
    public static void openLink(Context context, String link) {
        if (TextUtils.isEmpty(link)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // NEW_TASK lets startActivity work even when context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app handles the link, the error is only logged and the caller sees nothing.
            LogUtils.logError(TAG, "no app opens " + link, e);
        }
    }
}
