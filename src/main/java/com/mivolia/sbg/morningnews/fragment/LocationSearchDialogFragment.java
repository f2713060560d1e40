/*
 * Builds a dialog from code: a one-line search field above a list of suggestions. Each change that
 * leaves the text non-empty runs search off the UI thread, which asks the places service with that
 * text and hands the prediction descriptions to showSuggestions on the UI thread, where they
 * replace the list. Picking a suggestion stores it as the custom location, and the positive button
 * switches back to the device location. Both paths then go through onWeatherLocationChanged.
 */
package com.mivolia.sbg.morningnews.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mivolia.sbg.morningnews.MyLog;
import com.mivolia.sbg.morningnews.model.places.PlacesResponse;
import com.mivolia.sbg.morningnews.preferences.Prefs_;
import com.mivolia.sbg.morningnews.producer.WeatherProducer;
import com.mivolia.sbg.morningnews.rest.PlacesClient;
import com.mivolia.sbg.morningnews.rest.WeatherClient;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Lets the user pick the place the weather is shown for: typed text brings place suggestions, a
 * chosen one becomes the custom location, or the device location is used again.
 */
@EFragment
public class LocationSearchDialogFragment extends DialogFragment
        implements TextWatcher, AdapterView.OnItemClickListener {

    /**
     * Set by the AndroidAnnotations-generated subclass, as are the other annotated fields below.
     */
    @Bean
    PlacesClient mPlacesClient;
    @Bean
    WeatherClient mWeatherClient;
    @Bean
    WeatherProducer mWeatherProducer;
    @Pref
    Prefs_ mPrefs;

    /**
     * Created in onCreateDialog and refilled by showSuggestions, so suggestions can only be shown
     * once the dialog exists.
     */
    private ArrayAdapter<String> mAdapter;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();

        EditText searchEditText = new EditText(context);
        searchEditText.setHint("City or town");
        searchEditText.setSingleLine(true);
        searchEditText.addTextChangedListener(this);

        mAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
        ListView suggestionsListView = new ListView(context);
        suggestionsListView.setAdapter(mAdapter);
        suggestionsListView.setOnItemClickListener(this);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(searchEditText);
        layout.addView(suggestionsListView);

        return new AlertDialog.Builder(context)
                .setTitle("Choose Location")
                .setView(layout)
                .setPositiveButton("Use My Location", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the flag is turned off; the stored custom place and its coordinates
                        // stay in the preferences. The AlertDialog dismisses itself after this
                        // click.
                        mPrefs.useCustomLocation().put(false);
                        onWeatherLocationChanged();
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
    }

    /**
     * Runs on a background thread through the generated subclass, since the places call blocks
     * until it returns a response. A response without predictions gives an empty list, which
     * clears the suggestions. Any exception is logged and the list is left as it was.
     */
    @Background
    void search(String input) {
        try {
            PlacesResponse response = mPlacesClient.getService()
                    .autocomplete(input, false, "country:us", "(cities)", null);
            List<String> suggestions = new ArrayList<String>();
            if (response.predictions != null) {
                for (PlacesResponse.Prediction prediction : response.predictions) {
                    suggestions.add(prediction.description);
                }
            }
            showSuggestions(suggestions);
        } catch (Exception e) {
            MyLog.e(e);
        }
    }

    /**
     * Posted to the UI thread, because the adapter backs the list view and may only be changed
     * there.
     */
    @UiThread
    void showSuggestions(List<String> suggestions) {
        mAdapter.clear();
        for (String suggestion : suggestions) {
            mAdapter.add(suggestion);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The coordinates of the earlier custom place are cleared, so the weather is looked up by
        // the new name and its coordinates cached again.
        mPrefs.useCustomLocation().put(true);
        mPrefs.customLocation().put(mAdapter.getItem(position));
        mPrefs.customLat().put(0f);
        mPrefs.customLon().put(0f);
        onWeatherLocationChanged();
        dismiss();
    }

    /**
     * Called only after the preferences hold the new choice. The producer hears of the change
     * first, and then current conditions and the full weather are requested.
     */
    private void onWeatherLocationChanged() {
        mWeatherProducer.onWeatherLocationChanged();
        mWeatherClient.getCurrentConditions();
        mWeatherClient.getWeather();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty text, as after clearing the field, starts no search and leaves the last
        // suggestions showing. Any other change, one per keystroke, starts its own request.
        if (s.length() > 0) {
            search(s.toString());
        }
    }
}
