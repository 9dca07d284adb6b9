/*
 * Declares an empty class with no fields or behaviour.
 */
package com.vellario.common.beans

class UnRegisterStatus {
}
