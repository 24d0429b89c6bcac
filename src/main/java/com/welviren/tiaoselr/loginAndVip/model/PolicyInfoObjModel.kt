/*
 * Holds a page URL and an id; toString prints only pageUrl.
 */
package com.welviren.tiaoselr.loginAndVip.model

class PolicyInfoObjModel {
    public var pageUrl: String = ""
    var id = 0

    override fun toString(): String {
        return "PolicyInfoObjModel(pageUrl='$pageUrl')"
    }
}
