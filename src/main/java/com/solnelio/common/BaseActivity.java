/*
 * Base for app screens: on creation it loads the session manager, app instance and stored user id,
 * token and QuickBlox id, each an empty string when absent. It offers shared helpers for a
 * progress dialog, a space-blocking input filter, the device token, a login gate and a countdown
 * dialog for running out of likes. The progress dialog is built lazily by showLoading, shown by
 * showProgressDialog and dropped by dismissProgress so the next showLoading builds a fresh one;
 * onDestroy dismisses any still showing.
 */
package com.solnelio.common;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.jackandphantom.circularprogressbar.CircleProgressbar;
import com.solnelio.R;
import com.solnelio.app.SwypeApp;
import com.solnelio.auth.LoginActivity_;
import com.solnelio.models.CommanResponse;
import com.solnelio.profile.subscription.ManageSubsriptionActivity_;
import com.solnelio.profile.subscription.SubscriptionActivity;
import com.solnelio.utils.PreferencesHelper;
import com.solnelio.utils.SessionManager;

import java.util.Locale;

public class BaseActivity extends AppCompatActivity {

    public SessionManager session;
    public SwypeApp app;
    public String userId;
    public String userToken;
    public String qbId;

    private ProgressDialog progressDialog;

    public void setNoSpaceFilter(EditText editText) {
        // Any space character in the inserted text rejects the whole insertion by returning an
        // empty replacement, e.g. pasting "a b" inserts nothing; null keeps the input as typed.
        // setFilters replaces any filters the field had.
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            for (int i = start; i < end; i++) {
                if (Character.isSpaceChar(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        };
        editText.setFilters(new InputFilter[] { filter });
    }

    /**
     * Empty hook for subclasses to handle a common response.
     */
    public void onCommanResponse(CommanResponse response) {

    }

    public void showLoading(Context context) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context, R.style.AppTheme_ProgressDialog_Theme);
        }

        // Shows the default message without a title, only when not already showing, so repeated
        // calls don't stack.
        if(!progressDialog.isShowing()){
            showProgressDialog("",context.getString(R.string.default_loading_message));
        }

    }

    public void showProgressDialog(String title, String message) {

        // progressDialog must already exist, as showLoading ensures; nothing is shown once the
        // activity is finishing. An empty title leaves the title unset.
        if (isFinishing()) return;

        progressDialog.setIndeterminate(true);
        progressDialog.setInverseBackgroundForced(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        if (title.length() > 0) {
            progressDialog.setTitle(title);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void showOutOfLikesDialog(CommanResponse response) {
        // The current timestamp is divided by 1000 before subtracting; the remainder modulo 86400
        // drops whole days and is split into parts. Example: 90061 s remaining gives 3661, so 1 h
        // 1 min 1 s.
        long currTimeStamp = (long) (response.getCurrentTimestamp() / Math.pow(10, 3));
        long remainingTime = (response.getTimestamp() - currTimeStamp) ;
        long remainderSeconds = remainingTime % 86400L;
        long secondsPastHour = remainderSeconds % 3600;
        int hr = (int) remainderSeconds / 3600;
        int min = (int) secondsPastHour / 60;
        int sec = (int) secondsPastHour % 60;

        Dialog myDialog = new Dialog(BaseActivity.this);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.dialog_outoflikes);

        myDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        myDialog.getWindow().setGravity(Gravity.CENTER);

        CircleProgressbar circleProgressbar = myDialog.findViewById(R.id.cpLikes);
        TextSwitcher tsTime = myDialog.findViewById(R.id.tsTime);
        tsTime.setInAnimation(BaseActivity.this, android.R.anim.fade_in);
        tsTime.setOutAnimation(BaseActivity.this, android.R.anim.fade_out);

        // Countdown length in ms rebuilt from the parts, e.g. 1 h 1 min 1 s gives 3,661,000; also
        // the bar's maximum, so the bar fills as elapsed time grows.
        long time = (sec) * 1000 + (min) * 1000 * 60 + hr * 1000 * 60 * 60;
        ObjectAnimator mAnimator = ObjectAnimator.ofInt(circleProgressbar, "progress", 0, 1);
        mAnimator.start();
        circleProgressbar.setMaxProgress(time);

        // Ticks each second, showing the remaining time as HH:MM:SS; hours wrap at 24.
        CountDownTimer countDownTimer = new CountDownTimer(time, 1000) {
            public void onTick(long millisUntilFinished) {
                int second = (int) (millisUntilFinished / 1000) % 60;
                int minute = (int) ((millisUntilFinished / (1000 * 60)) % 60);
                int hour = (int) ((millisUntilFinished / (1000 * 60 * 60)) % 24);
                String formattedTime = String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute, second);
                tsTime.setText(formattedTime);
                circleProgressbar.setProgress(time - millisUntilFinished);
            }

            public void onFinish() {
            }
        };
        countDownTimer.start();

        TextView tvSubscribenow = myDialog.findViewById(R.id.tvSubscribenow);
        TextView tvLater = myDialog.findViewById(R.id.tvLater);

        tvLater.setOnClickListener((v) -> onLaterClicked(countDownTimer, myDialog, v));

        tvSubscribenow.setOnClickListener((v) -> onSubscribeClicked(myDialog, countDownTimer, v));
        // Back closes the dialog too; the timer stops with it.
        myDialog.setOnDismissListener((d) -> countDownTimer.cancel());

        myDialog.show();
    }

    /**
     * Closes the dialog, stops the countdown and opens subscription management for the like
     * subscription type.
     */
    private void onSubscribeClicked(Dialog myDialog, CountDownTimer countDownTimer, View v) {
        myDialog.dismiss();
        countDownTimer.cancel();
        startActivity(new Intent(BaseActivity.this, ManageSubsriptionActivity_.class)
                .putExtra("subscription_type", SubscriptionActivity.SubscriptionType.LIKE));
    }

    private static void onLaterClicked(CountDownTimer countDownTimer, Dialog myDialog,View v) {
        countDownTimer.cancel();
        myDialog.dismiss();
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Cleared so the next showLoading builds a new dialog with its own context.
            progressDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new SessionManager(this);
        app = SwypeApp.getInstance();
        userId = PreferencesHelper.getPreference(this, "user_id", String.class, "");
        userToken = PreferencesHelper.getPreference(this, "user_token", String.class, "");
        qbId = PreferencesHelper.getPreference(this, "qb_id", String.class, "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgress();
    }

    /**
     * Returns the token cached in preferences; if empty, asks Firebase and stores the result only
     * when non-empty, so an empty result is fetched again on the next call.
     */
    public String getDeviceToken() {
        String token = PreferencesHelper.getPreference(this, "device_token", String.class, "");
        if (TextUtils.isEmpty(token)) {
            token = FirebaseInstanceId.getInstance().getToken();
            if (!TextUtils.isEmpty(token)) {
                PreferencesHelper.putValue(this, "device_token", token);
            }
        }
        return token;
    }

    public boolean isLoggedIn() {
        return PreferencesHelper.getPreference(this, "is_login", Boolean.class, false);
    }

    /**
     * When not logged in (is_login defaults to false), finishes this screen and starts login in a
     * new task that clears the back stack.
     */
    public void requireLogin() {
        if (!isLoggedIn()) {
            finish();
            startActivity(new Intent(BaseActivity.this, LoginActivity_.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
    }
}
