/*
 * Small working replacement for SherlockNavigationDrawer's drawer toggle (not served): support-v4's
 * ActionBarDrawerToggle, taking ActionBarSherlock's menu items as well.
 */
package com.sherlock.navigationdrawer.compat;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

public class SherlockActionBarDrawerToggle extends ActionBarDrawerToggle {
    private final DrawerLayout mDrawerLayout;

    public SherlockActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes,
                                         int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
        mDrawerLayout = drawerLayout;
    }

    /**
     * The home item toggles the drawer while the drawer indicator is shown; returns whether it did.
     */
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home && isDrawerIndicatorEnabled()) {
            if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            } else {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
            return true;
        }
        return false;
    }
}
