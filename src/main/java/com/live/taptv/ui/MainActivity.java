package com.live.taptv.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.live.taptv.R;
import com.live.taptv.adapter.FragmentTabsAdapter;
import com.live.taptv.fragments.ChannelsFragment;

/** The home screen: all channels and the recently watched ones, and a menu of the other screens. */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaguepass);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        FragmentTabsAdapter adapter = new FragmentTabsAdapter(getSupportFragmentManager());
        adapter.addFragment(createChannelsFragment(new Bundle()), "Channels");
        Bundle recent = new Bundle();
        recent.putInt("cat_id", 20);
        adapter.addFragment(createChannelsFragment(recent), "Recently Watched");
        viewPager.setAdapter(adapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    /** ChannelsFragment reads its arguments unchecked, so even the all-channels tab gets a Bundle. */
    private Fragment createChannelsFragment(Bundle arguments) {
        Fragment fragment = new ChannelsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_live_matches:
                startActivity(new Intent(this, LiveMatchActivity.class));
                return true;
            case R.id.menu_league_pass:
                startActivity(new Intent(this, LeaguepassActivity.class));
                return true;
            case R.id.menu_favorites:
                startActivity(new Intent(this, FavoriteActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
