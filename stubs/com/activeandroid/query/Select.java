package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Stands in for the ActiveAndroid ORM, which no registry serves; own code written from the callers.
 * Start of a "SELECT * FROM table ..." query whose rows load back as models.
 */
public final class Select {

	public Select() {
	}

	public From from(Class<? extends Model> table) {
		return new From(table, false);
	}
}
