/*
 * Holds the properties shown on one named tab, gated by a ruleset name and by a list of allowed
 * property IDs filled through addName. addProperty takes the ID from the property's bean,
 * unwrapping a MetataggerBean to its real bean first.
 */
package com.melvaza.icm.datacapture;

import com.melvaza.templating.WidgetBean;

import java.util.Vector;

public class TabSection
{
    Vector properties;
    Vector prop_names;
    
    String name;
    String rulesetName="";
    
    public TabSection(String name)
    {
        properties=new Vector();
        prop_names=new Vector();
        
        this.name=name;
    }
    
    public TabSection(String name,String rulesetName)
    {
        properties=new Vector();
        prop_names=new Vector();
        
        this.name=name;
        this.rulesetName=rulesetName;
    }
    
    /**
     * Without force, a property is added only if its ruleset equals this tab's ("" for the
     * one-name constructor) and its bean ID was registered with addName; with force it is always
     * added. Duplicates are not checked.
     */
    public boolean addProperty(Property prop,boolean force)
    {
        WidgetBean bean=prop.getBean();
        
        if (bean instanceof MetataggerBean) {
            bean=((MetataggerBean)bean).getRealBean();
        }
        String realname=bean.getID();
        String ruleSetName=prop.getRuleSetName();
        
        if (force==false && !ruleSetName.equals(rulesetName)) {
            return false;
        }
        
        if (force==false && prop_names.contains(realname)) {
            properties.add(prop);
            return true;
        }
        
        if (force) {
        	properties.add(prop);
        	return true;
        }
        
        return false;
    }
    
    public void addName(String name)
    {
        if (!prop_names.contains(name)) {
            prop_names.add(name);
        }
    }
    
    public Vector getProps()
    {
        return properties;
    }
    
    public String getName()
    {
        return name;
    }
    
    public String getRulesetName()
    {
        return rulesetName;
    }
}
