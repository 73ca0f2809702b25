/*
 * Runs a Facebook login from an activity. login clears any earlier session, starts a login asking
 * for read permissions, and registers a callback manager. On success it asks the Graph API for the
 * user's profile and reports the access token and a 400×400 picture URL to the listener. The host
 * activity must forward onActivityResult to handleActivityResult, or the login result never
 * reaches the callback.
 */
package com.solnelio.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.solnelio.R;
import com.solnelio.api.ApiFactory;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginHelper {
    /**
     * Held weakly so the helper does not keep the activity alive; login throws if the activity has
     * already been collected.
     */
    private WeakReference<Activity> activityRef;
    private FacebookLoginListener listener;
    private CallbackManager callbackManager;

    public interface FacebookLoginListener{
        void onFacebookSuccess(AccessToken currentToken,String picturePath);
    }

    public FacebookLoginHelper(Activity activity,FacebookLoginListener listener){
        activityRef = new WeakReference<Activity>(activity);
        this.listener = listener;
    }

    private Activity getActivity(){
        return activityRef.get();
    }

    /**
     * The callback is registered only after the login screen is launched. This works because the
     * result arrives later through handleActivityResult. Each call replaces callbackManager with a
     * fresh one.
     */
    public void login(){
        logout();
        AppEventsLogger.activateApp(getActivity().getApplication(), getActivity().getString(R.string.facebook_app_id));
        LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("public_profile", "email"));

        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                handleLoginResult(loginResult);
            }

            @Override
            public void onCancel() { }

            @Override
            public void onError(FacebookException e) {
                DebugLog.logInfo("onError: "+e);
                // On error the listener is not told; only an asynchronous refresh of the current
                // token is requested.
                AccessToken.refreshCurrentAccessTokenAsync();
            }

            private void handleLoginResult(final LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                        try {
                            String id = jsonObject.getString("id");
                            // For profile id "123" the URL is ApiFactory.getBaseUrl() +
                            // "123/picture?width=400&height=400".
                            URL imageURL = new URL(ApiFactory.getBaseUrl() + id + "/picture?width=400&height=400");
                            listener.onFacebookSuccess(loginResult.getAccessToken(),imageURL.toString());
                        } catch (JSONException | MalformedURLException e) {
                            // A missing "id" or a malformed URL is only logged, so the listener
                            // never hears of this login.
                            e.printStackTrace();
                        }
                    }
                });
                Bundle parameters = new Bundle();
                // Several fields are requested, but only "id" is read from the reply.
                parameters.putString("fields", "id,email,first_name,last_name,gender");
                request.setParameters(parameters);
                request.executeAsync();
            }
        });
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the login request code is forwarded. Results that arrive before login() has created
        // callbackManager are ignored.
        if (callbackManager != null && requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void logout(){
        LoginManager.getInstance().logOut();
    }

}
