/*
 * Registers custom functions with FelProvider and evaluates expressions that call them, first
 * through FelInfo.getResult and then by compiling and running expressions with and without a
 * variable map. The test functions ignore their arguments and return fixed values (true, false and
 * 2). Each expected result therefore follows from the operators alone, whether they are written as
 * symbols or as not/and keywords.
 */
package com.ixrilix.test;

import com.ixrilix.expression.fel.FelFunction;
import com.ixrilix.expression.fel.FelInfo;
import com.ixrilix.expression.fel.FelProvider;

import java.util.HashMap;

import junit.framework.TestCase;

import org.apache.commons.lang3.StringUtils;

public class FelTest extends TestCase {
	public FelTest(String name) {
		super(name);
	}

	public void setUp() {

	}

	public void tearDown() {
	}

	public void testFelProvider() {
		// 注册扩展Fel函数
		FelProvider.getInstance().registerFel(new FelFunction() {

			@Override
			public String getName() {
				return "TargetTrue";
			}

			@Override
			public Object call(Object[] arg) {
				return true;
			}

		});

		FelProvider.getInstance().registerFel(new FelFunction() {

			@Override
			public String getName() {
				return "TargetFalse";
			}

			@Override
			public Object call(Object[] arg) {
				return false;
			}

		});

		FelProvider.getInstance().registerFel(new FelFunction() {
			@Override
			public String getName() {
				return "TargetNumber";
			}

			@Override
			public Object call(Object[] param) {
				return 2;
			}
		});

		// exp1 is !false || (…) = true, exp2 is not false and true and false = false, and exp3 is
		// false || true || … = true.
		String exp1 = " !TargetFalse(ac) || (TargetTrue(ac, '106', '206') && !TargetFalse(ac,'107','208'))";
		String exp2 = " not TargetFalse(ac) and(TargetTrue(ac, '106', '206'))and(TargetFalse(ac,'107','208'))";
		String exp3 = " TargetFalse(ac) || TargetTrue(ac, '106', '206') || !TargetFalse(ac,'107','208')";

		// exp4 is !false && 2 > 2 = false; in exp5, 2 >= 2 holds, but the not TargetTrue term
		// makes it false.
		String exp4 = "!TargetFalse(ac,'107','208','107','208') && (TargetNumber(ac,1,2,3,4,5,6,7) >2) ";

		String exp5 = "not TargetFalse(ac,'107','208','107','208') and (TargetNumber(ac,1,2,3,4,5,6,7) >= 2) and (not TargetTrue(ac,'107','208','107','208'))";

		// exp6 is true under either precedence of && and ||, since its first operand is already
		// true.
		String exp6 = " TargetTrue(ac) || TargetTrue(ac, '106', '206') && TargetFalse(ac,'107','208')";

		String exp7 = " TargetTrue(ac) && TargetNumber(ac, '106', '206')>2";

		FelInfo fi1 = new FelInfo(exp1, FelProvider.getInstance(), false);
		FelInfo fi2 = new FelInfo(exp2, FelProvider.getInstance(), true);
		FelInfo fi3 = new FelInfo(exp3, FelProvider.getInstance(), false);

		FelInfo fi4 = new FelInfo(exp4, FelProvider.getInstance(), false);
		FelInfo fi5 = new FelInfo(exp5, FelProvider.getInstance(), true);

		FelInfo fi6 = new FelInfo(exp6, FelProvider.getInstance(), false);

		FelInfo fi7 = new FelInfo(exp7, FelProvider.getInstance(), false);

		Object o1 = fi1.getResult("ac", "1");
		Object o2 = fi2.getResult("ac", "1");
		Object o3 = fi3.getResult("ac", "1");

		Object o4 = fi4.getResult("ac", "1");
		Object o5 = fi5.getResult("ac", "1");

		Object o6 = fi6.getResult("ac", "1");

		Object o7 = fi7.getResult("ac", "1");

		// assertSame compares identity, and the true literal is boxed to Boolean.TRUE, so
		// getResult must return the canonical Boolean instances rather than fresh ones.
		assertSame("exp1 is ", true, o1);
		assertSame("exp2 is ", false, o2);
		assertSame("exp3 is ", true, o3);

		assertSame("exp4 is ", false, o4);
		assertSame("exp5 is ", false, o5);

		assertSame("exp6 is ", true, o6);

		assertSame("exp7 is ", false, o7);
	}

	public void testRunFel() {
		FelProvider provider = FelProvider.getInstance();
		provider.registerFel(new FelFunction() {
			@Override
			public String getName() {
				return "Join";
			}

			@Override
			public Object call(Object[] args) {
				return StringUtils.join(args, "-");
			}
		});
		// The compiler calls a function with null arguments to learn its type; the values come at
		// run time.
		HashMap<String, Object> variables = new HashMap<String, Object>();
		variables.put("a", 3);
		variables.put("b", "x");
		variables.put("c", true);
		// Arguments arrive in call order, so joining 3, "x" and true with "-" yields "3-x-true".
		assertEquals("3-x-true", provider.runFel(provider.getCompiledFel("Join(a, b, c)"), variables));
		// Multiplication binds first, giving 1 + 6 = 7; the result is read through Number so the
		// check holds for any numeric result type.
		assertEquals(7, ((Number) provider.runFel(provider.getCompiledFel("1 + 2 * 3"))).intValue());
	}

}
