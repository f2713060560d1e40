/*
 * Stored news category keyed by its id; articles is not a database column.
 */
package com.mivolia.sbg.morningnews.model;

import com.j256.ormlite.field.DatabaseField;

import java.util.Collection;

public class Category {
	@DatabaseField(id=true, columnName="_id")
	public int category_id;
	@DatabaseField
	public String name;

	public Collection<Article> articles;
}
