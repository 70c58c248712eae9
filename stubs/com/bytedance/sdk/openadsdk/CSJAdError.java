// Stand-in for the bytedance ad SDK (ad service): an ad error; the stand-in's ads never fail.
package com.bytedance.sdk.openadsdk;

public class CSJAdError {
}
