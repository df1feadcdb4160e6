/*
 * Turns one speech-recognition reply into a car action. f pulls the recognized text out of the
 * JSON reply, then tries groups of patterns in a fixed order: navigation phrases in
 * AsrService.mode 0 or a numbered pick from the last destination search in mode 1, then music
 * requests, then audio, source, screen and recovery commands, and last opening or closing an app
 * by its label. A group runs only while no earlier group has set handled. Most actions become a
 * Runnable from app.asr.command, posted on the service's handler one second after the confirmation
 * sound; destination searches go out as a broadcast at once. Text that matches nothing plays the
 * unknown sound.
 */
package app.asr.callback;

import android.content.Intent;

import app.asr.command.AppLauncher;
import app.asr.command.AudioToggleTask;
import app.asr.command.HideOverviewTask;
import app.asr.command.LaunchAppTask;
import app.asr.command.NavigateToCompanyTask;
import app.asr.command.NavigateToHomeTask;
import app.asr.command.NavigationHelper;
import app.asr.command.PlayArtistSongTask;
import app.asr.command.PlayKeywordTask;
import app.asr.command.PlayArtistTask;
import app.asr.command.RecoveryModeTask;
import app.asr.command.ShellCommandTask;
import app.asr.command.ShowOverviewTask;
import app.asr.command.SourceSwitcher;
import app.asr.command.StopNavigationTask;
import app.asr.command.SwitchMainRoadTask;
import app.asr.command.SwitchSideRoadTask;
import app.asr.command.ForceStopAppTask;
import app.common.FileUtils;

import cn.norlelin.hondamaster.MyApplication;
import cn.norlelin.hondamaster.bean.ResultBean;
import cn.norlelin.hondamaster.service.AsrService;

