/*
 * Checks a service IP for the input screen: blank input gets a toast, otherwise the flow from
 * AppRepository.checkIp is collected and each value is re-emitted on ipResult, which the activity
 * watches to close itself.
 */
package com.android.smartparking.ipinput

import androidx.lifecycle.viewModelScope
import com.android.common.R
import com.android.common.repository.AppRepository
import com.android.common.utils.AppUtil
import com.android.common.utils.getAString
import com.android.common.viewmodel.EmptyViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.catch

class IpInputVM : EmptyViewModel() {
    /**
     * This flow has no replay, so values emitted while nobody collects are lost.
     */
    val ipResult = MutableSharedFlow<Int>()

    fun checkIp(ip: String) {
        if (ip.trim().isEmpty()) {
            AppUtil.toastS(getAString(R.string.invalid_ip))
            return
        }

        viewModelScope.launch {
            AppRepository.checkIp(ip)
                .catch {
                    // Only RuntimeException messages are toasted; other errors and null messages
                    // end the flow silently.
                    if (it is RuntimeException) {
                        withContext(Dispatchers.Main) {
                            AppUtil.toastS(it.message ?: return@withContext)
                        }
                    }
                }
                .collect {
                    ipResult.emit(it)
                }
        }
    }
}
