/*
 * Main activity that hosts the navigation drawer, the toolbar toggle and the single fragment
 * container. Drawer choices either start ProfileActivity or clear the back stack and put the Rates
 * or Score screen in the container. A first launch shows Rates. The public fields are shared
 * state: runnerAndPrices_main and ratesTitle hold the chosen market's prices and heading, and the
 * match fields carry a fixture picked in the football list to Single_Football_Score.
 */
package com.evtania;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.evtania.Fragment.RatesFragment;
import com.evtania.Fragment.ScoreFragment;

import java.util.HashMap;

/**
 * Home screen: a drawer with Profile, Rates and Score, and the container the Rates screen and the
 * score screens are shown in. The fragments hand the chosen market and football match on through
 * the public fields.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Public so that ScoreFragment can check its own item in the drawer menu.
     */
    public NavigationView navigationView;
    /**
     * Null until a market's prices are stored. OneFragment and Single_Football_Score check it
     * before showing prices.
     */
    public HashMap<String, String> runnerAndPrices_main;
    public String ratesTitle;
    public String date, hometeam, awayteam, homegoal, awaygoal, status, homewin, draw, awaywin, homeurl, awayurl;
    private DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Only on a fresh start. After recreation, the fragment manager restores the shown
        // fragment, and adding Rates again would replace it.
        if (savedInstanceState == null) {
            showRates();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_profile) {
            startActivity(new Intent(this, ProfileActivity.class));
        } else if (id == R.id.nav_rates) {
            showRates();
        } else if (id == R.id.nav_score) {
            show(new ScoreFragment());
        }
        // The drawer closes for every item, including Profile, which opens a new activity.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void showRates() {
        RatesFragment rates = new RatesFragment();
        Bundle args = new Bundle();
        // "no" marks Rates as opened from the drawer, unlike the "yes" sent from a match's menu.
        args.putString("menuItemsrates", "no");
        rates.setArguments(args);
        show(rates);
    }

    private void show(Fragment fragment) {
        // Pops every back-stack entry first, so Back from a top-level screen leaves the activity
        // instead of walking through older screens.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Not added to the back stack, because top-level screens form the base of navigation.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_main_fragment_container, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Weather and Rates stay hidden until Score_Screen shows them.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Profile can be reached both from the drawer and from this menu.
        if (id == R.id.menu_profile) {
            startActivity(new Intent(this, ProfileActivity.class));
            return true;
        } else if (id == R.id.menu_matches) {
            startActivity(new Intent(this, Match_lists.class));
            return true;
        }
        // For other items, such as the Rates item, super returns false, which lets the fragments'
        // onOptionsItemSelected handle them.
        return super.onOptionsItemSelected(item);
    }
}
