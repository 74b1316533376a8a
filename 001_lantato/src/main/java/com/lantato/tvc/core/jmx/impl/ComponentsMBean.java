/*
 * Adds no members to DynamicMBean, so implementors build their attributes and operations at run
 * time.
 */
package com.lantato.tvc.core.jmx.impl;

import javax.management.DynamicMBean;

public interface ComponentsMBean extends DynamicMBean
{}
