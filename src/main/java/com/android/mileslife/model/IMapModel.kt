/*
 * Declares the merchant data source: getFoods answers asynchronously through ICallback, while the
 * two getters return state that is already loaded.
 */
package com.android.mileslife.model

import com.android.mileslife.model.entity.MapBean
import com.android.mileslife.model.entity.MapParam
import com.android.mileslife.model.entity.Merchant

interface IMapModel {

    interface ICallback {

        fun onSuccess(bean: MapBean)

        fun onFailure(isError: Boolean)
    }

    /**请求美食*/
    fun getFoods(param: MapParam, callback: ICallback)

    fun getCollection(): List<Merchant>

    fun getHeaderItem(): Merchant
}
