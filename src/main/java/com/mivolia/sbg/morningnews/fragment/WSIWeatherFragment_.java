/*
 * Completes the fragment's wiring. During onCreate it injects preferences and two string
 * resources, restores three saved fields and registers itself with a view notifier. After the view
 * exists, that notifier calls onViewChanged, which looks up the map, the legend image and the
 * location button and then calls initViews. The options menu is built from two menu resources, and
 * each selection is routed to a handler in the parent class. FragmentBuilder_ creates instances
 * with an empty argument bundle.
 */
package com.mivolia.sbg.morningnews.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.model.CameraPosition;
import com.mivolia.sbg.morningnews.R;
import com.mivolia.sbg.morningnews.preferences.Prefs_;
import com.wsi.android.framework.map.WSIMapView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WSIWeatherFragment_
    extends WSIWeatherFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    /**
     * Notifier owned by this instance; init_ registers this fragment on it, and onViewCreated
     * fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the static registration in init_ land on this fragment's notifier. The
        // previous notifier is restored afterwards, so any outer setup in progress keeps its own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate so that preferences, resources and restored state are
        // already set when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null until onCreateView has stored the root view, so lookups only work after
        // that point.
        if (contentView_ == null) {
            return null;
        }
        return (contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent wins; fragment_wsi_map is inflated only when the parent
        // returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_wsi_map, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity is non-null here because onCreate runs after the fragment is attached.
        mPrefs = new Prefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = getActivity().getResources();
        mMemberId = resources_.getString(R.string.wsi_member_id);
        mMapId = resources_.getString(R.string.wsi_map_id);
        setHasOptionsMenu(true);
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the parent's onViewCreated, passing this fragment as the view source, so
        // onViewChanged can resolve views through the stored contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null if the layout lacks that id; the casts assume the ids point at
        // these widget types.
        mMapView = ((WSIMapView) hasViews.findViewById(R.id.wsi_map_view));
        mLegendImageView = ((ImageView) hasViews.findViewById(R.id.wsi_legend_imageview));
        View view = hasViews.findViewById(R.id.location_imageButton);
        // The click handler is attached only when the button exists in the layout.
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onLocationClicked();
                }

            }
            );
        }
        // Called last so initViews sees every view field already assigned.
        initViews();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Both menu resources are inflated into the same menu before the parent adds anything of
        // its own.
        inflater.inflate(R.menu.fragment_map, menu);
        inflater.inflate(R.menu.menu_weather_map, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The parent gets the first chance; if it handles the item, none of the handlers below
        // run.
        boolean _superVal = super.onOptionsItemSelected(item);
        if (_superVal) {
            return _superVal;
        }
        boolean result_;
        int itemId_ = item.getItemId();
        if (itemId_ == R.id.menu_map_looping) {
            onLoopingSelected();
        } else {
            if (itemId_ == R.id.menu_map_type) {
                onMapTypeSelected();
            } else {
                if (itemId_ == R.id.menu_map_toggle_legend) {
                    onToggleLegendSelected();
                } else {
                    if (itemId_ == R.id.menu_map_overlays) {
                        onOverlaysClicked();
                    } else {
                        if (itemId_ == R.id.menu_map_alerts) {
                            onAlertsClicked();
                        } else {
                            if (itemId_ == R.id.menu_map_layers) {
                                onLayersClicked();
                            } else {
                                // An unknown id returns false so the host can keep dispatching the
                                // selection.
                                result_ = false;
                                return result_;
                            }
                        }
                    }
                }
            }
        }
        result_ = true;
        return result_;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The keys repeat the field names and must match the ones read in
        // restoreSavedInstanceState_.
        bundle.putBoolean("mDefaultVisibleAreaSet", mDefaultVisibleAreaSet);
        bundle.putBoolean("mNewLocationRequested", mNewLocationRequested);
        bundle.putParcelable("mSavedCameraPosition", mSavedCameraPosition);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // The bundle is null on a first creation, so the three fields keep their defaults.
        if (savedInstanceState!= null) {
            mDefaultVisibleAreaSet = savedInstanceState.getBoolean("mDefaultVisibleAreaSet");
            mNewLocationRequested = savedInstanceState.getBoolean("mNewLocationRequested");
            mSavedCameraPosition = ((CameraPosition) savedInstanceState.getParcelable("mSavedCameraPosition"));
        }
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        /**
         * Returns the wired subclass under the parent type, so callers get the injection and view
         * hookup without naming this class.
         */
        public WSIWeatherFragment build() {
            WSIWeatherFragment_ fragment_ = new WSIWeatherFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
