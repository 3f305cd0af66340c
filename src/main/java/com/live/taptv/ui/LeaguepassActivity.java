/*
 * Builds a tabbed League Pass screen with an events schedule tab followed by four league tabs,
 * each a ChannelsFragment given its category through a cat_id argument. A FragmentPagerAdapter
 * keeps the fragments and tab titles in two parallel lists. The TabLayout takes its tab labels
 * from the adapter's page titles.
 */
package com.live.taptv.ui;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.live.taptv.R;
import com.live.taptv.fragments.ChannelsFragment;
import com.live.taptv.fragments.LeaguePassScheduleFragment;

import java.util.ArrayList;
import java.util.List;

public class LeaguepassActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        PreferenceManager.getDefaultSharedPreferences(this);

        setContentView(R.layout.activity_leaguepass);
        setupToolbar();

        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new LeaguePassScheduleFragment(), "Events");
        // Category ids 12 to 15 are passed to ChannelsFragment unchanged; tab order is the order
        // of the addFragment calls.
        adapter.addFragment(createLeagueFragment(12), "NFL");
        adapter.addFragment(createLeagueFragment(13), "NBA");
        adapter.addFragment(createLeagueFragment(14), "NHL");
        adapter.addFragment(createLeagueFragment(15), "MLB");
        // All fragments are added before setAdapter, since the pager reads the count when the
        // adapter is attached and this adapter never calls notifyDataSetChanged.
        viewPager.setAdapter(adapter);

        // A limit equal to the page count, 5 here, keeps every tab's fragment alive while the user
        // switches tabs.
        viewPager.setOffscreenPageLimit(adapter.getCount());

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

    }

    /**
     * The category travels in an arguments Bundle rather than a constructor, so a fragment
     * recreated by the system still gets its cat_id.
     */
    private Fragment createLeagueFragment(int catId) {
        Bundle bundle = new Bundle();
        bundle.putInt("cat_id", catId);
        Fragment fragment = new ChannelsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    class TabPagerAdapter extends FragmentPagerAdapter {

        /**
         * fragments and titles share indexes; addFragment appends to both, so position n always
         * pairs the nth fragment with the nth title.
         */
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns the prebuilt fragment for a position; FragmentPagerAdapter calls this only when
         * it holds no fragment for that position yet.
         */
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

    }

    private void setupToolbar() {
        //Set up custom toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("League Pass");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow only finishes this activity instead of navigating to a declared parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
