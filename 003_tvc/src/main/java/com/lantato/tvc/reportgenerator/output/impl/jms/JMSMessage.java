package com.lantato.tvc.reportgenerator.output.impl.jms;

import java.io.File;
import java.io.Serializable;

/**
 * The JMS message
 *
 */
public interface JMSMessage extends Serializable {

	/**
	 * Gets the report
	 * 
	 * @return The report
	 */
	File getReport();

	/**
	 * Gets the message info
	 * 
	 * @return The message info
	 */
	MessageInfo getMessageInfo();
}
