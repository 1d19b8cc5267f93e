package com.seldevia.ci;

import java.util.Date;
import java.util.Vector;

/**
 * An event of the CI framework: its type, the repository type of the object
 * it concerns, and named parameters (each a list of values).
 */
public interface ICiEvent
{
    public int getEventType();

    public void setEventType( int iType );

    public String getObjectType();

    public void setObjectType( String strObjectType );

    public int getStyle();

    public void setStyle( int iStyle );

    public String getProducer();

    public void setProducer( String strProducer );

    public Date getCreationTime();

    public int getParameterCount();

    /**
     * getParameter gives all values for a key; getFirstParameter gives only the first.
     */
    public Vector getParameter( String strKey );

    public String getFirstParameter( String strKey );

    /**
     * One string or a whole list of values can be stored under a key.
     */
    public void addParameter( String strKey, String strValue );

    public void addParameter( String strKey, Vector oValues );
}
