/*
 * Holds navigation items and provider details returned together.
 */
package com.mivolia.sbg.morningnews.model;

import java.util.Collection;

public class Initialization {
	public Collection<Navigation> navigation;
	public Provider provider;
}
