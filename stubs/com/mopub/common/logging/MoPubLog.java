// Stand-in for MoPub's logger: only the log level that the provider sets.
package com.mopub.common.logging;

public class MoPubLog {
    public enum LogLevel { DEBUG }
}
