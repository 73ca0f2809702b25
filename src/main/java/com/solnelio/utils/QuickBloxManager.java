/*
 * A process-wide singleton that wraps QuickBlox user, chat, roster and push calls. Callers sign in
 * first, then call loginToChat, which logs in the "qbuser" stored in PreferencesHelper and fills
 * the shared roster. addContactsToChat then hands that roster to a background ContactSyncTask.
 * signUp is the only place that sets the ChatLoginCallback loginToChat reports to, so chat login
 * results go unreported unless signUp ran first. openDialogId is plain shared state where callers
 * record the dialog that is currently open.
 */
package com.solnelio.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBRoster;
import com.quickblox.messages.model.QBEnvironment;
import com.quickblox.messages.model.QBEvent;
import com.quickblox.messages.model.QBNotificationType;
import com.quickblox.messages.services.SubscribeService;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;
import com.solnelio.models.search.QbModel;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

public class QuickBloxManager {
	private static QuickBloxManager instance = null;
	/**
	 * Stays null until a chat login succeeds, and is replaced on each successful login.
	 */
	public QBRoster roster;
	public String openDialogId=null;
	private ChatLoginCallback loginCallback;

	public interface ChatLoginCallback{
		void onLoginSuccess();
		void onLoginFailure();
	}

	/**
	 * Synchronized so that concurrent first calls share one instance.
	 */
	public static synchronized QuickBloxManager getInstance(){
		if(instance == null){
			instance = new QuickBloxManager();
		}
		return instance;
	}

	public void loginToChat(Context context,com.quickblox.chat.listeners.QBRosterListener rosterListener){
		com.quickblox.chat.listeners.QBSubscriptionListener subscriptionListener = new com.quickblox.chat.listeners.QBSubscriptionListener() {
			@Override
			public void subscriptionRequested(int i) {

			}
		};
		QBChatService.ConfigurationBuilder config = new QBChatService.ConfigurationBuilder();
		config.setSocketTimeout(180);
		config.setKeepAlive(true);

		// The configuration is installed globally before login, so it applies to the connection
		// this login opens.
		QBChatService.setConfigurationBuilder(config);
		QBChatService.setDefaultPacketReplyTimeout(100000);
		try {

			QBChatService.getInstance().login(PreferencesHelper.getUser(context,"qbuser"), new com.quickblox.core.QBEntityCallback() {
				@Override
				public void onError(com.quickblox.core.exception.QBResponseException e) {
					if (loginCallback != null) loginCallback.onLoginFailure();
					DebugLog.logInfo("loginUserToChat: onError chat"+e.getMessage());
				}

				@Override
				public void onSuccess(Object o, Bundle bundle) {
					// The subscription listener ignores incoming requests; contacts are managed
					// only through ContactSyncTask.
					roster = QBChatService.getInstance().getRoster(QBRoster.SubscriptionMode.mutual,subscriptionListener);
					if(roster!=null){
						roster.addRosterListener(rosterListener);
						if (loginCallback != null) loginCallback.onLoginSuccess();
					}else{
						// A chat login that succeeds but yields no roster is still reported as a
						// failure.
						if (loginCallback != null) loginCallback.onLoginFailure();
					}



				}
			});

		} catch (Exception e) {
			// Exceptions thrown synchronously by login are reported the same way as an
			// asynchronous error.
			if (loginCallback != null) loginCallback.onLoginFailure();
			DebugLog.logInfo("loginUserToChat: exception chat"+e.getMessage());
		}
	}

	/**
	 * Despite its name, this performs a sign-in with the email and the fixed password, not a
	 * registration. It stores the callback for a later loginToChat and enables push subscription.
	 * The sign-in result goes straight to listener.
	 */
	public void signUp(Context context,String emailId, com.quickblox.core.QBEntityCallback<QBUser> listener,ChatLoginCallback callback) {
		QBUser qbUser = new QBUser();
		qbUser.setEmail(emailId);
		qbUser.setPassword("QUICKBLOX_USER_PASSWORD");
		loginCallback = callback;
		SubscribeService.subscribeToPushes(context,true);
		QBUsers.signIn(qbUser).performAsync(listener);
	}

	public void setOpenDialogId(String openDialogId){
		this.openDialogId = openDialogId;
	}
	/**
	 * Uses the same fixed password as signUp and wraps the listener, so a null listener is allowed
	 * and the result is only logged.
	 */
	public void signIn(String email, final com.quickblox.core.QBEntityCallback<QBUser> listener){
		QBUser user = new QBUser();
		user.setEmail(email);
		user.setPassword("QUICKBLOX_USER_PASSWORD");
		QBUsers.signIn(user).performAsync(new com.quickblox.core.QBEntityCallback<QBUser>() {
			@Override
			public void onError(com.quickblox.core.exception.QBResponseException e) {
				DebugLog.logInfo("onSuccess: onError"+e.getLocalizedMessage());
				if (listener!=null){
					listener.onError(e);
				}
			}

			@Override
			public void onSuccess(QBUser user, Bundle bundle) {
				DebugLog.logInfo("onSuccess: login");
				if (listener!=null){
					listener.onSuccess(user,bundle);
				}
			}
		});
	}

