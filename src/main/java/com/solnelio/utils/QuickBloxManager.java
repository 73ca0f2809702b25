package com.solnelio.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.a.o;
import com.quickblox.chat.g_2;
import com.quickblox.chat.s;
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
	public s chat;
	public String pushToken=null;
	private ChatLoginCallback loginCallback;

	public interface ChatLoginCallback{
		void onLoginSuccess();
		void onLoginFailure();
	}

	public static synchronized QuickBloxManager getInstance(){
		if(instance == null){
			instance = new QuickBloxManager();
		}
		return instance;
	}

	public void loginToChat(Context context,com.quickblox.chat.e.k messageListner){
		com.quickblox.chat.e.l connectionListener = new com.quickblox.chat.e.l() {
			@Override
			public void a(int i) {

			}
		};
		g_2.a_2 config = new g_2.a_2();
		config.a(180);
		config.b(true);

		g_2.a(config);
		g_2.a(100000);
		try {

			g_2.d().a(PreferencesHelper.getUser(context,"qbuser"), new com.quickblox.core.d_2() {
				@Override
				public void a(com.quickblox.core.b.a_2 a) {
					loginCallback.onLoginFailure();
					DebugLog.logInfo("loginUserToChat: onError chat"+a.getMessage());
				}

				@Override
				public void a(Object o, Bundle bundle) {
					chat = g_2.d().a(s.d_2.mutual,connectionListener);
					if(chat!=null){
						chat.a(messageListner);
						loginCallback.onLoginSuccess();
					}else{
						loginCallback.onLoginFailure();
					}



				}
			});

		} catch (Exception e) {
			loginCallback.onLoginFailure();
			DebugLog.logInfo("loginUserToChat: exception chat"+e.getMessage());
		}
	}

	public void signUp(Context context,String emailId, com.quickblox.core.d_2<QBUser> listener,ChatLoginCallback callback) {
		QBUser qbUser = new QBUser();
		qbUser.setEmail(emailId);
		qbUser.setPassword("YOUR_QUICKBLOX_PASSWORD");
		loginCallback = callback;
		SubscribeService.b(context,true);
		QBUsers.a(qbUser).performAsync(listener);
	}

	public void setPushToken(String pushToken){
		this.pushToken = pushToken;
	}
	public void signIn(String email, final com.quickblox.core.d_2<QBUser> listener){
		QBUser user = new QBUser();
		user.setEmail(email);
		user.setPassword("YOUR_QUICKBLOX_PASSWORD");
		QBUsers.a(user).performAsync(new com.quickblox.core.d_2<QBUser>() {
			@Override
			public void a(com.quickblox.core.b.a_2 a) {
				DebugLog.logInfo("onSuccess: onError"+a.getLocalizedMessage());
				if (listener!=null){
					listener.a(a);
				}
			}

			@Override
			public void a(QBUser user, Bundle bundle) {
				DebugLog.logInfo("onSuccess: login");
				if (listener!=null){
					listener.a(user,bundle);
				}
			}
		});
	}

	public void sendPushNotification(String channelId,String senderId,String recipientId, String msg, String title){
		com.quickblox.core.c.k<Integer> reciepientIds = new com.quickblox.core.c.k<>();
		reciepientIds.add(Integer.valueOf(recipientId));

		QBEvent qbEvent = new QBEvent();
		qbEvent.setUserIds(reciepientIds);
		qbEvent.setEnvironment(QBEnvironment.DEVELOPMENT);
		qbEvent.setNotificationType(QBNotificationType.PUSH);
		com.google.a.f_2 gson = new com.google.a.f_2();

		o rootJsonObject = new o();
		o apsObject = new o();
		o alertMessageObject = new o();

		alertMessageObject.a("title",title);
		alertMessageObject.a("subtitle",msg);
		apsObject.a("alert",alertMessageObject);

		rootJsonObject.a("custom_data", msg);
		rootJsonObject.a("message",msg); //Body Message
		rootJsonObject.a("aps",apsObject);
		rootJsonObject.a("title",title);  //Title
		rootJsonObject.a("from_user_id",senderId);// Sender id
		rootJsonObject.a("notification_type","2");
		rootJsonObject.a("dialog_id",channelId);// Channel or dialog id
		rootJsonObject.a("thread_id","1");
		rootJsonObject.a("ios_sound","4");

		String jsonMessage = gson.a(rootJsonObject);
		qbEvent.setMessage(jsonMessage);

		com.quickblox.messages.a_2.a(qbEvent).performAsync(new com.quickblox.core.d_2<QBEvent>() {
			@Override
			public void a(com.quickblox.core.b.a_2 a) {
				DebugLog.logInfo("onError: onNotificationSend"+a.getLocalizedMessage());
			}

			@Override
			public void a(QBEvent qbEvent, Bundle bundle) {
				DebugLog.logInfo("onSuccess: notification sent");
			}
		});
	}

	public void addContactsToChat(List<QbModel> models){
		ContactSyncTask contacts = new ContactSyncTask(models,chat);
		contacts.execute();

	}

	public void signOut(){
		try{
			QBUsers.a();
			com.quickblox.auth.b.k.a().a(false);
			g_2.d().a(new com.quickblox.core.d_2<Void>() {
				@Override
				public void a(com.quickblox.core.b.a_2 a) {

				}

				@Override
				public void a(Void aVoid, Bundle bundle) {

				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public void disconnectChat(){
		g_2.d().a(new com.quickblox.core.d_2<Void>() {
			@Override
			public void a(com.quickblox.core.b.a_2 a) {

			}

			@Override
			public void a(Void aVoid, Bundle bundle) {

			}
		});
	}
	public String getPushToken(){

		return this.pushToken;
	}

	public static class ContactSyncTask extends AsyncTask<Void,String,Void>{
		private s chat;
		List<QbModel> models = new ArrayList<>();

		public ContactSyncTask(List<QbModel> models,s chat){
			this.models = models;
			this.chat = chat;

		}

		@Override
		protected Void doInBackground(Void... voids) {
			if(chat!=null) {
				for (QbModel model : models) {
					try {
						if (chat.a(Integer.valueOf(model.getQbId()).intValue())){
							chat.c(Integer.valueOf(model.getQbId()));
							chat.b(Integer.valueOf(model.getQbId()));
						}
						else {
							chat.a(Integer.valueOf(model.getQbId()).intValue(), null);
							chat.b(Integer.valueOf(model.getQbId()));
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
