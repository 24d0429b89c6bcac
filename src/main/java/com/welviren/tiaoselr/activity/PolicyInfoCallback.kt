package com.welviren.tiaoselr.activity

import com.welviren.tiaoselr.loginAndVip.model.PolicyInfoModel
import l.f.j.c

// Carries PolicyInfoModel as the type the policy response is read into
class PolicyInfoCallback : c<PolicyInfoModel>() {
}
