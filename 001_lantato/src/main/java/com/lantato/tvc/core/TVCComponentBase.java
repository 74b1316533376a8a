/*
 * Supplies the version numbers, version string and build date shared by every subclass.
 */
package com.lantato.tvc.core;

public abstract class TVCComponentBase extends TVCComponent
{
    public TVCComponentBase()
    {
        super(2016,2,0,"2016.2.0-dev","2016-09-16");
    }

}
