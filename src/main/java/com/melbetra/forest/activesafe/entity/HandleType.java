/*
 * Alarm handling modes, each tied to the integer code that get() returns.
 */
package com.melbetra.forest.activesafe.entity;

/**
 * 报警的处理方式：下发文本、对讲
 */
public enum HandleType {
    TEXT(1), TALK(2);

    private final int value;

    HandleType(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }
}
