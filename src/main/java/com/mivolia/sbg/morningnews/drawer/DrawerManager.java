/*
 * Sets up the navigation drawer for its host activity. It turns on the action bar home button,
 * fills the drawer list with Navigation rows and starts each row's activity when the row is
 * tapped. init must run after the drawer layout has been injected. It builds the list, adapter and
 * toggle, then starts an asynchronous load. The DAO query runs on a background thread, and the
 * result is stored and shown on the UI thread. Until that load finishes, the list is empty. Every
 * activity other than HomeActivity also gets a "HOME" header row that goes back to the home
 * screen.
 */
package com.mivolia.sbg.morningnews.drawer;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.mivolia.sbg.morningnews.R;
import com.mivolia.sbg.morningnews.activity.HomeActivity;
import com.mivolia.sbg.morningnews.activity.HomeActivity_;
import com.mivolia.sbg.morningnews.bean.MyBus;
import com.mivolia.sbg.morningnews.dao.NavigationDao;
import com.mivolia.sbg.morningnews.font.FontHelper;
import com.mivolia.sbg.morningnews.model.Navigation;
import com.sherlock.navigationdrawer.compat.SherlockActionBarDrawerToggle;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.jetbrains.annotations.Nullable;

@EBean
public class DrawerManager implements ListView.OnItemClickListener {

    /**
     * A root-context field is filled only when the host is of that type. The two Sherlock fields
     * may therefore be null.
     */
    @RootContext
    Activity mActivity;

    @RootContext
    SherlockActivity mSherlockActivity;

    @RootContext
    SherlockFragmentActivity mSherlockFragmentActivity;

    @ViewById(R.id.drawer_layout)
    DrawerLayout mDrawer;

    /**
     * Set in init. Hosts read it through getDrawerToggle and get null before init has run.
     */
    private SherlockActionBarDrawerToggle mDrawerToggle;
    private ListView mDrawerListView;

    @Bean
    NavigationDao mNavigationDao;

    @Bean
    MyBus mBus;

    /**
     * Stays null until the first load completes. The adapter treats null as no rows.
     */
    private List<Navigation> mNavigations;

    private DrawerAdapter mAdapter;

    @AfterViews
    void init() {

        // The Sherlock action bars are checked first. The native action bar is used only from
        // Honeycomb on, and older plain activities get no home button setup.
        if (mSherlockActivity != null) {
            mSherlockActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mSherlockActivity.getSupportActionBar().setHomeButtonEnabled(true);

        } else if (mSherlockFragmentActivity != null) {
            mSherlockFragmentActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mSherlockFragmentActivity.getSupportActionBar().setHomeButtonEnabled(true);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mActivity.getActionBar().setDisplayHomeAsUpEnabled(true);
            mActivity.getActionBar().setHomeButtonEnabled(true);
        }

        // mDrawerListView must be set before getHeaderView is called below, because it is used as
        // the inflation parent.
        mDrawerListView = (ListView) mDrawer.findViewById(R.id.drawer_list);

        // On older Android versions a header must be added before setAdapter, otherwise
        // addHeaderView throws.
        if (!(mActivity instanceof HomeActivity))
            mDrawerListView.addHeaderView(getHeaderView(mActivity));

        mAdapter = new DrawerAdapter();
        mDrawerListView.setAdapter(mAdapter);
        mDrawerListView.setOnItemClickListener(this);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new SherlockActionBarDrawerToggle(
                mActivity,                  /* host Activity */
                mDrawer,                    /* DrawerLayout object */
                R.drawable.ic_drawer,
                R.string.open_menu,
                R.string.close_menu
        );

        // Matches the drawer indicator to the drawer's current open or closed state.
        mDrawerToggle.syncState();
        mDrawer.setDrawerListener(mDrawerToggle);

        loadDrawerItems();

    }

    @Background
    void loadDrawerItems() {

        // Runs off the main thread so the database query does not block the UI.
        List<Navigation> drawerItems = mNavigationDao.getDrawerItems();

        notifyOnUiThread(drawerItems);

    }

    @UiThread
    void notifyOnUiThread(List<Navigation> drawerItems) {
        // The list is swapped and the adapter notified together on the UI thread, so the ListView
        // never sees a list change outside the main thread.
        mNavigations = drawerItems;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Public refresh. It reloads from the DAO asynchronously, and the list updates only when the
     * load returns.
     */
    public void notifyDataSetChanged() {
        loadDrawerItems();
    }

    public View getHeaderView(Activity activity) {
        // The list is passed as parent only for layout parameters. The view is not attached here,
        // because addHeaderView attaches it.
        View v = LayoutInflater.from(activity)
                .inflate(R.layout.view_drawer_item,
                        mDrawerListView, false);

        TextView tvName = (TextView) v.findViewById(android.R.id.text1);

        tvName.setText("HOME");

        /**
         * Set the font to the views below
         */
        FontHelper.setCustomFont(v, v.getResources().getAssets());

        return v;
    }

    public SherlockActionBarDrawerToggle getDrawerToggle() {
        return mDrawerToggle;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        ListView lv = (ListView) parent;
        // Positions below the header count are header rows, so the header count is subtracted to
        // get a list index. With one header, position 3 maps to mNavigations index 2, and position
        // 0 opens HomeActivity.
        if (position >= lv.getHeaderViewsCount()) {
            Navigation navigation = mNavigations.get(position - lv.getHeaderViewsCount());

            Intent intent = navigation.getIntent(mActivity);

            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            mActivity.startActivity(intent);

            // The drawer closes only on this path. The header path starts HomeActivity without
            // closing it.
            mDrawer.closeDrawers();
        } else
            HomeActivity_.intent(mActivity)
                    .flags(Intent.FLAG_ACTIVITY_NO_ANIMATION).start();
    }

    public DrawerLayout getDrawer() {
        return mDrawer;
    }

    class DrawerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The null check lets the ListView lay out before the first load has finished.
            return mNavigations == null ? 0 : mNavigations.size();
        }

        @Override
        public Object getItem(int position) {
            return mNavigations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mNavigations.get(position).navigation_id;
        }

        @Nullable
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates a new row only when no recycled view is offered, and rebinds the text and
            // font in both cases.
            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.view_drawer_item, parent, false);
            }

            Navigation navigation = mNavigations.get(position);

            TextView tvName = (TextView) convertView.findViewById(android.R.id.text1);
            // toUpperCase uses the device's default locale.
            tvName.setText(navigation.title.toUpperCase());

            /**
             * Set the font to the views below
             */
            FontHelper.setCustomFont(convertView, convertView.getResources().getAssets());

            return convertView;
        }
    }

}
