/*
 * Runs a voice-assistant session as a started service. A start command with the voice-assistant
 * action plays one of two spoken prompts and shows a non-interactive overlay at the bottom of the
 * screen. After a delay, it deletes the previous recording file and starts a VoiceRecordTask on a
 * new thread. The first start command also registers SearchResultReceiver, which parses broadcast
 * search results into the static searchResults, plays a not-found or choose-destination prompt,
 * sets mode to 1 and reopens the overlay. The static mode, searchResults and selectedPoi hold
 * session state outside any instance, and onDestroy cancels pending posts, removes the overlay and
 * unregisters the receiver.
 */
package cn.norlelin.hondamaster.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.prefs.MediaPlayerManager;
import app.prefs.PrefStore;
import app.prefs.VoiceRecordTask;

import cn.norlelin.hondamaster.MyApplication;
import cn.norlelin.hondamaster.util.AudioRecordUtil;
import cn.norlelin.hondamaster.view.asr.MicView;

import com.hondamaster.pro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;

//语音助手
public class AsrService extends Service {
    /**
     * Static, so the last chosen point can be read without a service reference; it is set only
     * when the received coordinates pass the non-zero check.
     */
    public static PoiLocation selectedPoi;
    /**
     * Pairs a package name with its display label for findPackageByLabel.
     */
    public class LaunchableApp {
        public String packageName;
        public String appLabel;

        public LaunchableApp(String packageName, String appLabel) {
            this.packageName = packageName;
            this.appLabel = appLabel;
        }
    }

