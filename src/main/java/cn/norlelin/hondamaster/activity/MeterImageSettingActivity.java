/*
 * Hosts a screen whose two buttons act as tabs, swapping the content of R.id.frameLayout between
 * an OnlineImageListFragment and a ListTaskFragment. Each click sets the pressed button orange and
 * the other transparent before it replaces the fragment, so the colours mark which list is shown.
 */
package cn.norlelin.hondamaster.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.ui.ListTaskFragment;
import app.ui.BaseToolbarActivity;
import app.ui.OnlineImageListFragment;

import com.hondamaster.pro.R;

public class MeterImageSettingActivity extends BaseToolbarActivity {

    public Button downloadButton;
    public Button localButton;

    @Override
    public int layoutResId() {
        return R.layout.activity_meter_image_setting;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downloadButton = findViewById(R.id.image_download);
        localButton = findViewById(R.id.image_local);
        // This runs on every onCreate, with no savedInstanceState check, and uses replace, so a
        // restored fragment is swapped for a fresh online list rather than stacked on top of it.
        // The download tab starts selected.
        getFragmentManager().beginTransaction().replace(R.id.frameLayout, new OnlineImageListFragment()).commit();
        downloadButton.setBackgroundColor(getResources().getColor(R.color.md_orange_900));
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadButton.setBackgroundColor(getResources().getColor(R.color.md_orange_900));
                localButton.setBackgroundColor(getResources().getColor(R.color.transparent));
                // A new fragment is built on each click, even when this tab is already the one
                // shown.
                getFragmentManager().beginTransaction().replace(R.id.frameLayout, new OnlineImageListFragment()).commit();
            }
        });
        localButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadButton.setBackgroundColor(getResources().getColor(R.color.transparent));
                localButton.setBackgroundColor(getResources().getColor(R.color.md_orange_900));
                getFragmentManager().beginTransaction().replace(R.id.frameLayout, new ListTaskFragment()).commit();
            }
        });
    }
}
