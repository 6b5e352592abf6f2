package com.syriren.core.models.interfaces;

/**
 * Interface used for models which have a user friendly name, which might be
 * different from the programmatic name
 */
public interface IFriendlyName
{
    /**
     * Returns the name shown to users, which may differ from the programmatic name.
     */
    public String getFriendlyName();
    public void setFriendlyName(String aFriendlyName);
}
