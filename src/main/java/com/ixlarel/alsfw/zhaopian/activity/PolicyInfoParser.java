/*
 * RxHttp parser typing the response as PolicyInfoModel, adding nothing to SimpleParser.
 */
package com.ixlarel.alsfw.zhaopian.activity;

import com.ixlarel.alsfw.zhaopian.loginAndVip.model.PolicyInfoModel;

import rxhttp.wrapper.parse.SimpleParser;

public final class PolicyInfoParser extends SimpleParser<PolicyInfoModel> {
}
