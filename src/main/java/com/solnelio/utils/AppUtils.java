/*
 * Static helpers shared by screens: turning Retrofit responses and input streams into text,
 * showing alert dialogs titled with the app name, hiding the soft keyboard, checking connectivity,
 * matching email syntax and building a profile image path. readError relies on readStream for
 * error bodies. checkNetwork reuses the one-button showAlert when asked to report a missing
 * connection, so its context must then be an Activity.
 */
package com.solnelio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.solnelio.R;
import com.solnelio.models.CommanResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import retrofit2.Response;

public class AppUtils {
	/**
	 * Reads the whole stream line by line and ends every line with '\n', so input "a\nb" comes
	 * back as "a\nb\n". On an IOException it logs and returns whatever was read so far. The reader
	 * is not closed here.
	 */
	public static String readStream(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
				sb.append('\n');
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	// A refusal comes either as an error body or as a successful body whose status is not 200;
	// such a body is given as JSON only when it has a message, so the callers' "message" test holds.
	public static String readError(Response<? extends CommanResponse> response) {
		if (response.errorBody() != null)
			return readStream(response.errorBody().byteStream());
		// An empty result means there is neither an error body nor a body with a message. The
		// alerts below show nothing for an empty message, so callers can pass this straight to
		// them.
		return response.body() != null && response.body().getMessage() != null ? new Gson().toJson(response.body()) : "";
	}

	public static void hideKeyboard(Activity activity) {
		// Without a focused view there is no window token to hide the keyboard from, so the method
		// does nothing.
		if (activity.getCurrentFocus() != null) {
			InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		}
	}

	public static void showAlert(final Activity activity, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getResources().getString(R.string.app_name));
		builder.setMessage(message);
		builder.setPositiveButton("Ok", (dialog, which) -> AppUtils.dismissDialog(dialog, which));
		// A finishing activity gets no dialog, because attaching one to a window that is going
		// away fails. An empty message shows nothing too, and a null message throws at length().
		if (!activity.isFinishing() && message.length() > 0)
			builder.show();

	}

	public static void showAlert(final Activity activity, String message, final DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// The dialog is not cancelable, so the Ok button is the only way out and the listener is
		// always the one that closes it.
		builder.setTitle(activity.getString(R.string.app_name)).setMessage(message).setCancelable(false).setPositiveButton("Ok", listener);
		if (!activity.isFinishing() && message.length() > 0)
			builder.show();
	}

	public static void showHtmlAlert(final Activity activity, String message, final DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// The message is parsed as HTML. Ok is a negative button here, unlike the other alerts, so
		// the listener receives BUTTON_NEGATIVE as which.
		builder.setTitle(activity.getString(R.string.app_name)).setMessage(Html.fromHtml(message)).setCancelable(false).setNegativeButton("Ok", listener);
		AlertDialog alertDialog = builder.create();
		if (!activity.isFinishing() && message.length() > 0)
			alertDialog.show();
	}

	private static void dismissDialog(DialogInterface dialog, int id) {
		dialog.dismiss();
	}

	public static boolean checkNetwork(Context context, boolean showAlert) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network info, for example with every network off, counts as offline rather
		// than throwing.
		boolean isValid = cm.getActiveNetworkInfo() != null ? cm.getActiveNetworkInfo().isConnected() : false;
		if (!isValid && showAlert)
			showAlert((Activity) context, context.getString(R.string.default_internet_message));
		return isValid;
	}

	public static boolean isNetworkAvailable(Context context) {
		return checkNetwork(context, false);
	}

	public static boolean isValidEmail(String email) {
		if (email.matches("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"))
			return true;
		return false;
	}

	public static String getProfileImagePath(String fileName){
		String imagePath = "example-deployments-bucket/user_profile/"
		;
		// The file name is appended with no separator or check, so a null name gives the prefix
		// followed by "null".
		return imagePath+fileName;
	}
}
