/*
 * Wraps one CurrentConditions value in a final field so that it can be posted as an event of its
 * own type.
 */
package com.mivolia.sbg.morningnews.weather;

import com.mivolia.sbg.morningnews.model.CurrentConditions;

/**
 * Bus event carrying the latest current conditions.
 */
public class CurrentConditionsEvent {
    public final CurrentConditions currentConditions;

    public CurrentConditionsEvent(CurrentConditions currentConditions) {
        this.currentConditions = currentConditions;
    }
}
