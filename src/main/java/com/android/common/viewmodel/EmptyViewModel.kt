/*
 * Abstract ViewModel base with no members, for subclasses that need none.
 */
package com.android.common.viewmodel

import androidx.lifecycle.ViewModel

abstract class EmptyViewModel : ViewModel() {
}
