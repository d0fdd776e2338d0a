package com.symetia.manager;

/**
 * Stand-in for the recorder SDK's middleware start-up: there is no native middleware to load here,
 * so it only answers 0 (started).
 */
public class STManager {

    public static int initMiddleWare() {
        return 0;
    }
}
