/*
 * Shows the static mNotice text as HTML in a centred overlay with a button that removes it.
 */
package com.raldator.sdk.app.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

public class NoticeFloatingLayer{
	
	/**
	 * Must be set before construction; while it is null the constructor does nothing. It is not
	 * cleared here, so every new instance shows the same notice again.
	 */
	public static String mNotice = null;

	private View mPopView;
	private WindowManager mWindowManager;

	/**
	 * Constructing the layer adds the overlay immediately, centred, with the same flags as the account
	 * layer; there is no separate show step.
	 */
	public NoticeFloatingLayer(Context context) {
		if (null != mNotice) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mPopView = inflater.inflate(Util.getIdByName(context, "layout", "raldator_notice"), null);
			TextView hintTv = (TextView) mPopView.findViewById(Util.getIdByName(context, "id", "raldator_notice_tv"));
			// Html.fromHtml renders tags in the notice as styled text instead of showing them
			// literally.
			hintTv.setText(Html.fromHtml(mNotice));

			mPopView.findViewById(Util.getIdByName(context, "id", "raldator_notice_btn")).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					close();
				}
			});

			mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
					LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_LAYOUT_NO_LIMITS,
					PixelFormat.TRANSLUCENT);
			layoutParams.gravity = Gravity.CENTER; // 默认居中显示
			mWindowManager.addView(mPopView, layoutParams);
		}
	}

	/**
	 * Any exception from removal, such as the view no longer being attached, is ignored, so a
	 * second click has no visible effect.
	 */
	private void close() {
		try {
			mWindowManager.removeViewImmediate(mPopView);
		} catch (Exception e) {
		}
	}
}
