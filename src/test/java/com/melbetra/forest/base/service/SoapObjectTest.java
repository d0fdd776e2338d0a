/*
 * Round-trips text with XML special characters through SoapObject. The envelope built with the
 * text as arg3 becomes a reply once the element is renamed to return, and getReturn must read the
 * text back unescaped. A request with no return element yields an empty string. So does a cut-off
 * reply, whose parser error is logged under the CrashReport tag.
 */
package com.melbetra.forest.base.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SoapObjectTest {

    @Test
    public void escapedArgumentsReadBackWholeAndABrokenReplyIsReportedAsEmpty() {
        SoapObject soapObject = new SoapObject();
        String envelope = soapObject.soapObject(0xB001, 7, "regkey", "a<b>&\"c\"");
        // a reply carrying the same text as its return value
        String reply = envelope.replace("arg3", "return");
        assertEquals("a<b>&\"c\"", soapObject.getReturn(reply));
        // The request itself has no return element, so nothing is read.
        assertEquals("", soapObject.getReturn(envelope));

        assertEquals("", soapObject.getReturn("<soap:Envelope><return>cut off"));
        // The parse failure is logged with its exception rather than thrown.
        assertTrue(ShadowLog.getLogsForTag("CrashReport").stream()
                .anyMatch(log -> log.throwable != null && log.throwable.getClass().getSimpleName().equals("XmlPullParserException")));
    }
}
