package com.caldetia.servicemanager

import com.journeyapps.barcodescanner.CaptureActivity

/** The barcode capture screen that the app's IntentIntegrator scans start: zxing's capture screen. */
class CustomScannerActivity : CaptureActivity()
