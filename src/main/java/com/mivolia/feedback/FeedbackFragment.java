/*
 * Shows a feedback form with an optional category spinner, free text, a star rating and an
 * optional contact field, then sends the result asynchronously through FeedbackClient. Categories
 * arrive in the arguments Bundle, normally filled by the nested Builder; onCreate reads them and
 * onViewCreated binds them. The fragment is itself the checkbox, click and Retrofit callback
 * listener. On submit it checks that text was entered and gathers app, device and network details
 * into a FeedbackModel. The submit button stays disabled while a request is pending; failure
 * re-enables it, and success leaves the screen through the activity's back handling.
 */
package com.mivolia.feedback;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.Toast;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FeedbackFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, Callback<String> {

    public static final String TAG = "HelloWorldFeedback";
    private static final String CATEGORIES = "categories";

    private Spinner mCategorySpinner;
    private EditText mFeedbackEditText;
    private CheckBox mContactCheckbox;
    private EditText mContactEditText;
    private Button mFeedbackSubmitButton;
    private RatingBar mRatingBar;

    private String[] mCategories;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes arguments were set, as newInstance does. A missing categories key leaves
        // mCategories null, which hides the spinner later.
        mCategories = getArguments().getStringArray(CATEGORIES);
        // The same instance survives configuration changes, so mCategories and the object
        // registered as the pending request's callback are kept; views are looked up again in each
        // onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);

        mCategorySpinner = (Spinner) view.findViewById(R.id.feedback_category_spinner);
        mContactCheckbox = (CheckBox) view.findViewById(R.id.feedback_contact_checkbox);
        mFeedbackSubmitButton = (Button) view.findViewById(R.id.feedback_submit_button);
        mContactEditText = (EditText) view.findViewById(R.id.feedback_contact_edittext);
        mRatingBar = (RatingBar) view.findViewById(R.id.feedback_rating_bar);
        mFeedbackEditText = (EditText) view.findViewById(R.id.feedback_edittext);

        mContactCheckbox.setOnCheckedChangeListener(this);
        mFeedbackSubmitButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no categories the spinner gets no adapter and is hidden, so getSelectedItem later
        // returns null and the category is sent as null.
        if (mCategories != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(
                    view.getContext(),
                    android.R.layout.simple_spinner_item,
                    mCategories);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mCategorySpinner.setAdapter(adapter);
        } else {
            mCategorySpinner.setVisibility(View.GONE);
        }
    }

    /**
     * Creates a new instance of the fragment with the given arguments.
     *
     * @param args the arguments
     * @return new instance of the fragment
     */
    public static FeedbackFragment newInstance(Bundle args) {
        FeedbackFragment fragment = new FeedbackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only toggles visibility; the email read on submit comes from the field's text whether or
        // not the box is checked.
        mContactEditText.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    //region OnClickListener
    @Override
    public void onClick(View v) {

        // Counts characters only, so whitespace-only text passes this check.
        if (mFeedbackEditText.length() == 0) {
            Toast.makeText(v.getContext(), "Please enter some feedback.", Toast.LENGTH_SHORT).show();
            mFeedbackEditText.requestFocus();
            return;
        }

        // Uses the application context for InstallationInfo, which outlives the hosting activity.
        Context context = v.getContext().getApplicationContext();
        InstallationInfo installationInfo = new InstallationInfo(context);

        FeedbackModel feedback = new FeedbackModel();
        feedback.app_name = installationInfo.getAppName();
        feedback.app_version = installationInfo.getAppVersion();
        feedback.category = mCategorySpinner.getSelectedItem() != null ? mCategorySpinner.getSelectedItem().toString() : null;
        // An empty contact field becomes null rather than an empty string.
        feedback.email = mContactEditText.getText().length() > 0 ? mContactEditText.getText().toString() : null;
        feedback.contact = mContactCheckbox.isChecked();
        feedback.manufacturer = Build.MANUFACTURER;
        feedback.model = Build.MODEL;
        feedback.feedback = mFeedbackEditText.getText().toString();
        feedback.rating = getRating();
        feedback.operating_system = "Android";
        feedback.operating_system_version = Build.VERSION.SDK_INT;
        feedback.wifi = installationInfo.getWifi();

        FeedbackClient client = new FeedbackClient();
        FeedbackClient.FeedbackService service = client.getService(v.getContext());

        try {
            // Disabled before submitting so repeated taps cannot send duplicates; only failure
            // turns it back on.
            mFeedbackSubmitButton.setEnabled(false);
            // Returns at once; Retrofit later calls success or failure on this fragment.
            service.submit(feedback, this);
        } catch (Exception ex) {
            // Catches only errors thrown while submitting; the exception for a missing API URL
            // comes from getService above, outside this block, and propagates.
            Log.e(TAG, Log.getStackTraceString(ex));
        }
    }

    private Integer getRating() {
        // Converts stars to a whole percentage: 3.5 of 5 stars gives 3.5 / 5 * 100 = 70. Zero
        // stars gives null, meaning no rating.
        return mRatingBar.getRating() > 0f ? (int) (mRatingBar.getRating() / mRatingBar.getNumStars() * 100f) : null;
    }
    //endregion OnClickListener

    //region Callback
    @Override
    public void success(String result, Response response) {
        Log.d(TAG, "Successfully submitted feedback");
        // The activity can be gone when the response arrives; then nothing in the UI is touched.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), "Thank you for your feedback!", Toast.LENGTH_SHORT).show();
            getActivity().onBackPressed();
        }
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        Log.e(TAG, Log.getStackTraceString(retrofitError));
        if (getActivity() != null) {
            Toast.makeText(getActivity(), "Sorry, there was a problem submitting your feedback.", Toast.LENGTH_SHORT).show();
            // Lets the user retry, with the form content still in place.
            mFeedbackSubmitButton.setEnabled(true);
        }
    }
    //endregion Callback

    /**
     * Builder for FeedbackFragment
     */
    public static class Builder {
        /**
         * Collects arguments until create hands them to newInstance; repeated setCategories calls
         * overwrite the same key.
         */
        private Bundle mArguments;

        public Builder() {
            mArguments = new Bundle();
        }

        public Builder setCategories(String[] categories) {
            mArguments.putStringArray(CATEGORIES, categories);
            return this;
        }

        public FeedbackFragment create() {
            return FeedbackFragment.newInstance(mArguments);
        }
    }
}
