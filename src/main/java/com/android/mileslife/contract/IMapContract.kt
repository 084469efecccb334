/*
 * Declares the view–presenter pair for a merchant map screen: the view exposes category switches
 * and a way to show a loaded MapBean, and the presenter exposes category loads, a parameterised
 * load, and access to the loaded merchant list and its header.
 */
package com.android.mileslife.contract

import com.android.mileslife.contract.base.IBaseP
import com.android.mileslife.contract.base.IBaseV
import com.android.mileslife.model.entity.MapBean
import com.android.mileslife.model.entity.MapParam
import com.android.mileslife.model.entity.Merchant

interface IMapContract {

    interface View: IBaseV<Presenter> {

        fun start()

        /**全部*/
        fun switchAll()

        /**美食*/
        fun switchFood()

        /**游玩*/
        fun switchPlay()

        /**酒店*/
        fun switchHotel()

        /**SPA*/
        fun switchSpa()

        /**显示商家信息*/
        fun showLocalFood(bean: MapBean)

        fun showItemDetail()
    }

    interface Presenter: IBaseP {

        fun loadLocalFood(param: MapParam)

        /**进入组件后数据*/
        fun items(): List<Merchant>

        /**商家列表页头部*/
        fun header(): Merchant

        /**商家详情*/
        fun loadItemDetail()

        fun loadAllType()

        fun loadFoodType()

        fun loadPlayType()

        fun loadHotelType()

        fun loadSpaType()
    }
}
