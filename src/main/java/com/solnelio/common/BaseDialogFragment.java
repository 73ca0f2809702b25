/*
 * Base fragment that supplies shared UI helpers: one reusable progress dialog, a logout path for
 * unauthorized server responses, and two countdown dialogs shown when likes or super likes run
 * out. The progress dialog is created lazily by showProgressDialog and then configured and shown
 * by showProgressDialogWithMessage, so that order must hold. hideProgressDialog dismisses it and
 * drops the reference, and onDestroy calls it. Each out-of-likes dialog computes the time left
 * before a server timestamp, runs a CountDownTimer that updates a TextSwitcher and a
 * CircleProgressbar every second, and cancels that timer when the dialog closes or opens the
 * subscription screen.
 */
package com.solnelio.common;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.jackandphantom.circularprogressbar.CircleProgressbar;
import com.solnelio.R;
import com.solnelio.auth.LoginActivity_;
import com.solnelio.models.CommanResponse;
import com.solnelio.profile.subscription.ManageSubsriptionActivity_;
import com.solnelio.profile.subscription.SubscriptionActivity;
import com.solnelio.utils.PreferencesHelper;
import com.solnelio.utils.QuickBloxManager;

import java.util.Locale;

public class BaseDialogFragment extends Fragment
{
	/**
	 * Shared by the show and hide methods; null until showProgressDialog first runs, and null
	 * again after a hide that found it visible.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Filled from preferences in onCreateView, with an empty string when nothing is stored; public
	 * so subclasses can read them.
	 */
	public String userId;
	public String userToken;

	/**
	 * Dismisses the dialog and stops its countdown before opening the subscription screen with the
	 * SUPERLIKE type, so ticks stop touching the closed dialog's views.
	 */
	private void openSuperLikeSubscription(final Dialog dialog, final CountDownTimer timer, View view)
	{
		dialog.dismiss();
		timer.cancel();

		startActivity(new Intent(getContext(),
				ManageSubsriptionActivity_.class).putExtra("subscription_type", SubscriptionActivity.SubscriptionType.SUPERLIKE));
	}

	/**
	 * Same close steps as the subscribe path, without opening any screen.
	 */
	private static void dismissSuperLikeDialog(final CountDownTimer timer, final Dialog dialog, View view)
	{
		timer.cancel();
		dialog.dismiss();
	}

	private void openLikeSubscription(final Dialog dialog, final CountDownTimer timer, View view)
	{
		dialog.dismiss();
		timer.cancel();

		startActivity(new Intent(getContext(),
				ManageSubsriptionActivity_.class).putExtra("subscription_type", SubscriptionActivity.SubscriptionType.LIKE));
	}

	private static void dismissLikeDialog(final CountDownTimer timer, final Dialog dialog, View view)
	{
		timer.cancel();
		dialog.dismiss();
	}

	public void hideProgressDialog()
	{
		// Only a visible dialog is dismissed and forgotten; one that was created but is not
		// showing is kept and reused by the next showProgressDialog.
		if (this.progressDialog != null && this.progressDialog.isShowing())
		{
			this.progressDialog.dismiss();
			this.progressDialog = null;
		}
	}

	public void showProgressDialog(final Context context)
	{
		// Creates the dialog once with the app's progress theme; later calls reuse it.
		if (progressDialog == null)
		{
			this.progressDialog = new ProgressDialog(context, R.style.AppTheme_ProgressDialog_Theme);
		}

		if (!this.progressDialog.isShowing())
		{
			// The empty title makes showProgressDialogWithMessage skip setTitle, so only the
			// default loading message appears.
			showProgressDialogWithMessage("", context.getString(R.string.default_loading_message));
		}
	}

	/**
	 * When the response is not authorized, ends the session in order: signs out of QuickBlox,
	 * clears stored preferences, finishes the host activity, and opens login with NEW_TASK and
	 * CLEAR_TASK so no earlier screen stays in the back stack.
	 */
	public void logoutIfUnauthorized(CommanResponse response)
	{
		if (!response.isAuthorized())
		{
			QuickBloxManager.getInstance().signOut();
			PreferencesHelper.clearPreferences(getContext());
			getActivity().finish();
			startActivity(new Intent(this.getActivity(),
					LoginActivity_.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		}
	}

	/**
	 * Requires progressDialog to exist, as showProgressDialog ensures. The dialog is indeterminate
	 * and cannot be cancelled by back or an outside tap, so only hideProgressDialog closes it.
	 */
	public void showProgressDialogWithMessage(String title, String message)
	{
		this.progressDialog.setIndeterminate(true);
		this.progressDialog.setInverseBackgroundForced(false);
		this.progressDialog.setCanceledOnTouchOutside(false);
		this.progressDialog.setCancelable(false);

		if (title.length() > 0)
		{
			this.progressDialog.setTitle(title);
		}

		this.progressDialog.setMessage(message);
		this.progressDialog.show();
	}

	public void showOutOfLikesDialog(CommanResponse response)
	{
		double date = response.getCurrentTimestamp();
		// The current timestamp is divided by 1000 to match the unit of getTimestamp, which the
		// 3600 and 60 splits below treat as seconds.
		date  = date / Math.pow(10, 3);

		long remainingTime = response.getTimestamp() - (long) date;

		// Keeps less than one day. A gap of 90,061 s becomes 3,661 s, which splits below into 1 h,
		// 1 min and 1 s.
		remainingTime = remainingTime % 86400;

		//convert seconds to hours, min and sec
		int timeHours = (int) remainingTime / 3600;
		int timeMinutes = (int) (remainingTime % 3600) / 60;
		int timeSeconds = (int) ((remainingTime % 3600) % 60);

		final Dialog dialog = new Dialog(getContext());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_outoflikes);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setGravity(Gravity.CENTER);

		final CircleProgressbar circleProgressbar = (CircleProgressbar) dialog.findViewById(R.id.cpLikes);
		final TextSwitcher textSwitcher = (TextSwitcher) dialog.findViewById(R.id.tsTime);

		textSwitcher.setInAnimation(getContext(), android.R.anim.fade_in);
		textSwitcher.setOutAnimation(getContext(), android.R.anim.fade_out);

		// Remaining time in milliseconds. For 3,661 s this is 3,661,000, which serves as both the
		// timer length and the progress maximum.
		final int totalDuration = timeSeconds * 1000 + timeMinutes * 1000 * 60 + timeHours * 1000 * 60 * 60;

		// Progressbar Animation
		ObjectAnimator anim = ObjectAnimator.ofInt(circleProgressbar, "progress", 0, 1);
		anim.start();
		circleProgressbar.setMaxProgress(totalDuration);

		// Timer Countdown
		final CountDownTimer timer = new CountDownTimer(totalDuration, 1000)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
				int seconds = (int) (millisUntilFinished / 1000L ) % 60;
				int minutes = (int) ((millisUntilFinished / (1000L * 60L)) % 60);
				// Hours wrap at 24, which the one-day cap above keeps the countdown under.
				int hours = (int) ((millisUntilFinished / (1000L * 60L * 60L)) % 24);

				String duration = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);

				textSwitcher.setText(duration);
				// Progress counts elapsed milliseconds from 0 up to totalDuration, so the ring
				// fills as the countdown runs.
				circleProgressbar.setProgress(totalDuration - millisUntilFinished);
			}

