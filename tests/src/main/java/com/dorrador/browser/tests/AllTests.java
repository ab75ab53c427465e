/*
 * Gathers the seven test classes into one JUnit suite, which runs them in the order listed,
 * starting with StartTest.
 */
package com.dorrador.browser.tests;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

@RunWith(Suite.class)
@Suite.SuiteClasses({StartTest.class, BrowserJobsTest.class, BrowserRulesTest.class, SitesJobsTest.class, SitesRulesTest.class, MemberJobsTest.class, MemberRulesTest.class})
public class AllTests {
}
