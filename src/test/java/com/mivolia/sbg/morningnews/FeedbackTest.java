/*
 * Fills in and submits the feedback form, checking the toasts, the button state and what the
 * server received. The server's feedback list is counted before submitting, so the new entry is
 * found by its index after the earlier ones.
 */
package com.mivolia.sbg.morningnews;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.mivolia.sbg.morningnews.activity.FeedbackActivity_;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J22 feedback.
 */
public class FeedbackTest extends AppTestCase {

    @Test
    public void feedbackIsCheckedSentAndAnswered() {
        FeedbackActivity_ feedback = launch(FeedbackActivity_.class);
        Spinner categories = (Spinner) feedback.findViewById(R.id.feedback_category_spinner);
        assertEquals(8, categories.getCount());
        int received = server.getFeedback().size();

        // Submitting with empty text only shows a toast; the server's count stays the same.
        feedback.findViewById(R.id.feedback_submit_button).performClick();
        assertEquals("Please enter some feedback.", ShadowToast.getTextOfLatestToast());
        assertEquals(received, server.getFeedback().size());

        // Category index 2 is sent by its name, Weather Content.
        categories.setSelection(2);
        ((EditText) feedback.findViewById(R.id.feedback_edittext)).setText("The radar is great.");
        ((CheckBox) feedback.findViewById(R.id.feedback_contact_checkbox)).setChecked(true);
        // The contact email field appears once the contact box is checked.
        assertTrue(feedback.findViewById(R.id.feedback_contact_edittext).isShown());
        ((EditText) feedback.findViewById(R.id.feedback_contact_edittext)).setText("viewer@example.com");
        ((RatingBar) feedback.findViewById(R.id.feedback_rating_bar)).setRating(3.5f);
        feedback.findViewById(R.id.feedback_submit_button).performClick();
        // The button is disabled while the submission is in flight.
        assertFalse(feedback.findViewById(R.id.feedback_submit_button).isEnabled());

        // On success the activity finishes itself.
        waitFor(() -> feedback.isFinishing());
        assertEquals("Thank you for your feedback!", ShadowToast.getTextOfLatestToast());
        JsonObject sent = server.getFeedback().get(received);
        assertEquals("The radar is great.", sent.get("feedback").getAsString());
        assertEquals("Weather Content", sent.get("category").getAsString());
        assertEquals("Morning News", sent.get("app_name").getAsString());
        assertEquals("1.2.7", sent.get("app_version").getAsString());
        // A 3.5-star rating arrives at the server as 70.
        assertEquals(70, sent.get("rating").getAsInt());
        assertTrue(sent.get("contact").getAsBoolean());
        assertEquals("viewer@example.com", sent.get("email").getAsString());
    }

    @Test
    public void refusedFeedbackCanBeSentAgain() {
        FeedbackActivity_ feedback = launch(FeedbackActivity_.class);
        ((EditText) feedback.findViewById(R.id.feedback_edittext)).setText("   ");
        // Text of spaces only ends in the failure path: the failure toast shows, the button is
        // enabled again and the screen stays open.
        feedback.findViewById(R.id.feedback_submit_button).performClick();

        waitFor(() -> feedback.findViewById(R.id.feedback_submit_button).isEnabled());
        assertEquals("Sorry, there was a problem submitting your feedback.", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
    }
}
