// Stand-in for the MoPub SDK's MoPubErrorCode: the error codes the project names.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL,
    NETWORK_NO_FILL,
    NETWORK_TIMEOUT,
    NETWORK_INVALID_STATE,
    NO_CONNECTION,
    SERVER_ERROR,
    INTERNAL_ERROR,
    ADAPTER_CONFIGURATION_ERROR,
    EXPIRED,
    UNSPECIFIED
}