	public void sendPushNotification(String channelId,String senderId,String recipientId, String msg, String title){
		com.quickblox.core.helper.StringifyArrayList<Integer> reciepientIds = new com.quickblox.core.helper.StringifyArrayList<>();
		// recipientId must be a decimal integer string; anything else throws NumberFormatException
		// before any request is made.
		reciepientIds.add(Integer.valueOf(recipientId));

		QBEvent qbEvent = new QBEvent();
		qbEvent.setUserIds(reciepientIds);
		qbEvent.setEnvironment(QBEnvironment.DEVELOPMENT);
		qbEvent.setNotificationType(QBNotificationType.PUSH);
		com.google.gson.Gson gson = new com.google.gson.Gson();

		JsonObject rootJsonObject = new JsonObject();
		// The nested aps/alert object carries the title and subtitle. The top level repeats the
		// message, title, sender and dialog ids as flat fields for receivers that read those.
		JsonObject apsObject = new JsonObject();
		JsonObject alertMessageObject = new JsonObject();

		alertMessageObject.addProperty("title",title);
		alertMessageObject.addProperty("subtitle",msg);
		apsObject.add("alert",alertMessageObject);

		rootJsonObject.addProperty("custom_data", msg);
		rootJsonObject.addProperty("message",msg); //Body Message
		rootJsonObject.add("aps",apsObject);
		rootJsonObject.addProperty("title",title);  //Title
		rootJsonObject.addProperty("from_user_id",senderId);// Sender id
		rootJsonObject.addProperty("notification_type","2");
		rootJsonObject.addProperty("dialog_id",channelId);// Channel or dialog id
		rootJsonObject.addProperty("thread_id","1");
		rootJsonObject.addProperty("ios_sound","4");

		String jsonMessage = gson.toJson(rootJsonObject);
		qbEvent.setMessage(jsonMessage);

		// The outcome is only logged; the caller is never told whether the push was sent.
		com.quickblox.messages.QBPushNotifications.createEvent(qbEvent).performAsync(new com.quickblox.core.QBEntityCallback<QBEvent>() {
			@Override
			public void onError(com.quickblox.core.exception.QBResponseException e) {
				DebugLog.logInfo("onError: onNotificationSend"+e.getLocalizedMessage());
			}

			@Override
			public void onSuccess(QBEvent qbEvent, Bundle bundle) {
				DebugLog.logInfo("onSuccess: notification sent");
			}
		});
	}

	public void addContactsToChat(List<QbModel> models){
		// Passes the current roster. If no chat login has succeeded, it is null and the task does
		// nothing.
		ContactSyncTask contacts = new ContactSyncTask(models,roster);
		contacts.execute();

	}

	public void signOut(){
		try{
			// perform() runs on the calling thread. Any exception skips disabling pushes and
			// logging out of chat.
			QBUsers.signOut().perform();
			com.quickblox.auth.session.QBSettings.getInstance().setEnablePushNotification(false);
			QBChatService.getInstance().logout(new com.quickblox.core.QBEntityCallback<Void>() {
				@Override
				public void onError(com.quickblox.core.exception.QBResponseException e) {

				}

				@Override
				public void onSuccess(Void aVoid, Bundle bundle) {

				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Ends only the chat connection and ignores the outcome; the user session stays signed in.
	 */
	public void disconnectChat(){
		QBChatService.getInstance().logout(new com.quickblox.core.QBEntityCallback<Void>() {
			@Override
			public void onError(com.quickblox.core.exception.QBResponseException e) {

			}

			@Override
			public void onSuccess(Void aVoid, Bundle bundle) {

			}
		});
	}
	public String getOpenDialogId(){

		return this.openDialogId;
	}

	/**
	 * Static, so it holds only the roster it was given and not the manager.
	 */
	public static class ContactSyncTask extends AsyncTask<Void,String,Void>{
		private QBRoster roster;
		List<QbModel> models = new ArrayList<>();

		public ContactSyncTask(List<QbModel> models,QBRoster roster){
			this.models = models;
			this.roster = roster;

		}

		@Override
		protected Void doInBackground(Void... voids) {
			if(roster!=null) {
				for (QbModel model : models) {
					try {
						// A contact already in the roster is re-subscribed and confirmed. A new
						// one is added with a null name and then confirmed. A non-numeric id
						// throws NumberFormatException, which none of the catches handle, so it
						// ends the task.
						if (roster.contains(Integer.valueOf(model.getQbId()).intValue())){
							roster.subscribe(Integer.valueOf(model.getQbId()));
							roster.confirmSubscription(Integer.valueOf(model.getQbId()));
						}
						else {
							roster.createEntry(Integer.valueOf(model.getQbId()).intValue(), null);
							roster.confirmSubscription(Integer.valueOf(model.getQbId()));
						}

					} catch (XMPPException e) {
						e.printStackTrace();
					} catch (SmackException.NotLoggedInException e) {
						e.printStackTrace();
					} catch (SmackException.NotConnectedException e) {
						e.printStackTrace();
					} catch (SmackException.NoResponseException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}
	}
}
