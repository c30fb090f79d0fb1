/*
 * Holds the description, SKU number and category of one line item, each set once through the
 * constructor.
 */
package com.caldetia.servicemanager.model

class SearchLineItemModel(description: String, sku_number: String, category: String) {

    var description: String
    var sku_number: String
    var category: String

    init {
        this.description = description
        this.sku_number = sku_number
        this.category = category
    }
}
