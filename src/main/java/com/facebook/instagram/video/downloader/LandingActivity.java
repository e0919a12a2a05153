/*
 * Hosts a LandingFragment in the content area and ignores the back button.
 */
package com.facebook.instagram.video.downloader;

import android.os.Bundle;

import com.facebook.instagram.video.downloader.view.fragment.BaseLogActivity;
import com.facebook.instagram.video.downloader.view.fragment.LandingFragment;

public class LandingActivity extends BaseLogActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new LandingFragment())
                    .commit();
        }
    }

    /**
     * Left empty, so the back button does nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }
}
