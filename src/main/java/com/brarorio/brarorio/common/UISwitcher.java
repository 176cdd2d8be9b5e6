/*
 * Wraps activity navigation so that each start or finish is immediately followed by a matching
 * slide or fade transition. Every public method first calls startActivity, startActivityForResult
 * or finish on the given Activity and then hands an animation code to transitionAnimation, which
 * calls overridePendingTransition. That call only affects the transition just requested, so it has
 * to come after the start or finish, as it does in each method. Forward moves default to sliding
 * in from the right, backward moves to sliding in from the left.
 */
package com.brarorio.brarorio.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.brarorio.brarorio.R;

public class UISwitcher {

	/**
	 * Animation codes read by transitionAnimation; any other int leaves the system's default
	 * transition in place.
	 */
	public static final int NAVI_ANIMATION_FADE = 0;
	public static final int NAVI_ANIMATION_FLIP_FROM_LEFT = 1;
	public static final int NAVI_ANIMATION_FLIP_FROM_RIGHT = 2;
	public static final int NAVI_ANIMATION_FLIP_FROM_BOTTOM = 3;
	public static final int NAVI_ANIMATION_FLIP_FROM_TOP = 4;

	public UISwitcher() {
	}

	public static void goForwardWithResult(Activity activity, Intent intent, int requestCode, int transAnim) {
		activity.startActivityForResult(intent, requestCode);
		transitionAnimation(activity, transAnim);
	}

	public static void goForwardWithResult(Activity activity, Intent intent, int requestCode) {
		activity.startActivityForResult(intent, requestCode);
		transitionAnimation(activity, NAVI_ANIMATION_FLIP_FROM_RIGHT);
	}

	public static void goForwardWithResultFromTop(Activity activity, Intent intent, int requestCode) {
		activity.startActivityForResult(intent, requestCode);
		transitionAnimation(activity, NAVI_ANIMATION_FLIP_FROM_TOP);
	}

	public static void goForwardWithResultFromBottom(Activity activity, Intent intent, int requestCode) {
		activity.startActivityForResult(intent, requestCode);
		transitionAnimation(activity, NAVI_ANIMATION_FLIP_FROM_BOTTOM);
	}

	public static void goForward(Activity activity, Intent intent, int transAnim) {
		activity.startActivity(intent);
		transitionAnimation(activity, transAnim);
	}

	public static void goForward(Activity activity, Intent intent) {
		activity.startActivity(intent);
		transitionAnimation(activity, NAVI_ANIMATION_FLIP_FROM_RIGHT);
	}

	/**
	 * Finishing right after starting removes this activity from the back stack, so pressing Back
	 * on the new screen skips it.
	 */
	public static void goForwardFinish(Activity activity, Intent intent) {
		activity.startActivity(intent);
		activity.finish();
		transitionAnimation(activity, NAVI_ANIMATION_FLIP_FROM_RIGHT);
	}

	public static void goForwardFinishFromTop(Activity activity, Intent intent) {
		activity.startActivity(intent);
		activity.finish();
		transitionAnimation(activity, NAVI_ANIMATION_FLIP_FROM_TOP);
	}

	public static void goForwardFinishFromBottom(Activity activity, Intent intent) {
		activity.startActivity(intent);
		activity.finish();
		transitionAnimation(activity, NAVI_ANIMATION_FLIP_FROM_BOTTOM);
	}

	/**
	 * The no-argument Handler binds to the calling thread's Looper, so this has to run on a thread
	 * that has one, normally the main thread; the old activity stays alive for delayMillis and
	 * only then finishes, while the new one is already on screen.
	 */
	public static void goForwardDelayFinish(final Activity activity, Intent intent, int delayMillis) {
		activity.startActivity(intent);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		}, delayMillis);
		transitionAnimation(activity, NAVI_ANIMATION_FLIP_FROM_RIGHT);
	}

	public static void goBack(Activity activity, int transAnim) {
		activity.finish();
		transitionAnimation(activity, transAnim);
	}

	public static void goBack(Activity activity) {
		activity.finish();
		transitionAnimation(activity, NAVI_ANIMATION_FLIP_FROM_LEFT);
	}

	public static void goBackFromTop(Activity activity) {
		activity.finish();
		transitionAnimation(activity, NAVI_ANIMATION_FLIP_FROM_TOP);
	}

	/**
	 * Starts the given screen but animates it as a backward move, then finishes the current one.
	 */
	public static void goBackFinish(Activity activity, Intent intent) {
		activity.startActivity(intent);
		activity.finish();
		transitionAnimation(activity, NAVI_ANIMATION_FLIP_FROM_LEFT);
	}

	/**
	 * Takes a Context but casts it to Activity in every case; all callers here pass an Activity,
	 * and any other Context would throw ClassCastException.
	 */
	private static void transitionAnimation(Context context, int transAnim) {
		switch (transAnim) {
		case NAVI_ANIMATION_FADE:
			((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;

		// This case uses the platform's built-in slide animations, while the right, bottom and top
		// cases use the app's own R.anim resources.
		case NAVI_ANIMATION_FLIP_FROM_LEFT:

			((Activity) context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;

		case NAVI_ANIMATION_FLIP_FROM_RIGHT:

			((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case NAVI_ANIMATION_FLIP_FROM_BOTTOM:
			((Activity) context).overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
			break;

		case NAVI_ANIMATION_FLIP_FROM_TOP:
			((Activity) context).overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
			break;
		default:
			break;
		}
	}
}
