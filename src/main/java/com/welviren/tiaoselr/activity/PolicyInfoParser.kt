package com.welviren.tiaoselr.activity

import com.welviren.tiaoselr.loginAndVip.model.PolicyInfoModel
import rxhttp.wrapper.parse.SimpleParser

// Carries PolicyInfoModel as the type the policy response is read into
class PolicyInfoParser : SimpleParser<PolicyInfoModel>() {
}
