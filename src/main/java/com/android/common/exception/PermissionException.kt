/*
 * Unchecked exception that carries a list of permission names.
 */
package com.android.common.exception

class PermissionException(val list: List<String>): RuntimeException() {
}
