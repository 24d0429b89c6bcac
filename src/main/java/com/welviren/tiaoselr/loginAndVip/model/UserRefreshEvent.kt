package com.welviren.tiaoselr.loginAndVip.model

//刷新个人信息
class UserRefreshEvent {
}
