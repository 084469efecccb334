/*
 * Holds one merchant's fields as mutable properties; only pk sits in the constructor, so
 * data-class equals and hashCode compare pk alone, and copy keeps only pk.
 */
package com.android.mileslife.model.entity

/**商家姓名，标签等*/
data class Merchant(val pk: Int) {
    var category: Int = 0
    var lat: Double = 0.0
    var lng: Double = 0.0
    var count:String? = null
    var front_image:String? = null
    var name:String? = null
    var biz_area:String? = null
    var flavor:String? = null
    var has_multiple:Boolean = false
    var avg_price:Int = 0
    var pay_ratio:Double = 0.toDouble()
    var address:String? = null
    var tel:String? = null
    var distance:String? = null
    var currency:String? = null
    var symbol:String? = null
    var code:String? = null
    var unit:String? = null
    var showHeader = false
}
