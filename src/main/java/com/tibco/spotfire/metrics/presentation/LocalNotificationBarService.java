/*
 * Shows a short message as a full-width button in a system overlay window near the top of the
 * screen, and removes it after a delay, a tap on the bar or a touch outside it. Static
 * PostNotificationMessage packs the message and layout sizes into an Intent and restarts this
 * service on the UI thread. onStartCommand reads the extras, adds the button window and a
 * zero-sized watcher window, and schedules a delayed stopSelf on the injected ConcurrentService.
 * Every dismissal path ends in stopSelf, so onDestroy is the one place that removes both windows.
 */
package com.tibco.spotfire.metrics.presentation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.tibco.spotfire.metrics.R;
import com.tibco.spotfire.metrics.concurrent.ConcurrentService;
import com.tibco.spotfire.metrics.simplecontainer.Inject;
import com.tibco.spotfire.metrics.simplecontainerandroid.SimpleService;
import com.tibco.spotfire.metrics.util.Log;

public class LocalNotificationBarService extends SimpleService implements View.OnClickListener
{
	private static final float NOTIFICATION_TEXTSIZE_PHONE = 12.0f;
	private static final float NOTIFICATION_TEXTSIZE_TABLET = 16.0f;

	@Inject
	private ConcurrentService mConcurrentService;

	@Inject
	private Log mLog;
	
	private WindowManager mWindowManager;

	private Button mOverlayedButton;

	private View mTopLeftView;
	
	/**
	 * Static switch checked by PostNotificationMessage; while true, posting does nothing, though
	 * ShutdownNotificationService can still stop a bar already shown.
	 */
	private static boolean mDisableLocalNotificationMessages = false;

	// Post the specified local notification message and dismiss it
	// after the certain delay (or after user taps the notification bar)
	public static void PostNotificationMessage(final String message, final MainActivity activity)
	{
		// -1 is not positive, so it becomes the 5000 ms default below.
		PostNotificationMessage(message, activity, -1);
	}

	// Post the specified local notification message and dismiss it
	// after the certain delay (or after user taps the notification bar)
	public static void PostNotificationMessage(final String message, final MainActivity activity, final int delay)
	{
		if (activity != null && !mDisableLocalNotificationMessages)
		{
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					int yOffset = (int) activity.getResources().getDimension(R.dimen.local_notification_bar_top);
					int height = (int) activity.getResources().getDimension(R.dimen.local_notification_bar_height);
					final Intent i = new Intent(activity, LocalNotificationBarService.class);
					i.putExtra("message", message);
					i.putExtra("yoffset", yOffset);
					i.putExtra("height", height);
					i.putExtra("textsize", activity.isTablet() ? NOTIFICATION_TEXTSIZE_TABLET : NOTIFICATION_TEXTSIZE_PHONE);
					i.putExtra("delay", delay > 0 ? delay : 5000);
					// Stopping first lets onDestroy remove a bar already on screen before the new
					// intent starts a fresh one, so a new message replaces the old bar.
					activity.stopService(i);
					activity.startService(i);
				}
			});
		}
	}
	
	public static void disableLocalNotificationMessages(boolean disable)
	{
		mDisableLocalNotificationMessages = disable;
	}
	
	public static void ShutdownNotificationService(Activity activity)
	{
		if(activity!=null)
		{
			final Intent i = new Intent(activity, LocalNotificationBarService.class);
			activity.stopService(i);
		}
	}


	@Override
	public IBinder onBind(Intent arg0)
	{
		// Returning null means the service can only be started, not bound.
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		String message = null;
		int messageTextColor = Color.WHITE;
		float messageTextSize = NOTIFICATION_TEXTSIZE_TABLET;
		int backgroundColor = 0xFF11AAFF;
		int height = 58;
		int yOffset = 54;
		int delay = 5000;

		// The extras override the defaults above; PostNotificationMessage never puts textcolor or
		// backgroundcolor, so on that path those keep their defaults.
		Bundle bundle = intent.getExtras();

		if (bundle != null)
		{
			message = bundle.getString("message", null);
			messageTextColor = bundle.getInt("textcolor", messageTextColor);
			messageTextSize = bundle.getFloat("textsize", messageTextSize);
			backgroundColor = bundle.getInt("backgroundcolor", backgroundColor);
			height = bundle.getInt("height", height);
			yOffset = bundle.getInt("yoffset", yOffset);
			delay = bundle.getInt("delay", delay);
		}

		final int finalDelay = delay;

		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		mOverlayedButton = new Button(this);
		mOverlayedButton.setText(message);
		mOverlayedButton.setTextColor(messageTextColor);
		mOverlayedButton.setTextSize(messageTextSize);
		mOverlayedButton.setBackgroundColor(backgroundColor);
		mOverlayedButton.setOnClickListener(this);

		// Height and yOffset are pixels, because PostNotificationMessage cast the getDimension
		// results to int. FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCH_MODAL let touches outside the bar
		// reach the windows below it.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, height, 
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = 0;
		params.y = yOffset;
		params.windowAnimations = android.R.style.Animation_Translucent;

		mWindowManager.addView(mOverlayedButton, params);

		// This is a hack to react to touch events outside of the window...
		mTopLeftView = new View(this);
		mTopLeftView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				stopSelf();
				return true;
			}
		});

		WindowManager.LayoutParams params2 = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, 
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		params2.gravity = Gravity.TOP | Gravity.LEFT;
		params2.x = 0;
		params2.y = 0;
		// A zero-sized window gets no direct touches, but with FLAG_WATCH_OUTSIDE_TOUCH it
		// receives ACTION_OUTSIDE for touches elsewhere, which its listener turns into stopSelf.
		params2.width = 0;
		params2.height = 0;

		mWindowManager.addView(mTopLeftView, params2);

		mConcurrentService.submit(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Runs on a worker thread; if the sleep is interrupted it still falls through
					// to stopSelf and dismisses the bar early.
					Thread.sleep(finalDelay);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				stopSelf();
			}
		});


		// Requests to start are not sticky
		return START_NOT_STICKY;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// The injected fields are checked right after super.onCreate(). mLog is tested first
		// because it is used to report a missing mConcurrentService.
		if (mLog == null)
		{
			throw new IllegalArgumentException("log");
		}

		if (mConcurrentService == null)
		{
			IllegalArgumentException e = new IllegalArgumentException("mConcurrentService");
			mLog.error(LocalNotificationBarService.class, e, "onCreate: An instance of mConcurrentService is null");
			throw e;
		}

		mLog.info(LocalNotificationBarService.class, "LocalNotificationBarService service started");
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		destroyNotificationViews();
	}

	@Override
	public void onClick(View v)
	{
		stopSelf();
	}

	private void destroyNotificationViews()
	{
		if (mOverlayedButton != null)
		{
			// Both windows are added together in onStartCommand, so a non-null button stands for
			// both; nulling them makes a second call do nothing.
			mWindowManager.removeView(mOverlayedButton);
			mWindowManager.removeView(mTopLeftView);
			mOverlayedButton = null;
			mTopLeftView = null;
		}
	}

}
