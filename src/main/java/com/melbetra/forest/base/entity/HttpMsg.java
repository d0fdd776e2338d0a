/*
 * Carries a request's status code and payload from ServerUtils to its listeners. The code is fixed
 * at construction, while setMsg can replace the payload.
 */
package com.melbetra.forest.base.entity;

/**
 * 网络请求结果：what 为 0 表示成功，FAILURE(-1) 表示失败；msg 为结果内容
 */
public class HttpMsg {

    public static final int SUCCESS = 0;
    public static final int FAILURE = -1;

    private int what;
    private Object msg;

    public HttpMsg(int what, Object msg) {
        this.what = what;
        this.msg = msg;
    }

    public int getWhat() {
        return what;
    }

    public Object getMsg() {
        return msg;
    }

    public void setMsg(Object msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "HttpMsg{what=" + what + ", msg=" + msg + '}';
    }
}
