package mirerix.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.util.ArrayList;

import mirerix.MirerixException;
import mirerix.service.util.StubManager;

/**
 * This service will run the message queues that will process your message received based on the queue name
 * and the key. To initiate this service, put it in your AndroidManifest.xml:
 * <pre>
 * {@code
 * <service android:name="mirerix.android.MessageListenerService" android:exported="true" android:enabled="true" 
 * android:process="mirerix_message_service" android:stopWithTask="true"  
 * android:icon="@drawable/ic_launcher" android:label="@string/app_name" android:description="@string/app_name"
 * android:isolatedProcess="true" android:requiredAccountType="mirerix">
 * <intent-filter>
 *   <action android:name="mirerix.android.MessageListener" />
 *   <category android:name="android.intent.category.DEFAULT" />
 * </intent-filter>
 * </service>
 * }
 * </pre>
 * where key is your mirerix key, queue name, queue name and the profile name to be used.
 * To start the service, pass the EXTRA_KEY, EXTRA_QUEUE, EXTRA_TYPE and EXTRA_PROFILE
 * along with the intent when starting the service.
 * @see MessageListenerService#START(Context, String, String, String, int)
 * @see StubManager
 *
 */
public class MessageListenerService extends Service {

	/**
	 * A parameter key to pass value to MessageListener
	 */
	public static final String EXTRA_KEY = "message:key";
	/**
	 * A parameter to pass the queue name to listen
	 */
	public static final String EXTRA_QUEUE = "message:queue";
	/**
	 * A parameter to pass the queue type to listen
	 */
	public static final String EXTRA_TYPE = "message:type";
	/**
	 * A parameter to pass the user profile to be used.
	 */
	public static final String EXTRA_PROFILE="message:profile";
		
	private long waitTime_ = 60000L;
	private byte[] queueid_ = null;
	private String profileName_ = "";
	private Handler callback_ = null;
	private Handler exception_ = null;
	private String queueName_ = null;
	private Thread T_ = null;
	private int queueType_ = 0;
	private String connectionKey_ = null;
	private Context context_ = null;

	/**
	 * Binding is not supported, hence this is null.
	 */
	@Override
	public IBinder onBind(Intent intent) {		
		return null;
	}
	
	/**
	 * Each message received, and each exception, is sent to its handler as the obj of a new Message.
	 */
	public void setCallbacks(Handler callback, Handler exception) {
		this.callback_ = callback;
		this.exception_ = exception;
	}

	@Override
	public void onCreate() {		
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null)
			this.connect(intent.getStringExtra(EXTRA_KEY), intent.getStringExtra(EXTRA_QUEUE), intent.getIntExtra(EXTRA_TYPE, 0), intent.getStringExtra(EXTRA_PROFILE));
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Before you begin sending a message to a queue, you first must connect to the queue. Upon connection, you will
	 * be assigned with a queue id. 
	 * 
	 * A client cannot send a message to a queue if this client is not a queue's subscriber while a client cannot receive
	 * a message if it does not connect to a queue from which it wishes to receive message. All successful connection
	 * command must be closed once receiving is done to free up sockets/ports. 
	 * 
	 * @param connectionKey the key to use for the connection. Must be unique.
	 * @param queueName the unique name for the queue to connect.
	 * @param queueType the type of the queue.
	 * @param profileName the user profile to use for this queue.
	 */
	public void connect(final String connectionKey
			, final String queueName
			, final int queueType
			, String profileName) {
		boolean logged = StubManager.isLogged();
		if(logged) {
			if(profileName==null) profileName="";
			profileName = profileName.trim();
			final String profile=profileName;
			
			stop();
			try {
				final Thread T = new Thread(new Runnable() {					
					@Override
					public void run() {
						try {
							try { if(queueid_ != null) StubManager.getMessageStub().closeConnect(queueid_); } catch(Exception e) { }
							queueid_ = null;
							queueid_ = StubManager.getMessageStub().doConnect(StubManager.USERID, connectionKey, queueName, queueType);							
							connectionKey_ = connectionKey;
							queueName_ = queueName;
							queueType_ = queueType;
							profileName_ = profile;
						} catch(Exception E) {
							if(exception_ != null) {
								exception_.obtainMessage(0, E).sendToTarget();
							}
						}
					}
				});
				T.start();
				
				T_ = new Thread(new Runnable() {			
					@Override
					public void run() {
						try { T.join(); } catch(InterruptedException e) { return; }
						if(queueid_ == null) return;
						// Receive until the thread is interrupted by stop() or close()
						while(!Thread.currentThread().isInterrupted()) {
							try {
								String msg = StubManager.getMessageStub().messageGetText(queueid_, waitTime_, profileName_);
								if(callback_ != null && msg != null && msg.length() > 0) {
									callback_.obtainMessage(0, msg).sendToTarget();
								}
							} catch(Exception e) {
								if(exception_ != null) {
									exception_.obtainMessage(0, e).sendToTarget();
								}
								// A lasting fault, such as no network, is tried again after the wait, not at once
								try { Thread.sleep(waitTime_); } catch(InterruptedException ie) { return; }
							}
						}
					}
				});
				T_.start();
				
			} catch (Exception e) {				
			}			
		}
	}
	
