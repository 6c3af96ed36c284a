// Stand-in for MoPub's error codes: only the one the stand-in view reports.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_CONNECTION
}