import com.hondamaster.pro.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AsrResultCallback extends d.d.a.c.c_2 {
    /**
     * The service supplies the sounds, the overlay, the handler for delayed tasks and the app
     * lookup by label, and every helper built below wraps it too.
     */
    public final AsrService service;

    public AsrResultCallback(AsrService service) {
        this.service = service;
    }

    @Override
    public void f(d.d.a.i.d_2<String> response) {
        // Stays empty unless a screen command in the third group sets it, and the isEmpty check
        // there relies on that.
        String shellCommand = "";
        String inputText = "";
        try {
            String jsonResponse = response.a;
            Gson gson = new Gson();
            ResultBean<String> resultBean = gson.fromJson(jsonResponse,
                    new TypeToken<ResultBean<String>>() {
                    }.getType());
            // Text is taken only for code 0 with data present. One trailing full stop is cut so
            // anchored patterns match, e.g. 退出导航。 becomes 退出导航 and meets the ^…$ stop pattern.
            if (resultBean.getCode() == 0 && resultBean.getData() != null) {
                inputText = resultBean.getData();
                if (inputText.endsWith("。")) {
                    inputText = inputText.substring(0, inputText.length() - 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The overlay is hidden before any branch, so every outcome closes it, the unknown one
        // included.
        service.hideAsrView();

        // A parse failure, a non-zero code or no data leaves the text empty, which is reported as
        // not understood.
        if (inputText.equals("")) {
            service.playRaw(R.raw.asr_unknown);
            return;
        }

        NavigationHelper navigationHelper = new NavigationHelper(service);
        SourceSwitcher sourceSwitcher = new SourceSwitcher(service);
        AppLauncher appLauncher = new AppLauncher(service);

        boolean handled = false;
        // Mode 0 tries navigation phrases, mode 1 reads a result number, and any other value goes
        // straight to the music patterns.
        int asrMode = AsrService.mode;
        if (asrMode == 0) {
            Runnable navigationTask = null;
            if (FileUtils.patternFound("^(退出|停止|结束|关闭)导航$", inputText)) {
                navigationTask = new StopNavigationTask();
            } else if (FileUtils.patternFound("^去公司", inputText)) {
                navigationTask = new NavigateToCompanyTask(navigationHelper);
            } else if (FileUtils.patternFound("(回家)", inputText)) {
                navigationTask = new NavigateToHomeTask(navigationHelper);
            } else if (FileUtils.patternFound("(打开|开启|进入|切换|显示|查看).*(?:全览|全景|全程|预览|路线)", inputText)) {
                navigationTask = new ShowOverviewTask();
            } else if (FileUtils.patternFound("(关闭|退出|隐藏).*(?:全览|全景|全程|预览|路线)", inputText)) {
                navigationTask = new HideOverviewTask();
            } else if (FileUtils.patternFound("(?:切换).*(主路)", inputText)) {
                navigationTask = new SwitchMainRoadTask();
            } else if (FileUtils.patternFound("(?:切换).*(辅路)", inputText)) {
                navigationTask = new SwitchSideRoadTask();
            }

            if (navigationTask != null) {
                service.playRaw(R.raw.asr_ok);
                // The task runs one second after the confirmation sound is started, and the other
                // posted tasks use the same delay.
                service.handler.postDelayed(navigationTask, 1000L);
                handled = true;
            } else {
                // The lead-in must be followed by at least one character, e.g. 带我去X searches for
                // X, while a bare 带我去 does not match.
                Matcher destinationMatcher = Pattern.compile("(?:^去|^到|导航去|导航到|带我去|带我到|我要去|前往)(.+)")
                        .matcher(inputText);
                if (destinationMatcher.find()) {
                    String destination = destinationMatcher.group(1);
                    // The stored list is cleared before the new search is sent; mode 1 later picks
                    // from it by position.
                    AsrService.searchResults = null;
                    Intent searchIntent = new Intent();
                    searchIntent.setAction("AUTONAVI_STANDARD_BROADCAST_RECV");
                    searchIntent.putExtra("KEY_TYPE", 10036);
                    searchIntent.putExtra("KEYWORDS", destination);
                    searchIntent.putExtra("SOURCE_APP", "HONDAMASTR");
                    searchIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    MyApplication.appContext.sendBroadcast(searchIntent);
                    handled = true;
                }
            }
        } else if (asrMode == 1) {
            // 模式 1：按序号从上次的目的地搜索结果中选择
            Matcher indexMatcher = Pattern.compile("([一二三四五六七八九十]|[0-9]+)")
                    .matcher(inputText);
            // e.g. 第三个 finds 三, giving 3 and index 2; 第12个 finds 12, giving index 11.
            if (indexMatcher.find()) {
                try {
                    String indexText = indexMatcher.group(1);
                    int index = (Character.isDigit(indexText.charAt(0))
                            ? Integer.parseInt(indexText)
                            : navigationHelper.chineseNumberToInt(indexText)) - 1;
                    // Only the upper bound is tested. A null list, an index of -1 from a spoken 0
                    // or a JSON error ends in the catch, which leaves handled false, so the text
                    // moves on to the music patterns.
                    if (index < AsrService.searchResults.length()) {
                        service.playRaw(R.raw.asr_ok);
                        JSONObject poi = (JSONObject) AsrService.searchResults.get(index);
                        navigationHelper.navigateToPoi(poi.getString("name"), poi.getDouble("longitude"),
                                poi.getDouble("latitude"));
                        handled = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (!handled) {
            Runnable musicTask = null;
            // Patterns go from most to least specific. 播放X的Y gives artist X and title Y. 播放X的歌
            // fails here because the title may not start with 歌, so it meets the artist pattern.
            // 播放Y reaches the keyword pattern. With several 的, the greedy first group ends at the
            // last one.
            Matcher artistSongMatcher = Pattern.compile("(?:播放一首|播放|来一首|来首|我想听|我要听)(.+)的([^歌].*)")
                    .matcher(inputText);
            if (artistSongMatcher.find()) {
                // The matcher itself is handed over, and its groups are read only when the task
                // runs a second later.
                musicTask = new PlayArtistSongTask(artistSongMatcher);
            } else {
                Matcher artistMatcher = Pattern.compile("(?:播放一首|播放|来一首|来首|我想听|我要听)(.+)的歌")
                        .matcher(inputText);
                if (artistMatcher.find()) {
                    musicTask = new PlayArtistTask(artistMatcher);
                } else {
                    Matcher keywordMatcher = Pattern.compile("(?:播放一首|播放|来一首|来首|我想听|我要听)(.+)")
                            .matcher(inputText);
                    if (keywordMatcher.find()) {
                        musicTask = new PlayKeywordTask(keywordMatcher);
                    }
                }
            }
            if (musicTask != null) {
                service.playRaw(R.raw.asr_ok);
                service.handler.postDelayed(musicTask, 1000L);
                handled = true;
            }
        }

        if (!handled) {
            // Set first and cleared only in the final else, so any branch that matched counts as
            // handled.
            handled = true;
            if (FileUtils.patternFound("^(打开).*音响", inputText)) {
                service.playRaw(R.raw.asr_ok);
                service.handler.postDelayed(new AudioToggleTask(true), 1000L);
            } else if (FileUtils.patternFound("^(关闭).*音响", inputText)) {
                service.playRaw(R.raw.asr_ok);
                service.handler.postDelayed(new AudioToggleTask(false), 1000L);
            } else if (FileUtils.patternFound("^打开收音机", inputText)) {
                // Source switching plays the confirmation and posts its own delayed broadcast, so
                // it sets no shell command.
                sourceSwitcher.switchSource(0);
            } else if (FileUtils.patternFound("^打开蓝牙", inputText)) {
                sourceSwitcher.switchSource(19);
            } else if (FileUtils.patternFound("^打开U盘", inputText)) {
                sourceSwitcher.switchSource(2);
            } else if (FileUtils.patternFound("^打开apps", inputText)) {
                sourceSwitcher.switchSource(43);
            } else if (FileUtils.patternFound("^打开油耗界面", inputText)) {
                shellCommand = "am start -n com.mitsubishielectric.ada.app.ecotripcomputer/.EcoTripComputerActivity";
            } else if (FileUtils.patternFound("^打开原厂导航", inputText)) {
                shellCommand = "am start -n com.mitsubishielectric.ada.app.mirrorlink/.activity.MirrorLinkApplicationActivity";
            } else if (FileUtils.patternFound("^打开空调界面", inputText)) {
                shellCommand = "am start -n com.mitsubishielectric.ada.app.aircon/.AirconClimateActivity";
            } else if (FileUtils.patternFound("^打开(星空)?屏保", inputText)) {
                shellCommand = "am start -n com.mitsubishielectric.ada.app.dalauncher/.InfoClockOpeningActivity";
            } else if (FileUtils.patternFound("^进入恢复模式", inputText)) {
                service.playRaw(R.raw.asr_ok);
                service.handler.postDelayed(new RecoveryModeTask(), 1000L);
            } else {
                handled = false;
            }
            // Only the screen commands set a shell command; they share the confirmation and the
            // one-second delay.
            if (!shellCommand.isEmpty()) {
                service.playRaw(R.raw.asr_ok);
                service.handler.postDelayed(new ShellCommandTask(shellCommand), 1000L);
            }
        }

        if (!handled) {
            // Neither pattern is anchored: the label is whatever follows the first verb and any
            // spaces, e.g. 请打开X gives X. Open is tried before close.
            Matcher openMatcher = Pattern.compile("(?:打开|运行)\\s*(.+)").matcher(inputText);
            Matcher closeMatcher = Pattern.compile("(?:关闭|退出)\\s*(.+)").matcher(inputText);
            if (openMatcher.find()) {
                // A null result plays the not-found sound and posts nothing.
                String packageName = service.findPackageByLabel(openMatcher.group(1));
                if (packageName == null) {
                    service.playRaw(R.raw.asr_app_not_found);
                } else {
                    service.playRaw(R.raw.asr_ok);
                    service.handler.postDelayed(new LaunchAppTask(appLauncher, packageName), 1000L);
                }
            } else if (closeMatcher.find()) {
                String packageName = service.findPackageByLabel(closeMatcher.group(1));
                if (packageName == null) {
                    service.playRaw(R.raw.asr_app_not_found);
                } else {
                    service.playRaw(R.raw.asr_ok);
                    service.handler.postDelayed(new ForceStopAppTask(packageName), 1000L);
                }
            } else {
                service.playRaw(R.raw.asr_unknown);
            }
        }
    }


    @Override
    public void c(d.d.a.i.d_2<String> response) {
        // No text is examined here: the overlay is hidden and only the network-error sound plays.
        service.hideAsrView();
        service.playRaw(R.raw.asr_network_error);
    }
}
