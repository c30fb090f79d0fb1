package com.caldetia.servicemanager.room;

import com.caldetia.servicemanager.room.dao.AdvanceFormBufferDao;
import com.caldetia.servicemanager.room.dao.AdvanceFormDao;
import com.caldetia.servicemanager.room.dao.AdvanceFormTagDao;
import com.caldetia.servicemanager.room.dao.CombinedCustomVariableBufferDao;
import com.caldetia.servicemanager.room.dao.DVIRAMBufferDao;
import com.caldetia.servicemanager.room.dao.DVIRAMTemplateDao;
import com.caldetia.servicemanager.room.dao.DVIRPMBufferDao;
import com.caldetia.servicemanager.room.dao.DVIRPMTemplateDao;
import com.caldetia.servicemanager.room.dao.DriverLogsBufferDao;
import com.caldetia.servicemanager.room.dao.DriverLogsCacheDao;
import com.caldetia.servicemanager.room.dao.DriverLogsEmailLaterBufferDao;
import com.caldetia.servicemanager.room.dao.EventStatusBufferDao;
import com.caldetia.servicemanager.room.dao.GpsArriveDepartBufferDao;
import com.caldetia.servicemanager.room.dao.GpsBufferDao;
import com.caldetia.servicemanager.room.dao.InstantMessageBufferDao;
import com.caldetia.servicemanager.room.dao.InstantMessageDao;
import com.caldetia.servicemanager.room.dao.MandatoryRouteBufferDao;
import com.caldetia.servicemanager.room.dao.MandatoryRouteDao;
import com.caldetia.servicemanager.room.dao.MobileStopDelayOptionDbDao;
import com.caldetia.servicemanager.room.dao.MultiRouteDao;
import com.caldetia.servicemanager.room.dao.NewLineItemBufferDao;
import com.caldetia.servicemanager.room.dao.PreferenceDao;
import com.caldetia.servicemanager.room.dao.RouteEventBufferDao;
import com.caldetia.servicemanager.room.dao.ScheduledStopDao;
import com.caldetia.servicemanager.room.dao.ServiceOrderChecklistReloadBufferDao;
import com.caldetia.servicemanager.room.dao.ServiceOrderCodBufferDao;
import com.caldetia.servicemanager.room.dao.ServiceOrderCustomerEmailBufferDao;
import com.caldetia.servicemanager.room.dao.ServiceOrderDeclineSurveyBufferDao;
import com.caldetia.servicemanager.room.dao.ServiceOrderDocBufferDao;
import com.caldetia.servicemanager.room.dao.ServiceOrderEventBufferDao;
import com.caldetia.servicemanager.room.dao.ServiceOrderFormBufferDao;
import com.caldetia.servicemanager.room.dao.ServiceOrderFormTemplateDao;
import com.caldetia.servicemanager.room.dao.ServiceOrderImageBufferDao;
import com.caldetia.servicemanager.room.dao.ServiceOrderLineItemEditDao;
import com.caldetia.servicemanager.room.dao.ServiceOrderNoteBufferDao;
import com.caldetia.servicemanager.room.dao.ServiceOrderServicesRenderedBufferDao;
import com.caldetia.servicemanager.room.dao.ServiceOrderSignatureBufferDao;
import com.caldetia.servicemanager.room.dao.ServiceOrderSurveyBufferDao;
import com.caldetia.servicemanager.room.dao.ServiceOrderSurveyLaterBufferDao;
import com.caldetia.servicemanager.room.dao.ServiceRouteDbDao;
import com.caldetia.servicemanager.room.dao.TrackServiceBufferDao;
import com.caldetia.servicemanager.room.dao.VelocityBusinessFlagsDao;
import com.caldetia.servicemanager.room.dao.VelocityLoadTableDao;
import com.caldetia.servicemanager.room.dao.VelocityRouteBufferTableDao;
import com.caldetia.servicemanager.room.dao.VelocityRouteTableDao;
import com.caldetia.servicemanager.room.dao.VerifyAgeBufferDao;