			// Reaching zero leaves this dialog open.
			@Override
			public void onFinish() {}
		}.start();

		TextView subscribeNow = (TextView) dialog.findViewById(R.id.tvSubscribenow);
		TextView laterButton = (TextView) dialog.findViewById(R.id.tvLater);

		// Both buttons cancel the timer, and so does closing the dialog with back or an outside tap,
		// so ticks stop updating views of the dismissed dialog.
		laterButton.setOnClickListener(v -> dismissLikeDialog(timer, dialog, v));
		subscribeNow.setOnClickListener(v -> openLikeSubscription(dialog, timer, v));
		dialog.setOnDismissListener(d -> timer.cancel());

		dialog.show();
	}

	public void showOutOfSuperLikesDialog(final CommanResponse response)
	{
		double date = response.getCurrentTimestamp();
		date  = date / Math.pow(10, 3);

		long remainingTime = response.getTimestamp() - (long) date;

		// Same one-day cap and split as in showOutOfLikesDialog.
		remainingTime = remainingTime % 86400;

		//convert seconds to hours, min and sec
		int timeHours = (int) remainingTime / 3600;
		int timeMinutes = (int) (remainingTime % 3600) / 60;
		int timeSeconds = (int) ((remainingTime % 3600) % 60);

		final Dialog dialog = new Dialog(getContext());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_outofsuperlikes);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setGravity(Gravity.CENTER);

		final CircleProgressbar circleProgressbar = (CircleProgressbar) dialog.findViewById(R.id.cpSuperlikes);
		final TextSwitcher textSwitcher = (TextSwitcher) dialog.findViewById(R.id.tsTime);

		textSwitcher.setInAnimation(getContext(), android.R.anim.fade_in);
		textSwitcher.setOutAnimation(getContext(), android.R.anim.fade_out);

		final int totalDuration = timeSeconds * 1000 + timeMinutes * 1000 * 60 + timeHours * 1000 * 60 * 60;

		// Progressbar Animation
		ObjectAnimator anim = ObjectAnimator.ofInt(circleProgressbar, "progress", 0, 1);
		anim.start();
		circleProgressbar.setMaxProgress(86400000); // 24 hours in milliseconds 24 * 3600 * 1000
		// Unlike the likes dialog, the ring spans a whole day. With 2 h left (7,200,000 ms),
		// progress starts at 79,200,000 out of 86,400,000.
		circleProgressbar.setProgress(circleProgressbar.getMaxProgress() - totalDuration);

		final CountDownTimer timer = new CountDownTimer(totalDuration, 1000)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
				int seconds = (int) (millisUntilFinished / 1000L ) % 60;
				int minutes = (int) ((millisUntilFinished / (1000L * 60L)) % 60);
				int hours = (int) ((millisUntilFinished / (1000L * 60L * 60L)) % 24);

				String duration = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);

				textSwitcher.setText(duration);
				// This reduces to max minus millisUntilFinished. With one hour left (3,600,000
				// ms), progress is 82,800,000.
				circleProgressbar.setProgress(circleProgressbar.getMaxProgress() - totalDuration + (totalDuration - millisUntilFinished));
			}

			@Override
			public void onFinish()
			{
				// Closing here also fires the dismiss listener, which cancels the already finished
				// timer.
				dialog.dismiss();
			}
		}.start();

		TextView subscribeNow = (TextView) dialog.findViewById(R.id.tvSubscribenow);
		TextView laterButton = (TextView) dialog.findViewById(R.id.tvLater);

		subscribeNow.setOnClickListener(v -> openSuperLikeSubscription(dialog, timer, v));
		laterButton.setOnClickListener(v -> dismissSuperLikeDialog(timer, dialog, v));
		// Back presses and outside taps also stop the countdown.
		dialog.setOnDismissListener(d -> timer.cancel());

		dialog.show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Read each time the view is created. The superclass view is returned unchanged.
		userId = PreferencesHelper.getPreference(getContext(), "user_id", String.class, "");
		userToken = PreferencesHelper.getPreference(getContext(), "user_token", String.class, "");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Closes a visible progress dialog so it does not outlive the fragment.
		hideProgressDialog();
	}
}
