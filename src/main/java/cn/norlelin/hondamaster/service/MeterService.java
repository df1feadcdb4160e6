/*
 * Shows a full-screen overlay of meter views on the last listed display, but only when at least
 * two displays exist. It switches among navigation (0), image or text meter (1), speed/rpm (2) and
 * screen cast (3) modes. Broadcasts handled by ActionReceiver set the mode, reload settings and
 * track display ownership. showMeter then toggles visibility and starts refresh threads that post
 * to main-thread Handlers every 200 ms while running is true. Screen cast frames come through a
 * bound messenger: a 100 message registers shared memory, then 200 messages request frames, which
 * ScreenshotHandler copies into a bitmap. Colours, enabled modes, style and cast interval come
 * from PrefStore.
 */
package cn.norlelin.hondamaster.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.util.AppUtils;
import app.meter.view.ImageLeftMeterView;
import app.meter.view.ImageMeterView;
import app.meter.view.NaviMeterView;
import app.meter.view.ScreenCastMeterView;
import app.meter.view.SpeedRpmMeterView;
import app.prefs.AppHelper;
import app.prefs.PrefStore;

import cn.norlelin.hondamaster.MyApplication;
import cn.norlelin.hondamaster.bean.CarData;

import com.hondamaster.pro.R;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MeterService  extends Service {
	/**
	 * Window manager of the secondary display. It is cached after the first successful lookup in
	 * createOverlay, and stays null when no second display exists.
	 */
	public WindowManager windowManager;
	//布局
	public FrameLayout rootLayout;
	//仪表视图
	public ScreenCastMeterView screenshotView;
	public NaviMeterView naviView;
	public SpeedRpmMeterView speedView;
	/**
	 * Only one of imageMeterView and textMeterView is created, chosen by the
	 * custom_meter_image_style preference: 1 picks the image view, any other value the text view.
	 * showMeter and the handlers read the same preference to pick which view to touch.
	 */
	public ImageMeterView imageMeterView;
	public ImageLeftMeterView textMeterView;
	//仪表是否正在显示
	public boolean running=false;
	//当前仪表模式 0导航 1仪表 2转速表 3截屏投影
	public int meterMode=-1;
	//截屏线程
	public Thread screenshotThread=null;
	/**
	 * Messenger to the bound screenshot service. It is set in onServiceConnected, cleared on
	 * disconnect and destroy, and onStartCommand checks it to decide whether to bind again.
	 */
	public Messenger remoteMessenger;
	public ServiceConnection screenshotConnection;
	/**
	 * Attached as replyTo on every request, so the remote side answers into screenshotHandler.
	 */
	public Messenger replyMessenger;
	public ScreenshotHandler screenshotHandler;
	/**
	 * Used as the sleep in milliseconds between frame requests: 200 gives about five requests per
	 * second, and a larger value gives fewer.
	 */
	public int screenCastQuality=200;
	//捕获广播
	public ActionReceiver receiver;
	//转速表更新线程
	public Thread speedThread=null;
	//仪表刷新线程
	public Thread refreshThread=null;
	//可用仪表状态
	public HashMap<Integer, Boolean> enabledMeters=new HashMap<Integer, Boolean>();
	//文字颜色
	public static int textColor=R.color.md_white_1000;
	//进度条颜色
	public static int progressBarColor=R.color.md_red_A200;
	// 转速表速度数据
	public static int speedData=0;
	//进度条数据
	public static int progressBarData=0;


	@Override
	public IBinder onBind(Intent intent) {
		// Binding is refused, so the service only runs when started.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onCreate(){
		super.onCreate();

		// Preferences are loaded before the overlay is built, so the first layout already uses the
		// stored enabled modes, colours and data sources.
		loadEnabledMeters();
		updateTextColor();
		updateProgressBarColor();
		speedData=PrefStore.getInstance(MyApplication.appContext).getInt("custom_meter_speed_data",0);
		// progressBarData selects what the text meter gauge shows, per meterHandler: 0 rpm, 1
		// speed, 2 throttle.
		progressBarData=PrefStore.getInstance(MyApplication.appContext).getInt("custom_meter_image_progress_bar_data",0);

		// createOverlay returns without building anything when only one display exists.
		createOverlay(MeterService.this);

	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		// The teardown steps share one try block, so a throw from an earlier step skips the later
		// ones, including unbindService. All errors are swallowed.
		try {
			if(windowManager!=null && rootLayout!=null){
				windowManager.removeViewImmediate(rootLayout);
			}
			if(receiver!=null){
				this.unregisterReceiver(receiver);
			}

			remoteMessenger=null;
			rootLayout = null;
			windowManager = null;
			if(screenshotConnection!=null){
				unbindService(screenshotConnection);
			}
		}catch(Throwable e){

		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		//注册广播接收器
		if(receiver == null) {
			// The receiver is created and registered only once per service instance; later start
			// commands reuse it, and onDestroy unregisters it.
			receiver = new ActionReceiver();
			IntentFilter filter= new IntentFilter();
			filter.addAction("cn.norlelin.hondamaster.pro.ACTION_NEXT_CUSTOM_METER");
			filter.addAction("cn.norlelin.hondamaster.pro.ACTION_CUSTOM_METER_STOP");
			filter.addAction("cn.norlelin.hondamaster.pro.ACTION_NOTIFY_DISPLAY_STATUS");
			filter.addAction("cn.norlelin.hondamaster.pro.ACTION_SCREEN_CAST_QUALITY_CHANGE");
			filter.addAction("cn.norlelin.hondamaster.pro.ACTION_CUSTOM_METER_SETTING_CHANGE");
			filter.addAction("cn.norlelin.hondamaster.pro.ACTION_CUSTOM_METER_IMAGE_CHANGE");
			filter.addAction("cn.norlelin.hondamaster.pro.ACTION_CUSTOM_METER_IMAGE_STYLE_CHANGE");
			// External navigation broadcast; it is handled only while navigation mode is showing.
			filter.addAction("AUTONAVI_STANDARD_BROADCAST_SEND");
			filter.addAction("cn.norlelin.hondamaster.pro.ACTION_SHOW_DRIVE_WAY");
			filter.addAction("cn.norlelin.hondamaster.pro.ACTION_HIDE_DRIVE_WAY");
			filter.addAction("cn.norlelin.hondamaster.pro.ACTION_UPDATE_CPU_USAGE");
			filter.addAction("cn.norlelin.hondamaster.pro.ACTION_CUSTOM_METER_TEXT_COLOR_UPDATE");
			filter.addAction("cn.norlelin.hondamaster.pro.ACTION_CUSTOM_METER_SPEED_DATA_UPDATE");
			filter.addAction("cn.norlelin.hondamaster.pro.ACTION_CUSTOM_METER_PROGRESS_BAR_COLOR_UPDATE");
			filter.addAction("cn.norlelin.hondamaster.pro.ACTION_CUSTOM_METER_PROGRESS_BAR_DATA_UPDATE");
			this.registerReceiver(receiver, filter);

		}
		if(remoteMessenger == null){
			// Binding happens only when no messenger exists, so start commands arriving after a
			// connection do not bind again.
			connectScreenshotService();
		}

		//按需重新创建悬浮窗
		if (intent != null) {
			// An "act" extra equal to createInitScreen rebuilds the overlay on demand.
			String action = intent.getStringExtra("act");
			if(action!= null){
				if(action.equals("createInitScreen")){
					createOverlay(MeterService.this);

				}
			}

		}
		// START_STICKY lets the system recreate the service after it is killed; the intent may
		// then be null, which is why it is checked above.
		return START_STICKY;
	}

	/**
	 * Rebuilds the overlay if a stop or display change removed it, then shows only the view for
	 * meterMode and hides the others. It starts the mode's worker thread when that field is null.
	 * The threads clear their own field on a normal exit, so a later call can start a fresh one.
	 * Exceptions are only logged.
	 */
	public static void showMeter(final MeterService srv){
		//显示背景
		if(srv.rootLayout == null){
			srv.createOverlay(srv);
		}

		// Style 1 means the image meter view; the default 2 and any other value mean the text
		// meter. This matches the choice made in createOverlay.
		int imageStyle=PrefStore.getInstance(MyApplication.appContext).getInt("custom_meter_image_style", 2);

		try {
			if (srv.meterMode == 3) {
				//截屏投影
				if(imageStyle == 1){
					// Only the meter view for the current style is hidden, because createOverlay
					// only builds that one.
					srv.imageMeterView.setVisibility(View.GONE);
				}else{
					srv.textMeterView.setVisibility(View.GONE);
				}
				srv.screenshotView.setVisibility(View.VISIBLE);
				srv.naviView.setVisibility(View.GONE);
				srv.speedView.setVisibility(View.GONE);
				if(srv.screenshotThread==null) {
					// srv.new binds the inner Runnable to this service instance, so its loop reads
					// the live running and meterMode values.
					srv.screenshotThread = new Thread(srv.new ScreenshotRequestTask());
					srv.screenshotThread.start();
				}
			}else if (srv.meterMode == 1) {
				//仪表
				srv.screenshotView.setVisibility(View.GONE);
				srv.naviView.setVisibility(View.GONE);
				srv.speedView.setVisibility(View.GONE);
				if(imageStyle == 1) {
					srv.imageMeterView.setVisibility(View.VISIBLE);
					srv.imageMeterView.loadImage();
				}else{
					srv.textMeterView.setVisibility(View.VISIBLE);
					srv.textMeterView.loadImage();
					srv.textMeterView.setupGauge();
				}
			}  else if (srv.meterMode == 0) {
				//导航
				if(imageStyle == 1){
					srv.imageMeterView.setVisibility(View.GONE);
				}else{
					srv.textMeterView.setVisibility(View.GONE);
				}
				srv.screenshotView.setVisibility(View.GONE);
				srv.naviView.setVisibility(View.VISIBLE);
				srv.speedView.setVisibility(View.GONE);
				srv.naviView.loadImage();
			} else if (srv.meterMode == 2) {
				//转速表
				if(imageStyle == 1){
					srv.imageMeterView.setVisibility(View.GONE);
				}else{
					srv.textMeterView.setVisibility(View.GONE);
				}
				srv.screenshotView.setVisibility(View.GONE);
				srv.naviView.setVisibility(View.GONE);
				srv.speedView.setVisibility(View.VISIBLE);
				if(srv.speedThread==null) {
					srv.speedThread = new Thread(srv.new RefreshSpeedTask());
					srv.speedThread.start();
				}
			}
			// Modes 0, 1 and 2 share the refresh thread that drives meterHandler. In mode 2 the
			// speed thread runs alongside it.
			if(srv.meterMode != 3) {
				if(srv.refreshThread == null){
					srv.refreshThread =new Thread(srv.new RefreshMeterTask());
					srv.refreshThread.start();
				}
			}
		}catch(Exception e){
			Log.d("MeterService", e.getMessage());
		}
	}

	/**
	 * 创建主悬浮窗
	 */
	public final void createOverlay(Context context){
		// The display lookup happens once; later calls reuse the cached manager.
		if(windowManager==null) {
			//使用最后一个显示屏(副屏)的窗口管理器
			DisplayManager dm = (DisplayManager) getSystemService(DISPLAY_SERVICE);
			Display[] displays = dm.getDisplays();
			// The last entry of getDisplays is used. With a single display the length check below
			// leaves windowManager null, and the method returns.
			Display display = displays[displays.length - 1];
			if(displays.length>=2 && display!=null) {
				// createDisplayContext gives a context whose WINDOW_SERVICE places windows on that
				// display.
				Context displayContext = createDisplayContext(display);
				if (displayContext != null) {
					windowManager = (WindowManager) displayContext.getSystemService(Context.WINDOW_SERVICE);
				}
			}
			//没有副屏，仪表无处显示
			if(windowManager==null){
				return;
			}
		}

		// An existing root is detached first, so rebuilding never stacks two overlays on the
		// display.
		if(rootLayout != null){
			windowManager.removeViewImmediate(rootLayout);
		}
		LayoutInflater inflater = LayoutInflater.from(context);
		rootLayout = (FrameLayout) inflater.inflate(R.layout.custom_meter_root,null);

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.x = 0;
		params.y = 0;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height =WindowManager.LayoutParams.MATCH_PARENT;
		// A full-screen translucent system overlay window anchored at the top-left of the display.
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
		params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		params.format = PixelFormat.TRANSLUCENT;

		windowManager.addView(rootLayout, params);

		// Views survive rebuilds: each is created once, detached from its previous parent if it
		// has one, and reinserted into the new root, keeping its own state.
		try{
			//投影
			if(screenshotView==null) {
				screenshotView = new ScreenCastMeterView(context);
			}

			ViewParent parent=screenshotView.getParent();
			if(parent==null || parent!=rootLayout) {
				if(parent!=null){
					((ViewGroup)parent).removeView(screenshotView);
				}
				// Each insert at index 0 goes ahead of the children added before it. Of these four
				// views, the screen cast view therefore ends up last in order and draws on top
				// when more than one is visible.
				rootLayout.addView(screenshotView, 0);
			}

			//主界面 仪表
			int imageStyle=PrefStore.getInstance(MyApplication.appContext).getInt("custom_meter_image_style", 2);
			if(imageStyle==1){
				if(imageMeterView==null) {
					imageMeterView =new ImageMeterView(context);
				}
				parent=imageMeterView.getParent();
				if(parent==null || parent!=rootLayout){
					if(parent!=null){
						((ViewGroup)parent).removeView(imageMeterView);
					}
					rootLayout.addView(imageMeterView,0);
				}
			}else{
				if(textMeterView==null){
					textMeterView =new ImageLeftMeterView(context);
				}
				parent=textMeterView.getParent();
				if(parent==null || parent!=rootLayout){
					if(parent!=null){
						((ViewGroup)parent).removeView(textMeterView);
					}
					rootLayout.addView(textMeterView,0);
				}
			}


			//导航
			if(naviView==null){
				naviView=new NaviMeterView(context);
			}
			parent=naviView.getParent();
			if(parent==null || parent!=rootLayout){
				if(parent!=null){
					((ViewGroup)parent).removeView(naviView);
				}
				rootLayout.addView(naviView,0);
			}
			//转速表
			if(speedView==null){
				speedView=new SpeedRpmMeterView(context);
			}
			parent=speedView.getParent();
			if(parent==null || parent!=rootLayout){
				if(parent!=null){
					((ViewGroup)parent).removeView(speedView);
				}
				rootLayout.addView(speedView,0);
			}

		}catch(Throwable e){
			Log.e("MeterService", "createOverlay", e);
		}
	}

	/**
	 * 更新文字颜色
	 */
	public final void updateTextColor() {
		// Maps stored indexes 0 to 5 onto colour resources; any other index leaves the previous
		// textColor. The field holds a resource id, so users resolve it with getColor, as
		// meterHandler does.
		int index = PrefStore.getInstance(MyApplication.appContext).getInt("custom_meter_text_color", 0);
		switch (index){
			case 0:
				textColor = R.color.md_white_1000;
				break;
			case 1:
				textColor = R.color.md_light_blue_A400;
				break;
			case 2:
				textColor = R.color.md_red_A200;
				break;
			case 3:
				textColor = R.color.md_green_A200;
				break;
			case 4:
				textColor = R.color.md_pink_A100;
				break;
			case 5:
				textColor = R.color.md_yellow_A200;
				break;
		}
	}

	/**
	 * 更新进度条颜色
	 */
	public final void updateProgressBarColor() {
		// Same mapping as updateTextColor. The default index 2 selects the same red as the field's
		// initial value.
		int index = PrefStore.getInstance(MyApplication.appContext).getInt("custom_meter_image_progress_bar_color", 2);
		switch (index){
			case 0:
				progressBarColor = R.color.md_white_1000;
				break;
			case 1:
				progressBarColor = R.color.md_light_blue_A400;
				break;
			case 2:
				progressBarColor = R.color.md_red_A200;
				break;
			case 3:
				progressBarColor = R.color.md_green_A200;
				break;
			case 4:
				progressBarColor = R.color.md_pink_A100;
				break;
			case 5:
				progressBarColor = R.color.md_yellow_A200;
				break;
		}
	}

	/**
	 * 加载仪表可用状态
	 */
	public final void loadEnabledMeters(){
		// Keys are the meter mode numbers, so the selection loop in ActionReceiver looks modes up
		// directly. Every mode defaults to disabled.
		enabledMeters.clear();
		enabledMeters.put(3,PrefStore.getInstance(MyApplication.appContext).getBoolean("screen_cast", false));
		enabledMeters.put(1,PrefStore.getInstance(MyApplication.appContext).getBoolean("custom_meter_image", false));
		enabledMeters.put(0,PrefStore.getInstance(MyApplication.appContext).getBoolean("custom_meter_navi", false));
		enabledMeters.put(2,PrefStore.getInstance(MyApplication.appContext).getBoolean("custom_meter_speed", false));
	}

	/**
	 * 刷新仪表图
	 */
	public class RefreshMeterTask implements Runnable{

		@Override
		public void run() {
			try {
				// The loop ends when the meter stops or switches to screen cast. The 200 ms sleep
				// gives about five refreshes per second. The empty message only triggers
				// meterHandler on the main thread.
				while (running && meterMode!=3) {
					Thread.sleep(200);

					Message msg = Message.obtain();
					meterHandler.sendMessage(msg);
				}
				// Clearing the field after a normal exit lets showMeter start a new refresh thread
				// later.
				refreshThread=null;
			}catch(Exception e){
				Log.d("MeterService", e.getMessage());
			}
		}
	}
	/**
	 * 刷新转速表
	 */
	public class RefreshSpeedTask implements Runnable{

		@Override
		public void run() {
			try {
				// Runs only while the speed/rpm mode is showing; each tick makes speedHandler
				// redraw the speed view.
				while (running && meterMode==2) {
					Thread.sleep(200);

					Message msg = Message.obtain();
					speedHandler.sendMessage(msg);
				}
				speedThread=null;
			}catch(Exception e){
				Log.d("MeterService", e.getMessage());
			}
		}
	}

	/**
	 * Created during service construction on the main thread, so loadImage runs on the UI thread.
	 * Messages still queued after a stop are dropped by the running check.
	 */
	public Handler speedHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(!running){
				return;
			}
			if(speedView!=null){
				speedView.loadImage();
			}
		}
	};

	/**
	 * 定时请求截屏
	 */
	public class ScreenshotRequestTask implements Runnable {

		@Override
		public void run() {
			try {
				// The single 100 message registers the shared memory that ScreenshotHandler opens.
				// After that, the same 200 message is sent on each iteration to ask for a frame.
				Message msg = Message.obtain(null,100);
				msg.replyTo=replyMessenger;
				remoteMessenger.send(msg);

				Message captureMsg = Message.obtain(null,200);
				captureMsg.replyTo=replyMessenger;

				while (running && meterMode==3) {
					// screenCastQuality is read on every iteration, so a quality broadcast takes
					// effect without restarting the thread.
					Thread.sleep(screenCastQuality);

					remoteMessenger.send(captureMsg);
				}
				// A normal exit clears the field, so showMeter can start a new thread when mode 3
				// returns.
				screenshotThread=null;

			} catch (Exception e) {
				Log.d("MeterService", e.getMessage());
			}
		}
	}

	/**
	 * 刷新仪表图 Handler
	 */
	public Handler meterHandler = new Handler() {

		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			// Ticks queued before a stop are ignored here.
			if(!running){
				return;
			}
			//自定义仪表图
			if(meterMode==1){
				// Style 1 delegates to the image view. Style 2 fills the text view directly from
				// the bridge service's CarData. Any other style gets no update here, although
				// createOverlay builds the text view for it.
				int imageStyle=PrefStore.getInstance(MyApplication.appContext).getInt("custom_meter_image_style", 2);

				if(imageStyle == 1){
					if(imageMeterView!=null) {
						imageMeterView.updateInfo("image_vehicle_info");
					}
				}else if(imageStyle == 2){
					ImageLeftMeterView meterView = textMeterView;
					if(meterView!=null){
						//更新文字仪表信息
						try {
							int color = meterView.getResources().getColor(MeterService.textColor);
							// Every info row is hidden first and the loop below shows only the
							// selected ones, so rows dropped from the list disappear on the next
							// tick.
							meterView.distanceToEmptyLayout.setVisibility(View.GONE);
							meterView.coolantTempLayout.setVisibility(View.GONE);
							meterView.voltageLayout.setVisibility(View.GONE);
							meterView.cpuLayout.setVisibility(View.GONE);
							meterView.currentDistanceLayout.setVisibility(View.GONE);
							meterView.avgFuelEffLayout.setVisibility(View.GONE);
							meterView.avgFuelEffALayout.setVisibility(View.GONE);
							CarData data = MyApplication.getRidgeService().getCarData();
							// Fuel values are in tenths: 65 shows as "6.5" followed by the unit
							// string, while zero or negative shows "--.-".
							int avgFuelEffA = data.getAvgFuelEffA();
							if (avgFuelEffA > 0) {
								meterView.avgFuelATextView.setText(Html.fromHtml(String.format("%.1f %s",
										avgFuelEffA / 10.0f, meterView.context.getString(R.string.l100km))));
							} else {
								meterView.avgFuelATextView.setText("--.- " + meterView.context.getString(R.string.l100km));
							}
							meterView.avgFuelATextView.setTextColor(color);
							meterView.avgFuelALabel.setTextColor(color);
							int avgFuelEff = data.getAvgFuelEff();
							if (avgFuelEff > 0) {
								meterView.avgFuelTextView.setText(Html.fromHtml(String.format("%.1f %s",
										avgFuelEff / 10.0f, meterView.context.getString(R.string.l100km))));
							} else {
								meterView.avgFuelTextView.setText("--.- " + meterView.context.getString(R.string.l100km));
							}
							meterView.avgFuelTextView.setTextColor(color);
							meterView.avgFuelLabel.setTextColor(color);
							//进度条数据 0转速 1车速 2油门
							if (progressBarData == 0) {
								meterView.gaugeView.setProgress(data.getRpm());
								meterView.gaugeView.setTextColor(color);
							} else if (progressBarData == 1) {
								meterView.gaugeView.setProgress(data.getSpeed());
								meterView.gaugeView.setTextColor(color);
							} else if (progressBarData == 2) {
								meterView.gaugeView.setProgress(data.getThrottle());
								meterView.gaugeView.setTextColor(color);
							}
							//最多显示两项车辆信息
							int count = 0;
							// The count check stops before a third item: a list [0, 2, 4] shows
							// distance to empty and voltage only. Unknown item codes still use up
							// a slot, because count grows for every item.
							for (Integer item : AppHelper.getIntList("image_vehicle_info")) {
								if (count > 1) {
									break;
								}
								if (item.intValue() == 0) {
									meterView.distanceToEmptyLayout.setVisibility(View.VISIBLE);
									meterView.distanceToEmptyText.setText(String.format("%s %s", String.valueOf(data.getDistanceToEmpty()),
											meterView.kmUnit));
									meterView.distanceToEmptyText.setTextColor(color);
									meterView.distanceToEmptyIcon.setColorFilter(color);
								}
								if (item.intValue() == 1) {
									meterView.coolantTempLayout.setVisibility(View.VISIBLE);
									meterView.coolantTempText.setText(String.format("%s %s", String.valueOf(data.getCoolantTemp()),
											meterView.context.getString(R.string.centigrade)));
									meterView.coolantTempText.setTextColor(color);
									meterView.coolantTempIcon.setColorFilter(color);
								}
								if (item.intValue() == 2) {
									meterView.voltageLayout.setVisibility(View.VISIBLE);
									meterView.voltageText.setText(String.format("%.1f %s", data.getVoltage(),
											meterView.context.getString(R.string.voltage)));
									meterView.voltageText.setTextColor(color);
									meterView.voltageIcon.setColorFilter(color);
								}
								if (item.intValue() == 3) {
									// The CPU row only gets its colour here; its text is set by
									// cpuHandler.
									meterView.cpuLayout.setVisibility(View.VISIBLE);
									meterView.cpuText.setTextColor(color);
									meterView.cpuIcon.setColorFilter(color);
								}
								if (item.intValue() == 4) {
									int currentDistance = data.getCurrentDistance();
									// Distance is in tenths. A negative value gives "--.-", 523
									// gives "52.3", and a value above 10000, such as 12345, drops
									// the decimal and shows "1234". Both numeric forms are
									// followed by the km unit.
									String distance = currentDistance < 0 ? "--.-"
											: currentDistance > 10000
											? String.format("%d %s", currentDistance / 10, meterView.kmUnit)
											: String.format("%.1f %s", currentDistance / 10.0f, meterView.kmUnit);
									meterView.currentDistanceLayout.setVisibility(View.VISIBLE);
									meterView.currentDistanceText.setText(Html.fromHtml(distance));
									meterView.currentDistanceText.setTextColor(color);
									meterView.currentDistanceIcon.setColorFilter(color);
								}
								if (item.intValue() == 5) {
									meterView.avgFuelEffLayout.setVisibility(View.VISIBLE);
									if (avgFuelEff > 0) {
										meterView.avgFuelEffText.setText(Html.fromHtml(String.format("%.1f %s",
												avgFuelEff / 10.0f, meterView.lkmUnit)));
									} else {
										meterView.avgFuelEffText.setText("--.-");
									}
									meterView.avgFuelEffText.setTextColor(color);
									meterView.avgFuelEffIcon.setColorFilter(color);
								}
								if (item.intValue() == 6) {
									meterView.avgFuelEffALayout.setVisibility(View.VISIBLE);
									if (avgFuelEffA > 0) {
										meterView.avgFuelEffAText.setText(Html.fromHtml(String.format("%.1f %s",
												avgFuelEffA / 10.0f, meterView.lkmUnit)));
									} else {
										meterView.avgFuelEffAText.setText("--.-");
									}
									meterView.avgFuelEffAText.setTextColor(color);
									meterView.avgFuelEffAIcon.setColorFilter(color);
								}
								count++;
							}
							meterView.vehicleInfoLayout.setVisibility(View.VISIBLE);
						} catch (Exception e) {
							// Any failure while filling the text view is written to the app log
							// and the rest of this tick is skipped.
							AppUtils.writeLog("MeterBaseView2-->Exception-->" + e.getMessage());
							e.printStackTrace();
						}
					}
				}

			}
			//更新速度信息
			if(meterMode==2){
				if(speedView!=null){
					// Mode 2 text comes from the list stored under the speed_vehicle_info key.
					speedView.updateInfo("speed_vehicle_info");
				}
			}
			//更新导航信息
			if(meterMode==0){
				if(naviView!=null){
					naviView.updateInfo("navi_vehicle_info");
				}
			}
		}

	};

	//更新CPU使用率
	public Handler cpuHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if(!running){
				return;
			}
			Bundle bundle=msg.getData();
			// The percent comes from the Bundle built in the UPDATE_CPU_USAGE branch; for example
			// 37 becomes "37%" in the text view.
			int percent=bundle.getInt("cpu_usage");
			if(meterMode==1){
				int imageStyle=PrefStore.getInstance(MyApplication.appContext).getInt("custom_meter_image_style", 2);

				if(imageStyle == 1){
					if(imageMeterView!=null) {
						imageMeterView.setCpuPercent(percent);
					}
				}else if(imageStyle == 2){
					if(textMeterView!=null){
						if(textMeterView.cpuText!=null){
							textMeterView.cpuText.setText(String.format("%s%%",String.valueOf(percent)));
						}

					}
				}
			}
			//转速表
			if(meterMode==2){
				if(speedView!=null){
					speedView.setCpuPercent(percent);
				}
			}
			//导航
			if(meterMode==0){
				if(naviView!=null){
					naviView.setCpuPercent(percent);
				}
			}
		}
	};

	/**
	 * 捕获广播
	 */
	public class ActionReceiver extends BroadcastReceiver {
		//当前屏id
		public int displayId=-1;
		public ActionReceiver() {

		}

		@Override
		//当接收到系统发出的广播后，就会执行到这个方法里
		public void onReceive(Context context, Intent intent) {
			// Each broadcast carries a single action and the action strings differ, so at most one
			// of the independent if branches below runs.
			String action=intent.getAction();
			if (action.equals("cn.norlelin.hondamaster.pro.ACTION_CUSTOM_METER_STOP")) {
				//关闭仪表
				try {
					// Setting running to false ends the worker loops at their next check and makes
					// the handlers ignore queued messages.
					MeterService.this.running = false;

					if (windowManager != null && rootLayout != null) {
						try {
							windowManager.removeViewImmediate(rootLayout);
							rootLayout = null;
						} catch (Throwable e) {

						}
					}
					// The display is released through the bridge service; a RemoteException is
					// ignored.
					MyApplication.getRidgeService().releaseDisplay();
				}catch(RemoteException e){}

			}
			//切换仪表
			if(action.equals("cn.norlelin.hondamaster.pro.ACTION_NEXT_CUSTOM_METER")) {
				// 9999 is the default when no meter_id extra is given. It means advance to the
				// next mode rather than force one.
				int forceId=intent.getIntExtra("meter_id", 9999);

				if(forceId!=9999){

					meterMode=forceId;
				}else {

					if (!running) {
						meterMode = 0;

					} else {
						// Advancing wraps around: mode 3 goes to 0, and mode 1 goes to 2.
						if (meterMode < 3) {
							meterMode++;

						} else {
							meterMode = 0;
						}
					}
				}


				//查找可用meter
				int tries=0;
				// Checks the chosen mode and then the next three with wrap-around, so all four
				// modes are tried. Starting at 1 with only 3 enabled, it lands on 3. With none
				// enabled, tries reaches 4 after checking 1, 2, 3 and 0, and the mode becomes -1.
				while(true){
					if(enabledMeters.get(meterMode)){
						break;
					}
					meterMode++;
					if(meterMode>3){
						meterMode=0;
					}
					tries++;
					if(tries>3){
						meterMode=-1;
						break;
					}
				}
				// With no enabled mode, nothing is shown and running stays as it was.
				if(meterMode==-1){
					return;
				}
				try {
					// The display is requested again when the meter was stopped or the last status
					// broadcast reported another id. running is set first, so the threads started
					// by showMeter do not exit at once.
					if (!running || displayId!=66) {
						running = true;
						MyApplication.getRidgeService().requestDisplay(66);

					}
				}catch(RemoteException e){}

				showMeter(MeterService.this);

			}

			//同步服务的displayId
			if(action.equals("cn.norlelin.hondamaster.pro.ACTION_NOTIFY_DISPLAY_STATUS")){
				// A missing id extra gives 0, which also counts as not holding display 66.
				displayId = intent.getIntExtra("id",0);

				// Any other id hides the overlay like the stop action, but without releasing the
				// display.
				if (displayId!=66) {
					MeterService.this.running = false;

					if (windowManager!= null && rootLayout != null) {
						try {
							windowManager.removeViewImmediate(rootLayout);
							rootLayout = null;
						} catch (Throwable e) {

						}
					}
				}

			}

			//转变投影画质
			if(action.equals("cn.norlelin.hondamaster.pro.ACTION_SCREEN_CAST_QUALITY_CHANGE")){
				screenCastQuality=PrefStore.getInstance(MyApplication.appContext).getInt("screen_cast_quality", 200);
			}

			//仪表可用状态改变
			if(action.equals("cn.norlelin.hondamaster.pro.ACTION_CUSTOM_METER_SETTING_CHANGE")){
				// Only the map is reloaded; the mode already showing is not re-checked.
				loadEnabledMeters();
			}

			//仪表图设置改变
			if(action.equals("cn.norlelin.hondamaster.pro.ACTION_CUSTOM_METER_IMAGE_CHANGE")){
				// Forces mode 1 regardless of enabledMeters, then claims the display like the
				// switch action.
				meterMode=1;
				try {
					if (!running || displayId!=66) {
						running = true;

						MyApplication.getRidgeService().requestDisplay(66);

					}
				}catch(RemoteException e){}
				MeterService.showMeter(MeterService.this);
			}

			//仪表样式改变
			if(action.equals("cn.norlelin.hondamaster.pro.ACTION_CUSTOM_METER_IMAGE_STYLE_CHANGE")){
				// Rebuilding first creates the view for the new style, and showMeter then makes it
				// visible.
				createOverlay(MeterService.this);
				//重新加载布局
				MeterService.showMeter(MeterService.this);
			}

			// 更新导航信息
			if(action.equals("AUTONAVI_STANDARD_BROADCAST_SEND") && naviView!=null && meterMode==0){
				try{
					// Two key types are handled. For 10001 the extras are copied onto naviView,
					// with -1 for any missing int. For 10019 the listed state values clear the
					// view.
					int keyType = intent.getIntExtra("KEY_TYPE", -1);
					if(keyType == 10001){
						naviView.segDist = intent.getIntExtra("SEG_REMAIN_DIS", -1);
						naviView.turnType = intent.getIntExtra("ICON", -1);
						naviView.routeRemainDist = intent.getIntExtra("ROUTE_REMAIN_DIS", -1);
						intent.getIntExtra("TYPE", -1);
						naviView.curRoadName = intent.getStringExtra("CUR_ROAD_NAME");
						naviView.nextRoadName = intent.getStringExtra("NEXT_ROAD_NAME");
						naviView.limitedSpeed = intent.getIntExtra("LIMITED_SPEED", -1);
						naviView.cameraSpeed = intent.getIntExtra("CAMERA_SPEED",-1);
						naviView.cameraType=intent.getIntExtra("CAMERA_TYPE",-1);
						naviView.cameraDist=intent.getIntExtra("CAMERA_DIST", -1);
						naviView.speedCompactValue=intent.getIntExtra("CUR_SPEED", -1);
						intent.getIntExtra("ROUNG_ABOUT_NUM",-1);
						// When the turn type is 15 and less than 30 remains on the route, the data
						// is reset before drawing.
						if(naviView.turnType==15 && naviView.routeRemainDist<30){
							naviView.resetData();
						}
						naviView.loadImage();

					}else if(keyType == 10019){
						//当前导航状态
						int navigationState = intent.getIntExtra("EXTRA_STATE", 0);
						if(navigationState == 2
								|| navigationState == 9
								|| navigationState == 12
								|| navigationState == 39) {
							naviView.resetData();
							naviView.loadImage();
						}
					}

				}catch (Exception e){
					e.printStackTrace();
				}


			}


			//显示车道虚线
			if(action.equals("cn.norlelin.hondamaster.pro.ACTION_SHOW_DRIVE_WAY") && naviView!=null && meterMode==0){
				int type = intent.getIntExtra("type", 0);
				int[] backLane = intent.getIntArrayExtra("backLane");
				int[] frontLane  = intent.getIntArrayExtra("frontLane");
				int[] tollGate = intent.getIntArrayExtra("tollGate");

				// A missing lane array counts as zero lanes.
				int backLaneCount = backLane==null?0:backLane.length;
				int frontLaneCount = frontLane==null?0:frontLane.length;
				int tollGateCount = tollGate==null?0:tollGate.length;
				//查找并显示需要显示的车道虚线
				int laneCount = Math.min(naviView.laneIcons.length,Math.max(backLaneCount,Math.max(frontLaneCount,tollGateCount)));
				for(int i=0;i<laneCount;i++){

					//解析车道虚线
					int bgResId=0;
					int resId=0;
					// The background depends on position. A single lane uses the "over" shape.
					// Otherwise the first lane is left, the last right and the rest middle, so
					// with 4 lanes index 0 is left, 1 and 2 middle, and 3 right.
					if(laneCount==1){
						bgResId=R.drawable.auto_widget_roadline_landback_bg_over;
					}else if(i==0){
						//最左侧车道样式
						bgResId=R.drawable.auto_widget_roadline_landback_bg_left;
					}else if(i == (laneCount-1)){
						//最右侧车道样式
						bgResId=R.drawable.auto_widget_roadline_landback_bg_right;
					}else{
						//中间车道样式
						bgResId=R.drawable.auto_widget_roadline_landback_bg_mid;
					}
					// Type 1 shows toll gate icons and skips entries equal to 255. Other types
					// combine back and front lane codes, and both arrays must cover the index.
					if(type==1){
						if(tollGate!=null && i<tollGateCount && tollGate[i] !=255) {
							resId=NaviMeterView.feeIcons.get(tollGate[i],0);
						}
					}else{
						//back type
						if(backLane!=null && i< backLaneCount && frontLane!=null && i<frontLaneCount) {
							int b = backLane[i];
							int f = frontLane[i];
							//是否按前后车道组合查找
							boolean reverseChk=false;
							// These back codes have combined images for particular front codes; an
							// unmatched pair falls back to the back code's icon.
							if(b==14 || b==2 || b==4 || b==9 || b==10 || b==11 || b==12
									|| b==6 || b==7 || b==16 || b==17 || b==18 || b==19 || b==20){
								reverseChk=true;
							}
							if(reverseChk){
								//比较前后车道的车道虚线
								if(b==10) {
									if(f==0) {
										resId=R.drawable.global_image_landfront_a0;
									}else if(f==8) {
										resId=R.drawable.global_image_landfront_a8;
									}
								}else if(b==9){
									if(f==0){
										resId=R.drawable.global_image_landfront_90;
									}else if(f==5){
										resId=R.drawable.global_image_landfront_95;
									}

								}else if(b==2){
									if(f==0) {
										resId=R.drawable.global_image_landfront_20;
									}else if(f==1){
										resId=R.drawable.global_image_landfront_21;
									}

								}else if(b==4){
									if(f==0){
										resId=R.drawable.global_image_landfront_40;
									}else if(f==3){
										resId=R.drawable.global_image_landfront_43;
									}

								}else if(b==6){
									if(f==1){
										resId=R.drawable.global_image_landfront_61;
									}else if(f==3){
										resId=R.drawable.global_image_landfront_63;
									}

								}else if(b==7){
									if(f==0){
										resId=R.drawable.global_image_landfront_70;
									}else if(f==1){
										resId=R.drawable.global_image_landfront_71;
									}else if(f==3){
										resId=R.drawable.global_image_landfront_73;
									}

								}else if(b==11){
									if(f==5){
										resId=R.drawable.global_image_landfront_b5;
									}else if(f==1){
										resId=R.drawable.global_image_landfront_b1;
									}

								}else if(b==12){
									if(f==8){
										resId=R.drawable.global_image_landfront_c8;
									}else if(f==3){
										resId=R.drawable.global_image_landfront_c3;
									}

								}else if(b==14){
									if(f==1){
										resId=R.drawable.global_image_landfront_e1;
									}else if(f==5){
										resId=R.drawable.global_image_landfront_e5;
									}
								}else if(b==16){
									if(f==0){
										resId=R.drawable.global_image_landfront_100;
									}else if(f==1){
										resId=R.drawable.global_image_landfront_101;
									}else if(f==5){
										resId=R.drawable.global_image_landfront_105;
									}
								}else if(b==17){
									if(f==3){
										resId=R.drawable.global_image_landfront_113;
									}else if(f==5){
										resId=R.drawable.global_image_landfront_115;
									}
								}else if(b==18){
									if(f==1){
										resId=R.drawable.global_image_landfront_121;
									}else if(f==3){
										resId=R.drawable.global_image_landfront_123;
									}else if(f==5){
										resId=R.drawable.global_image_landfront_125;
									}
								}else if(b==19){
									if(f==0){
										resId=R.drawable.global_image_landfront_130;
									}else if(f==3){
										resId=R.drawable.global_image_landfront_133;
									}else if(f==5){
										resId=R.drawable.global_image_landfront_135;
									}
								}else if(b==20){
									if(f==1){
										resId=R.drawable.global_image_landfront_141;
									}else if(f==8){
										resId=R.drawable.global_image_landfront_148;
									}
								}
								if(resId==0) {
									resId = NaviMeterView.landBackIcons.get(b, 0);
								}
							}else{
								// Otherwise the front code's icon is used, unless the front code
								// is 255, in which case the back code's icon is used.
								resId = f!=255 ? NaviMeterView.landFrontIcons.get(f,0) : NaviMeterView.landBackIcons.get(b,0);
							}
						}
					}

					// resId stays 0 when no lookup matched; the icon is still made visible with
					// its background.
					ImageView imgView = naviView.laneIcons[i];
					imgView.setBackgroundResource(bgResId);
					imgView.setImageResource(resId);
					imgView.setVisibility(View.VISIBLE);
				}
				//隐藏未使用的车道虚线
				for(int i=laneCount;i<naviView.laneIcons.length;i++){
					// Icons beyond laneCount are hidden, so lanes from an earlier, longer
					// broadcast do not linger.
					naviView.laneIcons[i].setVisibility(View.GONE);
				}

				//显示车道虚线布局
				naviView.driveWayLayout.setVisibility(View.VISIBLE);

				// The pivot sits at the top centre, so the 0.8 scale below shrinks the layout
				// toward its top edge while keeping it centred horizontally.
				naviView.driveWayLayout.setPivotX(naviView.driveWayLayout.getWidth()/2.0f);
				naviView.driveWayLayout.setPivotY(0);

				//缩小宽度
				if(naviView.carModel.equals("civic") || naviView.carModel.equals("civic2") || naviView.carModel.equals("crv") || naviView.carModel.equals("breeze")) {
					// This shrink applies only to the listed car models.
					naviView.driveWayLayout.setScaleX(0.8f);
					naviView.driveWayLayout.setScaleY(0.8f);
				}

			}

			if(action.equals("cn.norlelin.hondamaster.pro.ACTION_HIDE_DRIVE_WAY") && naviView!=null){
				//隐藏车道虚线
				naviView.driveWayLayout.setVisibility(View.INVISIBLE);
			}
			//更新CPU使用率
			if(action.equals("cn.norlelin.hondamaster.pro.ACTION_UPDATE_CPU_USAGE")){

				// The percent is repackaged into a Bundle and queued to cpuHandler; a missing
				// extra gives 0.
				Message msg = Message.obtain();
				Bundle bundle=new Bundle();

				bundle.putInt("cpu_usage",intent.getIntExtra("cpu_usage",0));

				msg.setData(bundle);

				cpuHandler.sendMessage(msg);
			}
			// 改变文字颜色
			if(action.equals("cn.norlelin.hondamaster.pro.ACTION_CUSTOM_METER_TEXT_COLOR_UPDATE")){
				// textColor changes before the rebuild, and the next meterHandler tick applies it
				// to the text view.
				updateTextColor();
				createOverlay(MeterService.this);
			}

			//改变转速表速度数据类型
			if(action.equals("cn.norlelin.hondamaster.pro.ACTION_CUSTOM_METER_SPEED_DATA_UPDATE")){
				speedData = PrefStore.getInstance(MyApplication.appContext).getInt("custom_meter_speed_data",0);
				// showMeter reapplies the current mode so the speed view picks up the new data
				// type.
				MeterService.showMeter(MeterService.this);
			}

			// 改变进度条颜色
			if(action.equals("cn.norlelin.hondamaster.pro.ACTION_CUSTOM_METER_PROGRESS_BAR_COLOR_UPDATE")){
				updateProgressBarColor();
				if(textMeterView != null){
					// setupGauge runs on the existing text view before createOverlay reattaches it
					// to a new root.
					textMeterView.setupGauge();
				}
				createOverlay(MeterService.this);
			}

			// 改变进度条数据类型
			if(action.equals("cn.norlelin.hondamaster.pro.ACTION_CUSTOM_METER_PROGRESS_BAR_DATA_UPDATE")){
				// The new value is read by meterHandler on its next tick; the gauge is set up
				// again first.
				progressBarData = PrefStore.getInstance(MyApplication.appContext).getInt("custom_meter_image_progress_bar_data",0);
				if(textMeterView != null){
					textMeterView.setupGauge();
				}
				createOverlay(MeterService.this);
			}
		}
	}

	/**
	 * 连接截屏服务
	 */
	public void connectScreenshotService(){
		//载入画质
		screenCastQuality=PrefStore.getInstance(MyApplication.appContext).getInt("screen_cast_quality", 200);

		// Binds by explicit component to the screenshot service in the system UI package.
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.android.systemui","com.android.systemui.screenshot.TakeScreenshotService"));
		// The connection is kept in screenshotConnection so onDestroy can unbind it.
		boolean bound=bindService(intent, screenshotConnection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				remoteMessenger = new Messenger(service);

				// The reply handler and messenger are created before the request thread starts,
				// because that thread attaches replyMessenger to every message.
				screenshotHandler = new ScreenshotHandler(MeterService.this);
				replyMessenger=new Messenger(screenshotHandler);

				// This starts even outside mode 3. The loop then ends right after the registration
				// message, so the shared memory is still registered.
				screenshotThread = new Thread(new ScreenshotRequestTask());
				screenshotThread.start();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				remoteMessenger = null;
				replyMessenger=null;
				screenshotThread=null;
			}
		}, Context.BIND_AUTO_CREATE);
		// If binding is refused, it retries after 1000 ms on a Timer thread, repeating until
		// bindService succeeds.
		if(bound==false){
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					connectScreenshotService();
				}
			},1000);
		}
	}

	/**
	 * Created in onServiceConnected, which runs on the main thread, so frames are applied to the
	 * ImageView on the UI thread.
	 */
	public static class ScreenshotHandler extends Handler {
		public MeterService service;
		/**
		 * Static, so the single bitmap is shared by every handler instance; it is replaced on each
		 * registration.
		 */
		public static Bitmap bitmap;
		/**
		 * 524288 bytes; the 400 by 240 ARGB_8888 bitmap needs 400 * 240 * 4 = 384000 bytes, so one
		 * read covers a full frame.
		 */
		public byte[] pixelBuffer = new byte[524288];
		public ParcelFileDescriptor pfd;
		public FileDescriptor fileDescriptor;
		public FileInputStream fis;

		public ScreenshotHandler(MeterService srv) {
			super();

			service=srv;
		}

		@Override
		public void handleMessage(Message msg){
			Bundle data;

			switch(msg.what){
				//注册共享内存
				case 100:
					data = msg.getData();
					//关闭上次注册的共享内存
					if(pfd!=null){
						try {
							pfd.close();
						}catch(Exception e){
						}
					}
					// The previous descriptor is closed before it is replaced, and the bitmap is
					// created again for the new region.
					pfd = data.getParcelable("pfd");
					fileDescriptor=pfd.getFileDescriptor();
					fis = new FileInputStream(fileDescriptor);
					bitmap = Bitmap.createBitmap(400, 240, Bitmap.Config.ARGB_8888);
					break;

				//截屏数据
				case 200:
					try {
						// Rewinding to 0 each time rereads the shared region from its start, so
						// every frame overwrites the buffer from the beginning.
						fis.getChannel().position(0);
						fis.read(pixelBuffer, 0, pixelBuffer.length);
						bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixelBuffer));
						// setHasAlpha(false) makes the bitmap draw as opaque whatever alpha bytes
						// were copied in.
						bitmap.setHasAlpha(false);

						if(service.screenshotView!=null){
							ImageView screenCast=service.screenshotView.screenCast;
							if(screenCast!=null){
								screenCast.setImageBitmap(bitmap);
							}
						}
					}catch(Exception e){
						Log.d("MeterService", e.getMessage());
					}
					break;
				default:
					break;
			}
		}
	}

}
