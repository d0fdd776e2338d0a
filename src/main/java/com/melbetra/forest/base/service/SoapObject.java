/*
 * Builds SOAP 1.1 request envelopes for a remote Get operation and extracts the result text from a
 * response. soapObject writes the four values into arg0 to arg3, escaping the two strings, and
 * getReturn scans the response XML for its return element. Neither method keeps any state between
 * calls.
 */
package com.melbetra.forest.base.service;

import android.text.TextUtils;
import android.util.Xml;

import com.melbetra.forest.utils.LogUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapObject {

    private static final String TAG = SoapObject.class.getSimpleName();

    public String soapObject(int msgType, int transNo, String regKey, String param) {
        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        sb.append("<soap:Envelope\n");
        sb.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n");
        sb.append("xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n");
        sb.append("xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"");
        sb.append(">\n");
        sb.append("<soap:Body>\n");
        sb.append("<Get ");
        sb.append("xmlns=\"http://webservice.api.mvsp.symetia/\"");
        sb.append(">\n");
        sb.append("<arg0 xmlns=\"\">").append(msgType).append("</arg0>\n");
        sb.append("<arg1 xmlns=\"\">").append(transNo).append("</arg1>\n");
        // A null regKey or param stays null after escaping, and StringBuffer appends it as the
        // text "null".
        sb.append("<arg2 xmlns=\"\">").append(escapeXml(regKey)).append("</arg2>\n");
        sb.append("<arg3 xmlns=\"\">").append(escapeXml(param)).append("</arg3>\n");
        sb.append("</Get>\n");
        sb.append("</soap:Body>\n");
        sb.append("</soap:Envelope>\n");

        return sb.toString();
    }

    // 转义XML特殊字符，防止参数破坏请求结构
    private static String escapeXml(String value) {
        // htmlEncode replaces <, >, &, " and ' with entities; for example, "a<b&c" becomes
        // "a&lt;b&amp;c".
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    public String getReturn(String xmlString) {

        XmlPullParser pullParser = Xml.newPullParser();

        String ret = "";
        try {
            pullParser.setInput(new StringReader(xmlString));
            int event = pullParser.next();

            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String tag = pullParser.getName();
                        // If several return elements appear, the last one wins; nextText throws
                        // when the element holds child tags.
                        if ("return".equals(tag)) {
                            ret = pullParser.nextText();
                        }

                        break;
                }

                // 移动到下一事件
                event = pullParser.next();
            }
        } catch (XmlPullParserException e) {
            // On a parse or read failure, the error is reported and logged. The method then
            // returns any text already found, or "" if none was found.
            CrashReport.postCatchedException(e);
            LogUtils.INSTANCE.d(TAG, "XmlPullParserException is " + e.getMessage());
        } catch (IOException e) {
            CrashReport.postCatchedException(e);
            LogUtils.INSTANCE.d(TAG, "IOException is " + e.getMessage());
        }

        // The result is "" when the response has no return element.
        return ret;
    }

}
