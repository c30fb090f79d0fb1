/*
 * Plain mutable holder for one buffered DVIR form record. It has no behaviour, and every String
 * field starts as null.
 */
package com.caldetia.servicemanager.model

class DVIRBufferFields
{
     var bufferType:String?=null
     var timestamp:String?=null
     var route_id:String?=null
     var serverValue:String?=null
     var formName:String?=null
     var formTemplateId:String?=null
     var imageIdInDevice:String?=null
     var location:String?=null
     var form_type:String?=null
}
