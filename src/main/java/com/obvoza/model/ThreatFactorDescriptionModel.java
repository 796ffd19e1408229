package com.obvoza.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.obvoza.model.policy.ThreatFactorDescription;

/**
 * Title and description of one threat factor, one row per name in the
 * "threat_factors_description" table.
 */
@Table(name = ThreatFactorDescriptionModel.TABLE_NAME)
public class ThreatFactorDescriptionModel extends Model {

    public static final String TABLE_NAME = "threat_factors_description";

    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_DESCRIPTION = "description";

    @Column(name = COLUMN_NAME)
    public String name;

    @Column(name = COLUMN_TITLE)
    public String title;

    @Column(name = COLUMN_DESCRIPTION)
    public String description;

    /**
     * No-argument constructor for ActiveAndroid, which creates instances when loading rows.
     */
    public ThreatFactorDescriptionModel() {
    }

    public ThreatFactorDescriptionModel(ThreatFactorDescription threatFactor) {
        name = threatFactor.getName();
        title = threatFactor.getTitle();
        description = threatFactor.getDescription();
    }

    /**
     * Copies the stored values of other into this row; the row's id stays.
     */
    public void clone(ThreatFactorDescriptionModel other) {
        name = other.name;
        title = other.title;
        description = other.description;
    }

    @Override
    public String toString() {
        return String.format("ThreatFactorDescriptionModel [name: %s, title: %s, description: %s]", name, title, description);
    }
}
