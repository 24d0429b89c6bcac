/*
 * An empty class with no fields, so an instance carries only its type.
 */
package com.welviren.tiaoselr.loginAndVip.model

class UserEvent constructor() {
}
