/*
 * Wraps the Room DAO for edited service-order line items so that callers get plain blocking calls.
 * Every method gets the application context from CacheData, gets the DAO from AppDatabase, and
 * runs the DAO call on Dispatchers.IO inside runBlocking, so the calling thread waits until the
 * database work has finished. Writes copy fields from a LineItemEditModel into a
 * ServiceOrderLineItemEdit entity. Reads copy entity rows back into new models. A null key makes a
 * method do nothing, or return an empty list, without querying.
 */
package com.caldetia.servicemanager.room.dataAccess

import android.content.Context
import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.model.LineItemEditModel
import com.caldetia.servicemanager.room.AppDatabase
import com.caldetia.servicemanager.room.dao.ServiceOrderLineItemEditDao
import com.caldetia.servicemanager.room.entity.ServiceOrderLineItemEdit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Holds no state of its own; each call looks up the DAO again, so the methods can be called in any
 * order.
 */
object ServiceOrderLineItemEditDataAccess {
    /**
     * Copies seven fields from the model into a new entity; id is not copied, so the entity keeps
     * whatever id its constructor gives it.
     */
    fun insertEditLineItem(lineItemEditModel: LineItemEditModel) {
        val context: Context = CacheData.getInstance().applicationContext
        val db: ServiceOrderLineItemEditDao =
            AppDatabase.getInstance(context).serviceOrderLineItemEditDao()
        // runBlocking waits for the launched child, so the row is written when this returns, and
        // an exception from the insert is rethrown here.
        runBlocking {
            launch(Dispatchers.IO) {
                val serviceOrderEdit = ServiceOrderLineItemEdit()
                serviceOrderEdit.apply {
                    line_item_id = lineItemEditModel.line_item_id
                    order_id = lineItemEditModel.order_id
                    order_number = lineItemEditModel.order_number
                    return_code = lineItemEditModel.return_code
                    checked_quantity = lineItemEditModel.checked_quantity
                    delivered_quantity = lineItemEditModel.delivered_quantity
                    description = lineItemEditModel.description

                }
                db.insertEditLineItem(serviceOrderEdit)
            }
        }
    }

