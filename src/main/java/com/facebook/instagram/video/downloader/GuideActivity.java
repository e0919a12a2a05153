/*
 * Builds a four-page swipeable guide, logs which pages are shown, and closes itself from any page.
 * Each page view is inflated once in onCreate, given buttons that move the shared ViewPager to a
 * fixed index or call finish, and appended to pageViews in page order; initViewPager must run
 * afterwards because the adapter reads that list by position. The fourth page's background also
 * counts rapid taps, and ten quick taps in a row set a Config flag. Every way out goes through the
 * overridden finish, which also sets a Config flag.
 */
package com.facebook.instagram.video.downloader;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.instagram.video.downloader.util.LogUtils;
import com.facebook.instagram.video.downloader.util.ToastUtils;
import com.facebook.instagram.video.downloader.util.config.Config;
import com.facebook.instagram.video.downloader.view.fragment.BaseLogActivity;

import java.util.ArrayList;

public class GuideActivity  extends BaseLogActivity {
    private ViewPager viewPager;
    /**
     * Holds the page views in display order, so list index equals pager position; the next, back
     * and onPageSelected indexes all depend on this order.
     */
    private ArrayList<View> pageViews = new ArrayList<View>();
    /**
     * Each of these flags makes its page's show event log only on the first selection of that
     * page.
     */
    private boolean guide1Logged;
    private boolean guide2Logged;
    private boolean guide3Logged;
    private boolean guide4Logged;

    /**
     * Holds the times of the current run of taps, slot 0 first; tapCount is how many slots are
     * filled.
     */
    private long[] tapTimes = new long[10];
    private int tapCount = 0;

    PagerAdapter pagerAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        addGuidePage1();
        addGuidePage2();
        addGuidePage3();
        addGuidePage4();
        initViewPager();
        LogUtils.logClickTab("GuidePage1");
    }

    private void addGuidePage1() {
        // The view is inflated without a parent because the adapter attaches it to the pager
        // later.
        View view =  getLayoutInflater().inflate(R.layout.guide_1, null);
        Button next = view.findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(1);
            }
        });
        ImageView close = view.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        pageViews.add(view);
    }

    private void addGuidePage2() {
        View view = getLayoutInflater().inflate(R.layout.guide_2, null);
        Button next = view.findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(2);
            }
        });

        ImageView close = view.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ImageView back = view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(0);
            }
        });
        pageViews.add(view);
    }

    private void addGuidePage3() {
        View view = getLayoutInflater().inflate(R.layout.guide_3, null);
        Button next = view.findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(3);
            }
        });

        ImageView close = view.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ImageView back = view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(1);
            }
        });
        pageViews.add(view);
    }

    /**
     * Counts taps on the last page, keeping the run alive only while each tap is within 500 ms of
     * the one before. For example, taps at 0, 300 and 700 ms give a count of 3; a tap at 1300 ms
     * comes 600 ms after the last one and restarts the run at 1. The tenth quick tap shows a
     * toast, sets a Config flag and clears the array.
     */
    public void countTap() {
        if (tapTimes == null) {
            tapTimes = new long[10];
        }
        long currentTime = System.currentTimeMillis();
        // A zero in slot 0 means no run is in progress. This covers the first tap and the tap
        // after a completed run, because the array was replaced and tapCount (still 10) is never
        // used as an index.
        if (tapTimes[0] != 0) {
            if (currentTime - tapTimes[tapCount - 1] > 500) {
                //重新记录
                tapTimes = new long[10];
                tapTimes[0] = currentTime;
                tapCount = 1;
            } else {
                tapTimes[tapCount] = currentTime;
                tapCount++;

                if (tapCount == 10) {
                    ToastUtils.show("success");
                    tapTimes = new long[10];
                    Config.set("sdfsfsf", true);
                }
            }
        } else {
            tapTimes[0] = currentTime;
            tapCount = 1;
        }
    }
    private void addGuidePage4() {
        View view = getLayoutInflater().inflate(R.layout.guide_4, null);
        // The listener sits on the page's root view, so it gets taps on the page background. The
        // buttons below have their own listeners.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                countTap();
            }
        });
        Button next = view.findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ImageView close = view.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ImageView back = view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(2);
            }
        });
        pageViews.add(view);
    }
    /**
     * Must be called after all addGuidePage methods, because the adapter's count and items come
     * straight from pageViews.
     */
    private void initViewPager() {
        viewPager = findViewById(R.id.viewpager);
        pagerAdapter = new PagerAdapter() {

            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position,Object object) {
                // The same view objects are reused. Removing a view when its page is destroyed
                // lets instantiateItem add it again later without it still having a parent.
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pageViews.get(position));
                return pageViews.get(position);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so identity is the
                // right match.
                return view == object;
            }

        };
        viewPager.setAdapter(pagerAdapter);
        // The listener is added after setAdapter, so no callback fires for the starting page;
        // onCreate logs GuidePage1 itself.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                Log.d("TestScrolled", "onPageScrolled: " + i);
            }

            @Override
            public void onPageSelected(int position) {
                Log.d("TestScrolled", "onPageSelected: " + position);
                switch (position)
                {
                    case 0:
                        // Returning here on a repeat visit also skips the logClickTab call below,
                        // so that call logs only the first visit to each of the four pages.
                        // Positions 4 and up would log every time.
                        if(guide1Logged)return;
                        guide1Logged = true;

                        LogUtils.logShowGuide1("1");
                        break;
                    case 1:
                        if(guide2Logged)return;
                        guide2Logged = true;

                        LogUtils.logShowGuide2("2");
                        break;
                    case 2:
                        if(guide3Logged)return;
                        guide3Logged = true;

                        LogUtils.logShowGuide3("3");
                        break;
                    case 3:
                        if(guide4Logged)return;
                        guide4Logged = true;

                        LogUtils.logShowGuide4("4");
                        break;
                    default:
                        LogUtils.logShowGuide("5");
                        break;
                }
                LogUtils.logClickTab("GuidePage" + (position + 1));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }


    @Override
    public void finish(){
        // Sets this Config flag on every exit: close, the last page's next button, and back on
        // page 0.
        Config.set("safevsfsfd", true);

        super.finish();
    }

    @Override
    public void onBackPressed() {
        int currentItem = viewPager.getCurrentItem();
        // Back moves one page toward the start. Only on the first page does it fall through to the
        // default behavior, which finishes the activity.
        if (currentItem > 0) {
            viewPager.setCurrentItem(currentItem - 1);
        } else {
            super.onBackPressed();
        }
    }
}