/**
 * Only compile-time warnings about unchecked casts and deprecated APIs are hidden here; behaviour
 * is unchanged, so the class is final and concrete. Drop the suppression and those warnings come
 * back.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Every DAO field below is volatile and starts out null. Volatile makes a write from one thread
  // visible to any other thread that reads the field afterwards. It does not make a
  // check-then-assign sequence atomic. Any code that fills one of these fields on first use must
  // still guard the assignment itself, or two threads can each create and store a separate
  // instance. Keep new DAO fields volatile as well so the same visibility rule holds for all of
  // them.
  private volatile VelocityRouteTableDao _velocityRouteTableDao;

  private volatile VelocityRouteBufferTableDao _velocityRouteBufferTableDao;

  private volatile VelocityLoadTableDao _velocityLoadTableDao;

  private volatile ServiceOrderSignatureBufferDao _serviceOrderSignatureBufferDao;

  private volatile ServiceOrderEventBufferDao _serviceOrderEventBufferDao;

  private volatile ServiceOrderFormTemplateDao _serviceOrderFormTemplateDao;

  private volatile ServiceOrderFormBufferDao _serviceOrderFormBufferDao;

  private volatile AdvanceFormDao _advanceFormDao;

  private volatile AdvanceFormBufferDao _advanceFormBufferDao;

  private volatile GpsBufferDao _gpsBufferDao;

  private volatile ServiceOrderNoteBufferDao _serviceOrderNoteBufferDao;

  private volatile ServiceOrderCodBufferDao _serviceOrderCodBufferDao;

  private volatile RouteEventBufferDao _routeEventBufferDao;

  private volatile PreferenceDao _preferenceDao;

  private volatile NewLineItemBufferDao _newLineItemBufferDao;

  private volatile TrackServiceBufferDao _trackServiceBufferDao;

  private volatile GpsArriveDepartBufferDao _gpsArriveDepartBufferDao;

  private volatile ServiceOrderImageBufferDao _serviceOrderImageBufferDao;

  private volatile ServiceOrderDocBufferDao _serviceOrderDocBufferDao;

  private volatile ServiceOrderSurveyBufferDao _serviceOrderSurveyBufferDao;

  private volatile ServiceOrderLineItemEditDao _serviceOrderLineItemEditDao;

  private volatile DriverLogsCacheDao _driverLogsCacheDao;

  private volatile ServiceOrderCustomerEmailBufferDao _serviceOrderCustomerEmailBufferDao;

  private volatile DriverLogsBufferDao _driverLogsBufferDao;

  private volatile DriverLogsEmailLaterBufferDao _driverLogsEmailLaterBufferDao;

  private volatile ServiceOrderSurveyLaterBufferDao _serviceOrderSurveyLaterBufferDao;

  private volatile ServiceRouteDbDao _serviceRouteDbDao;

  private volatile InstantMessageDao _instantMessageDao;

  private volatile InstantMessageBufferDao _instantMessageBufferDao;

  private volatile EventStatusBufferDao _eventStatusBufferDao;

  private volatile AdvanceFormTagDao _advanceFormTagDao;

  private volatile CombinedCustomVariableBufferDao _combinedCustomVariableBufferDao;

  // The field names keep the DAO type name with its first letter lowercased, so DVIRAMBufferDao
  // becomes _dVIRAMBufferDao. Follow the same pattern when adding a field so names stay
  // predictable.
  private volatile DVIRAMBufferDao _dVIRAMBufferDao;

  private volatile DVIRAMTemplateDao _dVIRAMTemplateDao;

  private volatile DVIRPMBufferDao _dVIRPMBufferDao;

  private volatile DVIRPMTemplateDao _dVIRPMTemplateDao;

  private volatile MandatoryRouteBufferDao _mandatoryRouteBufferDao;

  private volatile MandatoryRouteDao _mandatoryRouteDao;

  private volatile MobileStopDelayOptionDbDao _mobileStopDelayOptionDbDao;

  private volatile MultiRouteDao _multiRouteDao;

  private volatile ScheduledStopDao _scheduledStopDao;

  private volatile ServiceOrderChecklistReloadBufferDao _serviceOrderChecklistReloadBufferDao;

  private volatile ServiceOrderDeclineSurveyBufferDao _serviceOrderDeclineSurveyBufferDao;

  private volatile ServiceOrderServicesRenderedBufferDao _serviceOrderServicesRenderedBufferDao;

  private volatile VelocityBusinessFlagsDao _velocityBusinessFlagsDao;

  private volatile VerifyAgeBufferDao _verifyAgeBufferDao;
}
