package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Stands in for the ActiveAndroid ORM, which no registry serves; own code written from the callers.
 * Start of a "DELETE FROM table ..." statement.
 */
public final class Delete {

	public Delete() {
	}

	public From from(Class<? extends Model> table) {
		return new From(table, true);
	}
}
