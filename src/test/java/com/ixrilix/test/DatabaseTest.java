package com.ixrilix.test;

import java.sql.SQLException;

import junit.framework.TestCase;

public class DatabaseTest extends TestCase {

	public DatabaseTest(String name) {
		super(name);
	}

	public void setUp() {

	}

	public void tearDown() {

	}

	/**
	 * This test is empty and always passes.
	 */
	public void testNewDatabase() throws SQLException {
	}

}
