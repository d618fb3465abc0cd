/*
 * Runs under Robolectric with a bare Application, so none of the app's own startup code runs. It
 * checks that the app's resources still resolve and that isMobileNO accepts an eleven-digit number
 * starting with 1 but rejects a wrong first digit, ten digits or an empty string.
 */
package com.obvara.kechengbiao.yimilan.common;

import android.app.Application;

import com.obvara.kechengbiao.yimilan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MobileNumberUtilTest {

    @Test
    public void loginAcceptsOnlyElevenDigitMobilesStartingWithOne() {
        assertEquals("科代表", RuntimeEnvironment.getApplication().getString(R.string.app_name));
        assertTrue(MobileNumberUtil.isMobileNO("13800138000"));
        assertFalse(MobileNumberUtil.isMobileNO("23800138000"));
        // Ten digits with the right first digit, so only the length rule can reject it.
        assertFalse(MobileNumberUtil.isMobileNO("1380013800"));
        assertFalse(MobileNumberUtil.isMobileNO(""));
    }
}
