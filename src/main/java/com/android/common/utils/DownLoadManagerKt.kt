package com.android.common.utils
