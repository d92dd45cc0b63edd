package com.ixrilix.expression.fel;

import com.greenpineyu.fel.Expression;
import com.greenpineyu.fel.FelEngine;
import com.greenpineyu.fel.FelEngineImpl;
import com.greenpineyu.fel.context.FelContext;
import com.greenpineyu.fel.optimizer.Optimizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * FelEngine提供类，书写对fel的处理方法
 * 
 */
public class FelProvider {

	/**
	 * 实际使用的FelEngine
	 */
	private FelEngine engine = new FelEngineImpl();

	private static FelProvider thisInstance = null;

	/**
	 * 单实例模式获得FelProvider对象
	 * 
	 * @return
	 */
	public static synchronized FelProvider getInstance() {
		if (null == thisInstance) {
			thisInstance = new FelProvider();
		}
		return thisInstance;
	}

	/**
	 * 私有构造函数
	 */
	private FelProvider() {

	}

	/**
	 * 注册FelFunction
	 * 
	 * @param expressionClass
	 */
	synchronized public void registerFel(FelFunction expressionClass) {
		engine.addFun(expressionClass);
	}

	/**
	 * Reentrant call: the nested synchronized registerFel already holds this lock, so it does not
	 * block.
	 */
	synchronized public void registerFel(
			ArrayList<FelFunction> expressionClasses) {
		for (FelFunction expressionClass : expressionClasses) {
			registerFel(expressionClass);
		}
	}

	/**
	 * 将一个正常的表达式字符串编译成Expression
	 * 
	 * @param expressionString
	 * @return
	 */
	public Expression getCompiledFel(String expressionString) {
		return engine.compile(expressionString, null, new Optimizer[0]);
	}

	/**
	 * 将not/and/or写法的表达式字符串转换为!/&&/||后编译成Expression
	 * 
	 * @param expressionString
	 * @return
	 */
	public Expression getCompiledFelByConvert(String expressionString) {
		// Keywords are replaced only at word boundaries; for example "a and not(b)" becomes "a &&
		// !(b)", while "band" is left alone because the lookbehind needs ")" or whitespace.
		expressionString = expressionString.replaceAll(
				"(?<=\\(|\\s+|^\\s*)not(?=\\(|\\s+)", "!");
		// and/or need whitespace or ")" before them and whitespace or "(" after them, so "x
		// and(y)" and "(x) or y" are both converted.
		expressionString = expressionString.replaceAll(
				"(?<=\\)|\\s+)and(?=\\(|\\s+)", "&&");
		expressionString = expressionString.replaceAll(
				"(?<=\\)|\\s+)or(?=\\(|\\s+)", "||");

		return engine.compile(expressionString, null, new Optimizer[0]);
	}

	/**
	 * 执行fel表达式,仅在有常量情况下使用
	 * 
	 * @param expression
	 * @return
	 */
	public Object runFel(Expression expression) {
		return expression.eval(null);
	}

	/**
	 * 执行fel表达式，一组变量
	 * 
	 * @param expression
	 * @param objName
	 * @param objValue
	 * @return
	 */
	synchronized public Object runFel(Expression expression, String objName, Object objValue) {
		// All callers share the engine's context, so variables set by earlier calls remain visible;
		// calls are serialised so that no other call's value reaches the evaluation.
		FelContext ctx = engine.getContext();
		ctx.set(objName, objValue);
		return expression.eval(ctx);
	}

	/**
	 * 执行fel表达式，hashmap多变量
	 * 
	 * @param expression
	 * @param objects
	 * @return
	 */
	synchronized public Object runFel(Expression expression, HashMap<String, Object> objects) {
		FelContext ctx = engine.getContext();
		Iterator<Map.Entry<String, Object>> iter = objects.entrySet()
				.iterator();
		// Every map entry is set into the shared context before evaluation; keys left from earlier
		// calls are not removed.
		while (iter.hasNext()) {
			Map.Entry<String, Object> entry = iter.next();
			ctx.set(entry.getKey(), entry.getValue());
		}
		return expression.eval(ctx);
	}
}
