/*
 * Pairs an expression string with a Fel Expression that a FelProvider compiles once at
 * construction. Each getResult call then evaluates it with one named variable bound.
 */
package com.ixrilix.expression.fel;

import com.greenpineyu.fel.Expression;

/**
 * FelInfo 用于将expressionString与实际变量名进行绑定。
 * @see FelProvider
 *
 */
public class FelInfo {
	public FelInfo(String expressionString, FelProvider felProvider, Boolean isNeedConverted) {
		this.expressionString = expressionString;
		this.felProvider = felProvider;
		// isNeedConverted must not be null because it is unboxed here; true compiles with the
		// not/and/or rewriting.
		if(isNeedConverted) {
			this.expressionFel = this.felProvider.getCompiledFelByConvert(expressionString);
		}
		else {
			this.expressionFel = this.felProvider.getCompiledFel(expressionString);
		}
	}
	
	public Object getResult(String objName, Object objValue) {
		return this.felProvider.runFel(this.expressionFel, objName, objValue);
	}
	
	public String expressionString;
	private Expression expressionFel;
	private FelProvider felProvider;
}