    /**
     * Only fields of model reach the DAO, and the values are passed by position, so their order
     * must match the DAO's parameter order; description comes before deliveredQuantity.
     */
    fun updateId_LineItem(item_id: String?, model: LineItemEditModel) {
        val context: Context = CacheData.getInstance().applicationContext
        val db: ServiceOrderLineItemEditDao =
            AppDatabase.getInstance(context).serviceOrderLineItemEditDao()
        runBlocking {
            // If any field is null, the chain stops without an update or an error, so callers
            // cannot tell a skipped update from a done one.
            launch(Dispatchers.IO) {
                // The update runs only when every field is present
                model.line_item_id?.let { lineItemId ->
                    model.order_id?.let { orderId ->
                        model.order_number?.let { orderNumber ->
                            model.return_code?.let { returnCode ->
                                model.checked_quantity?.let { checkedQuantity ->
                                    model.description?.let { description ->
                                        model.delivered_quantity?.let { deliveredQuantity ->
                                            db.updateIdLineItem(
                                                lineItemId,
                                                orderId,
                                                orderNumber,
                                                returnCode,
                                                checkedQuantity,
                                                description,
                                                deliveredQuantity
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes every edit row through the DAO and blocks until that has finished.
     */
    fun deleteAll (){
        val context: Context = CacheData.getInstance().applicationContext
        val db: ServiceOrderLineItemEditDao =
            AppDatabase.getInstance(context).serviceOrderLineItemEditDao()
        runBlocking {
            launch(Dispatchers.IO) {
                db.deleteAll()
            }
        }
    }

    fun deleteByOrderId (orderId: String?){
        val context: Context = CacheData.getInstance().applicationContext
        val db: ServiceOrderLineItemEditDao =
            AppDatabase.getInstance(context).serviceOrderLineItemEditDao()
        // A null orderId skips the database entirely; the DAO is still looked up before the check.
        if (orderId != null) {
            runBlocking {
                launch(Dispatchers.IO) {
                    db.deleteByOrderId(orderId)
                }
            }
        }
    }

    /**
     * Never returns null: a null order_id, or an order with no edit rows, gives an empty list.
     */
    fun getEditedItemsByOrderId(order_id: String?): ArrayList<LineItemEditModel> {
        val context: Context = CacheData.getInstance().applicationContext
        val db: ServiceOrderLineItemEditDao =
            AppDatabase.getInstance(context).serviceOrderLineItemEditDao()
        // Assigned only inside the non-null branch and read only after job.await(), so it is never
        // read before it is set.
        lateinit var serviceOrderLineItemEditList: List<ServiceOrderLineItemEdit>

        var lineItemList = ArrayList<LineItemEditModel>()
        if (order_id != null) {
            runBlocking {
                val job = async(Dispatchers.IO) {
                    db.getEditedItemsByOrderId(order_id)
                }
                // The query must finish before mapping starts, because the mapping reads this
                // list.
                serviceOrderLineItemEditList = job.await()
                // Only this one coroutine appends to lineItemList, and mapping.await() below keeps
                // the method from returning before the mapping finishes.
                val mapping = async(Dispatchers.IO) {
                    serviceOrderLineItemEditList.forEach {
                        // Unlike the insert path, id is copied too, so a row with id 5 yields a
                        // model whose id is 5.
                        val lineItemEditModel: LineItemEditModel = LineItemEditModel()
                        lineItemEditModel.apply {
                            id = it.id
                            line_item_id = it.line_item_id
                            // The method parameter order_id shadows the model's property inside
                            // apply, so without this the assignment would target the read-only
                            // parameter and fail to compile.
                            this.order_id = it.order_id
                            order_number = it.order_number
                            return_code = it.return_code
                            checked_quantity = it.checked_quantity
                            delivered_quantity = it.delivered_quantity
                            description = it.description
                        }
                        lineItemList.add(lineItemEditModel)
                    }
                }
                mapping.await()
            }
        }

        // Rows keep the order the DAO returned them in.
        return lineItemList
    }

    /**
     * Works like getEditedItemsByOrderId but filters by line item; a null line_item_id returns an
     * empty list.
     */
    fun getEditedItemsByLineItemId(line_item_id: String?): ArrayList<LineItemEditModel> {
        val context: Context = CacheData.getInstance().applicationContext
        val db: ServiceOrderLineItemEditDao =
            AppDatabase.getInstance(context).serviceOrderLineItemEditDao()
        lateinit var serviceOrderLineItemEditList: List<ServiceOrderLineItemEdit>

        var lineItemList = ArrayList<LineItemEditModel>()
        if (line_item_id != null) {
            runBlocking {
                val job = async(Dispatchers.IO) {
                    db.getEditedItemsByLineItemId(line_item_id)
                }
                // The lookup must be awaited before mapping, because the mapping coroutine reads
                // this list.
                serviceOrderLineItemEditList = job.await()
                val mapping = async(Dispatchers.IO) {
                    serviceOrderLineItemEditList.forEach {
                        val lineItemEditModel: LineItemEditModel = LineItemEditModel()
                        lineItemEditModel.apply {
                            id = it.id
                            // The method parameter line_item_id shadows the property here, so this
                            // is needed to assign the model's field.
                            this.line_item_id = it.line_item_id
                            order_id = it.order_id
                            order_number = it.order_number
                            return_code = it.return_code
                            checked_quantity = it.checked_quantity
                            delivered_quantity = it.delivered_quantity
                            description = it.description
                        }
                        lineItemList.add(lineItemEditModel)
                    }
                }
                // Waiting here keeps the method from returning while the list is still being
                // filled.
                mapping.await()
            }
        }

        // Holds one model per returned row, in DAO order.
        return lineItemList
    }
}
