// Stand-in for the Vungle SDK's AdConfig: default play settings, nothing to set.
package com.vungle.warren;

public class AdConfig {
}
