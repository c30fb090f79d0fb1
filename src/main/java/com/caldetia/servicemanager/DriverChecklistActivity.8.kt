package com.caldetia.servicemanager

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.AdView
import com.google.android.gms.common.api.CommonStatusCodes
import com.caldetia.servicemanager.databinding.CheckOutOrderActivityBinding
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderItems
import com.caldetia.servicemanager.model.ServiceOrderManager
import java.util.Locale

class DriverChecklistActivity  : BaseActivity() {
    private var res: Resources?=null

    var serviceOrder: ServiceOrder? = null
    private var _binding: CheckOutOrderActivityBinding?=null
    /**
     * Throws if used while _binding is null.
     */
    private val binding get() = _binding!!
    private var serviceOrderManager: ServiceOrderManager? = null
    private var serviceOrderId: String? = null
    private var image_notification_text: TextView? = null
    var adView: AdView? = null
    var momentName = ""
    var returnCodeRequired = false  //to determine if reason code should be asked
    var autoResolve = false  //to determine if discrepancies can be auto resolved when driver's data is submitted

    /**
     * Reload localized resources so res strings follow the app language held in cacheData, not the
     * system locale.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig != null) {
            res=getLocalizedResources(this.applicationContext, Locale(cacheData.appLanguage))
        }
    }
   companion object{
       private val IMAGE_DIRECTORY = "/DigitalSignature"
       private val MY_SIGNATURE_REQUEST = 101
       val MY_PRINT_REQUEST = 102
   }
    /**
     * Builds the edit dialog for one line item of the order: count stepper, driver notes, return
     * code and photos.
     */
    inner class CheckedQuantityClickListener(
        private val item_id: String, serviceOrder: ServiceOrder?
    ) : View.OnClickListener {
        private val serviceOrder: ServiceOrder?
        init {
            this.serviceOrder = serviceOrder
        }
        override fun onClick(v: View) {
            addNotesButtonClicked(v.context, item_id)
        }
        fun addNotesButtonClicked(context: Context?,item_id: String) {
            // A null order id becomes the string "null" here, not null.
            serviceOrderId = (serviceOrder?.id).toString()
            val driverChecklistItems =
                serviceOrderManager?.fetchDriverChecklistFromBuffer(serviceOrder?.id) as ArrayList<ServiceOrderItems>
            val dialogs = Dialog(context!!, R.style.CustomDialogTheme)
            dialogs.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialogs.setContentView(R.layout.lineitemsedit_new)
            dialogs.setCancelable(true)
            val positiveButton = dialogs.findViewById<Button>(R.id.positiveButton)
            val negativeButton = dialogs.findViewById<Button>(R.id.negativeButton)
            val returnCode = dialogs.findViewById<TextView>(R.id.return_code_required)
            returnCode.text = resources.getString(R.string.return_code_required_checklist)
            val tv_qtyText = dialogs.findViewById<TextView>(R.id.qtyText)
            val text = dialogs.findViewById<TextView>(R.id.descriptionText)
            val et_checkedQty = dialogs.findViewById<EditText>(R.id.actualQtyText1)
            val notesEditText = dialogs.findViewById<EditText>(R.id.notesEditText)
            val increment_image = dialogs.findViewById<FrameLayout>(R.id.increment_image)
            val decrement_image = dialogs.findViewById<FrameLayout>(R.id.decrement_image)
            val returnCode_spinner = dialogs.findViewById<Spinner>(R.id.returnCode)
            val spinner_layout = dialogs.findViewById<FrameLayout>(R.id.spinnerframe)
            val error_layout = dialogs.findViewById<View>(R.id.error_returncode_layout) as LinearLayout
            val spinnerTv = dialogs.findViewById<TextView>(R.id.textviewSpinner)
            val returnCodeContainer = dialogs.findViewById<LinearLayout>(R.id.returnCodeContainer)
            val close_btn = dialogs.findViewById<ImageButton>(R.id.close_btn)
            val today = serviceOrder?.getLineItemById(item_id)

            val imageButton = dialogs.findViewById<Button>(R.id.image_button)
            val lineItemNotesLayout = dialogs.findViewById<View>(R.id.notes_layout) as LinearLayout
            val framelayoutForImages = dialogs.findViewById<View>(R.id.imagesFrameLayout) as LinearLayout
            image_notification_text =
                dialogs.findViewById<TextView>(R.id.imagesToSendTxt)
            image_notification_text?.visibility = View.GONE
            // The image key is item_id + description. It must match the "item" extra sent to the
            // camera screen, or counts won't find the photos.
            val imageCount = hasImage((today?.item_id + today?.description), serviceOrder)
            if (imageCount > 0) {
                image_notification_text?.visibility = View.VISIBLE
                image_notification_text?.setText(
                    resources.getString(
                        R.string.images_to_send,
                        imageCount
                    )
                )
            }

            // This snapshot is taken before any edit, because increment, decrement and save all
            // change today directly. It throws if the line item or its checkedQuantity is null.
            val checkedQuantityObt = today?.checkedQuantity!!
            if (notesEditText != null) {
                if (today?.driverNotes != null) {
                    // Stored notes hold <br /> / <br/> / <br> line breaks. They become newlines
                    // here so the text field shows real lines.
                    val html_string = today?.driverNotes?.replace(("<br />").toRegex(), "\n")
                    val html_string1 = html_string?.replace(("<br/>").toRegex(), "\n")
                    val html_string2 = html_string1?.replace(("<br>").toRegex(), "\n")
                    notesEditText.setText(html_string2)
                }
            }
                                      // Show the saved return code in black when present. A null
                                      // or empty code shows the prompt instead.
                                      if (today?.driverReturnCode != null) {
                                          if ((today?.driverReturnCode?.length ?: 0) > 0) {
                                              spinnerTv.setText(today?.driverReturnCode)
                                              spinnerTv.setTextColor(Color.parseColor("#000000"))
                                          } else {
                                              spinnerTv.setText(res?.getString(R.string.prompt_return))
                                          }
                                      } else {
                                          spinnerTv.setText(res?.getString(R.string.prompt_return))
                                      }
            // String concatenation shows "null" when the value is missing, rather than throwing.
            tv_qtyText.text = "" + today?.quantity
            et_checkedQty.setText("" + today?.checkedQuantity)
            et_checkedQty.addTextChangedListener(
                object : TextWatcher {

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    // Non-numeric text, including an empty field, throws inside the parse. The
                    // catch only logs it.
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        try {
                            if ((Integer.valueOf(s.toString()) < 0)) {
                            } else if (Integer.parseInt(s.toString()) > today?.quantity!!) {
                            } else if (s.toString().equals("")) {
                                et_checkedQty!!.removeTextChangedListener(this)
                                et_checkedQty.setSelection(et_checkedQty.getText().length)
                                et_checkedQty.addTextChangedListener(this)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun afterTextChanged(s: Editable?) {
                    }
                }
            )
            // The description may contain HTML markup, so it is rendered rather than shown raw.
            val str_desc = Html.fromHtml(today?.description)
            val serial_number = today?.serial_number
            text.text = "$str_desc $serial_number"

            val returnCodeValues = (applicationContext as CacheData).returnCodeValues
            var items:Array<String>? = null
            // With no configured codes the whole return-code block is hidden and the spinner frame
            // is never wired.
            if (returnCodeValues == null || returnCodeValues.length == 0) {
                returnCodeContainer.visibility = LinearLayout.GONE
            } else if (returnCodeValues.length > 0) {
                returnCodeContainer.visibility = LinearLayout.VISIBLE
                // "None" is put first, so stored codes are looked up at their position after it.
                items = (("None||$returnCodeValues").split(
                    "||"
                ).toTypedArray())
                // The picker writes its choice into today.driverReturnCode and spinnerTv, which
                // the save reads back.
                spinner_layout.setOnClickListener { addNotesButtonClicked(this@DriverChecklistActivity,spinnerTv, returnCode_spinner, today,error_layout,returnCodeContainer,lineItemNotesLayout,it) }
            }

            // The stored code is preselected only for items with a driver discrepancy. A code not
            // in the list leaves the prompt shown.
            if (items != null && today != null && today.hasDriverDiscrepancy()) {
                val position=items.indexOf(today.driverReturnCode)
                if (position > -1) {
                    returnCode_spinner.setSelection(position)
                    spinnerTv?.setText(items[position].toString())
                }
            }
            // The buffered copy of this item takes priority for the spinner selection. Notes are
            // still refilled from today.
            for (item in driverChecklistItems) {
                if (today?.item_id.equals(item.item_id, ignoreCase = true)) {
                    if (items != null && item.driverReturnCode != null && item.driverReturnCode?.length!! > 0) {
                        val itemPosition=items.indexOf(item.driverReturnCode)
                        if (itemPosition > -1) {
                            returnCode_spinner.setSelection(itemPosition)
                        }
                    }
                    val html_string = today?.driverNotes?.replace(("<br />").toRegex(), "\n")?.replace(("<br/>").toRegex(), "\n")?.replace(
                        ("<br>").toRegex(), "\n"
                    )
                    notesEditText?.setText(html_string)
                }
            }

            notesEditText.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            }
            positiveButton.setOnClickListener(View.OnClickListener {
                addNotesButtonClicked(et_checkedQty, notesEditText, today,dialogs,
                    returnCodeValues,spinnerTv,this,item_id,
                    error_layout,returnCode_spinner,it)
            })
            negativeButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Cancelling undoes any stepper changes already written into today. Notes and
                    // return code are not restored here.
                    today?.checkedQuantity=checkedQuantityObt
                    Utils.hideKeyboardEdittext(this@DriverChecklistActivity, notesEditText!!)
                    dialogs.cancel()
                }
            })
            close_btn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Same restore as cancel, so closing with the X never keeps a changed count.
                    today?.checkedQuantity=checkedQuantityObt
                    Utils.hideKeyboardEdittext(this@DriverChecklistActivity, notesEditText!!)
                    dialogs.dismiss()
                }
            })
            if (notesEditText != null){
                notesEditText.setOnTouchListener(object : View.OnTouchListener {
                    override fun onTouch(v: View, event: MotionEvent): Boolean {
                        notesEditText.isCursorVisible = true
                        notesEditText.background = resources.getDrawable(R.drawable.edittext_shape)
                        return false
                    }
                })
            }
            notesEditText.setOnEditorActionListener { v, actionId, event ->
                var handled = false
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    notesEditText.isCursorVisible = false
                    notesEditText.background = resources.getDrawable(R.drawable.lineitemeditbg)
                    Utils.hideKeyboardEdittext(this@DriverChecklistActivity, notesEditText!!)
                    handled = true
                }
                handled
            }
            increment_image.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    try {
                        // With quantity 0 the modulus would be 1 and the count would always be 0,
                        // so the buttons skip the change. A null quantity throws here, and the
                        // catch below logs it.
                        if (today?.quantity!! > 0) {
                            today?.checkedQuantity =
                                (today?.checkedQuantity!! + 1) % (today?.quantity!! + 1)
                            et_checkedQty.setText("" + today?.checkedQuantity)
                        }
                        val inputManager =
                            (application.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager)
                        inputManager.hideSoftInputFromWindow(notesEditText.windowToken, 0)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
            decrement_image.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    try {
                        if (today?.quantity!! > 0) {
                            today?.checkedQuantity =
                                (today?.quantity!! + today?.checkedQuantity!!) % (today?.quantity!! + 1)
                            et_checkedQty.setText("" + today?.checkedQuantity)
                        }
                        val inputManager =
                            (application.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager)
                        inputManager.hideSoftInputFromWindow(notesEditText.windowToken, 0)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })

            imageButton.setOnClickListener(View.OnClickListener {
                Utils.hideKeyboardEdittext(this@DriverChecklistActivity,notesEditText!!)
                var currentAPIVersion = 0
                currentAPIVersion = Build.VERSION.SDK_INT
                // From TIRAMISU on only the camera is requested. Below it, storage is checked
                // first, then camera. Each click asks for one missing permission and returns, so
                // the user taps again after granting.
                if (currentAPIVersion >= Build.VERSION_CODES.TIRAMISU) {
                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(
                            this@DriverChecklistActivity,
                            arrayOf(Manifest.permission.CAMERA),
                            120
                        )
                        return@OnClickListener
                    }
                } else {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(
                            this@DriverChecklistActivity,
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            119
                        )
                        return@OnClickListener
                    }
                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(
                            this@DriverChecklistActivity,
                            arrayOf(Manifest.permission.CAMERA),
                            120
                        )
                        return@OnClickListener
                    }
                }
                val cameraPhotoPackage = Intent("com.caldetia.servicemanager.camera_photo")
                cameraPhotoPackage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                cameraPhotoPackage.putExtra("order_id", serviceOrder?.id)
                cameraPhotoPackage.putExtra(
                    "lat",
                    (applicationContext as CacheData).latestLat
                )
                cameraPhotoPackage.putExtra(
                    "item",
                    today?.item_id + today?.description
                )
                cameraPhotoPackage.putExtra(
                    "lon",
                    (applicationContext as CacheData).latestLon
                )
                // CommonStatusCodes.SUCCESS is the request code here, so the result handler has to
                // match on that same value.
                startActivityForResult(
                    cameraPhotoPackage,
                    CommonStatusCodes.SUCCESS
                )
            })

            // This does the same as the image button, so tapping the images area also opens the
            // camera for this item.
            framelayoutForImages.setOnClickListener(View.OnClickListener {
                Utils.hideKeyboardEdittext(this@DriverChecklistActivity,notesEditText!!)
                var currentAPIVersion = 0
                currentAPIVersion = Build.VERSION.SDK_INT
                if (currentAPIVersion >= Build.VERSION_CODES.TIRAMISU) {
                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(
                            this@DriverChecklistActivity,
                            arrayOf(Manifest.permission.CAMERA),
                            120
                        )
                        return@OnClickListener
                    }
                } else {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(
                            this@DriverChecklistActivity,
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            119
                        )
                        return@OnClickListener
                    }
                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(
                            this@DriverChecklistActivity,
                            arrayOf(Manifest.permission.CAMERA),
                            120
                        )
                        return@OnClickListener
                    }
                }
                val cameraPhotoPackage = Intent("com.caldetia.servicemanager.camera_photo")
                cameraPhotoPackage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                cameraPhotoPackage.putExtra("order_id", serviceOrder?.id)
                cameraPhotoPackage.putExtra(
                    "lat",
                    (applicationContext as CacheData).latestLat
                )
                cameraPhotoPackage.putExtra(
                    "item",
                    today?.item_id + today?.description
                )
                cameraPhotoPackage.putExtra(
                    "lon",
                    (applicationContext as CacheData).latestLon
                )
                startActivityForResult(
                    cameraPhotoPackage,
                    CommonStatusCodes.SUCCESS
                )
            })

            // Keep the soft keyboard hidden while the dialog is shown.
            val window = dialogs.window
            window?.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
            )
            // Display the dialog
            dialogs.show()
        }



        /**
         * Validates and saves the edited line item into the driver checklist buffer, then closes
         * the dialog. Any failure is reported through Utils and leaves the dialog open.
         */
        @SuppressLint("ClickableViewAccessibility")
        @RequiresApi(Build.VERSION_CODES.KITKAT)
        private fun addNotesButtonClicked(
            et_checkedQty: EditText, notesEditText: EditText?, today: ServiceOrderItems?,
            dialog: Dialog, returnCodeValues: String?,spinnerTv: TextView,
            item: CheckedQuantityClickListener,item_id: String,error_layout : LinearLayout,returnCode_spinner : Spinner, it: View,
        ) {
            var notes: String? = null
            if (et_checkedQty != null) {
                Utils.hideKeyboardEdittext(this@DriverChecklistActivity, et_checkedQty)
            }
            try {
                if (notesEditText != null) {
                    Utils.hideKeyboardEdittext(this@DriverChecklistActivity, notesEditText)
                }
                // && binds tighter than ||. The edits are processed when the count differs from
                // quantity, or when it matches but a return code is set. Otherwise only the buffer
                // insert and close below run.
                if(today!=null) if (today.checkedQuantity != today.quantity || today.checkedQuantity == today.quantity && today.driverReturnCode != null){
                    //Return code mandatory check - start
                    if (returnCodeValues != null) {
                        // When return codes are configured and none is chosen, the error row shows
                        // and the notes are tinted red. The return keeps the dialog open, so
                        // nothing is saved. The spinner is only opened programmatically when
                        // BLUETOOTH_CONNECT is granted.
                        if (returnCodeValues.length > 0
                            && (today?.driverReturnCode == null || today?.driverReturnCode.isNullOrEmpty())
                        ) {
                            error_layout.visibility = View.VISIBLE
                            notesEditText?.background?.setTint(Color.RED)
                            if (ActivityCompat.checkSelfPermission(
                                    this@DriverChecklistActivity,
                                    Manifest.permission.BLUETOOTH_CONNECT
                                ) != PackageManager.PERMISSION_GRANTED
                            ) {
                                return
                            }
                            returnCode_spinner?.performClick()
                            return
                        } else {
                            error_layout.visibility = View.GONE
                            notesEditText?.background = notesEditText?.background
                        }
                    } else {
                        error_layout.visibility = View.GONE
                        notesEditText?.background = notesEditText?.background
                    }
                    //Return code mandatory check - end

                    if ((notesEditText?.text?.trim()?.length!! > 0)
                        or (today?.checkedQuantity != today?.quantity)
                    ) {
                        // Notes are only taken when the description passes Utils.isValidString.
                        // Otherwise notes stays null and the first buffer write stores no notes.
                        if (!Utils.isValidString(today.description)) {
                            val errorStr = " "
                        } else {
                            notes = notesEditText.text.toString()
                        }
                        // Save the driver checklist even when only notes are added
                        // store the return code into buffer table
                        if (!spinnerTv?.text.isNullOrEmpty()) {
                            // The spinner text is copied into returnCode only when it isn't
                            // "Return", the count matches quantity and tech notes exist.
                            if (!spinnerTv.text.equals("Return") &&  today?.checkedQuantity == today?.quantity && today?.isTechNotesAvail!!) {
                                today?.returnCode = spinnerTv?.text as String?
                            }
                        }
                        today?.setDriverNotes(notes)
                        // A non-numeric or empty count makes Integer.valueOf throw
                        // NumberFormatException. The outer catch reports it and the dialog stays
                        // open.
                        today?.setCheckedQuantity(Integer.valueOf(et_checkedQty.text.toString()))
                        today?.setReturnCode(spinnerTv?.text as String?)
                        // This first buffer write stores the raw notes. The escaped <br> form is
                        // set below, and the write after this block stores the final state.
                        serviceOrderManager?.insertDriverChecklistIntoBuffer( today,serviceOrder?.id)
                        // This inner try keeps a failure while updating the clicked view's icon
                        // from stopping the rest of the save.
                        try {
                            if (today?.quantity != today?.checkedQuantity) {
                                val imageviewHolder = arrayOfNulls<ImageView>(1)
                                imageviewHolder[0] = it as ImageView
                                var red_tick_highlight = ContextCompat
                                    .getDrawable(
                                        this@DriverChecklistActivity,
                                        R.drawable.green_star
                                    )

                                // set to right compound
                                imageviewHolder[0]?.setImageDrawable(
                                    red_tick_highlight
                                )
                                logger.debug(
                                    "DriverChecklistActivity onClick: checked vs original quantity " +
                                            today?.checkedQuantity + "notes " + notesEditText.text
                                )
                            }
                        } catch (npe: NullPointerException) {
                            Utils.noSuchServerThrow(
                                this@DriverChecklistActivity,
                                npe.message, logger
                            )
                        } catch (e: Exception) {
                            Utils.unhadledExceptions(
                                e.message, this@DriverChecklistActivity,
                                logger
                            )
                        }
                        // Newlines become <br> for storage, the reverse of the <br> to newline
                        // conversion done when the dialog opens.
                        val driverNotes: String = Utils.escapeHtmlTags(notesEditText?.text.toString().replace("\n","<br>"))
                        today?.setDriverNotes(driverNotes)
                        logger.debug("DriverChecklistAdapter View.${today?.driverNotes}")
                        // A driver return code listed under "ListOfReturnCode" forces the checked
                        // count to 0, whatever was entered.
                        val listOfReturnCodes = PropertyReader.getPropertyArray("ListOfReturnCode")
                        if(listOfReturnCodes?.contains(today?.driverReturnCode)!!){
                            today?.checkedQuantity = Integer.valueOf("0")
                        }else{
                            today?.checkedQuantity = Integer.valueOf(et_checkedQty.text.toString())
                        }
                        // The item is flagged for update after notes, count and return code are
                        // final.
                        today?.setShouldUpdate(true)
                        today?.setReturnCode(spinnerTv?.text as String?)
                    }
                }
                // This runs on every save path, including when nothing changed, so the buffer
                // always gets the current line item before the dialog closes.
                serviceOrderManager?.insertDriverChecklistIntoBuffer( today,serviceOrder?.id)
                if (dialog != null) {
                    Utils.hideKeyboardEdittext(this@DriverChecklistActivity, et_checkedQty)
                    dialog.cancel()
                }
            } catch (npe: NullPointerException) {
                Utils.noSuchServerThrow(this@DriverChecklistActivity, npe.message, logger)
            } catch (e: Exception) {
                Utils.unhadledExceptions(e.message, this@DriverChecklistActivity, logger)
            }
        }




        /**
         * Opens the return-code picker for one item. OK writes the choice to today and to
         * tv_reason, while cancel and close leave both unchanged.
         */
        @SuppressLint("ResourceType")
        private fun addNotesButtonClicked(context: Context, tv_reason: TextView, spinner: Spinner,
            today: ServiceOrderItems?, error_layout : LinearLayout, returnCodeContainer: LinearLayout,
            lineItemNotesLayout: LinearLayout, it: View) {
            val dialog = Dialog(context, R.style.CustomDialogTheme)
            dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            val layoutInflater = LayoutInflater.from(context)
            val dialogView: View = layoutInflater.inflate(R.layout.returncode_item, null)
            dialog.setContentView(dialogView)
            dialog.setCancelable(true)

            // Map the View components & adjust values.
            val spinner_layouts = dialog!!.findViewById<LinearLayout>(R.id.spinnerLayout)
            val title = dialog!!.findViewById<TextView>(R.id.title)
            val title_name = dialog!!.findViewById<TextView>(R.id.title_name)
            val et_notes = dialog!!.findViewById<EditText>(R.id.et_notes)
            val okbutton = dialog.findViewById<Button>(R.id.okbutton)
            val cancelButton = dialog.findViewById<Button>(R.id.negativeButton)
            val closeImageview = dialog.findViewById<ImageButton>(R.id.close_btn)
            title.setText(R.string.return_code)
            title_name.setText(today?.item_id+" - "+today?.description) //item_id and item description in the return code popup
            Constants.autoHide(et_notes)
            //set spinner starts
            val returnCodeValues = (applicationContext as CacheData).returnCodeValues

            // This dialog is reached only from the spinner frame, which is wired only when codes
            // were non-empty. A null value here throws at !!.
            if (returnCodeValues!!.isEmpty()) {
                spinner_layouts.visibility = View.GONE
            } else if (returnCodeValues.length > 0) {
                spinner_layouts.visibility = View.VISIBLE
                // Entries are separated by "||". Empty segments are dropped before the spinner is
                // built, e.g. "A||||B" splits to ["A", "", "B"] and temp becomes ["A", "B"].
                val items: Array<String>? = returnCodeValues.split("||").toTypedArray()
                val temp = ArrayList<String?>()
                for (j in items!!.indices) {
                    if (items[j].isNotEmpty()) {
                        temp.add(items[j])
                    }
                }

                if (items != null) {
                    //dynamic spinner for return code
                    Utils.setReturnCodeSpinner(temp,spinner,lineItemNotesLayout,context)
                }
                if (items != null && today != null && today.hasDriverDiscrepancy()) {
                    val position=items.indexOf(today.driverReturnCode)
                    if (position > -1) {
                        spinner.setSelection(position)
                        tv_reason?.setText(items[position].toString())
                    }
                }
            }
            if(okbutton != null){
                okbutton.setOnClickListener(object  : View.OnClickListener {
                    override fun onClick(v: View) {
                        // The error row is hidden only when a real code is picked, not the prompt
                        // entry.
                        if(spinner.selectedItem != resources.getString(R.string.prompt_return)){
                            error_layout.visibility = LinearLayout.GONE
                        }
                        tv_reason.text = spinner.selectedItem.toString() as CharSequence?
                        today?.driverReturnCode = if (spinner.selectedItem.toString().equals("NONE|",true))
                            ""
                        else
                            spinner.selectedItem.toString()
                        dialog.dismiss()
                    }
                })
            }
            if(cancelButton != null){
                cancelButton.setOnClickListener { dialog.cancel() }
            }
            if(closeImageview != null){
                closeImageview.setOnClickListener { dialog.dismiss() }
            }
            dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.BLACK))
            val window = dialog.window
            // Pan instead of resize so the picker layout keeps its size when the keyboard opens.
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            dialog.show()
        }
    }
}
