package com.obvoza.model.policy;

import com.obvoza.model.ThreatFactorDescriptionModel;

/**
 * Title and description of one threat factor, keyed by the threat factor's name.
 */
public class ThreatFactorDescription implements DescriptionItem
{

    private String mName;
    private String mTitle;
    private String mDescription;


    public ThreatFactorDescription()
    {
    }

    public ThreatFactorDescription(final String name, final String title, final String description)
    {
        this.mName = name;
        this.mTitle = title;
        this.mDescription = description;
    }

    public ThreatFactorDescription(final ThreatFactorDescriptionModel model)
    {
        this(model.name, model.title, model.description);
    }


    public String getName()
    {
        return mName;
    }


    public void setName(final String name)
    {
        this.mName = name;
    }


    public String getTitle()
    {
        return mTitle;
    }


    public void setTitle(final String title)
    {
        this.mTitle = title;
    }


    public String getDescription()
    {
        return mDescription;
    }


    public void setDescription(final String description)
    {
        this.mDescription = description;
    }

    @Override
    public String toString()
    {
        return "ThreatFactorDescription{" +
                "mName='" + mName + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mDescription='" + mDescription + '\'' +
                '}';
    }

    @Override
    public String getDescriptionType()
    {
        return TYPE_THREAT_FACTOR;
    }
}