	public void stop() {		
		if(T_ != null)
			T_.interrupt();
	}
	
	@Override
	public void onDestroy() {		
		close();
		super.onDestroy();
	}
	
	@Override
	public boolean onUnbind(Intent intent) {		
		return super.onUnbind(intent);
	}
	
	@Override
	public void onRebind(Intent intent) {		
		super.onRebind(intent);
	}
	
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		close();
		super.onTaskRemoved(rootIntent);
	}
	
	public void close() {
		if(T_ != null) {
			try { 
				T_.interrupt(); 						
			} catch(Exception e) { };
		}
		if(this.queueid_ != null) {
			try {
				StubManager.getMessageStub().closeConnect(this.queueid_);
				this.queueid_ = null;
			} catch(Exception E) {				
				if(exception_ != null) {
					exception_.obtainMessage(0, E).sendToTarget();
				}
			}
		}
	}
	
	/**
	 * Send the message to a user inbox for offline reading. To use use these user IDs send
	 * to the userIds parameter, the call must be set with USERID the same as your other
	 * active sessions, otherwise, this must be called only once.
	 * @param queueId The queue id from the connect method.
	 * @param userIds the multiple user IDs to be used.
	 * @param text The message body to send
	 * @param messageType the message type
	 * @param profileName the user profile to run this call. This is used to ensure the user signing the request has the same table update rights as the enquirer.
	 * @throws MirerixException
	 */
	public static final void sendMessage(byte[] queueId, ArrayList<String> userIds, String text, String messageType, String profileName) throws MirerixException {
		try {
			String[] C = userIds.toArray(new String[] {});
			StubManager.getMessageStub().messageSendText(queueId, C, text, messageType, profileName, 0);			
		} catch(Exception E) {
			throw new MirerixException(E.getLocalizedMessage());
		}		
	}
	
	/**
	 * This method sets the amount of time each receive call waits for an incoming message. The default
	 * is 60 seconds.
	 * @param millisecond the time in milliseconds to wait for an incoming message.
	 */
	public void setWait(int millisecond) {
		this.waitTime_ = millisecond;
	}
	
	/**
	 * Convenience method to start the {@link MessageListenerService}.
	 * @param context
	 * @param key
	 * @param profile
	 * @param queueName
	 * @param queueType
	 */
	public static final void START(Context context, String key, String profile, String queueName, int queueType) {
		Intent svc_ = new Intent(context, MessageListenerService.class);
		svc_.putExtra(EXTRA_KEY, key);
		svc_.putExtra(EXTRA_PROFILE, profile);
		svc_.putExtra(EXTRA_QUEUE, queueName);
		svc_.putExtra(EXTRA_TYPE, queueType);
		context.startService(svc_);
	}
	
	public static final void TEST(final Context context, final String queueName) {
		boolean logged = StubManager.isLogged();
		if(!logged) {
			StubManager.connect(context, true, false, new Runnable() {				
				@Override
				public void run() {
					START(context, "", "", queueName, 0);
				}
			});
		}
	}
}
