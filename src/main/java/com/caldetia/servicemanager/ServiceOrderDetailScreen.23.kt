package com.caldetia.servicemanager

import android.content.Context
import android.graphics.Color
import android.os.AsyncTask
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import org.json.JSONObject

class ServiceOrderDetailScreen : ServiceOrderBase(){

    private var vi: LayoutInflater? = null
    private var serviceOrderId: String? = null
    private lateinit var customProgressDialog: CustomProgressDialog


    /**
     * Drop-down rows that mark the chosen entry with a tick and a blue background and copy the
     * choice into the returncode spinner.
     */
    inner class CodDropDownAdapter(
        context: Context?,
        textViewResourceId: Int,
        var items: MutableList<String>,
        var selectedItem: Int,
        var returncode: Spinner,
        var list: Array<String>?
    ) :
        ArrayAdapter<String>(context!!, textViewResourceId, items), View.OnClickListener {
        /**
         * The count follows the items property, not the list given to the ArrayAdapter
         * constructor, because refresh and row clicks replace items.
         */
        override fun getCount(): Int {
            return items.size
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView

            if (convertView == null) {
                val vi =
                    this@ServiceOrderDetailScreen.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                convertView = vi.inflate(R.layout.custom_dropdown_dialog_row, null)
            }
            val mTextView =
                convertView!!.findViewById<View>(R.id.idEditText) as TextView
            mTextView.text = items[position]
            mTextView.visibility = View.VISIBLE

            // 10 dp of side padding in pixels, e.g. 20 px at a density of 2.0.
            val pixels = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                10F,
                this@ServiceOrderDetailScreen.resources.displayMetrics
            ).toInt()
            mTextView.setOnClickListener {
                // selectedItem is a position in the current items and is handed to the spinner as
                // is, so both must list entries in the same order.
                selectedItem = position
                // In right-to-left layouts the tick goes on the left, which is the end side there.
                if(Utils.isRightToLeft()) {
                    mTextView.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.tick_mark,
                            0,
                            0,
                            0
                    );
                }
                else{
                    mTextView.setCompoundDrawablesWithIntrinsicBounds(
                            0,
                            0,
                            R.drawable.tick_mark,
                            0
                    );
                }
                mTextView.setTextColor(Color.parseColor("#ffffff"))
                mTextView.setBackgroundResource(R.drawable.custom_dropdown_blue_rounded)
                mTextView.setPadding(pixels,0,pixels,0)
                returncode.setSelection(selectedItem)
                // After a pick, the shown items are replaced by a fresh copy of list, so a set
                // passed in through refresh gives way to the full array again.
                items = list?.toMutableList() as ArrayList<String>
                notifyDataSetChanged()
            }
            // A value of -1 means nothing is chosen yet, so row styling is left unchanged.
            if (selectedItem != -1) {
                if (selectedItem == position) {
                    if(Utils.isRightToLeft()) {
                        mTextView.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.tick_mark,
                                0,
                                0,
                                0
                        );
                    }
                    else{
                        mTextView.setCompoundDrawablesWithIntrinsicBounds(
                                0,
                                0,
                                R.drawable.tick_mark,
                                0
                        );
                    }
                    mTextView.setTextColor(Color.parseColor("#ffffff"))
                    mTextView.setBackgroundResource(R.drawable.custom_dropdown_blue_rounded)
                    mTextView.setPadding(pixels,0,pixels,0)
                    mTextView.invalidate();
                    mTextView.refreshDrawableState();
                    notifyDataSetChanged()

                } else {
                    mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    mTextView.setTextColor(Color.parseColor("#1a1d22"))
                    mTextView.setBackgroundResource(R.drawable.custom_dropdown_white_rounded)
                    mTextView.setPadding(pixels,0,pixels,0)
                    mTextView.invalidate();
                    mTextView.refreshDrawableState();
                    notifyDataSetChanged()

                }
            }

            return convertView

        }

        fun refresh(items: MutableList<String>) {
            this.items = items
            notifyDataSetChanged()
        }

        override fun onClick(view: View) {
        }


    }
    /**
     * Creates an upcoming order on a background thread while a progress dialog is shown.
     */
    inner class CreateUpcomingOrderAsyncTask(
            var context: Context, var serviceOrderId: String?,
            var timeWindow: String? , var ruleId: Int?,var overrideId: String?
    ) : AsyncTask<String, Void, String>() {
        override fun doInBackground(vararg params: String?): String {
            return RemoteAPI(context).createUpcomingOrder(serviceOrderId,timeWindow,ruleId,overrideId)
        }

        override fun onPreExecute() {

            customProgressDialog.start(getString(R.string.please_wait_text))

        }

        override fun onPostExecute(result: String?) {
            try {
                // The dialog is stopped before parsing, so it closes even when the result is not
                // valid JSON.
                customProgressDialog.stop()

                // A null or malformed result throws here and is only logged, with no toast and no
                // reload.
                val json = JSONObject(result)
                // Only a response with a note shows a message and reloads the upcoming orders
                // list.
                if(json.has("note")){
                    val note = json.getString("note")
                    Toast.makeText(
                            this@ServiceOrderDetailScreen,
                            note,
                            Toast.LENGTH_SHORT
                    ).show()
                    callUpcomingOrdersAPI()
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
    companion object

    private inner class CustomVariableAdapter(
        context: Context,
        textViewResourceId: Int
    ) : ArrayAdapter<Void>(context, textViewResourceId) {
        private var vi: LayoutInflater
        var mContext: Context

        init {
            // The inflater comes from the enclosing screen, not from the context argument.
            vi = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            this.mContext = context
        }

        // View types: 1 text field, 2 drop-down, 3 radio list, 0 no view needed
        override fun getItemViewType(position: Int): Int {


            // Matching ignores case, and a null field or field type gives type 0.
            if (serviceOrder?.combinedCustomFieldArrayList?.get(position)?.field_type.equals(
                    "StringField",
                    true
                )
            ) {
                return 1
            } else if (serviceOrder?.combinedCustomFieldArrayList?.get(position)?.field_type.equals(
                    "DropDownField",
                    true
                )
            ) {
                return 2
            }  else if (serviceOrder?.combinedCustomFieldArrayList?.get(position)?.field_type.equals(
                    "RadioButtonField",
                    true
                )
            ) {
                return 3
            } else {
                return 0
            }
        }


        /**
         * Gives 0 rows when there is no service order or it has no custom fields.
         */
        override fun getCount(): Int {
            val serviceOrder = serviceOrder
            if (serviceOrder != null) {
                val combinedCustomFieldArrayList = serviceOrder.combinedCustomFieldArrayList
                if (combinedCustomFieldArrayList != null) {
                        return combinedCustomFieldArrayList.size

                }
                else {
                    return 0
                }
            }
            else {
                return 0
            }
        }

    }

}
