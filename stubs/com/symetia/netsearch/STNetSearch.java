package com.symetia.netsearch;

import com.symetia.common.STResponseData;
import com.symetia.netdevice.STNetDevice;

import org.json.JSONObject;

/**
 * Stand-in for the recorder SDK's recording search on the logged-in device, answered by the
 * stand-in platform from its recordings: a month's calendar as a day bitmask (bit n = day n+1) and
 * a day's recording segments. Error -1 when no device is logged in or it does not answer.
 */
public class STNetSearch {

    private final STNetDevice device;

    public STNetSearch(STNetDevice device) {
        this.device = device;
    }

    /** month: yyMM or yyyyMM. Answer {"PARAM":{"CALENDARS":[{"RESULT":bitmask}]}}. */
    public STResponseData searchMVSPCalendarByMonth(int searchType, int fileType, int diskType, String month, String channels) {
        return answer(device.request("search/month", "month", month));
    }

    /** begin, end: yyyyMMddHHmmss. Answer {"PARAM":{"TIMESEGLIST":[{STARTTIME,ENDTIME,CHANNEL,LOCATION}]}}. */
    public STResponseData searchMVSPCalendarByDay(int searchType, int fileType, int diskType, int channelMask, String begin, String end) {
        return answer(device.request("search/day", "begin", begin, "end", end));
    }

    private static STResponseData answer(JSONObject answer) {
        if (answer == null) {
            return new STResponseData(-1, null);
        }
        return new STResponseData(answer.optInt("ERRORCODE", -1), answer.toString());
    }
}
