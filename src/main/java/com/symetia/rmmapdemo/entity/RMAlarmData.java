package com.symetia.rmmapdemo.entity;

import java.io.Serializable;

/**
 * Alarm carried with a GPS record
 */
public class RMAlarmData implements Serializable {
    public int mAlarmType;//Alarm type
    public String mAlarmName;//Alarm name
    /**
     * Kept as text; nothing here parses or checks its form.
     */
    public String mAlarmTime;//Alarm time

    @Override
    public String toString() {
        return "RMAlarmData [mAlarmType=" + mAlarmType + ", mAlarmName=" + mAlarmName + ", mAlarmTime=" + mAlarmTime + "]";
    }
}
