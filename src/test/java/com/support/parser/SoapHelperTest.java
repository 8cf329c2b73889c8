/*
 * Checks that SoapHelper turns a SOAP fault from the service into an IOException. Calling a method
 * the service does not know must fail, and the exception's message must carry the service's fault
 * text.
 */
package com.support.parser;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import base.mainactivities.Host;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SoapHelperTest {

    @Test
    public void aFaultFromTheServiceThrows() throws Exception {
        Host.serveSample();
        IOException fault = assertThrows(IOException.class, () -> new SoapHelper.Builder(2,
                RuntimeEnvironment.getApplication()).setMethodName("NoSuchMethod", true).getResponse());
        assertTrue(fault.getMessage(), fault.getMessage().contains("No such method: NoSuchMethod"));
    }
}
