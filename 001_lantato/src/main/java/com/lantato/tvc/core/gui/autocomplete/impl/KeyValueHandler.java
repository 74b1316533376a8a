/*
 * Turns key-value pairs from a subclass into options, with the key as the value and the value as
 * the display text, stopping when filter returns true.
 */
package com.lantato.tvc.core.gui.autocomplete.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.gui.autocomplete.AutoCompleteContext;
import com.lantato.tvc.core.gui.autocomplete.AutoCompleteHandler;
import com.lantato.tvc.core.gui.autocomplete.Result;
import com.lantato.tvc.core.util.KeyValue;

import java.util.Iterator;
import java.util.Map;

public abstract class KeyValueHandler extends AutoCompleteHandler{

	public final Result process(AutoCompleteContext ctx)throws TVCException{
		Result result = new Result(ctx);
		Iterator<KeyValue> itr = getValues(ctx.getArgs());
		if(itr != null){
			KeyValue kv;
			while(itr.hasNext()){
				kv = itr.next();
				if(result.filter(kv.getKey(),kv.getValue())){
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Receives the raw request args; returning null yields an empty Result rather than an error.
	 */
	protected abstract Iterator<KeyValue> getValues(Map<String,Object> args)throws TVCException;
	
}
