/*
 * Holds one stored ad configuration: which ad server to use, its site and channel ids, and the ad
 * unit strings for banner, large banner, tile, pre-roll and post-roll slots.
 */
package com.mivolia.sbg.morningnews.model;

import com.j256.ormlite.field.DatabaseField;

public class AdConfig {
	@DatabaseField(id=true, columnName="_id")
	public int ad_config_id;

	@DatabaseField
	public AdServer ad_server;

	@DatabaseField
	public String site_id;
	@DatabaseField
	public String channel_id;

	@DatabaseField
	public String banner_ad_unit;
	@DatabaseField
	public String large_banner_ad_unit;
	@DatabaseField
	public String tile_ad_unit;

	@DatabaseField
	public String pre_roll_ad_unit;
	@DatabaseField
	public String post_roll_ad_unit;

	public enum AdServer {
		dfp,
		admaxim,
		openx
	}
}
