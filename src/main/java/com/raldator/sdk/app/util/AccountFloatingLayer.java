/*
 * Shows a welcome banner with the stored username that slides in from the right edge of the screen
 * and is removed once it has moved out past the left edge. show waits 500 ms, then
 * GetTokenRunnable attaches the view to the activity's window token and starts a Timer;
 * AnimationTimerTask moves the window left one pixel per tick and posts each layout update to
 * mHandler. The static isRun flag is shared by all instances: clearing it stops any running
 * animation on its next tick and removes the view.
 */
package com.raldator.sdk.app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 账号浮层
 */
@SuppressLint("HandlerLeak")
public class AccountFloatingLayer {

	/**
	 * True from show until the animation ends or a layout update fails; since it is public and
	 * static, any code can set it false to cut the banner short.
	 */
	public static boolean isRun = false;

	private Context mContext;
	private View mPopView;
	private WindowManager mWindowManager;
	private LayoutParams mLayoutParams;
	private int mWidth; // 窗口宽度
	private int mHeight; // 窗口高度
	private int mAnimationPeriodTime = 2; // 动画时间

	private GetTokenRunnable mGetTokenRunnable;
	private Timer mAnimationTimer;
	private AnimationTimerTask mAnimationTask;
	/**
	 * This Handler is bound to the looper of the thread that constructs the layer, so that thread
	 * must have one; work done on the timer thread reaches the window through it.
	 */
	protected Handler mHandler = new Handler();

	private ConfigUtil cfg;

	@SuppressLint("InflateParams")
	public AccountFloatingLayer(Context context) {
		this.mContext = context;

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 获取浮动窗口视图所在布局
		mPopView = inflater.inflate(Util.getIdByName(mContext,"layout", "raldator_account_hint"), null);
		TextView hintTv = (TextView) mPopView.findViewById(Util.getIdByName(mContext,"id", "raldator_account_hint_tv"));
		if (cfg == null) {
			cfg = ConfigUtil.ins(mContext);
		}
		hintTv.setText(UserInfo.getUsername(cfg) + "，欢迎进入游戏！");
		// 悬浮窗口布局参数
		mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		mWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		mHeight = mContext.getResources().getDisplayMetrics().heightPixels;
		// An attached-dialog window needs an activity window token, which GetTokenRunnable sets
		// later.
		mLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,
				LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
				LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT);
		mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		// The starting x equals the screen width, so the banner begins just past the right edge
		// and must travel the whole width before it leaves on the left.
		mLayoutParams.x = mWidth;
		mLayoutParams.y = mHeight / 10;
	}

	/**
	 * 显示欢迎信息，如果token为空不显示
	 * 
	 * @param activity
	 */
	public void show(Activity activity) {
		try {
			// Without a stored token nothing is scheduled and isRun keeps its current value.
			if (TextUtils.isEmpty(UserInfo.getToken(cfg))) {
				return;
			}
			isRun = true;
			mGetTokenRunnable = new GetTokenRunnable(activity);
			// The delay gives the activity's decor view time to be attached, because a null window
			// token would make addView fail.
			mHandler.postDelayed(mGetTokenRunnable, 500);
		} catch (Exception e1) {
			isRun = false;
		}
	}

	/**
	 * 关闭窗口
	 */
	private void close() {
		isRun = false;
		// Called on the timer thread, so the removal is posted to the thread that owns the view.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				try {
					mWindowManager.removeViewImmediate(mPopView);
				} catch (Exception e) {
				}
			}
		});
	}

	/** 获取Token并显示悬浮窗口 */
	private class GetTokenRunnable implements Runnable {
		private Activity mActivity;

		public GetTokenRunnable(Activity activity) {
			this.mActivity = activity;
		}

		@Override
		public void run() {
			try {
				IBinder windowToken = mActivity.getWindow().getDecorView().getWindowToken();
				mLayoutParams.token = windowToken;
				mWindowManager.addView(mPopView, mLayoutParams);
				mAnimationTimer = new Timer();
				mAnimationTask = new AnimationTimerTask();
				// The task fires every mAnimationPeriodTime (2) ms starting now, on the Timer's
				// own thread.
				mAnimationTimer.schedule(mAnimationTask, 0, mAnimationPeriodTime);
			} catch (Exception e) {
			}
		}
	}

	/** 浮动窗口的动画 */
	private class AnimationTimerTask extends TimerTask {
		/**
		 * The target x lies 220 dp to the left of zero, so the banner's left edge ends up that far
		 * past the left side of the screen.
		 */
		private int mDestX = -DensityUtil.dip2px(mContext, 220);
		private float mStepX = -1;

		public AnimationTimerTask() {
		}

		@Override
		public void run() {
			try {
				// Once x is within one step of mDestX it snaps to it; e.g. with mDestX -660 and x
				// -659, 660 - 659 = 1 <= 1, so x becomes -660 and the equality check below ends
				// the animation.
				if (mLayoutParams.x < 0
						&& (Math.abs(mDestX) - Math.abs(mLayoutParams.x)) <= Math.abs(mStepX)) {
					mLayoutParams.x = mDestX;
				} else {
					// The compound assignment narrows the float step back to int, so x drops by
					// exactly 1 per tick.
					mLayoutParams.x += mStepX;
				}

				// UI刷新
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						try {
							mWindowManager.updateViewLayout(mPopView, mLayoutParams);
						} catch (Exception e) {
							isRun = false;
						}
					}
				});

				if (mLayoutParams.x == mDestX) {
					mAnimationTask.cancel();
					mAnimationTimer.cancel();
					close();
				}

				else if (!isRun) {
					mAnimationTask.cancel();
					mAnimationTimer.cancel();
					close();
				}
			} catch (Exception e) {
			}
		}
	}
}
