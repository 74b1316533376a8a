/*
 * Serves the loaded components as JMX attributes, one per component. Reads search the current
 * component list by name. All writes are refused, and no operations are offered. The attribute
 * descriptions come from the components' display names.
 */
package com.lantato.tvc.core.jmx.impl;

import com.lantato.tvc.core.TVCComponent;
import com.lantato.tvc.core.jmx.MBeanName;

import java.util.ArrayList;
import java.util.List;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.ReflectionException;

/**
 * Lists the loaded components over JMX: one read-only attribute per component, named after it,
 * whose value is its version. Components are looked up on each call.
 */
@MBeanName("Components")
public class Components implements ComponentsMBean
{
    @Override
    public Object getAttribute(String attribute) throws AttributeNotFoundException {
        // Linear scan comparing exact names. The first match wins, so with two components of the
        // same name only the first one's version is returned.
        for (TVCComponent c : TVCComponent.getComponents()) {
            if (c.getName().equals(attribute)) {
                return c.getVersionString();
            }
        }
        throw new AttributeNotFoundException(attribute);
    }

    @Override
    public void setAttribute(Attribute attribute) throws AttributeNotFoundException {
        // Every write fails, matching the non-writable flag given to each attribute in
        // getMBeanInfo.
        throw new AttributeNotFoundException("Read-only: " + attribute.getName());
    }

    @Override
    public AttributeList getAttributes(String[] attributes) {
        AttributeList list = new AttributeList();
        // Names are looked up one by one, so unknown ones simply drop out. For example, asking for
        // "a" and "x" when only "a" is loaded gives a list with one Attribute.
        for (String name : attributes) {
            try {
                list.add(new Attribute(name, getAttribute(name)));
            } catch (AttributeNotFoundException e) {
                // left out of the list, as the interface requires
            }
        }
        return list;
    }

    @Override
    public AttributeList setAttributes(AttributeList attributes) {
        // An empty result tells the caller that no attribute was set. Nothing is changed.
        return new AttributeList();
    }

    @Override
    public Object invoke(String actionName, Object[] params, String[] signature)
            throws MBeanException, ReflectionException {
        // There are no operations, so any action name fails with a NoSuchMethodException wrapped
        // in a ReflectionException.
        throw new ReflectionException(new NoSuchMethodException(actionName));
    }

    @Override
    public MBeanInfo getMBeanInfo() {
        List<MBeanAttributeInfo> attrs = new ArrayList<MBeanAttributeInfo>();
        for (TVCComponent c : TVCComponent.getComponents()) {
            // Declared of type String, readable, not writable and not an "is" getter, with the
            // display name as its description.
            attrs.add(new MBeanAttributeInfo(c.getName(), String.class.getName(), c.getDisplayName(), true, false, false));
        }
        // Rebuilt on every call, so components loaded later show up. It has no constructors or
        // notifications, and its empty operation array agrees with invoke.
        return new MBeanInfo(getClass().getName(), "TVC components and their versions",
                attrs.toArray(new MBeanAttributeInfo[attrs.size()]), null, new MBeanOperationInfo[0], null);
    }
}
