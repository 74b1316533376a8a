/*
 * Produces demonstration options by drawing 100 random numbers below 100, offering each as value
 * "Value n" with text "Text n"; repeats can occur, and it stops early when filter returns true.
 */
package com.lantato.tvc.core.gui.autocomplete.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.gui.autocomplete.AutoCompleteContext;
import com.lantato.tvc.core.gui.autocomplete.AutoCompleteHandler;
import com.lantato.tvc.core.gui.autocomplete.Result;

import java.util.Random;

public class ExampleHandler extends AutoCompleteHandler{

	public Result process(AutoCompleteContext ctx)throws TVCException{
		Result result = new Result(ctx);
		Random r = new Random();
		int max = 100;
		for(int i = 0;i < 100;++i){
			int value = r.nextInt(100);
			if(result.filter("Value " + value,"Text " + value)){
				break;
			}
		}
		return result;
	}
}
