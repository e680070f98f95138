/*
 * Checks that the string id for app_name is the same in lc.com.wup.R and this package's R, and
 * that the id resolves to "Thomas" at run time.
 */
package com.cydeno.thomas;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {
    @Test
    public void appNameKeepsTheIdThatTheCodeHolds() {
        assertEquals(lc.com.wup.R.string.app_name, R.string.app_name);
        assertEquals("Thomas", RuntimeEnvironment.getApplication().getString(lc.com.wup.R.string.app_name));
    }
}
