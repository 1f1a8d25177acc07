package android.support.v4.content;

import android.content.Context;

/**
 * Stand-in for the support library's permission check (its served jar lacks it): handed on to the
 * framework's own Context method.
 */
public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
