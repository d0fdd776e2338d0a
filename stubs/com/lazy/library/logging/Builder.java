// Stands for the Logcat logging library's Builder: the options the app sets before
// Logcat.initialize (levels are bit masks of Logcat.SHOW_*_LOG).
package com.lazy.library.logging;

public class Builder {
    final Config config = new Config();

    public Builder logSavePath(String path) {
        config.logSavePath = path;
        return this;
    }

    public Builder logCatLogLevel(int level) {
        config.logCatLogLevel = level;
        return this;
    }

    public Builder fileLogLevel(int level) {
        config.fileLogLevel = level;
        return this;
    }

    public Builder deleteUnusedLogEntriesAfterDays(int days) {
        config.deleteAfterDays = days;
        return this;
    }

    public Builder autoSaveLogToFile(boolean save) {
        config.autoSaveLogToFile = save;
        return this;
    }

    public Builder showStackTraceInfo(boolean show) {
        config.showStackTraceInfo = show;
        return this;
    }

    public Builder showFileTimeInfo(boolean show) {
        config.showFileTimeInfo = show;
        return this;
    }

    public Builder showFilePidInfo(boolean show) {
        config.showFilePidInfo = show;
        return this;
    }

    public Builder showFileLogLevel(boolean show) {
        config.showFileLogLevel = show;
        return this;
    }

    public Builder showFileLogTag(boolean show) {
        config.showFileLogTag = show;
        return this;
    }

    public Builder showFileStackTraceInfo(boolean show) {
        config.showFileStackTraceInfo = show;
        return this;
    }

    public Config build() {
        return config;
    }
}