    public static JSONArray searchResults;
    /**
     * 0 after a voice-assistant start, 1 once a non-empty search result has arrived.
     */
    public static int mode = 0;
    public View overlayView;
    public WindowManager windowManager;
    /**
     * Filled in onCreate with each installed package that has a launch intent.
     */
    public ArrayList<LaunchableApp> launchableApps = new ArrayList<>();
    public Handler handler = new Handler();
    public SearchResultReceiver resultReceiver;
    public TextView tipsView;
    public class SearchResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("AUTONAVI_STANDARD_BROADCAST_SEND")) {
                int keyType = intent.getIntExtra("KEY_TYPE", 0);
                if( keyType == 10019 )
                    return;
                // A missing result code defaults to -1, so only an explicit 0 parses EXTRA_RESULT.
                int resultCode = intent.getIntExtra("SEARCH_RESULT_CODE", -1);
                if (resultCode==0) {
                    try {
                        searchResults = new JSONArray(intent.getStringExtra("EXTRA_RESULT"));
                        // An empty array only plays the not-found prompt; a non-empty one plays
                        // the select prompt, switches mode to 1 and reopens the overlay with a
                        // 4000 ms delay before recording.
                        if( searchResults.length() == 0 ){
                            playRaw(R.raw.asr_addr_not_found);
                        } else {
                            MediaPlayerManager.getInstance().playRawResource(R.raw.asr_navi_select_dist);
                            mode = 1;
                            showAsrView(4000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // This check runs regardless of the result code. Missing LON and LAT default to 0,
                // so requiring a sum of absolute values above 1 rejects that default: lon 116.4
                // and lat 39.9 give 156.3 and are stored, while 0.3 and 0.4 give 0.7 and are
                // dropped.
                if( keyType == 10046 ){
                    double lon = intent.getDoubleExtra("LON", 0d);
                    double lat = intent.getDoubleExtra("LAT", 0d);
                    if( Math.abs(lon) + Math.abs(lat) > 1 ){
                        selectedPoi = new PoiLocation(intent.getStringExtra("POINAME"), lon, lat);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Only apps with a launch intent are kept, so findPackageByLabel matches only packages
        // that can be started; labels come from loadLabel.
        if( launchableApps.size() <= 0 ) {
            PackageManager pm = MyApplication.appContext.getPackageManager();
            List<ApplicationInfo> packages = pm.getInstalledApplications(0);
            if (packages != null) {
                for (int i = 0; i < packages.size(); i++) {
                    if (pm.getLaunchIntentForPackage(packages.get(i).packageName) != null) {
                        ApplicationInfo appInfo = packages.get(i);
                        launchableApps.add(new LaunchableApp(appInfo.packageName, appInfo.loadLabel(pm).toString()));
                    }
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if( intent != null ){
            String action = intent.getAction();
            if( action != null && action.equals("cn.norlelin.hondamaster.pro.ACTION_VOICE_ASSISTANT_START") ){
                // nextInt(2) returns 0 or 1, choosing between the two spoken prompts with equal
                // odds.
                Random random = new Random();
                if( random.nextInt(2) == 0) {
                    MediaPlayerManager.getInstance().playRawResource(R.raw.asr_speak1);
                }else
                    MediaPlayerManager.getInstance().playRawResource(R.raw.asr_speak2);
                mode = 0;
                showAsrView(1000);
            }
        }

        // The receiver is registered on the first start command whatever its intent, including a
        // null one; the null check stops it being registered twice.
        if( resultReceiver == null ){
            resultReceiver = new SearchResultReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("AUTONAVI_STANDARD_BROADCAST_SEND");
            registerReceiver(resultReceiver, filter);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public void showAsrView(int delay){
        try {
            // Removing any existing overlay first keeps at most one asr_view attached to the
            // window manager.
            if (overlayView != null) {
                windowManager.removeViewImmediate(overlayView);
                overlayView = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.gravity = Gravity.BOTTOM | Gravity.CENTER;
        // Not touchable and not focusable, so touches and key input reach whatever is underneath
        // while the screen stays on; TYPE_SYSTEM_ALERT needs the overlay permission.
        wl.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wl.format = PixelFormat.TRANSLUCENT;	//设置背景透明
        wl.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        overlayView = View.inflate(this, R.layout.asr_view, null);
        windowManager.addView(overlayView, wl);
        tipsView = overlayView.findViewById(R.id.tv_voice_tips);
        MicView view = overlayView.findViewById(R.id.mic_view);
        view.setPercent(0);

        // Both callers start a prompt sound just before this call, so the delay separates that
        // prompt from the start of recording; onDestroy drops this runnable if it has not run yet.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showTip(getString(R.string.voice_assistant_speak));
                AudioRecordUtil recorder = AudioRecordUtil.getInstance(AsrService.this);
                // 删除上次的录音文件后重新开始录音
                File file = new File(Environment.getExternalStorageDirectory(), "HondaMaster/rec.mp3");
                if (file.exists()) {
                    file.delete();
                }
                new Thread(new VoiceRecordTask(recorder)).start();
            }
        }, delay);
    }

    public void hideAsrView(){
        if( overlayView != null) {
            try {
                overlayView.findViewById(R.id.tv_voice_tips).setVisibility(View.GONE);
                windowManager.removeViewImmediate(overlayView);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // The view is cleared even when removal throws, so a later showAsrView never retries
        // removing the same view.
        overlayView = null;
    }

    public void showTip(String tip){
        // tipsView is assigned only in showAsrView, so this must run after it. With the
        // voice_assist_show_tips preference off (it defaults to on), the tip is hidden but still
        // takes layout space.
        if(PrefStore.getInstance(MyApplication.appContext).getBoolean("voice_assist_show_tips", true)) {
            tipsView.setText(tip);tipsView.setVisibility(View.VISIBLE);
        }else
            tipsView.setVisibility(View.INVISIBLE);
    }

    public String findPackageByLabel(String label){
        // Spaces are stripped first. Pass one ignores case, so "Music Player" matches a request
        // for "music player". Pass two is case-sensitive containment either way, so "Music"
        // matches "Music Player". The first app in list order wins, and null means no match.
        String findName = label.replace(" ", "");
        for( LaunchableApp app: launchableApps){
            if( app.appLabel.replace(" ","").compareToIgnoreCase(findName) == 0)
                return app.packageName;
        }
        for( LaunchableApp app: launchableApps){
            if (app.appLabel.contains(findName) || findName.contains(app.appLabel.replace(" ",""))) {
                return app.packageName;
            }
        }
        return null;
    }

    public void playRaw(int raw){
        MediaPlayerManager.getInstance().playRawResource(raw);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // the overlay and a recording start still waiting go with the service
        handler.removeCallbacksAndMessages(null);
        hideAsrView();
        try {
            // unregisterReceiver throws if the receiver is not registered, so any failure here is
            // swallowed to let shutdown finish.
            if( resultReceiver != null)
                unregisterReceiver(resultReceiver);
        }catch (Throwable e){}
    }

    /**
     * Name plus longitude and latitude of a chosen point, built from the POINAME, LON and LAT
     * extras.
     */
    public static class PoiLocation{
        public String poiName;
        public double longitude;
        public double latitude;

        public PoiLocation(String poiName, double longitude, double latitude) {
            this.poiName = poiName;
            this.longitude = longitude;
            this.latitude = latitude;
        }
    }
}
