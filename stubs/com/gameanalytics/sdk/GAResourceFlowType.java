// Stand-in for the GameAnalytics SDK's GAResourceFlowType: whether a resource is earned or spent.
package com.gameanalytics.sdk;

public enum GAResourceFlowType {
    Source,
    Sink
}
