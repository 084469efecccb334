/*
 * Connects a map screen to its model. Building the presenter registers it with the view. Header
 * and list items are read straight from the model. Loading local food asks the model for data
 * through a callback and forwards either the result or a network error to the view.
 */
package com.android.mileslife.presenter.impl

import com.android.mileslife.contract.IMapContract
import com.android.mileslife.model.IMapModel
import com.android.mileslife.model.entity.MapBean
import com.android.mileslife.model.entity.MapParam
import com.android.mileslife.model.entity.Merchant
import com.android.mileslife.model.impl.MapModelImpl

class MapPresenter private constructor(

        private var iMapModel: IMapModel,
        private var iMapView: IMapContract.View): IMapContract.Presenter {

    /**
     * Registering here gives the view its presenter as soon as one is built, before any other call
     * can reach it.
     */
    init {
        this.iMapView.setPresenter(this)
    }

    companion object {
        /**
         * The new instance is not returned; it stays reachable through the reference the view
         * received in init.
         */
        fun create(model: MapModelImpl, view: IMapContract.View) {
            MapPresenter(model, view)
        }
    }

    override fun start() {
        iMapView.start()
    }

    override fun header(): Merchant {
        return iMapModel.getHeaderItem()
    }

    override fun items(): List<Merchant> {
        return iMapModel.getCollection()
    }

    override fun loadAllType() {
        TODO("not implemented")
    }

    override fun loadFoodType() {
        TODO("not implemented")
    }

    override fun loadSpaType() {
        TODO("not implemented")
    }

    override fun loadPlayType() {
        TODO("not implemented")
    }

    override fun loadHotelType() {
        TODO("not implemented")
    }

    override fun loadItemDetail() {
        TODO("not implemented")
    }

    override fun loadLocalFood(param: MapParam) {
        subLoadLocalFood(param)
    }

    /**
     * On success the whole MapBean goes to the view; on failure the network error is shown
     * whatever isError holds.
     */
    fun subLoadLocalFood(param: MapParam) {
        iMapModel.getFoods(param, object: IMapModel.ICallback {
            override fun onSuccess(bean: MapBean) {
                iMapView.showLocalFood(bean)
            }

            override fun onFailure(isError: Boolean) {
                iMapView.showNetError()
            }
        })
    }
}
