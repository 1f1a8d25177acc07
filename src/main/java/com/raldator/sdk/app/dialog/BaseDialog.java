/*
 * Subclasses Dialog without adding behaviour; both constructors pass the context, and optionally a
 * theme resource id, straight to Dialog.
 */
package com.raldator.sdk.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Base of the SDK's own dialogs.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(@NonNull Context context) {
        super(context);
    }

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }
}
