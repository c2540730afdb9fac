/*
 * Describes the type List<clz> as a ParameterizedType: its raw type is always List, its only type
 * argument is clz, and it has no owner type.
 */
package com.android.common.utils

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class ParameterizedTypeImpl (private val clz:Class<*>)  : ParameterizedType {

    override fun getActualTypeArguments(): Array<out Type>? {
        return arrayOf(clz);
    }

    override fun getOwnerType(): Type? {
        return null
    }

    override fun getRawType(): Type?  {
        return List::class.java
    }
}
