// Stands for the Bugly crash-reporting SDK's entry class (a remote service): here only its
// development-mode flag, which the local stand-in keeps and nothing sends anywhere.
package com.tencent.bugly;

public class Bugly {
    /** Development mode: CrashReport and BuglyLog then also log debug details. */
    public static boolean isDev;
}
