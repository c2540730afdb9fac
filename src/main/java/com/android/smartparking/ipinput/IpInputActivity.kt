/*
 * Screen for entering the service IP: it prefills the stored value, passes the trimmed text to
 * IpInputVM on button press, and finishes once the view model emits a result.
 */
package com.android.smartparking.ipinput

import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.android.common.activity.BaseActivity
import com.android.common.config.Config
import com.android.common.utils.getMMString
import com.android.smartparking.databinding.ActivityIpinputBinding
import kotlinx.coroutines.launch

/**
 * ServiceIP输入页面
 */
class IpInputActivity : BaseActivity() {
    /**
     * Inflating also sets the content view, so the layout appears on first access, which is the
     * prefill in initData.
     */
    private val vb: ActivityIpinputBinding by lazy {
        ActivityIpinputBinding.inflate(layoutInflater).apply {
            setContentView(this.root)
        }
    }

    val vm: IpInputVM by viewModels()

    override fun initData(savedInstanceState: Bundle?) {
        lifecycleScope.launchWhenStarted {
            launch {
                // Any emitted value closes the screen, and the value itself is ignored.
                vm.ipResult.collect {
                    finish()
                }
            }
        }

        vb.editIp.setText(getMMString(Config.SP_SERVICE_IP))
        vb.btnIpOk.setOnClickListener {
            vm.checkIp(vb.editIp.text.toString().trim())
        }

    }
}
