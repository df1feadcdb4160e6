/*
 * Presents two app lists, online and local, in one container. Two buttons act as tabs: the active
 * one gets the orange background and the other turns transparent. Each click replaces the
 * container with a fresh fragment for that tab.
 */
package cn.norlelin.hondamaster.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.ui.LocalApkListFragment;
import app.ui.OnlineAppListFragment;
import app.ui.BaseToolbarActivity;

import com.hondamaster.pro.R;

public class AppInstallActivity extends BaseToolbarActivity {
    public Button onlineButton;
    public Button localButton;


    @Override
    public int layoutResId() {
        return R.layout.activity_app_install;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onlineButton = findViewById(R.id.app_install_online);
        localButton = findViewById(R.id.app_install_local);
        // This runs on every creation, not only the first. After recreation the screen therefore
        // returns to the online list with its tab highlighted, even if the local list was showing.
        getFragmentManager().beginTransaction().replace(R.id.frameLayout, new OnlineAppListFragment()).commit();
        onlineButton.setBackgroundColor(getResources().getColor(R.color.md_orange_900));
        onlineButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Clicking the tab that is already active still builds a new fragment, which
                // reloads that list.
                onlineButton.setBackgroundColor(getResources().getColor(
                        R.color.md_orange_900));
                localButton.setBackgroundColor(getResources().getColor(
                        R.color.transparent));
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.frameLayout,
                                new OnlineAppListFragment()).commit();
            }
        });
        localButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The highlight is moved before the swap, so the button colors and the fragment
                // change together on each click.
                onlineButton.setBackgroundColor(getResources().getColor(
                        R.color.transparent));
                localButton.setBackgroundColor(getResources().getColor(
                        R.color.md_orange_900));
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.frameLayout,
                                new LocalApkListFragment()).commit();
            }
        });
    }



}
