/*
 * Holds a reply with a status string and a list of predictions, each carrying a description text.
 */
package com.mivolia.sbg.morningnews.model.places;

import java.util.List;

public class PlacesResponse {
    public String status;

    public List<Prediction> predictions;

    public static class Prediction {
        public String description;
    }
}
