package com.caldetia.servicemanager.room;

import androidx.room.InvalidationTracker;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.caldetia.servicemanager.room.dao.AdvanceFormBufferDao;
import com.caldetia.servicemanager.room.dao.AdvanceFormBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.AdvanceFormDao;
import com.caldetia.servicemanager.room.dao.AdvanceFormDao_Impl;
import com.caldetia.servicemanager.room.dao.AdvanceFormTagDao;
import com.caldetia.servicemanager.room.dao.AdvanceFormTagDao_Impl;
import com.caldetia.servicemanager.room.dao.CombinedCustomVariableBufferDao;
import com.caldetia.servicemanager.room.dao.CombinedCustomVariableBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.DVIRAMBufferDao;
import com.caldetia.servicemanager.room.dao.DVIRAMBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.DVIRAMTemplateDao;
import com.caldetia.servicemanager.room.dao.DVIRAMTemplateDao_Impl;
import com.caldetia.servicemanager.room.dao.DVIRPMBufferDao;
import com.caldetia.servicemanager.room.dao.DVIRPMBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.DVIRPMTemplateDao;
import com.caldetia.servicemanager.room.dao.DVIRPMTemplateDao_Impl;
import com.caldetia.servicemanager.room.dao.DriverLogsBufferDao;
import com.caldetia.servicemanager.room.dao.DriverLogsBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.DriverLogsCacheDao;
import com.caldetia.servicemanager.room.dao.DriverLogsCacheDao_Impl;
import com.caldetia.servicemanager.room.dao.DriverLogsEmailLaterBufferDao;
import com.caldetia.servicemanager.room.dao.DriverLogsEmailLaterBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.EventStatusBufferDao;
import com.caldetia.servicemanager.room.dao.EventStatusBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.GpsArriveDepartBufferDao;
import com.caldetia.servicemanager.room.dao.GpsArriveDepartBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.GpsBufferDao;
import com.caldetia.servicemanager.room.dao.GpsBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.InstantMessageBufferDao;
import com.caldetia.servicemanager.room.dao.InstantMessageBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.InstantMessageDao;
import com.caldetia.servicemanager.room.dao.InstantMessageDao_Impl;
import com.caldetia.servicemanager.room.dao.MandatoryRouteBufferDao;
import com.caldetia.servicemanager.room.dao.MandatoryRouteBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.MandatoryRouteDao;
import com.caldetia.servicemanager.room.dao.MandatoryRouteDao_Impl;
import com.caldetia.servicemanager.room.dao.MobileStopDelayOptionDbDao;
import com.caldetia.servicemanager.room.dao.MobileStopDelayOptionDbDao_Impl;
import com.caldetia.servicemanager.room.dao.MultiRouteDao;
import com.caldetia.servicemanager.room.dao.MultiRouteDao_Impl;
import com.caldetia.servicemanager.room.dao.NewLineItemBufferDao;
import com.caldetia.servicemanager.room.dao.NewLineItemBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.PreferenceDao;
import com.caldetia.servicemanager.room.dao.PreferenceDao_Impl;
import com.caldetia.servicemanager.room.dao.RouteEventBufferDao;
import com.caldetia.servicemanager.room.dao.RouteEventBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.ScheduledStopDao;
import com.caldetia.servicemanager.room.dao.ScheduledStopDao_Impl;
import com.caldetia.servicemanager.room.dao.ServiceOrderChecklistReloadBufferDao;
import com.caldetia.servicemanager.room.dao.ServiceOrderChecklistReloadBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.ServiceOrderCodBufferDao;
import com.caldetia.servicemanager.room.dao.ServiceOrderCodBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.ServiceOrderCustomerEmailBufferDao;
import com.caldetia.servicemanager.room.dao.ServiceOrderCustomerEmailBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.ServiceOrderDeclineSurveyBufferDao;
import com.caldetia.servicemanager.room.dao.ServiceOrderDeclineSurveyBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.ServiceOrderDocBufferDao;
import com.caldetia.servicemanager.room.dao.ServiceOrderDocBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.ServiceOrderEventBufferDao;
import com.caldetia.servicemanager.room.dao.ServiceOrderEventBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.ServiceOrderFormBufferDao;
import com.caldetia.servicemanager.room.dao.ServiceOrderFormBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.ServiceOrderFormTemplateDao;
import com.caldetia.servicemanager.room.dao.ServiceOrderFormTemplateDao_Impl;
import com.caldetia.servicemanager.room.dao.ServiceOrderImageBufferDao;
import com.caldetia.servicemanager.room.dao.ServiceOrderImageBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.ServiceOrderLineItemEditDao;
import com.caldetia.servicemanager.room.dao.ServiceOrderLineItemEditDao_Impl;
import com.caldetia.servicemanager.room.dao.ServiceOrderNoteBufferDao;
import com.caldetia.servicemanager.room.dao.ServiceOrderNoteBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.ServiceOrderServicesRenderedBufferDao;
import com.caldetia.servicemanager.room.dao.ServiceOrderServicesRenderedBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.ServiceOrderSignatureBufferDao;
import com.caldetia.servicemanager.room.dao.ServiceOrderSignatureBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.ServiceOrderSurveyBufferDao;
import com.caldetia.servicemanager.room.dao.ServiceOrderSurveyBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.ServiceOrderSurveyLaterBufferDao;
import com.caldetia.servicemanager.room.dao.ServiceOrderSurveyLaterBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.ServiceRouteDbDao;
import com.caldetia.servicemanager.room.dao.ServiceRouteDbDao_Impl;
import com.caldetia.servicemanager.room.dao.TrackServiceBufferDao;
import com.caldetia.servicemanager.room.dao.TrackServiceBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.VelocityBusinessFlagsDao;
import com.caldetia.servicemanager.room.dao.VelocityBusinessFlagsDao_Impl;
import com.caldetia.servicemanager.room.dao.VelocityLoadTableDao;
import com.caldetia.servicemanager.room.dao.VelocityLoadTableDao_Impl;
import com.caldetia.servicemanager.room.dao.VelocityRouteBufferTableDao;
import com.caldetia.servicemanager.room.dao.VelocityRouteBufferTableDao_Impl;
import com.caldetia.servicemanager.room.dao.VelocityRouteTableDao;
import com.caldetia.servicemanager.room.dao.VelocityRouteTableDao_Impl;
import com.caldetia.servicemanager.room.dao.VerifyAgeBufferDao;
import com.caldetia.servicemanager.room.dao.VerifyAgeBufferDao_Impl;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database bound to the concrete DAO implementations. The table names and DAO list below have
 * to match across all three methods when a table or DAO is added or removed.
 */
