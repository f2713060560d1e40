/*
 * Holds the provider's city, state and ad configuration from the initialization data.
 */
package com.mivolia.sbg.morningnews.model;

public class Provider {
	public String city;
	public String state;
	public AdConfig app_ad_configuration;
}
