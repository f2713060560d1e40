/*
 * Weather map screen built on the shared map fragment. Once the map exists, it turns on the radar
 * raster layer picked by a resource index, and it adds three overflow menu handlers. Each handler
 * returns early when the map could not be created. It then reads the map's current raster layers
 * or geo overlays into choice arrays that run parallel to the source list, and shows a dialog
 * whose picks apply to the map at once. In every dialog the OK button only closes it. Layers are
 * offered as a single choice, plain overlays as on/off toggles, and category-based overlays as a
 * single choice of alert categories.
 */
package com.mivolia.sbg.morningnews.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mivolia.sbg.morningnews.R;
import com.wsi.android.framework.map.WSIMapGeoOverlay;
import com.wsi.android.framework.map.WSIMapGeoOverlayCategory;
import com.wsi.android.framework.map.WSIMapRasterLayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;

@EFragment(R.layout.fragment_wsi_map)
@OptionsMenu(R.menu.menu_weather_map)
public class WSIWeatherFragment extends WSIMapFragment {

    /**
     * This runs only after the map view's onCreate has succeeded, so mMapView is non-null here.
     */
    @Override
    protected void onMapCreated() {
        super.onMapCreated();

        // Find and activate the radar layer
        List<WSIMapRasterLayer> layers = mMapView.getWSIMap().getAvailableRasterLayers();
        // The resource integer must be a valid index into the layer list. An out-of-range value
        // throws, and initViews' generic catch then drops the map and shows the failure toast.
        WSIMapRasterLayer radarLayer = layers.get(getResources().getInteger(R.integer.radar_layer));
        setActiveRasterLayer(radarLayer);
    }

    @OptionsItem(R.id.menu_map_layers)
    void onLayersClicked() {
        // Without a map (it could not be created) there is nothing to act on.
        if (mMapView == null) {
            return;
        }
        // Get available map overlays
        List<WSIMapRasterLayer> layers = mMapView.getWSIMap().getAvailableRasterLayers();
        // choices[i] labels layers.get(i), so the dialog's "which" index maps straight back to a
        // layer.
        CharSequence[] choices = new CharSequence[layers.size()];

        for (int i = 0; i < layers.size(); i++) {
            choices[i] = layers.get(i).toString();
        }

        // If no layer equals the active one, -1 leaves nothing checked. If several match, the last
        // index wins.
        int selectedPos = -1;
        for (int i = 0; i < layers.size(); i++) {
            WSIMapRasterLayer iLayer = layers.get(i);
            WSIMapRasterLayer activeLayer = mMapView.getWSIMap().getActiveRasterLayer();
            if (activeLayer.equals(iLayer)) {
                selectedPos = i;
            }
        }

        // A pick takes effect as soon as it is tapped, while the dialog stays open. Picking
        // another layer switches again.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("Select Active Layer:")
                .setSingleChoiceItems(choices, selectedPos, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Align the legend image to the right side only for the layer at index 12
                        View legendImageView = getView().findViewById(R.id.wsi_legend_imageview);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) legendImageView.getLayoutParams();
                        // Only the choice at index 12 adds the right-align rule. Passing 0 for any
                        // other choice removes that rule, so the legend goes back to its layout
                        // position.
                        if (which == 12) {
                            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        } else {
                            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                        }

                        // This updates the legend image and its visibility for the new layer as
                        // well as the map.
                        setActiveRasterLayer(layers.get(which));
                    }
                })
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing, just dismiss
                    }
                })
                .create();
        dialog.show();
    }

    @OptionsItem(R.id.menu_map_overlays)
    void onOverlaysClicked() {
        // Without a map (it could not be created) there is nothing to act on.
        if (mMapView == null) {
            return;
        }
        // Get available map overlays
        List<WSIMapGeoOverlay> overlays = new ArrayList<WSIMapGeoOverlay>(mMapView.getWSIMap().getAvailableGeoOverlays());
        // The list is a copy, so removing through the iterator leaves the map's own list
        // unchanged. Category-based overlays are left to the alerts menu.
        for (Iterator<WSIMapGeoOverlay> it = overlays.iterator(); it.hasNext(); ) {
            // Remove category-based overlays
            if (it.next().isCategoryBased()) {
                it.remove();
            }
        }
        CharSequence[] choices = new CharSequence[overlays.size()];
        // Check states start from each overlay's current on/off state, so the dialog opens showing
        // what is displayed.
        boolean[] pressed = new boolean[overlays.size()];

        for (int i = 0; i < overlays.size(); i++) {
            choices[i] = overlays.get(i).toString();
            pressed[i] = overlays.get(i).isTurnedOn();
        }

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("Select Enabled Overlays:")
                .setMultiChoiceItems(choices, pressed, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Each toggle turns the overlay on or off immediately, not when OK is
                        // pressed.
                        if (isChecked) {
                            overlays.get(which).turnOnOverlay();
                        } else {
                            overlays.get(which).turnOffOverlay();
                        }
                    }
                })
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing, just dismiss
                    }
                })
                .create();
        dialog.show();
    }

    @OptionsItem(R.id.menu_map_alerts)
    void onAlertsClicked() {
        // Without a map (it could not be created) there is nothing to act on.
        if (mMapView == null) {
            return;
        }
        // Get available map overlays
        List<WSIMapGeoOverlay> overlays = mMapView.getWSIMap().getAvailableGeoOverlays();
        // Categories are pooled from every category-based overlay, but weatherAlertsOverlay keeps
        // only the last one found. With two such overlays, the dialog lists both sets while a pick
        // is applied to the later overlay.
        List<WSIMapGeoOverlayCategory> categories = new ArrayList<WSIMapGeoOverlayCategory>();
        WSIMapGeoOverlay weatherAlertsOverlay = null;

        for (WSIMapGeoOverlay overlay : overlays) {
            if (overlay.isCategoryBased()) {
                weatherAlertsOverlay = overlay;
                categories.addAll(overlay.getCategories());
            }
        }

        // Without any category-based overlay there is nothing to choose, so a toast is shown
        // instead of a dialog.
        if (weatherAlertsOverlay == null) {
            Toast.makeText(getActivity(), "There was a problem displaying this.", Toast.LENGTH_SHORT).show();
        } else {
            CharSequence[] choices = new CharSequence[categories.size()];
            int selectedPos = -1;

            for (int i = 0; i < categories.size(); i++) {
                choices[i] = categories.get(i).toString();
                // This compares by reference. If no category is the active one, selectedPos stays
                // -1 and no item is checked.
                if (weatherAlertsOverlay.getActiveCategory() == categories.get(i)) {
                    selectedPos = i;
                }
            }

            // The listener below captures this final copy of the overlay reference.
            final WSIMapGeoOverlay finalWeatherAlertsOverlay = weatherAlertsOverlay;
            final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle("Select Alert Type:")
                    .setSingleChoiceItems(choices, selectedPos, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The overlay is switched on first, so picking a category also makes
                            // the alerts visible.
                            finalWeatherAlertsOverlay.turnOnOverlay();
                            finalWeatherAlertsOverlay.setActiveCategory(categories.get(which));
                        }
                    })
                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Do nothing, just dismiss
                        }
                    })
                    .create();
            dialog.show();
        }
    }
}