public final class AppDatabase_Impl extends AppDatabase {

  /**
   * Builds the tracker that turns writes to the listed tables into invalidation callbacks for open
   * queries.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables, so no virtual-table backing tables need mapping to their owners. Capacity
    // 0 because the map stays empty.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    // No database views, so no view needs expanding into the tables it reads from.
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These names are the tables whose changes notify observers, such as LiveData or Flow queries.
    // The list must stay in step with the database's entities and with the DELETE list in
    // clearAllTables. A table missing here still changes, but its observers are never told.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "scheduled_stop",
        "service_order_notes_buffer","service_order_image_buffer","instant_message","service_order_docs_buffer","track_service_buffer_v2","instant_message_buffer","service_order_signature_buffer","service_order_event_buffer","service_order_form_buffer","service_order_forms","dvir_buffer_am","dvir_buffer_pm","dvir_form_template","dvir_form_template_pm","service_order_cod_buffer","combined_custom_variable_buffer","service_order_survey_buffer","event_status_buffer","route_event_buffer","service_order_decline_survey_buffer","mandatory_route","mandatory_route_buffer","service_order_survey_later_buffer","service_order_customer_email_buffer","advance_form","advance_form_buffer","service_order_new_line_item_buffer","verify_buffer","mobile_stop_delay_option","gps_arrive_depart_buffer","service_order_line_item_edited","velocity_route","velocity_route_buffer","velocity_load_route","velocity_business_flag","service_order_services_buffer_v1","gps_buffer","preferences","service_order_checklist_reload_buffer","driver_log_event_buffer","driver_log_cache","driver_log_email_later_buffer","route_db","advance_form_tag","multi_route");
  }

  /**
   * Empties every table in one transaction but keeps the schema, so the next use needs no
   * migration or recreation.
   */
  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because the deletes, the checkpoint and VACUUM all
    // block on disk I/O.
    super.assertNotMainThread();
    // Opening the writable database here creates or migrates it first, if that has not happened
    // yet.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Started through the database rather than on _db directly, so the invalidation tracker sees
      // the transaction and notifies observers of every cleared table once it ends.
      super.beginTransaction();
      // One DELETE per table, in the same order as the tracker list. Each statement is a plain
      // full-table delete with no WHERE clause, so an already empty table is a no-op.
      _db.execSQL("DELETE FROM `scheduled_stop`");
      _db.execSQL("DELETE FROM `service_order_notes_buffer`");
      _db.execSQL("DELETE FROM `service_order_image_buffer`");
      _db.execSQL("DELETE FROM `instant_message`");
      _db.execSQL("DELETE FROM `service_order_docs_buffer`");
      _db.execSQL("DELETE FROM `track_service_buffer_v2`");
      _db.execSQL("DELETE FROM `instant_message_buffer`");
      _db.execSQL("DELETE FROM `service_order_signature_buffer`");
      _db.execSQL("DELETE FROM `service_order_event_buffer`");
      _db.execSQL("DELETE FROM `service_order_form_buffer`");
      _db.execSQL("DELETE FROM `service_order_forms`");
      _db.execSQL("DELETE FROM `dvir_buffer_am`");
      _db.execSQL("DELETE FROM `dvir_buffer_pm`");
      _db.execSQL("DELETE FROM `dvir_form_template`");
      _db.execSQL("DELETE FROM `dvir_form_template_pm`");
      _db.execSQL("DELETE FROM `service_order_cod_buffer`");
      _db.execSQL("DELETE FROM `combined_custom_variable_buffer`");
      _db.execSQL("DELETE FROM `service_order_survey_buffer`");
      _db.execSQL("DELETE FROM `event_status_buffer`");
      _db.execSQL("DELETE FROM `route_event_buffer`");
      _db.execSQL("DELETE FROM `service_order_decline_survey_buffer`");
      _db.execSQL("DELETE FROM `mandatory_route`");
      _db.execSQL("DELETE FROM `mandatory_route_buffer`");
      _db.execSQL("DELETE FROM `service_order_survey_later_buffer`");
      _db.execSQL("DELETE FROM `service_order_customer_email_buffer`");
      _db.execSQL("DELETE FROM `advance_form`");
      _db.execSQL("DELETE FROM `advance_form_buffer`");
      _db.execSQL("DELETE FROM `service_order_new_line_item_buffer`");
      _db.execSQL("DELETE FROM `verify_buffer`");
      _db.execSQL("DELETE FROM `mobile_stop_delay_option`");
      _db.execSQL("DELETE FROM `gps_arrive_depart_buffer`");
      _db.execSQL("DELETE FROM `service_order_line_item_edited`");
      _db.execSQL("DELETE FROM `velocity_route`");
      _db.execSQL("DELETE FROM `velocity_route_buffer`");
      _db.execSQL("DELETE FROM `velocity_load_route`");
      _db.execSQL("DELETE FROM `velocity_business_flag`");
      _db.execSQL("DELETE FROM `service_order_services_buffer_v1`");
      _db.execSQL("DELETE FROM `gps_buffer`");
      _db.execSQL("DELETE FROM `preferences`");
      _db.execSQL("DELETE FROM `service_order_checklist_reload_buffer`");
      _db.execSQL("DELETE FROM `driver_log_event_buffer`");
      _db.execSQL("DELETE FROM `driver_log_cache`");
      _db.execSQL("DELETE FROM `driver_log_email_later_buffer`");
      _db.execSQL("DELETE FROM `route_db`");
      _db.execSQL("DELETE FROM `advance_form_tag`");
      _db.execSQL("DELETE FROM `multi_route`");
      // Marks the transaction for commit. It is reached only if every DELETE above succeeded, so a
      // failure in any table undoes all of them.
      super.setTransactionSuccessful();
    } finally {
      // Kept in finally so the transaction is always closed. Without setTransactionSuccessful,
      // every delete above is rolled back together, so the tables are never left partly cleared.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction. If the caller was already in an outer
      // transaction, the nested endTransaction above leaves it open, and the space reclaim is
      // skipped rather than throwing.
      if (!_db.inTransaction()) {
        // Rebuilds the file so the pages freed by the deletes go back to the filesystem. This can
        // take a while on a large database, which is one reason the method refuses the main
        // thread.
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Maps each DAO interface to the converter classes its implementation needs. Room uses this to
   * check that every converter expected from the database builder was actually supplied.
   */
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // One entry per DAO. A DAO left out here is not checked, so a converter it needs could go
    // unnoticed until the DAO is used.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ServiceOrderNoteBufferDao.class, ServiceOrderNoteBufferDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ServiceOrderImageBufferDao.class, ServiceOrderImageBufferDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ServiceOrderDocBufferDao.class, ServiceOrderDocBufferDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ScheduledStopDao.class, ScheduledStopDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(InstantMessageBufferDao.class, InstantMessageBufferDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TrackServiceBufferDao.class, TrackServiceBufferDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(InstantMessageDao.class, InstantMessageDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ServiceOrderSignatureBufferDao.class, ServiceOrderSignatureBufferDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ServiceOrderEventBufferDao.class, ServiceOrderEventBufferDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ServiceOrderFormBufferDao.class, ServiceOrderFormBufferDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ServiceOrderFormTemplateDao.class, ServiceOrderFormTemplateDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DVIRAMBufferDao.class, DVIRAMBufferDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DVIRPMBufferDao.class, DVIRPMBufferDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DVIRAMTemplateDao.class, DVIRAMTemplateDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DVIRPMTemplateDao.class, DVIRPMTemplateDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CombinedCustomVariableBufferDao.class, CombinedCustomVariableBufferDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ServiceOrderCodBufferDao.class, ServiceOrderCodBufferDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ServiceOrderSurveyBufferDao.class, ServiceOrderSurveyBufferDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(EventStatusBufferDao.class, EventStatusBufferDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RouteEventBufferDao.class, RouteEventBufferDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ServiceOrderSurveyLaterBufferDao.class, ServiceOrderSurveyLaterBufferDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ServiceOrderDeclineSurveyBufferDao.class, ServiceOrderDeclineSurveyBufferDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MandatoryRouteDao.class, MandatoryRouteDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MandatoryRouteBufferDao.class, MandatoryRouteBufferDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ServiceOrderCustomerEmailBufferDao.class, ServiceOrderCustomerEmailBufferDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AdvanceFormDao.class, AdvanceFormDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AdvanceFormBufferDao.class, AdvanceFormBufferDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(VerifyAgeBufferDao.class, VerifyAgeBufferDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(NewLineItemBufferDao.class, NewLineItemBufferDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MobileStopDelayOptionDbDao.class, MobileStopDelayOptionDbDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(GpsArriveDepartBufferDao.class, GpsArriveDepartBufferDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ServiceOrderLineItemEditDao.class, ServiceOrderLineItemEditDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(VelocityRouteTableDao.class, VelocityRouteTableDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(VelocityRouteBufferTableDao.class, VelocityRouteBufferTableDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(VelocityLoadTableDao.class, VelocityLoadTableDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(VelocityBusinessFlagsDao.class, VelocityBusinessFlagsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ServiceOrderServicesRenderedBufferDao.class, ServiceOrderServicesRenderedBufferDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(GpsBufferDao.class, GpsBufferDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PreferenceDao.class, PreferenceDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ServiceOrderChecklistReloadBufferDao.class, ServiceOrderChecklistReloadBufferDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DriverLogsBufferDao.class, DriverLogsBufferDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DriverLogsCacheDao.class, DriverLogsCacheDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DriverLogsEmailLaterBufferDao.class, DriverLogsEmailLaterBufferDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ServiceRouteDbDao.class, ServiceRouteDbDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AdvanceFormTagDao.class, AdvanceFormTagDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MultiRouteDao.class, MultiRouteDao_Impl.getRequiredConverters());
    // A DAO whose list is empty still has an entry. The check finds nothing to require for it.
    return _typeConvertersMap;
  }

}
