/*
 * Base for custom Fel functions, each required to supply a name and a call over an argument array.
 */
package com.ixrilix.expression.fel;

import com.greenpineyu.fel.function.CommonFunction;

public abstract class FelFunction extends CommonFunction {

	public abstract String getName();

	public abstract Object call(Object[] arguments);
}
