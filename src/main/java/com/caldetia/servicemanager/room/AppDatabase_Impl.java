/*
 * Creates, checks and maintains the on-device SQLite schema behind AppDatabase through Room, and
 * hands callers shared data access objects. createOpenHelper wires a RoomOpenHelper whose delegate
 * creates 46 tables at schema version 7, drops them for a destructive migration, passes create,
 * open and destructive-migration events to the builder's callbacks, and compares every table's
 * live columns with the expected ones. createAllTables, dropAllTables, onValidateSchema,
 * createInvalidationTracker and clearAllTables each name the same 46 tables, so adding or removing
 * a table means changing all five. The DAO getters share this object's monitor and their volatile
 * cache fields, and each _Impl is built with this database.
 */
package com.caldetia.servicemanager.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Cache for velocityRouteTableDao(). It is null until that getter's first call and is assigned
  // only there, inside the synchronized block. volatile matters because the getter reads it
  // without the lock: it makes sure a thread that sees a non-null value also sees a fully
  // constructed _Impl, which a plain field would not promise under double-checked locking.
  private volatile VelocityRouteTableDao _velocityRouteTableDao;

  // Cache for velocityRouteBufferTableDao(), written once under the lock on this database and read
  // lock-free afterwards.
  private volatile VelocityRouteBufferTableDao _velocityRouteBufferTableDao;

  // Cache for velocityLoadTableDao(); stays null on a database object whose code never asks for
  // that DAO.
  private volatile VelocityLoadTableDao _velocityLoadTableDao;

  // Cache for serviceOrderSignatureBufferDao(); its volatile read is the only synchronization on
  // the fast path of that getter.
  private volatile ServiceOrderSignatureBufferDao _serviceOrderSignatureBufferDao;

  // Cache for serviceOrderEventBufferDao(). It is never cleared, so the same DAO object lives as
  // long as this database instance.
  private volatile ServiceOrderEventBufferDao _serviceOrderEventBufferDao;

  // Cache for serviceOrderFormTemplateDao(); assigned at most once per AppDatabase_Impl instance.
  private volatile ServiceOrderFormTemplateDao _serviceOrderFormTemplateDao;

  // Cache for serviceOrderFormBufferDao(), filled lazily on first use.
  private volatile ServiceOrderFormBufferDao _serviceOrderFormBufferDao;

  // Cache for advanceFormDao(); null until first requested.
  private volatile AdvanceFormDao _advanceFormDao;

  // Cache for advanceFormBufferDao(); a second AppDatabase_Impl would hold its own separate
  // instance.
  private volatile AdvanceFormBufferDao _advanceFormBufferDao;

  // Cache for gpsBufferDao(), written only inside the getter's synchronized block.
  private volatile GpsBufferDao _gpsBufferDao;

  // Cache for serviceOrderNoteBufferDao(). Field order here differs from getter order further
  // down; the order has no effect on behaviour.
  private volatile ServiceOrderNoteBufferDao _serviceOrderNoteBufferDao;

  // Cache for serviceOrderCodBufferDao(); null until first requested.
  private volatile ServiceOrderCodBufferDao _serviceOrderCodBufferDao;

  // Cache for routeEventBufferDao(); set once and then only read.
  private volatile RouteEventBufferDao _routeEventBufferDao;

  // Cache for preferenceDao(), filled on the first call from any thread.
  private volatile PreferenceDao _preferenceDao;

  // Cache for newLineItemBufferDao(); assigned once under the lock.
  private volatile NewLineItemBufferDao _newLineItemBufferDao;

  // Cache for trackServiceBufferDao(); volatile so the unlocked check in the getter is valid.
  private volatile TrackServiceBufferDao _trackServiceBufferDao;

  // Cache for gpsArriveDepartBufferDao(); null until first requested.
  private volatile GpsArriveDepartBufferDao _gpsArriveDepartBufferDao;

  // Cache for serviceOrderImageBufferDao(), created lazily and then reused.
  private volatile ServiceOrderImageBufferDao _serviceOrderImageBufferDao;

  // Cache for serviceOrderDocBufferDao(); assigned at most once.
  private volatile ServiceOrderDocBufferDao _serviceOrderDocBufferDao;

  // Cache for serviceOrderSurveyBufferDao(); written only by its getter.
  private volatile ServiceOrderSurveyBufferDao _serviceOrderSurveyBufferDao;

  // Cache for serviceOrderLineItemEditDao(); null until first requested.
  private volatile ServiceOrderLineItemEditDao _serviceOrderLineItemEditDao;

  // Cache for driverLogsCacheDao(), filled once under the database monitor.
  private volatile DriverLogsCacheDao _driverLogsCacheDao;

  // Cache for serviceOrderCustomerEmailBufferDao(); never reset after assignment.
  private volatile ServiceOrderCustomerEmailBufferDao _serviceOrderCustomerEmailBufferDao;

  // Cache for driverLogsBufferDao(); null until first requested.
  private volatile DriverLogsBufferDao _driverLogsBufferDao;

  // Cache for driverLogsEmailLaterBufferDao(), created lazily.
  private volatile DriverLogsEmailLaterBufferDao _driverLogsEmailLaterBufferDao;

  // Cache for serviceOrderSurveyLaterBufferDao(); assigned once under the lock.
  private volatile ServiceOrderSurveyLaterBufferDao _serviceOrderSurveyLaterBufferDao;

  // Cache for serviceRouteDbDao(); null until first requested.
  private volatile ServiceRouteDbDao _serviceRouteDbDao;

  // Cache for instantMessageDao(); read without locking once set.
  private volatile InstantMessageDao _instantMessageDao;

  // Cache for instantMessageBufferDao(), created on first use.
  private volatile InstantMessageBufferDao _instantMessageBufferDao;

  // Cache for eventStatusBufferDao(); written only by its getter.
  private volatile EventStatusBufferDao _eventStatusBufferDao;

  // Cache for advanceFormTagDao(); null until first requested.
  private volatile AdvanceFormTagDao _advanceFormTagDao;

  // Cache for combinedCustomVariableBufferDao(), assigned at most once.
  private volatile CombinedCustomVariableBufferDao _combinedCustomVariableBufferDao;

  // Cache for dvirAMBufferDao(). The field's capitalisation differs from the getter's name, so
  // search for _dVIRAMBufferDao when tracing it.
  private volatile DVIRAMBufferDao _dVIRAMBufferDao;

  // Cache for dvirAMTemplateDao(), named _dVIRAMTemplateDao in the same style as the field above.
  private volatile DVIRAMTemplateDao _dVIRAMTemplateDao;

  // Cache for dvirPMBufferDao(); filled once under the lock.
  private volatile DVIRPMBufferDao _dVIRPMBufferDao;

  // Cache for dvirPMTemplateDao(); null until first requested.
  private volatile DVIRPMTemplateDao _dVIRPMTemplateDao;

  // Cache for mandatoryRouteBufferDao(), created lazily and then reused.
  private volatile MandatoryRouteBufferDao _mandatoryRouteBufferDao;

  // Cache for mandatoryRouteDao(); set once and never cleared.
  private volatile MandatoryRouteDao _mandatoryRouteDao;

  // Cache for mobileStopDelayOptionDbDao(); null until first requested.
  private volatile MobileStopDelayOptionDbDao _mobileStopDelayOptionDbDao;

  // Cache for multiRouteDao(), assigned only inside its getter's synchronized block.
  private volatile MultiRouteDao _multiRouteDao;

  // Cache for scheduledStopDao(); volatile for the lock-free fast path.
  private volatile ScheduledStopDao _scheduledStopDao;

  // Cache for serviceOrderChecklistReloadBufferDao(); null until first requested.
  private volatile ServiceOrderChecklistReloadBufferDao _serviceOrderChecklistReloadBufferDao;

  // Cache for serviceOrderDeclineSurveyBufferDao(), filled once.
  private volatile ServiceOrderDeclineSurveyBufferDao _serviceOrderDeclineSurveyBufferDao;

  // Cache for serviceOrderServicesRenderedBufferDao(); written only by its getter.
  private volatile ServiceOrderServicesRenderedBufferDao _serviceOrderServicesRenderedBufferDao;

  // Cache for velocityBusinessFlagsDao(); null until first requested.
  private volatile VelocityBusinessFlagsDao _velocityBusinessFlagsDao;

  // Cache for verifyAgeBufferDao(), the last of the 46 lazily filled DAO fields.
  private volatile VerifyAgeBufferDao _verifyAgeBufferDao;

  // Room calls this while the database is being built, handing over the builder's configuration.
  // Nothing is opened here: the helper it returns opens the file lazily, and only then do the
  // delegate methods below run.
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Delegate(7) fixes the schema version at 7. A file stored at an older version makes Room look
    // for migrations from the builder; this class contributes no auto-migrations. The two strings
    // passed after the delegate are the identity hash and the legacy hash that RoomOpenHelper
    // checks against room_master_table when it opens the file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(7) {
      // RoomOpenHelper runs this when it creates a new database file and again after dropAllTables
      // during a destructive migration. IF NOT EXISTS makes a rerun harmless, but it also means an
      // existing table with stale columns is left untouched; onValidateSchema is what catches that
      // case.
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The primary key is table_id, not id: id is nullable TEXT with no unique constraint, so
        // the schema allows several rows with the same id. isOrder and isEvent default to 1, so an
        // INSERT that omits them stores 1 in each.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `scheduled_stop` (`table_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` TEXT, `stop_id` INTEGER NOT NULL, `schedule_type` TEXT, `scheduled_at` INTEGER NOT NULL, `seq_number` INTEGER NOT NULL, `drivers` TEXT, `truck` TEXT, `schedule_id` TEXT, `attribute_data` TEXT, `route_id` TEXT, `isOrder` INTEGER NOT NULL DEFAULT 1, `isEvent` INTEGER NOT NULL DEFAULT 1)");
        // AUTOINCREMENT on buffer_id makes SQLite keep the highest id in sqlite_sequence and never
        // reuse it, even after rows are deleted. lat, lon and num_tries must be present on every
        // row, while timestamp may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `service_order_notes_buffer` (`buffer_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `service_order_id` TEXT, `message` TEXT, `lat` REAL NOT NULL, `lon` REAL NOT NULL, `timestamp` INTEGER, `num_tries` INTEGER NOT NULL, `load_table_id` TEXT, `dtdl_order_id` TEXT, `notes_created_by` TEXT)");
        // Widest of the attachment buffers at 18 columns. The column is spelled contenttype here,
        // all lower case, while service_order_docs_buffer spells it contentType; each spelling
        // must match its own validation block exactly.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `service_order_image_buffer` (`buffer_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `service_order_id` TEXT, `service_order_number` TEXT, `title` TEXT, `path` TEXT, `lat` REAL NOT NULL, `lon` REAL NOT NULL, `timestamp` INTEGER, `contenttype` TEXT, `num_tries` INTEGER NOT NULL, `load_table_id` TEXT, `edit` TEXT, `dtdl_order_id` TEXT, `code` TEXT, `host_url` TEXT, `attachment_id` TEXT, `url` TEXT, `thumb_nail_url` TEXT)");
        // Uses lng rather than lon, and keeps two time values in different forms: timestamp as
        // nullable INTEGER and created_time as TEXT. source is the only INTEGER NOT NULL column
        // apart from the key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `instant_message` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `message_id` TEXT, `content` TEXT, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `timestamp` INTEGER, `user_id` TEXT, `sender` TEXT, `message_event_type` TEXT, `source` INTEGER NOT NULL, `message_type` TEXT, `extra_data` TEXT, `priority` TEXT, `created_time` TEXT)");
        // Same attachment shape as service_order_image_buffer minus contenttype, load_table_id,
        // edit, dtdl_order_id and code, with contentType in camel case as the 14th column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `service_order_docs_buffer` (`buffer_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `service_order_id` TEXT, `service_order_number` TEXT, `title` TEXT, `path` TEXT, `lat` REAL NOT NULL, `lon` REAL NOT NULL, `timestamp` INTEGER, `num_tries` INTEGER NOT NULL, `host_url` TEXT, `attachment_id` TEXT, `url` TEXT, `thumb_nail_url` TEXT, `contentType` TEXT)");
        // Every location field, including accuracy, altitude, speed and bearing, is REAL NOT NULL,
        // and timestamp is NOT NULL here too, unlike most other buffers where it may be null.
        // stale and gps_status are free TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `track_service_buffer_v2` (`buffer_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `lat` REAL NOT NULL, `lon` REAL NOT NULL, `accuracy` REAL NOT NULL, `altitude` REAL NOT NULL, `speed` REAL NOT NULL, `bearing` REAL NOT NULL, `timestamp` INTEGER NOT NULL, `num_tries` INTEGER NOT NULL, `type` TEXT, `stale` TEXT, `gps_status` TEXT, `load_table_id` TEXT, `route_id` TEXT)");
        // A reduced form of instant_message with 8 columns: it has no message_id, user_id, sender,
        // message_event_type, source or created_time.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `instant_message_buffer` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `content` TEXT, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `timestamp` INTEGER, `message_type` TEXT, `extra_data` TEXT, `priority` TEXT)");
        // 16 columns. The device image column is spelled imageid_in_device here, while other
        // tables use image_id_in_device; queries must use the spelling of the table they hit.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `service_order_signature_buffer` (`buffer_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `service_order_id` TEXT, `service_order_number` TEXT, `path` TEXT, `lat` REAL NOT NULL, `lon` REAL NOT NULL, `timestamp` INTEGER, `num_tries` INTEGER NOT NULL, `imageid_in_device` TEXT, `signed_customer_name` TEXT, `email` TEXT, `sendreceipt` TEXT, `load_table_id` TEXT, `dtdl_order_id` TEXT, `code` TEXT, `host_url` TEXT)");
        // service_order_id is INTEGER NOT NULL in this table, whereas most other service-order
        // buffers store it as nullable TEXT. images_counter is also NOT NULL, so every insert must
        // supply a value for it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `service_order_event_buffer` (`buffer_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `service_order_id` INTEGER NOT NULL, `service_order_number` TEXT, `event_type_to_server` TEXT, `event_type` TEXT, `notes` TEXT, `delayed_reason` TEXT, `lat` REAL NOT NULL, `lon` REAL NOT NULL, `timestamp` INTEGER, `num_tries` INTEGER NOT NULL, `load_table_id` TEXT, `dtdl_order_id` TEXT, `order_reason_code` TEXT, `images_counter` INTEGER NOT NULL)");
        // The key column is form_id rather than buffer_id or id. form_template_id and
        // custom_form_template_id are NOT NULL integers, and position uses lat with lng.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `service_order_form_buffer` (`form_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `form_template_id` INTEGER NOT NULL, `order_id` TEXT, `image_path` TEXT, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `timestamp` INTEGER, `custom_form_template_id` INTEGER NOT NULL, `custom_form_values` TEXT)");
        // The primary key is form_template_id itself, so each template id can appear only once.
        // required is a nullable INTEGER while active is NOT NULL; bussiness_id keeps that exact
        // spelling, which the validation block repeats.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `service_order_forms` (`form_template_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `updated_at` INTEGER, `description` TEXT, `title` TEXT, `required` INTEGER, `active` INTEGER NOT NULL, `created_at` INTEGER, `bussiness_id` TEXT, `custom_form_template_id` INTEGER NOT NULL, `custom_form_template` TEXT)");
        // Ten columns, all nullable apart from id; form_template_id and route_id are TEXT here
        // even though the template tables hold form_template_id as INTEGER.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `dvir_buffer_am` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `buffer_type` TEXT, `form_name` TEXT, `server_value` TEXT, `location` TEXT, `image_id_in_device` TEXT, `form_type` TEXT, `timestamp` INTEGER, `form_template_id` TEXT, `route_id` TEXT)");
        // Column list identical to dvir_buffer_am; the two are still separate tables with separate
        // validation blocks, so a change to one does not carry over to the other.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `dvir_buffer_pm` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `buffer_type` TEXT, `form_name` TEXT, `server_value` TEXT, `location` TEXT, `image_id_in_device` TEXT, `form_type` TEXT, `timestamp` INTEGER, `form_template_id` TEXT, `route_id` TEXT)");
        // field_id, seq and form_template_id are NOT NULL integers. required is TEXT here, unlike
        // the INTEGER required column of service_order_forms.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `dvir_form_template` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `field_id` INTEGER NOT NULL, `default_value` TEXT, `field_name` TEXT, `field_type` TEXT, `list` TEXT, `required` TEXT, `seq` INTEGER NOT NULL, `form_template_id` INTEGER NOT NULL, `form_template_name` TEXT, `time_stamp_array` TEXT, `image_id_in_device` TEXT, `url` TEXT)");
        // Same 13 columns as dvir_form_template, kept as a separate table with its own validation
        // block.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `dvir_form_template_pm` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `field_id` INTEGER NOT NULL, `default_value` TEXT, `field_name` TEXT, `field_type` TEXT, `list` TEXT, `required` TEXT, `seq` INTEGER NOT NULL, `form_template_id` INTEGER NOT NULL, `form_template_name` TEXT, `time_stamp_array` TEXT, `image_id_in_device` TEXT, `url` TEXT)");
        // cod_id is TEXT NOT NULL, the only TEXT column in this schema that forbids null. is_sync
        // and timestamp are NOT NULL too, while payment_amount is held as TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `service_order_cod_buffer` (`buffer_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `service_order_id` TEXT, `lat` REAL NOT NULL, `lon` REAL NOT NULL, `timestamp` INTEGER NOT NULL, `cod_type` TEXT, `cod_note` TEXT, `num_tries` INTEGER NOT NULL, `payment_amount` TEXT, `is_sync` INTEGER NOT NULL, `cod_id` TEXT NOT NULL)");
        // Every column besides id is nullable. seq is TEXT here whereas the template tables store
        // seq as INTEGER NOT NULL, so ordering by it in SQL compares text.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `combined_custom_variable_buffer` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `form_template_field_id` TEXT, `order_id` TEXT, `default_value` TEXT, `field_type` TEXT, `field_name` TEXT, `timestamp` INTEGER, `value` TEXT, `seq` TEXT, `required` TEXT, `list` TEXT, `deleted` TEXT, `dtdl_order_id` TEXT)");
        // timestamp is NOT NULL in this buffer, so each row needs a time value, alongside
        // signature_url and image_id_in_device for the captured image.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `service_order_survey_buffer` (`buffer_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `service_order_id` TEXT, `service_order_number` TEXT, `answers` TEXT, `lat` REAL NOT NULL, `lon` REAL NOT NULL, `timestamp` INTEGER NOT NULL, `num_tries` INTEGER NOT NULL, `signature_url` TEXT, `image_id_in_device` TEXT)");
        // Has no timestamp or retry counter; actual_start_time and actual_end_time are TEXT, and
        // position uses lat with lng.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `event_status_buffer` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `event_id` TEXT, `status` TEXT, `actual_start_time` TEXT, `actual_end_time` TEXT, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `load_table_id` TEXT)");
        // Only five columns and no location; num_tries is the only NOT NULL field apart from the
        // key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `route_event_buffer` (`buffer_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `route_id` TEXT, `event_type` TEXT, `timestamp` INTEGER, `num_tries` INTEGER NOT NULL)");
        // Seven columns with no answer payload: order identifiers, position, a required timestamp
        // and num_tries.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `service_order_decline_survey_buffer` (`buffer_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `service_order_id` TEXT, `service_order_number` TEXT, `lat` REAL NOT NULL, `lon` REAL NOT NULL, `timestamp` INTEGER NOT NULL, `num_tries` INTEGER NOT NULL)");
        // timestamp is TEXT here, unlike the INTEGER timestamps in most buffers, and the
        // route_started, route_finished, location and device flags are TEXT as well.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `mandatory_route` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `route_type` TEXT, `service_route_id` TEXT, `lat` REAL NOT NULL, `lon` REAL NOT NULL, `route_date` TEXT, `timestamp` TEXT, `route_started` TEXT, `route_finished` TEXT, `route_valid_start_location` TEXT, `route_valid_end_location` TEXT, `device_enabled` TEXT)");
        // The same columns as mandatory_route plus load_table_id, 13 in total.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `mandatory_route_buffer` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `route_type` TEXT, `service_route_id` TEXT, `lat` REAL NOT NULL, `lon` REAL NOT NULL, `route_date` TEXT, `timestamp` TEXT, `route_started` TEXT, `route_finished` TEXT, `route_valid_start_location` TEXT, `route_valid_end_location` TEXT, `device_enabled` TEXT, `load_table_id` TEXT)");
        // Like the decline-survey buffer, with an extra nullable email column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `service_order_survey_later_buffer` (`buffer_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `service_order_id` TEXT, `service_order_number` TEXT, `lat` REAL NOT NULL, `lon` REAL NOT NULL, `timestamp` INTEGER NOT NULL, `num_tries` INTEGER NOT NULL, `email` TEXT)");
        // Eight columns; email comes before the position columns, which has no effect on queries
        // that name their columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `service_order_customer_email_buffer` (`buffer_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `service_order_id` TEXT, `service_order_number` TEXT, `email` TEXT, `lat` REAL NOT NULL, `lon` REAL NOT NULL, `timestamp` INTEGER NOT NULL, `num_tries` INTEGER NOT NULL)");
        // Holds the form template as JSON text in form_template_json; active is TEXT rather than
        // an integer flag.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `advance_form` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `form_id` TEXT, `form_name` TEXT, `business_id` TEXT, `form_template_json` TEXT, `dispatch_account_id` TEXT, `active` TEXT, `line_item_id` TEXT, `config_type` TEXT)");
        // lat, lon and timestamp are declared TEXT, so SQLite stores any number bound to them in
        // text form and compares them as text. base64_s3 is the only NOT NULL column besides id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `advance_form_buffer` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `form_id` TEXT, `form_name` TEXT, `business_id` TEXT, `form_template_json` TEXT, `data` TEXT, `dispatch_account_id` TEXT, `active` TEXT, `lat` TEXT, `lon` TEXT, `order_id` TEXT, `timestamp` TEXT, `line_item_id` TEXT, `base64_s3` INTEGER NOT NULL)");
        // The widest buffer at 20 columns. quantity is INTEGER NOT NULL and amount REAL NOT NULL,
        // while volume, weight and setup_time are TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `service_order_new_line_item_buffer` (`buffer_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `service_order_id` TEXT, `lat` REAL NOT NULL, `lon` REAL NOT NULL, `timestamp` INTEGER, `item_id` TEXT, `description` TEXT, `serial_number` TEXT, `quantity` INTEGER NOT NULL, `edit_type` TEXT, `number` TEXT, `service_order_number` TEXT, `volume` TEXT, `weight` TEXT, `amount` REAL NOT NULL, `setup_time` TEXT, `physical_item` TEXT, `num_tries` INTEGER NOT NULL, `pallet_number` TEXT, `category` TEXT)");
        // Six columns; uses order_id and order_number rather than the service_order_ prefix, and
        // timestamp is NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `verify_buffer` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `lat` REAL NOT NULL, `lon` REAL NOT NULL, `order_id` TEXT, `order_number` TEXT, `timestamp` INTEGER NOT NULL)");
        // Two columns only: an autoincrement id and a nullable name.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `mobile_stop_delay_option` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT)");
        // service_order_id is INTEGER NOT NULL here, as in service_order_event_buffer, and
        // position uses lat with lng.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `gps_arrive_depart_buffer` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `service_order_id` INTEGER NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `gps_status` TEXT, `timestamp` INTEGER)");
        // checked_quantity and delivered_quantity are TEXT here, while
        // service_order_checklist_reload_buffer stores columns of the same names as INTEGER NOT
        // NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `service_order_line_item_edited` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `line_item_id` TEXT, `order_id` TEXT, `order_number` TEXT, `return_code` TEXT, `checked_quantity` TEXT, `delivered_quantity` TEXT, `description` TEXT)");
        // active and finished are NOT NULL integers; token, phone and the business fields are
        // nullable TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `velocity_route` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `route_id` TEXT, `name` TEXT, `status` TEXT, `date` TEXT, `active` INTEGER NOT NULL, `finished` INTEGER NOT NULL, `business_host_url` TEXT, `business_name` TEXT, `business_code` TEXT, `token` TEXT, `phone` TEXT, `load_table_id` TEXT)");
        // Same 13 columns as velocity_route, kept as a separate table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `velocity_route_buffer` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `route_id` TEXT, `name` TEXT, `status` TEXT, `date` TEXT, `active` INTEGER NOT NULL, `finished` INTEGER NOT NULL, `business_host_url` TEXT, `business_name` TEXT, `business_code` TEXT, `token` TEXT, `phone` TEXT, `load_table_id` TEXT)");
        // The same route columns without load_table_id, 12 in total.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `velocity_load_route` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `route_id` TEXT, `name` TEXT, `status` TEXT, `date` TEXT, `active` INTEGER NOT NULL, `finished` INTEGER NOT NULL, `business_host_url` TEXT, `business_name` TEXT, `business_code` TEXT, `token` TEXT, `phone` TEXT)");
        // Six columns; flags is a single TEXT value per row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `velocity_business_flag` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `route_id` TEXT, `flags` TEXT, `business_host_url` TEXT, `business_name` TEXT, `business_code` TEXT)");
        // items_list_str and items_details_str hold the rendered items as text; the _v1 suffix is
        // part of the table name and appears in every list in this class.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `service_order_services_buffer_v1` (`buffer_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `service_order_id` TEXT, `service_order_number` TEXT, `items_list_str` TEXT, `lat` REAL NOT NULL, `lon` REAL NOT NULL, `timestamp` INTEGER, `num_tries` INTEGER NOT NULL, `load_table_id` TEXT, `items_details_str` TEXT, `dtdl_order_id` TEXT)");
        // gps is TEXT next to numeric lat and lon; timestamp and num_tries are both NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `gps_buffer` (`buffer_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `gps` TEXT, `lat` REAL NOT NULL, `lon` REAL NOT NULL, `timestamp` INTEGER NOT NULL, `num_tries` INTEGER NOT NULL)");
        // There is no UNIQUE constraint or index on key_name, so the schema allows several rows
        // with the same key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `preferences` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `key_name` TEXT, `value` TEXT)");
        // driver_checked, delivered_quantity and checked_quantity are INTEGER NOT NULL; the row
        // has no position or time columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `service_order_checklist_reload_buffer` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `service_order_number` TEXT, `item_id` TEXT, `driver_checked` INTEGER NOT NULL, `delivered_quantity` INTEGER NOT NULL, `checked_quantity` INTEGER NOT NULL, `notes` TEXT, `return_code` TEXT)");
        // Seven columns keyed by id; log_event_id and edit_type are nullable TEXT, and position
        // uses lat with lng.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `driver_log_event_buffer` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `log_event_id` TEXT, `status` TEXT, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `timestamp` INTEGER, `edit_type` TEXT)");
        // Three columns: a TEXT date and the logs for it as TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `driver_log_cache` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` TEXT, `logs` TEXT)");
        // A queue of addresses only: id plus a nullable email.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `driver_log_email_later_buffer` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `email` TEXT)");
        // job_start and job_finish are NOT NULL integers, while date, end_date and read_only are
        // TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `route_db` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `route_id` TEXT, `date` TEXT, `job_start` INTEGER NOT NULL, `job_finish` INTEGER NOT NULL, `truck_weight` TEXT, `end_date` TEXT, `read_only` TEXT)");
        // Every tag and key list is nullable TEXT; no column besides id is required.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `advance_form_tag` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `order_level_tag` TEXT, `item_level_tag` TEXT, `advanced_form_keys` TEXT, `custom_field_keys` TEXT, `addition_field_keys` TEXT)");
        // 20 columns. route_date_timestamp, route_end_date_timestamp, no_of_orders,
        // route_start_time, route_end_time, isSync and active_route are NOT NULL integers; the sr_
        // start and end times and job markers are TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `multi_route` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `route_id` TEXT, `route_date` TEXT, `route_end_date` TEXT, `route_date_timestamp` INTEGER NOT NULL, `route_end_date_timestamp` INTEGER NOT NULL, `route_name` TEXT, `route_start_location` TEXT, `route_end_location` TEXT, `no_of_orders` INTEGER NOT NULL, `route_status` TEXT, `route_start_time` INTEGER NOT NULL, `route_end_time` INTEGER NOT NULL, `isSync` INTEGER NOT NULL, `schedules_cache_key` TEXT, `sr_route_start_time` TEXT, `sr_route_end_time` TEXT, `route_job_start` TEXT, `route_job_finish` TEXT, `active_route` INTEGER NOT NULL)");
        // Room's bookkeeping table. It is not in dropAllTables, clearAllTables or the invalidation
        // tracker list, so it survives all three.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id keeps a single row. The stored hash has to match the
        // identity hash passed to RoomOpenHelper above; if the two differ, Room refuses to open
        // the file, so both literals must change together.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b916356570859d7a376ffdc30d2809f3')");
      }

      // Room calls this during a destructive migration, before createAllTables rebuilds
      // everything. It removes every entity table and all data in them; room_master_table stays
      // and is overwritten by the next createAllTables.
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Order follows createAllTables; since the validation sets hold no foreign keys, no drop
        // order depends on another table.
        _db.execSQL("DROP TABLE IF EXISTS `scheduled_stop`");
        _db.execSQL("DROP TABLE IF EXISTS `service_order_notes_buffer`");
        _db.execSQL("DROP TABLE IF EXISTS `service_order_image_buffer`");
        _db.execSQL("DROP TABLE IF EXISTS `instant_message`");
        _db.execSQL("DROP TABLE IF EXISTS `service_order_docs_buffer`");
        _db.execSQL("DROP TABLE IF EXISTS `track_service_buffer_v2`");
        _db.execSQL("DROP TABLE IF EXISTS `instant_message_buffer`");
        _db.execSQL("DROP TABLE IF EXISTS `service_order_signature_buffer`");
        _db.execSQL("DROP TABLE IF EXISTS `service_order_event_buffer`");
        _db.execSQL("DROP TABLE IF EXISTS `service_order_form_buffer`");
        _db.execSQL("DROP TABLE IF EXISTS `service_order_forms`");
        _db.execSQL("DROP TABLE IF EXISTS `dvir_buffer_am`");
        _db.execSQL("DROP TABLE IF EXISTS `dvir_buffer_pm`");
        _db.execSQL("DROP TABLE IF EXISTS `dvir_form_template`");
        _db.execSQL("DROP TABLE IF EXISTS `dvir_form_template_pm`");
        _db.execSQL("DROP TABLE IF EXISTS `service_order_cod_buffer`");
        _db.execSQL("DROP TABLE IF EXISTS `combined_custom_variable_buffer`");
        _db.execSQL("DROP TABLE IF EXISTS `service_order_survey_buffer`");
        _db.execSQL("DROP TABLE IF EXISTS `event_status_buffer`");
        _db.execSQL("DROP TABLE IF EXISTS `route_event_buffer`");
        _db.execSQL("DROP TABLE IF EXISTS `service_order_decline_survey_buffer`");
        _db.execSQL("DROP TABLE IF EXISTS `mandatory_route`");
        _db.execSQL("DROP TABLE IF EXISTS `mandatory_route_buffer`");
        _db.execSQL("DROP TABLE IF EXISTS `service_order_survey_later_buffer`");
        _db.execSQL("DROP TABLE IF EXISTS `service_order_customer_email_buffer`");
        _db.execSQL("DROP TABLE IF EXISTS `advance_form`");
        _db.execSQL("DROP TABLE IF EXISTS `advance_form_buffer`");
        _db.execSQL("DROP TABLE IF EXISTS `service_order_new_line_item_buffer`");
        _db.execSQL("DROP TABLE IF EXISTS `verify_buffer`");
        _db.execSQL("DROP TABLE IF EXISTS `mobile_stop_delay_option`");
        _db.execSQL("DROP TABLE IF EXISTS `gps_arrive_depart_buffer`");
        _db.execSQL("DROP TABLE IF EXISTS `service_order_line_item_edited`");
        _db.execSQL("DROP TABLE IF EXISTS `velocity_route`");
        _db.execSQL("DROP TABLE IF EXISTS `velocity_route_buffer`");
        _db.execSQL("DROP TABLE IF EXISTS `velocity_load_route`");
        _db.execSQL("DROP TABLE IF EXISTS `velocity_business_flag`");
        _db.execSQL("DROP TABLE IF EXISTS `service_order_services_buffer_v1`");
        _db.execSQL("DROP TABLE IF EXISTS `gps_buffer`");
        _db.execSQL("DROP TABLE IF EXISTS `preferences`");
        _db.execSQL("DROP TABLE IF EXISTS `service_order_checklist_reload_buffer`");
        _db.execSQL("DROP TABLE IF EXISTS `driver_log_event_buffer`");
        _db.execSQL("DROP TABLE IF EXISTS `driver_log_cache`");
        _db.execSQL("DROP TABLE IF EXISTS `driver_log_email_later_buffer`");
        _db.execSQL("DROP TABLE IF EXISTS `route_db`");
        _db.execSQL("DROP TABLE IF EXISTS `advance_form_tag`");
        _db.execSQL("DROP TABLE IF EXISTS `multi_route`");
        // mCallbacks holds the callbacks added on the builder and is null when none were added,
        // hence the check before iterating.
        if (mCallbacks != null) {
          // The size is read once before the loop, so a callback added while the loop runs is not
          // called for this event.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            // Callbacks hear about the destructive migration only after all 46 tables have been
            // dropped.
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs only when the file was just created, after createAllTables; it creates nothing itself
      // and just notifies callbacks.
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs each time the database is opened, after Room's identity and version checks have
      // passed.
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open connection on RoomDatabase before anything else in this method, so later
        // code that uses the database's connection has it.
        mDatabase = _db;
        // Sets up table change tracking on this connection before any builder callback runs, so
        // observers work for queries made from those callbacks.
        internalInitInvalidationTracker(_db);
        // Callbacks are told about the open last, once the tracker is ready.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs before Room applies migrations.
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's FTS sync triggers so migration SQL does not fire them while tables
        // change.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Left empty. No table here is an FTS table (the shadow-table map in
      // createInvalidationTracker is empty), so there are no sync triggers to rebuild after a
      // migration.
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Room calls this after migrations to confirm the schema they produced. Tables are checked
      // in a fixed order and the first mismatch returns at once, so tables after it are not
      // checked on that run. Each block must mirror its CREATE statement column for column, or a
      // freshly built file fails too.
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The initial capacity equals the column count. With standard HashMap sizing, 13 gives a
        // 16-slot table with threshold 12, so the 13th put triggers one resize; this affects only
        // speed, never the result.
        final HashMap<String, TableInfo.Column> _columnsScheduledStop = new HashMap<String, TableInfo.Column>(13);
        // Arguments are column name, type affinity, NOT NULL flag, position in the primary key (1
        // for the single key column, 0 for all others), default value as SQL text, and where the
        // expectation came from.
        _columnsScheduledStop.put("table_id", new TableInfo.Column("table_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduledStop.put("id", new TableInfo.Column("id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduledStop.put("stop_id", new TableInfo.Column("stop_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduledStop.put("schedule_type", new TableInfo.Column("schedule_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduledStop.put("scheduled_at", new TableInfo.Column("scheduled_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduledStop.put("seq_number", new TableInfo.Column("seq_number", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduledStop.put("drivers", new TableInfo.Column("drivers", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduledStop.put("truck", new TableInfo.Column("truck", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduledStop.put("schedule_id", new TableInfo.Column("schedule_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduledStop.put("attribute_data", new TableInfo.Column("attribute_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduledStop.put("route_id", new TableInfo.Column("route_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The default is given as the SQL text "1" to match DEFAULT 1 in the CREATE statement;
        // isOrder and isEvent are the only columns in the schema with a declared default.
        _columnsScheduledStop.put("isOrder", new TableInfo.Column("isOrder", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduledStop.put("isEvent", new TableInfo.Column("isEvent", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys are expected for this table; every other block likewise uses an empty
        // set.
        final HashSet<TableInfo.ForeignKey> _foreignKeysScheduledStop = new HashSet<TableInfo.ForeignKey>(0);
        // No indices are expected; none of the 46 tables declares one.
        final HashSet<TableInfo.Index> _indicesScheduledStop = new HashSet<TableInfo.Index>(0);
        // The expected shape, built entirely from the entries above.
        final TableInfo _infoScheduledStop = new TableInfo("scheduled_stop", _columnsScheduledStop, _foreignKeysScheduledStop, _indicesScheduledStop);
        // Reads the live table's columns, foreign keys and indices from the open file. A table
        // missing from the file reads back with no columns and so fails the comparison below.
        final TableInfo _existingScheduledStop = TableInfo.read(_db, "scheduled_stop");
        // Full structural equality: a renamed, retyped, added or removed column, or a changed NOT
        // NULL flag, makes this block fail.
        if (!_infoScheduledStop.equals(_existingScheduledStop)) {
          // The message names the table and the entity class it maps to, then prints the expected
          // and found shapes so the differing column can be spotted.
          return new RoomOpenHelper.ValidationResult(false, "scheduled_stop(com.caldetia.servicemanager.room.entity.ScheduledStop).\n"
                  + " Expected:\n" + _infoScheduledStop + "\n"
                  + " Found:\n" + _existingScheduledStop);
        }
        // Ten columns, so a capacity of 10 (16 slots, threshold 12) never resizes. buffer_id is
        // the key column at position 1.
        final HashMap<String, TableInfo.Column> _columnsServiceOrderNotesBuffer = new HashMap<String, TableInfo.Column>(10);
        _columnsServiceOrderNotesBuffer.put("buffer_id", new TableInfo.Column("buffer_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderNotesBuffer.put("service_order_id", new TableInfo.Column("service_order_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderNotesBuffer.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderNotesBuffer.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderNotesBuffer.put("lon", new TableInfo.Column("lon", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderNotesBuffer.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // num_tries is expected NOT NULL while timestamp above is nullable, matching the CREATE
        // statement.
        _columnsServiceOrderNotesBuffer.put("num_tries", new TableInfo.Column("num_tries", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderNotesBuffer.put("load_table_id", new TableInfo.Column("load_table_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderNotesBuffer.put("dtdl_order_id", new TableInfo.Column("dtdl_order_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderNotesBuffer.put("notes_created_by", new TableInfo.Column("notes_created_by", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysServiceOrderNotesBuffer = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesServiceOrderNotesBuffer = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoServiceOrderNotesBuffer = new TableInfo("service_order_notes_buffer", _columnsServiceOrderNotesBuffer, _foreignKeysServiceOrderNotesBuffer, _indicesServiceOrderNotesBuffer);
        final TableInfo _existingServiceOrderNotesBuffer = TableInfo.read(_db, "service_order_notes_buffer");
        if (!_infoServiceOrderNotesBuffer.equals(_existingServiceOrderNotesBuffer)) {
          // Returning here leaves every table after service_order_notes_buffer unchecked on this
          // run.
          return new RoomOpenHelper.ValidationResult(false, "service_order_notes_buffer(com.caldetia.servicemanager.room.entity.ServiceOrderNote).\n"
                  + " Expected:\n" + _infoServiceOrderNotesBuffer + "\n"
                  + " Found:\n" + _existingServiceOrderNotesBuffer);
        }
        // 18 columns; the capacity of 18 rounds up to 32 slots with threshold 24, so no resize
        // occurs.
        final HashMap<String, TableInfo.Column> _columnsServiceOrderImageBuffer = new HashMap<String, TableInfo.Column>(18);
        _columnsServiceOrderImageBuffer.put("buffer_id", new TableInfo.Column("buffer_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderImageBuffer.put("service_order_id", new TableInfo.Column("service_order_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderImageBuffer.put("service_order_number", new TableInfo.Column("service_order_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderImageBuffer.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderImageBuffer.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderImageBuffer.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderImageBuffer.put("lon", new TableInfo.Column("lon", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderImageBuffer.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Expected under the all-lower-case name contenttype; the docs table's camel-case
        // contentType is a different key.
        _columnsServiceOrderImageBuffer.put("contenttype", new TableInfo.Column("contenttype", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderImageBuffer.put("num_tries", new TableInfo.Column("num_tries", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderImageBuffer.put("load_table_id", new TableInfo.Column("load_table_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderImageBuffer.put("edit", new TableInfo.Column("edit", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderImageBuffer.put("dtdl_order_id", new TableInfo.Column("dtdl_order_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderImageBuffer.put("code", new TableInfo.Column("code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderImageBuffer.put("host_url", new TableInfo.Column("host_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderImageBuffer.put("attachment_id", new TableInfo.Column("attachment_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderImageBuffer.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderImageBuffer.put("thumb_nail_url", new TableInfo.Column("thumb_nail_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysServiceOrderImageBuffer = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesServiceOrderImageBuffer = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoServiceOrderImageBuffer = new TableInfo("service_order_image_buffer", _columnsServiceOrderImageBuffer, _foreignKeysServiceOrderImageBuffer, _indicesServiceOrderImageBuffer);
        final TableInfo _existingServiceOrderImageBuffer = TableInfo.read(_db, "service_order_image_buffer");
        if (!_infoServiceOrderImageBuffer.equals(_existingServiceOrderImageBuffer)) {
          return new RoomOpenHelper.ValidationResult(false, "service_order_image_buffer(com.caldetia.servicemanager.room.entity.ServiceOrderImage).\n"
                  + " Expected:\n" + _infoServiceOrderImageBuffer + "\n"
                  + " Found:\n" + _existingServiceOrderImageBuffer);
        }
        // 14 columns; the 16-slot map with threshold 12 resizes once on the 13th put.
        final HashMap<String, TableInfo.Column> _columnsInstantMessage = new HashMap<String, TableInfo.Column>(14);
        _columnsInstantMessage.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstantMessage.put("message_id", new TableInfo.Column("message_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstantMessage.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstantMessage.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstantMessage.put("lng", new TableInfo.Column("lng", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstantMessage.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstantMessage.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstantMessage.put("sender", new TableInfo.Column("sender", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstantMessage.put("message_event_type", new TableInfo.Column("message_event_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // source is the one non-key INTEGER expected NOT NULL in this table.
        _columnsInstantMessage.put("source", new TableInfo.Column("source", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstantMessage.put("message_type", new TableInfo.Column("message_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstantMessage.put("extra_data", new TableInfo.Column("extra_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstantMessage.put("priority", new TableInfo.Column("priority", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstantMessage.put("created_time", new TableInfo.Column("created_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInstantMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesInstantMessage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoInstantMessage = new TableInfo("instant_message", _columnsInstantMessage, _foreignKeysInstantMessage, _indicesInstantMessage);
        final TableInfo _existingInstantMessage = TableInfo.read(_db, "instant_message");
        if (!_infoInstantMessage.equals(_existingInstantMessage)) {
          return new RoomOpenHelper.ValidationResult(false, "instant_message(com.caldetia.servicemanager.room.entity.InstantMessage).\n"
                  + " Expected:\n" + _infoInstantMessage + "\n"
                  + " Found:\n" + _existingInstantMessage);
        }
        // 14 columns for the document buffer, ending with contentType.
        final HashMap<String, TableInfo.Column> _columnsServiceOrderDocsBuffer = new HashMap<String, TableInfo.Column>(14);
        _columnsServiceOrderDocsBuffer.put("buffer_id", new TableInfo.Column("buffer_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderDocsBuffer.put("service_order_id", new TableInfo.Column("service_order_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderDocsBuffer.put("service_order_number", new TableInfo.Column("service_order_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderDocsBuffer.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderDocsBuffer.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderDocsBuffer.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderDocsBuffer.put("lon", new TableInfo.Column("lon", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderDocsBuffer.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderDocsBuffer.put("num_tries", new TableInfo.Column("num_tries", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderDocsBuffer.put("host_url", new TableInfo.Column("host_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderDocsBuffer.put("attachment_id", new TableInfo.Column("attachment_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderDocsBuffer.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderDocsBuffer.put("thumb_nail_url", new TableInfo.Column("thumb_nail_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Camel-case contentType, the same spelling as the CREATE statement for this table.
        _columnsServiceOrderDocsBuffer.put("contentType", new TableInfo.Column("contentType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysServiceOrderDocsBuffer = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesServiceOrderDocsBuffer = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoServiceOrderDocsBuffer = new TableInfo("service_order_docs_buffer", _columnsServiceOrderDocsBuffer, _foreignKeysServiceOrderDocsBuffer, _indicesServiceOrderDocsBuffer);
        final TableInfo _existingServiceOrderDocsBuffer = TableInfo.read(_db, "service_order_docs_buffer");
        if (!_infoServiceOrderDocsBuffer.equals(_existingServiceOrderDocsBuffer)) {
          return new RoomOpenHelper.ValidationResult(false, "service_order_docs_buffer(com.caldetia.servicemanager.room.entity.ServiceOrderDoc).\n"
                  + " Expected:\n" + _infoServiceOrderDocsBuffer + "\n"
                  + " Found:\n" + _existingServiceOrderDocsBuffer);
        }
        // 14 columns; seven of them (lat, lon, accuracy, altitude, speed, bearing, timestamp) plus
        // num_tries are expected NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsTrackServiceBufferV2 = new HashMap<String, TableInfo.Column>(14);
        _columnsTrackServiceBufferV2.put("buffer_id", new TableInfo.Column("buffer_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackServiceBufferV2.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackServiceBufferV2.put("lon", new TableInfo.Column("lon", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackServiceBufferV2.put("accuracy", new TableInfo.Column("accuracy", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackServiceBufferV2.put("altitude", new TableInfo.Column("altitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackServiceBufferV2.put("speed", new TableInfo.Column("speed", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackServiceBufferV2.put("bearing", new TableInfo.Column("bearing", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // timestamp is expected NOT NULL here, unlike the nullable timestamps in most other
        // buffers.
        _columnsTrackServiceBufferV2.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackServiceBufferV2.put("num_tries", new TableInfo.Column("num_tries", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackServiceBufferV2.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackServiceBufferV2.put("stale", new TableInfo.Column("stale", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackServiceBufferV2.put("gps_status", new TableInfo.Column("gps_status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackServiceBufferV2.put("load_table_id", new TableInfo.Column("load_table_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackServiceBufferV2.put("route_id", new TableInfo.Column("route_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrackServiceBufferV2 = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrackServiceBufferV2 = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTrackServiceBufferV2 = new TableInfo("track_service_buffer_v2", _columnsTrackServiceBufferV2, _foreignKeysTrackServiceBufferV2, _indicesTrackServiceBufferV2);
        final TableInfo _existingTrackServiceBufferV2 = TableInfo.read(_db, "track_service_buffer_v2");
        if (!_infoTrackServiceBufferV2.equals(_existingTrackServiceBufferV2)) {
          return new RoomOpenHelper.ValidationResult(false, "track_service_buffer_v2(com.caldetia.servicemanager.room.entity.TrackServiceBuffer).\n"
                  + " Expected:\n" + _infoTrackServiceBufferV2 + "\n"
                  + " Found:\n" + _existingTrackServiceBufferV2);
        }
        // Eight columns; capacity 8 gives an 8-slot map with threshold 6, so the 7th put resizes
        // it.
        final HashMap<String, TableInfo.Column> _columnsInstantMessageBuffer = new HashMap<String, TableInfo.Column>(8);
        _columnsInstantMessageBuffer.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstantMessageBuffer.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstantMessageBuffer.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstantMessageBuffer.put("lng", new TableInfo.Column("lng", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstantMessageBuffer.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstantMessageBuffer.put("message_type", new TableInfo.Column("message_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstantMessageBuffer.put("extra_data", new TableInfo.Column("extra_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstantMessageBuffer.put("priority", new TableInfo.Column("priority", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInstantMessageBuffer = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesInstantMessageBuffer = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoInstantMessageBuffer = new TableInfo("instant_message_buffer", _columnsInstantMessageBuffer, _foreignKeysInstantMessageBuffer, _indicesInstantMessageBuffer);
        final TableInfo _existingInstantMessageBuffer = TableInfo.read(_db, "instant_message_buffer");
        if (!_infoInstantMessageBuffer.equals(_existingInstantMessageBuffer)) {
          return new RoomOpenHelper.ValidationResult(false, "instant_message_buffer(com.caldetia.servicemanager.room.entity.InstantMessageBuffer).\n"
                  + " Expected:\n" + _infoInstantMessageBuffer + "\n"
                  + " Found:\n" + _existingInstantMessageBuffer);
        }
        // 16 columns for the signature buffer.
        final HashMap<String, TableInfo.Column> _columnsServiceOrderSignatureBuffer = new HashMap<String, TableInfo.Column>(16);
        _columnsServiceOrderSignatureBuffer.put("buffer_id", new TableInfo.Column("buffer_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderSignatureBuffer.put("service_order_id", new TableInfo.Column("service_order_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderSignatureBuffer.put("service_order_number", new TableInfo.Column("service_order_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderSignatureBuffer.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderSignatureBuffer.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderSignatureBuffer.put("lon", new TableInfo.Column("lon", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderSignatureBuffer.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderSignatureBuffer.put("num_tries", new TableInfo.Column("num_tries", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // imageid_in_device, spelled without the underscore that other tables use.
        _columnsServiceOrderSignatureBuffer.put("imageid_in_device", new TableInfo.Column("imageid_in_device", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderSignatureBuffer.put("signed_customer_name", new TableInfo.Column("signed_customer_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderSignatureBuffer.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderSignatureBuffer.put("sendreceipt", new TableInfo.Column("sendreceipt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderSignatureBuffer.put("load_table_id", new TableInfo.Column("load_table_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderSignatureBuffer.put("dtdl_order_id", new TableInfo.Column("dtdl_order_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderSignatureBuffer.put("code", new TableInfo.Column("code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderSignatureBuffer.put("host_url", new TableInfo.Column("host_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysServiceOrderSignatureBuffer = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesServiceOrderSignatureBuffer = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoServiceOrderSignatureBuffer = new TableInfo("service_order_signature_buffer", _columnsServiceOrderSignatureBuffer, _foreignKeysServiceOrderSignatureBuffer, _indicesServiceOrderSignatureBuffer);
        final TableInfo _existingServiceOrderSignatureBuffer = TableInfo.read(_db, "service_order_signature_buffer");
        if (!_infoServiceOrderSignatureBuffer.equals(_existingServiceOrderSignatureBuffer)) {
          return new RoomOpenHelper.ValidationResult(false, "service_order_signature_buffer(com.caldetia.servicemanager.room.entity.ServiceOrderSignature).\n"
                  + " Expected:\n" + _infoServiceOrderSignatureBuffer + "\n"
                  + " Found:\n" + _existingServiceOrderSignatureBuffer);
        }
        // 15 columns.
        final HashMap<String, TableInfo.Column> _columnsServiceOrderEventBuffer = new HashMap<String, TableInfo.Column>(15);
        _columnsServiceOrderEventBuffer.put("buffer_id", new TableInfo.Column("buffer_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // service_order_id is expected as INTEGER NOT NULL, matching the CREATE statement for this
        // table, not the TEXT form other buffers use.
        _columnsServiceOrderEventBuffer.put("service_order_id", new TableInfo.Column("service_order_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderEventBuffer.put("service_order_number", new TableInfo.Column("service_order_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderEventBuffer.put("event_type_to_server", new TableInfo.Column("event_type_to_server", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderEventBuffer.put("event_type", new TableInfo.Column("event_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderEventBuffer.put("notes", new TableInfo.Column("notes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderEventBuffer.put("delayed_reason", new TableInfo.Column("delayed_reason", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderEventBuffer.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderEventBuffer.put("lon", new TableInfo.Column("lon", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderEventBuffer.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderEventBuffer.put("num_tries", new TableInfo.Column("num_tries", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderEventBuffer.put("load_table_id", new TableInfo.Column("load_table_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderEventBuffer.put("dtdl_order_id", new TableInfo.Column("dtdl_order_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderEventBuffer.put("order_reason_code", new TableInfo.Column("order_reason_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // images_counter is expected NOT NULL; a column added later without that flag in both
        // places would fail validation.
        _columnsServiceOrderEventBuffer.put("images_counter", new TableInfo.Column("images_counter", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysServiceOrderEventBuffer = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesServiceOrderEventBuffer = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoServiceOrderEventBuffer = new TableInfo("service_order_event_buffer", _columnsServiceOrderEventBuffer, _foreignKeysServiceOrderEventBuffer, _indicesServiceOrderEventBuffer);
        final TableInfo _existingServiceOrderEventBuffer = TableInfo.read(_db, "service_order_event_buffer");
        if (!_infoServiceOrderEventBuffer.equals(_existingServiceOrderEventBuffer)) {
          return new RoomOpenHelper.ValidationResult(false, "service_order_event_buffer(com.caldetia.servicemanager.room.entity.ServiceOrderEvent).\n"
                  + " Expected:\n" + _infoServiceOrderEventBuffer + "\n"
                  + " Found:\n" + _existingServiceOrderEventBuffer);
        }
        // Nine columns; the key column here is form_id.
        final HashMap<String, TableInfo.Column> _columnsServiceOrderFormBuffer = new HashMap<String, TableInfo.Column>(9);
        _columnsServiceOrderFormBuffer.put("form_id", new TableInfo.Column("form_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // form_template_id is a required INTEGER here, while the DVIR buffers hold a column of the
        // same name as nullable TEXT.
        _columnsServiceOrderFormBuffer.put("form_template_id", new TableInfo.Column("form_template_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderFormBuffer.put("order_id", new TableInfo.Column("order_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderFormBuffer.put("image_path", new TableInfo.Column("image_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderFormBuffer.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderFormBuffer.put("lng", new TableInfo.Column("lng", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderFormBuffer.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderFormBuffer.put("custom_form_template_id", new TableInfo.Column("custom_form_template_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderFormBuffer.put("custom_form_values", new TableInfo.Column("custom_form_values", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysServiceOrderFormBuffer = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesServiceOrderFormBuffer = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoServiceOrderFormBuffer = new TableInfo("service_order_form_buffer", _columnsServiceOrderFormBuffer, _foreignKeysServiceOrderFormBuffer, _indicesServiceOrderFormBuffer);
        final TableInfo _existingServiceOrderFormBuffer = TableInfo.read(_db, "service_order_form_buffer");
        if (!_infoServiceOrderFormBuffer.equals(_existingServiceOrderFormBuffer)) {
          return new RoomOpenHelper.ValidationResult(false, "service_order_form_buffer(com.caldetia.servicemanager.room.entity.ServiceOrderForm).\n"
                  + " Expected:\n" + _infoServiceOrderFormBuffer + "\n"
                  + " Found:\n" + _existingServiceOrderFormBuffer);
        }
        // Ten columns; the key column is form_template_id itself.
        final HashMap<String, TableInfo.Column> _columnsServiceOrderForms = new HashMap<String, TableInfo.Column>(10);
        _columnsServiceOrderForms.put("form_template_id", new TableInfo.Column("form_template_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderForms.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderForms.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderForms.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // required is a nullable INTEGER in this table; the DVIR templates hold required as TEXT.
        _columnsServiceOrderForms.put("required", new TableInfo.Column("required", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderForms.put("active", new TableInfo.Column("active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderForms.put("created_at", new TableInfo.Column("created_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // bussiness_id, with that spelling, must match the CREATE statement character for
        // character.
        _columnsServiceOrderForms.put("bussiness_id", new TableInfo.Column("bussiness_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderForms.put("custom_form_template_id", new TableInfo.Column("custom_form_template_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderForms.put("custom_form_template", new TableInfo.Column("custom_form_template", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysServiceOrderForms = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesServiceOrderForms = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoServiceOrderForms = new TableInfo("service_order_forms", _columnsServiceOrderForms, _foreignKeysServiceOrderForms, _indicesServiceOrderForms);
        final TableInfo _existingServiceOrderForms = TableInfo.read(_db, "service_order_forms");
        if (!_infoServiceOrderForms.equals(_existingServiceOrderForms)) {
          return new RoomOpenHelper.ValidationResult(false, "service_order_forms(com.caldetia.servicemanager.room.entity.ServiceOrderFormTemplate).\n"
                  + " Expected:\n" + _infoServiceOrderForms + "\n"
                  + " Found:\n" + _existingServiceOrderForms);
        }
        // Ten columns with only the key required.
        final HashMap<String, TableInfo.Column> _columnsDvirBufferAm = new HashMap<String, TableInfo.Column>(10);
        _columnsDvirBufferAm.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvirBufferAm.put("buffer_type", new TableInfo.Column("buffer_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvirBufferAm.put("form_name", new TableInfo.Column("form_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvirBufferAm.put("server_value", new TableInfo.Column("server_value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvirBufferAm.put("location", new TableInfo.Column("location", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvirBufferAm.put("image_id_in_device", new TableInfo.Column("image_id_in_device", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvirBufferAm.put("form_type", new TableInfo.Column("form_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvirBufferAm.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvirBufferAm.put("form_template_id", new TableInfo.Column("form_template_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvirBufferAm.put("route_id", new TableInfo.Column("route_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDvirBufferAm = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDvirBufferAm = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDvirBufferAm = new TableInfo("dvir_buffer_am", _columnsDvirBufferAm, _foreignKeysDvirBufferAm, _indicesDvirBufferAm);
        final TableInfo _existingDvirBufferAm = TableInfo.read(_db, "dvir_buffer_am");
        if (!_infoDvirBufferAm.equals(_existingDvirBufferAm)) {
          return new RoomOpenHelper.ValidationResult(false, "dvir_buffer_am(com.caldetia.servicemanager.room.entity.DVIRAMBuffer).\n"
                  + " Expected:\n" + _infoDvirBufferAm + "\n"
                  + " Found:\n" + _existingDvirBufferAm);
        }
        // Built exactly like the block above under a different table name; both must stay in step
        // with their own CREATE statements.
        final HashMap<String, TableInfo.Column> _columnsDvirBufferPm = new HashMap<String, TableInfo.Column>(10);
        _columnsDvirBufferPm.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvirBufferPm.put("buffer_type", new TableInfo.Column("buffer_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvirBufferPm.put("form_name", new TableInfo.Column("form_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvirBufferPm.put("server_value", new TableInfo.Column("server_value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvirBufferPm.put("location", new TableInfo.Column("location", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvirBufferPm.put("image_id_in_device", new TableInfo.Column("image_id_in_device", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvirBufferPm.put("form_type", new TableInfo.Column("form_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvirBufferPm.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvirBufferPm.put("form_template_id", new TableInfo.Column("form_template_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvirBufferPm.put("route_id", new TableInfo.Column("route_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDvirBufferPm = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDvirBufferPm = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDvirBufferPm = new TableInfo("dvir_buffer_pm", _columnsDvirBufferPm, _foreignKeysDvirBufferPm, _indicesDvirBufferPm);
        final TableInfo _existingDvirBufferPm = TableInfo.read(_db, "dvir_buffer_pm");
        if (!_infoDvirBufferPm.equals(_existingDvirBufferPm)) {
          return new RoomOpenHelper.ValidationResult(false, "dvir_buffer_pm(com.caldetia.servicemanager.room.entity.DVIRPMBuffer).\n"
                  + " Expected:\n" + _infoDvirBufferPm + "\n"
                  + " Found:\n" + _existingDvirBufferPm);
        }
        // 13 columns; field_id, seq and form_template_id are the required non-key columns.
        final HashMap<String, TableInfo.Column> _columnsDvirFormTemplate = new HashMap<String, TableInfo.Column>(13);
        _columnsDvirFormTemplate.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvirFormTemplate.put("field_id", new TableInfo.Column("field_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvirFormTemplate.put("default_value", new TableInfo.Column("default_value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvirFormTemplate.put("field_name", new TableInfo.Column("field_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvirFormTemplate.put("field_type", new TableInfo.Column("field_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvirFormTemplate.put("list", new TableInfo.Column("list", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvirFormTemplate.put("required", new TableInfo.Column("required", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvirFormTemplate.put("seq", new TableInfo.Column("seq", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvirFormTemplate.put("form_template_id", new TableInfo.Column("form_template_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvirFormTemplate.put("form_template_name", new TableInfo.Column("form_template_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvirFormTemplate.put("time_stamp_array", new TableInfo.Column("time_stamp_array", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvirFormTemplate.put("image_id_in_device", new TableInfo.Column("image_id_in_device", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvirFormTemplate.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDvirFormTemplate = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDvirFormTemplate = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDvirFormTemplate = new TableInfo("dvir_form_template", _columnsDvirFormTemplate, _foreignKeysDvirFormTemplate, _indicesDvirFormTemplate);
        final TableInfo _existingDvirFormTemplate = TableInfo.read(_db, "dvir_form_template");
        if (!_infoDvirFormTemplate.equals(_existingDvirFormTemplate)) {
          return new RoomOpenHelper.ValidationResult(false, "dvir_form_template(com.caldetia.servicemanager.room.entity.DVIRAMTemplate).\n"
                  + " Expected:\n" + _infoDvirFormTemplate + "\n"
                  + " Found:\n" + _existingDvirFormTemplate);
        }
        // Same 13 expected columns as dvir_form_template, checked against dvir_form_template_pm.
        final HashMap<String, TableInfo.Column> _columnsDvirFormTemplatePm = new HashMap<String, TableInfo.Column>(13);
        _columnsDvirFormTemplatePm.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvirFormTemplatePm.put("field_id", new TableInfo.Column("field_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvirFormTemplatePm.put("default_value", new TableInfo.Column("default_value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvirFormTemplatePm.put("field_name", new TableInfo.Column("field_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvirFormTemplatePm.put("field_type", new TableInfo.Column("field_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvirFormTemplatePm.put("list", new TableInfo.Column("list", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvirFormTemplatePm.put("required", new TableInfo.Column("required", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvirFormTemplatePm.put("seq", new TableInfo.Column("seq", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvirFormTemplatePm.put("form_template_id", new TableInfo.Column("form_template_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvirFormTemplatePm.put("form_template_name", new TableInfo.Column("form_template_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvirFormTemplatePm.put("time_stamp_array", new TableInfo.Column("time_stamp_array", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvirFormTemplatePm.put("image_id_in_device", new TableInfo.Column("image_id_in_device", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDvirFormTemplatePm.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDvirFormTemplatePm = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDvirFormTemplatePm = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDvirFormTemplatePm = new TableInfo("dvir_form_template_pm", _columnsDvirFormTemplatePm, _foreignKeysDvirFormTemplatePm, _indicesDvirFormTemplatePm);
        final TableInfo _existingDvirFormTemplatePm = TableInfo.read(_db, "dvir_form_template_pm");
        if (!_infoDvirFormTemplatePm.equals(_existingDvirFormTemplatePm)) {
          return new RoomOpenHelper.ValidationResult(false, "dvir_form_template_pm(com.caldetia.servicemanager.room.entity.DVIRPMTemplate).\n"
                  + " Expected:\n" + _infoDvirFormTemplatePm + "\n"
                  + " Found:\n" + _existingDvirFormTemplatePm);
        }
        // 11 columns; four non-key columns are required: timestamp, num_tries, is_sync and cod_id,
        // plus lat and lon.
        final HashMap<String, TableInfo.Column> _columnsServiceOrderCodBuffer = new HashMap<String, TableInfo.Column>(11);
        _columnsServiceOrderCodBuffer.put("buffer_id", new TableInfo.Column("buffer_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderCodBuffer.put("service_order_id", new TableInfo.Column("service_order_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderCodBuffer.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderCodBuffer.put("lon", new TableInfo.Column("lon", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderCodBuffer.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderCodBuffer.put("cod_type", new TableInfo.Column("cod_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderCodBuffer.put("cod_note", new TableInfo.Column("cod_note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderCodBuffer.put("num_tries", new TableInfo.Column("num_tries", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderCodBuffer.put("payment_amount", new TableInfo.Column("payment_amount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderCodBuffer.put("is_sync", new TableInfo.Column("is_sync", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // cod_id is expected TEXT NOT NULL, the only required TEXT column in the whole schema.
        _columnsServiceOrderCodBuffer.put("cod_id", new TableInfo.Column("cod_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysServiceOrderCodBuffer = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesServiceOrderCodBuffer = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoServiceOrderCodBuffer = new TableInfo("service_order_cod_buffer", _columnsServiceOrderCodBuffer, _foreignKeysServiceOrderCodBuffer, _indicesServiceOrderCodBuffer);
        final TableInfo _existingServiceOrderCodBuffer = TableInfo.read(_db, "service_order_cod_buffer");
        if (!_infoServiceOrderCodBuffer.equals(_existingServiceOrderCodBuffer)) {
          return new RoomOpenHelper.ValidationResult(false, "service_order_cod_buffer(com.caldetia.servicemanager.room.entity.ServiceOrderCodBuffer).\n"
                  + " Expected:\n" + _infoServiceOrderCodBuffer + "\n"
                  + " Found:\n" + _existingServiceOrderCodBuffer);
        }
        // 13 columns, all nullable apart from id.
        final HashMap<String, TableInfo.Column> _columnsCombinedCustomVariableBuffer = new HashMap<String, TableInfo.Column>(13);
        _columnsCombinedCustomVariableBuffer.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCombinedCustomVariableBuffer.put("form_template_field_id", new TableInfo.Column("form_template_field_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCombinedCustomVariableBuffer.put("order_id", new TableInfo.Column("order_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCombinedCustomVariableBuffer.put("default_value", new TableInfo.Column("default_value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCombinedCustomVariableBuffer.put("field_type", new TableInfo.Column("field_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCombinedCustomVariableBuffer.put("field_name", new TableInfo.Column("field_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCombinedCustomVariableBuffer.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCombinedCustomVariableBuffer.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // seq is expected as TEXT here, unlike the INTEGER seq of the DVIR templates.
        _columnsCombinedCustomVariableBuffer.put("seq", new TableInfo.Column("seq", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCombinedCustomVariableBuffer.put("required", new TableInfo.Column("required", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCombinedCustomVariableBuffer.put("list", new TableInfo.Column("list", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCombinedCustomVariableBuffer.put("deleted", new TableInfo.Column("deleted", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCombinedCustomVariableBuffer.put("dtdl_order_id", new TableInfo.Column("dtdl_order_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCombinedCustomVariableBuffer = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCombinedCustomVariableBuffer = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCombinedCustomVariableBuffer = new TableInfo("combined_custom_variable_buffer", _columnsCombinedCustomVariableBuffer, _foreignKeysCombinedCustomVariableBuffer, _indicesCombinedCustomVariableBuffer);
        final TableInfo _existingCombinedCustomVariableBuffer = TableInfo.read(_db, "combined_custom_variable_buffer");
        if (!_infoCombinedCustomVariableBuffer.equals(_existingCombinedCustomVariableBuffer)) {
          return new RoomOpenHelper.ValidationResult(false, "combined_custom_variable_buffer(com.caldetia.servicemanager.room.entity.CombinedCustomVariableBuffer).\n"
                  + " Expected:\n" + _infoCombinedCustomVariableBuffer + "\n"
                  + " Found:\n" + _existingCombinedCustomVariableBuffer);
        }
        // Ten columns; timestamp is required in this buffer.
        final HashMap<String, TableInfo.Column> _columnsServiceOrderSurveyBuffer = new HashMap<String, TableInfo.Column>(10);
        _columnsServiceOrderSurveyBuffer.put("buffer_id", new TableInfo.Column("buffer_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderSurveyBuffer.put("service_order_id", new TableInfo.Column("service_order_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderSurveyBuffer.put("service_order_number", new TableInfo.Column("service_order_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderSurveyBuffer.put("answers", new TableInfo.Column("answers", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderSurveyBuffer.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderSurveyBuffer.put("lon", new TableInfo.Column("lon", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderSurveyBuffer.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderSurveyBuffer.put("num_tries", new TableInfo.Column("num_tries", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderSurveyBuffer.put("signature_url", new TableInfo.Column("signature_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderSurveyBuffer.put("image_id_in_device", new TableInfo.Column("image_id_in_device", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysServiceOrderSurveyBuffer = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesServiceOrderSurveyBuffer = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoServiceOrderSurveyBuffer = new TableInfo("service_order_survey_buffer", _columnsServiceOrderSurveyBuffer, _foreignKeysServiceOrderSurveyBuffer, _indicesServiceOrderSurveyBuffer);
        final TableInfo _existingServiceOrderSurveyBuffer = TableInfo.read(_db, "service_order_survey_buffer");
        if (!_infoServiceOrderSurveyBuffer.equals(_existingServiceOrderSurveyBuffer)) {
          return new RoomOpenHelper.ValidationResult(false, "service_order_survey_buffer(com.caldetia.servicemanager.room.entity.ServiceOrderSurveyBuffer).\n"
                  + " Expected:\n" + _infoServiceOrderSurveyBuffer + "\n"
                  + " Found:\n" + _existingServiceOrderSurveyBuffer);
        }
        // Eight columns, with no timestamp or retry counter.
        final HashMap<String, TableInfo.Column> _columnsEventStatusBuffer = new HashMap<String, TableInfo.Column>(8);
        _columnsEventStatusBuffer.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventStatusBuffer.put("event_id", new TableInfo.Column("event_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventStatusBuffer.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventStatusBuffer.put("actual_start_time", new TableInfo.Column("actual_start_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventStatusBuffer.put("actual_end_time", new TableInfo.Column("actual_end_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventStatusBuffer.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventStatusBuffer.put("lng", new TableInfo.Column("lng", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventStatusBuffer.put("load_table_id", new TableInfo.Column("load_table_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEventStatusBuffer = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEventStatusBuffer = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEventStatusBuffer = new TableInfo("event_status_buffer", _columnsEventStatusBuffer, _foreignKeysEventStatusBuffer, _indicesEventStatusBuffer);
        final TableInfo _existingEventStatusBuffer = TableInfo.read(_db, "event_status_buffer");
        if (!_infoEventStatusBuffer.equals(_existingEventStatusBuffer)) {
          return new RoomOpenHelper.ValidationResult(false, "event_status_buffer(com.caldetia.servicemanager.room.entity.EventStatusBuffer).\n"
                  + " Expected:\n" + _infoEventStatusBuffer + "\n"
                  + " Found:\n" + _existingEventStatusBuffer);
        }
        // Five columns; capacity 5 gives an 8-slot map with threshold 6, so no resize.
        final HashMap<String, TableInfo.Column> _columnsRouteEventBuffer = new HashMap<String, TableInfo.Column>(5);
        _columnsRouteEventBuffer.put("buffer_id", new TableInfo.Column("buffer_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRouteEventBuffer.put("route_id", new TableInfo.Column("route_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRouteEventBuffer.put("event_type", new TableInfo.Column("event_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRouteEventBuffer.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRouteEventBuffer.put("num_tries", new TableInfo.Column("num_tries", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRouteEventBuffer = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRouteEventBuffer = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRouteEventBuffer = new TableInfo("route_event_buffer", _columnsRouteEventBuffer, _foreignKeysRouteEventBuffer, _indicesRouteEventBuffer);
        final TableInfo _existingRouteEventBuffer = TableInfo.read(_db, "route_event_buffer");
        if (!_infoRouteEventBuffer.equals(_existingRouteEventBuffer)) {
          return new RoomOpenHelper.ValidationResult(false, "route_event_buffer(com.caldetia.servicemanager.room.entity.RouteEventBuffer).\n"
                  + " Expected:\n" + _infoRouteEventBuffer + "\n"
                  + " Found:\n" + _existingRouteEventBuffer);
        }
        // Seven columns; capacity 7 gives 8 slots with threshold 6, so the seventh put resizes
        // once.
        final HashMap<String, TableInfo.Column> _columnsServiceOrderDeclineSurveyBuffer = new HashMap<String, TableInfo.Column>(7);
        _columnsServiceOrderDeclineSurveyBuffer.put("buffer_id", new TableInfo.Column("buffer_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderDeclineSurveyBuffer.put("service_order_id", new TableInfo.Column("service_order_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderDeclineSurveyBuffer.put("service_order_number", new TableInfo.Column("service_order_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderDeclineSurveyBuffer.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderDeclineSurveyBuffer.put("lon", new TableInfo.Column("lon", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderDeclineSurveyBuffer.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderDeclineSurveyBuffer.put("num_tries", new TableInfo.Column("num_tries", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysServiceOrderDeclineSurveyBuffer = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesServiceOrderDeclineSurveyBuffer = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoServiceOrderDeclineSurveyBuffer = new TableInfo("service_order_decline_survey_buffer", _columnsServiceOrderDeclineSurveyBuffer, _foreignKeysServiceOrderDeclineSurveyBuffer, _indicesServiceOrderDeclineSurveyBuffer);
        final TableInfo _existingServiceOrderDeclineSurveyBuffer = TableInfo.read(_db, "service_order_decline_survey_buffer");
        if (!_infoServiceOrderDeclineSurveyBuffer.equals(_existingServiceOrderDeclineSurveyBuffer)) {
          return new RoomOpenHelper.ValidationResult(false, "service_order_decline_survey_buffer(com.caldetia.servicemanager.room.entity.ServiceOrderDeclineSurveyBuffer).\n"
                  + " Expected:\n" + _infoServiceOrderDeclineSurveyBuffer + "\n"
                  + " Found:\n" + _existingServiceOrderDeclineSurveyBuffer);
        }
        // 12 columns; capacity 12 gives 16 slots with threshold 12, and since a resize happens
        // only when the size exceeds the threshold, no resize occurs.
        final HashMap<String, TableInfo.Column> _columnsMandatoryRoute = new HashMap<String, TableInfo.Column>(12);
        _columnsMandatoryRoute.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMandatoryRoute.put("route_type", new TableInfo.Column("route_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMandatoryRoute.put("service_route_id", new TableInfo.Column("service_route_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMandatoryRoute.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMandatoryRoute.put("lon", new TableInfo.Column("lon", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMandatoryRoute.put("route_date", new TableInfo.Column("route_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // timestamp is TEXT in this table, not INTEGER.
        _columnsMandatoryRoute.put("timestamp", new TableInfo.Column("timestamp", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMandatoryRoute.put("route_started", new TableInfo.Column("route_started", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMandatoryRoute.put("route_finished", new TableInfo.Column("route_finished", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMandatoryRoute.put("route_valid_start_location", new TableInfo.Column("route_valid_start_location", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMandatoryRoute.put("route_valid_end_location", new TableInfo.Column("route_valid_end_location", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMandatoryRoute.put("device_enabled", new TableInfo.Column("device_enabled", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMandatoryRoute = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMandatoryRoute = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMandatoryRoute = new TableInfo("mandatory_route", _columnsMandatoryRoute, _foreignKeysMandatoryRoute, _indicesMandatoryRoute);
        final TableInfo _existingMandatoryRoute = TableInfo.read(_db, "mandatory_route");
        if (!_infoMandatoryRoute.equals(_existingMandatoryRoute)) {
          return new RoomOpenHelper.ValidationResult(false, "mandatory_route(com.caldetia.servicemanager.room.entity.MandatoryRoute).\n"
                  + " Expected:\n" + _infoMandatoryRoute + "\n"
                  + " Found:\n" + _existingMandatoryRoute);
        }
        // 13 columns: the mandatory_route set plus load_table_id.
        final HashMap<String, TableInfo.Column> _columnsMandatoryRouteBuffer = new HashMap<String, TableInfo.Column>(13);
        _columnsMandatoryRouteBuffer.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMandatoryRouteBuffer.put("route_type", new TableInfo.Column("route_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMandatoryRouteBuffer.put("service_route_id", new TableInfo.Column("service_route_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMandatoryRouteBuffer.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMandatoryRouteBuffer.put("lon", new TableInfo.Column("lon", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMandatoryRouteBuffer.put("route_date", new TableInfo.Column("route_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMandatoryRouteBuffer.put("timestamp", new TableInfo.Column("timestamp", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMandatoryRouteBuffer.put("route_started", new TableInfo.Column("route_started", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMandatoryRouteBuffer.put("route_finished", new TableInfo.Column("route_finished", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMandatoryRouteBuffer.put("route_valid_start_location", new TableInfo.Column("route_valid_start_location", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMandatoryRouteBuffer.put("route_valid_end_location", new TableInfo.Column("route_valid_end_location", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMandatoryRouteBuffer.put("device_enabled", new TableInfo.Column("device_enabled", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMandatoryRouteBuffer.put("load_table_id", new TableInfo.Column("load_table_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMandatoryRouteBuffer = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMandatoryRouteBuffer = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMandatoryRouteBuffer = new TableInfo("mandatory_route_buffer", _columnsMandatoryRouteBuffer, _foreignKeysMandatoryRouteBuffer, _indicesMandatoryRouteBuffer);
        final TableInfo _existingMandatoryRouteBuffer = TableInfo.read(_db, "mandatory_route_buffer");
        if (!_infoMandatoryRouteBuffer.equals(_existingMandatoryRouteBuffer)) {
          return new RoomOpenHelper.ValidationResult(false, "mandatory_route_buffer(com.caldetia.servicemanager.room.entity.MandatoryRouteBuffer).\n"
                  + " Expected:\n" + _infoMandatoryRouteBuffer + "\n"
                  + " Found:\n" + _existingMandatoryRouteBuffer);
        }
        // Eight columns, ending with the nullable email.
        final HashMap<String, TableInfo.Column> _columnsServiceOrderSurveyLaterBuffer = new HashMap<String, TableInfo.Column>(8);
        _columnsServiceOrderSurveyLaterBuffer.put("buffer_id", new TableInfo.Column("buffer_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderSurveyLaterBuffer.put("service_order_id", new TableInfo.Column("service_order_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderSurveyLaterBuffer.put("service_order_number", new TableInfo.Column("service_order_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderSurveyLaterBuffer.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderSurveyLaterBuffer.put("lon", new TableInfo.Column("lon", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderSurveyLaterBuffer.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderSurveyLaterBuffer.put("num_tries", new TableInfo.Column("num_tries", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderSurveyLaterBuffer.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysServiceOrderSurveyLaterBuffer = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesServiceOrderSurveyLaterBuffer = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoServiceOrderSurveyLaterBuffer = new TableInfo("service_order_survey_later_buffer", _columnsServiceOrderSurveyLaterBuffer, _foreignKeysServiceOrderSurveyLaterBuffer, _indicesServiceOrderSurveyLaterBuffer);
        final TableInfo _existingServiceOrderSurveyLaterBuffer = TableInfo.read(_db, "service_order_survey_later_buffer");
        if (!_infoServiceOrderSurveyLaterBuffer.equals(_existingServiceOrderSurveyLaterBuffer)) {
          return new RoomOpenHelper.ValidationResult(false, "service_order_survey_later_buffer(com.caldetia.servicemanager.room.entity.ServiceOrderSurveyLaterBuffer).\n"
                  + " Expected:\n" + _infoServiceOrderSurveyLaterBuffer + "\n"
                  + " Found:\n" + _existingServiceOrderSurveyLaterBuffer);
        }
        // Eight columns; only the key, lat, lon, timestamp and num_tries are required.
        final HashMap<String, TableInfo.Column> _columnsServiceOrderCustomerEmailBuffer = new HashMap<String, TableInfo.Column>(8);
        _columnsServiceOrderCustomerEmailBuffer.put("buffer_id", new TableInfo.Column("buffer_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderCustomerEmailBuffer.put("service_order_id", new TableInfo.Column("service_order_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderCustomerEmailBuffer.put("service_order_number", new TableInfo.Column("service_order_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderCustomerEmailBuffer.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderCustomerEmailBuffer.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderCustomerEmailBuffer.put("lon", new TableInfo.Column("lon", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderCustomerEmailBuffer.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderCustomerEmailBuffer.put("num_tries", new TableInfo.Column("num_tries", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysServiceOrderCustomerEmailBuffer = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesServiceOrderCustomerEmailBuffer = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoServiceOrderCustomerEmailBuffer = new TableInfo("service_order_customer_email_buffer", _columnsServiceOrderCustomerEmailBuffer, _foreignKeysServiceOrderCustomerEmailBuffer, _indicesServiceOrderCustomerEmailBuffer);
        final TableInfo _existingServiceOrderCustomerEmailBuffer = TableInfo.read(_db, "service_order_customer_email_buffer");
        if (!_infoServiceOrderCustomerEmailBuffer.equals(_existingServiceOrderCustomerEmailBuffer)) {
          return new RoomOpenHelper.ValidationResult(false, "service_order_customer_email_buffer(com.caldetia.servicemanager.room.entity.ServiceOrderCustomerEmailBuffer).\n"
                  + " Expected:\n" + _infoServiceOrderCustomerEmailBuffer + "\n"
                  + " Found:\n" + _existingServiceOrderCustomerEmailBuffer);
        }
        // Nine columns, all nullable except the key.
        final HashMap<String, TableInfo.Column> _columnsAdvanceForm = new HashMap<String, TableInfo.Column>(9);
        _columnsAdvanceForm.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdvanceForm.put("form_id", new TableInfo.Column("form_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdvanceForm.put("form_name", new TableInfo.Column("form_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdvanceForm.put("business_id", new TableInfo.Column("business_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdvanceForm.put("form_template_json", new TableInfo.Column("form_template_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdvanceForm.put("dispatch_account_id", new TableInfo.Column("dispatch_account_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdvanceForm.put("active", new TableInfo.Column("active", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdvanceForm.put("line_item_id", new TableInfo.Column("line_item_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdvanceForm.put("config_type", new TableInfo.Column("config_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAdvanceForm = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAdvanceForm = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAdvanceForm = new TableInfo("advance_form", _columnsAdvanceForm, _foreignKeysAdvanceForm, _indicesAdvanceForm);
        final TableInfo _existingAdvanceForm = TableInfo.read(_db, "advance_form");
        if (!_infoAdvanceForm.equals(_existingAdvanceForm)) {
          return new RoomOpenHelper.ValidationResult(false, "advance_form(com.caldetia.servicemanager.room.entity.AdvanceForm).\n"
                  + " Expected:\n" + _infoAdvanceForm + "\n"
                  + " Found:\n" + _existingAdvanceForm);
        }
        // 14 columns.
        final HashMap<String, TableInfo.Column> _columnsAdvanceFormBuffer = new HashMap<String, TableInfo.Column>(14);
        _columnsAdvanceFormBuffer.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdvanceFormBuffer.put("form_id", new TableInfo.Column("form_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdvanceFormBuffer.put("form_name", new TableInfo.Column("form_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdvanceFormBuffer.put("business_id", new TableInfo.Column("business_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdvanceFormBuffer.put("form_template_json", new TableInfo.Column("form_template_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdvanceFormBuffer.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdvanceFormBuffer.put("dispatch_account_id", new TableInfo.Column("dispatch_account_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdvanceFormBuffer.put("active", new TableInfo.Column("active", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // lat is expected as TEXT here, and lon and timestamp below follow the same pattern;
        // changing them to REAL or INTEGER would need both the CREATE statement and this block to
        // change.
        _columnsAdvanceFormBuffer.put("lat", new TableInfo.Column("lat", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdvanceFormBuffer.put("lon", new TableInfo.Column("lon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdvanceFormBuffer.put("order_id", new TableInfo.Column("order_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdvanceFormBuffer.put("timestamp", new TableInfo.Column("timestamp", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdvanceFormBuffer.put("line_item_id", new TableInfo.Column("line_item_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // base64_s3 is the one required non-key column of this table.
        _columnsAdvanceFormBuffer.put("base64_s3", new TableInfo.Column("base64_s3", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAdvanceFormBuffer = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAdvanceFormBuffer = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAdvanceFormBuffer = new TableInfo("advance_form_buffer", _columnsAdvanceFormBuffer, _foreignKeysAdvanceFormBuffer, _indicesAdvanceFormBuffer);
        final TableInfo _existingAdvanceFormBuffer = TableInfo.read(_db, "advance_form_buffer");
        if (!_infoAdvanceFormBuffer.equals(_existingAdvanceFormBuffer)) {
          return new RoomOpenHelper.ValidationResult(false, "advance_form_buffer(com.caldetia.servicemanager.room.entity.AdvanceFormBuffer).\n"
                  + " Expected:\n" + _infoAdvanceFormBuffer + "\n"
                  + " Found:\n" + _existingAdvanceFormBuffer);
        }
        // 20 columns, the largest expected map here; capacity 20 gives 32 slots with threshold 24,
        // so no resize.
        final HashMap<String, TableInfo.Column> _columnsServiceOrderNewLineItemBuffer = new HashMap<String, TableInfo.Column>(20);
        _columnsServiceOrderNewLineItemBuffer.put("buffer_id", new TableInfo.Column("buffer_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderNewLineItemBuffer.put("service_order_id", new TableInfo.Column("service_order_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderNewLineItemBuffer.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderNewLineItemBuffer.put("lon", new TableInfo.Column("lon", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderNewLineItemBuffer.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderNewLineItemBuffer.put("item_id", new TableInfo.Column("item_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderNewLineItemBuffer.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderNewLineItemBuffer.put("serial_number", new TableInfo.Column("serial_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // quantity is expected NOT NULL, and amount further down is a required REAL.
        _columnsServiceOrderNewLineItemBuffer.put("quantity", new TableInfo.Column("quantity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderNewLineItemBuffer.put("edit_type", new TableInfo.Column("edit_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderNewLineItemBuffer.put("number", new TableInfo.Column("number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderNewLineItemBuffer.put("service_order_number", new TableInfo.Column("service_order_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderNewLineItemBuffer.put("volume", new TableInfo.Column("volume", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderNewLineItemBuffer.put("weight", new TableInfo.Column("weight", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderNewLineItemBuffer.put("amount", new TableInfo.Column("amount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderNewLineItemBuffer.put("setup_time", new TableInfo.Column("setup_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderNewLineItemBuffer.put("physical_item", new TableInfo.Column("physical_item", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderNewLineItemBuffer.put("num_tries", new TableInfo.Column("num_tries", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderNewLineItemBuffer.put("pallet_number", new TableInfo.Column("pallet_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderNewLineItemBuffer.put("category", new TableInfo.Column("category", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysServiceOrderNewLineItemBuffer = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesServiceOrderNewLineItemBuffer = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoServiceOrderNewLineItemBuffer = new TableInfo("service_order_new_line_item_buffer", _columnsServiceOrderNewLineItemBuffer, _foreignKeysServiceOrderNewLineItemBuffer, _indicesServiceOrderNewLineItemBuffer);
        final TableInfo _existingServiceOrderNewLineItemBuffer = TableInfo.read(_db, "service_order_new_line_item_buffer");
        if (!_infoServiceOrderNewLineItemBuffer.equals(_existingServiceOrderNewLineItemBuffer)) {
          return new RoomOpenHelper.ValidationResult(false, "service_order_new_line_item_buffer(com.caldetia.servicemanager.room.entity.NewLineItemBuffer).\n"
                  + " Expected:\n" + _infoServiceOrderNewLineItemBuffer + "\n"
                  + " Found:\n" + _existingServiceOrderNewLineItemBuffer);
        }
        // Six columns; capacity 6 gives 8 slots with threshold 6, so no resize.
        final HashMap<String, TableInfo.Column> _columnsVerifyBuffer = new HashMap<String, TableInfo.Column>(6);
        _columnsVerifyBuffer.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVerifyBuffer.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVerifyBuffer.put("lon", new TableInfo.Column("lon", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVerifyBuffer.put("order_id", new TableInfo.Column("order_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVerifyBuffer.put("order_number", new TableInfo.Column("order_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVerifyBuffer.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVerifyBuffer = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVerifyBuffer = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVerifyBuffer = new TableInfo("verify_buffer", _columnsVerifyBuffer, _foreignKeysVerifyBuffer, _indicesVerifyBuffer);
        final TableInfo _existingVerifyBuffer = TableInfo.read(_db, "verify_buffer");
        if (!_infoVerifyBuffer.equals(_existingVerifyBuffer)) {
          return new RoomOpenHelper.ValidationResult(false, "verify_buffer(com.caldetia.servicemanager.room.entity.VerifyAgeBuffer).\n"
                  + " Expected:\n" + _infoVerifyBuffer + "\n"
                  + " Found:\n" + _existingVerifyBuffer);
        }
        // Two columns; capacity 2 gives a 2-slot map with threshold 1, so the second put already
        // resizes it.
        final HashMap<String, TableInfo.Column> _columnsMobileStopDelayOption = new HashMap<String, TableInfo.Column>(2);
        _columnsMobileStopDelayOption.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMobileStopDelayOption.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMobileStopDelayOption = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMobileStopDelayOption = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMobileStopDelayOption = new TableInfo("mobile_stop_delay_option", _columnsMobileStopDelayOption, _foreignKeysMobileStopDelayOption, _indicesMobileStopDelayOption);
        final TableInfo _existingMobileStopDelayOption = TableInfo.read(_db, "mobile_stop_delay_option");
        if (!_infoMobileStopDelayOption.equals(_existingMobileStopDelayOption)) {
          return new RoomOpenHelper.ValidationResult(false, "mobile_stop_delay_option(com.caldetia.servicemanager.room.entity.MobileStopDelayOptionDb).\n"
                  + " Expected:\n" + _infoMobileStopDelayOption + "\n"
                  + " Found:\n" + _existingMobileStopDelayOption);
        }
        // Six columns.
        final HashMap<String, TableInfo.Column> _columnsGpsArriveDepartBuffer = new HashMap<String, TableInfo.Column>(6);
        _columnsGpsArriveDepartBuffer.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // service_order_id is expected as a required INTEGER, as in service_order_event_buffer.
        _columnsGpsArriveDepartBuffer.put("service_order_id", new TableInfo.Column("service_order_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsArriveDepartBuffer.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsArriveDepartBuffer.put("lng", new TableInfo.Column("lng", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsArriveDepartBuffer.put("gps_status", new TableInfo.Column("gps_status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsArriveDepartBuffer.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGpsArriveDepartBuffer = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGpsArriveDepartBuffer = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGpsArriveDepartBuffer = new TableInfo("gps_arrive_depart_buffer", _columnsGpsArriveDepartBuffer, _foreignKeysGpsArriveDepartBuffer, _indicesGpsArriveDepartBuffer);
        final TableInfo _existingGpsArriveDepartBuffer = TableInfo.read(_db, "gps_arrive_depart_buffer");
        if (!_infoGpsArriveDepartBuffer.equals(_existingGpsArriveDepartBuffer)) {
          return new RoomOpenHelper.ValidationResult(false, "gps_arrive_depart_buffer(com.caldetia.servicemanager.room.entity.GpsArriveDepartBuffer).\n"
                  + " Expected:\n" + _infoGpsArriveDepartBuffer + "\n"
                  + " Found:\n" + _existingGpsArriveDepartBuffer);
        }
        // Eight columns, all nullable apart from id.
        final HashMap<String, TableInfo.Column> _columnsServiceOrderLineItemEdited = new HashMap<String, TableInfo.Column>(8);
        _columnsServiceOrderLineItemEdited.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderLineItemEdited.put("line_item_id", new TableInfo.Column("line_item_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderLineItemEdited.put("order_id", new TableInfo.Column("order_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderLineItemEdited.put("order_number", new TableInfo.Column("order_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderLineItemEdited.put("return_code", new TableInfo.Column("return_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // checked_quantity and delivered_quantity are expected as TEXT here, unlike the required
        // INTEGER columns of the same names in the checklist reload buffer.
        _columnsServiceOrderLineItemEdited.put("checked_quantity", new TableInfo.Column("checked_quantity", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderLineItemEdited.put("delivered_quantity", new TableInfo.Column("delivered_quantity", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderLineItemEdited.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysServiceOrderLineItemEdited = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesServiceOrderLineItemEdited = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoServiceOrderLineItemEdited = new TableInfo("service_order_line_item_edited", _columnsServiceOrderLineItemEdited, _foreignKeysServiceOrderLineItemEdited, _indicesServiceOrderLineItemEdited);
        final TableInfo _existingServiceOrderLineItemEdited = TableInfo.read(_db, "service_order_line_item_edited");
        if (!_infoServiceOrderLineItemEdited.equals(_existingServiceOrderLineItemEdited)) {
          return new RoomOpenHelper.ValidationResult(false, "service_order_line_item_edited(com.caldetia.servicemanager.room.entity.ServiceOrderLineItemEdit).\n"
                  + " Expected:\n" + _infoServiceOrderLineItemEdited + "\n"
                  + " Found:\n" + _existingServiceOrderLineItemEdited);
        }
        // 13 columns; active and finished are the required non-key columns.
        final HashMap<String, TableInfo.Column> _columnsVelocityRoute = new HashMap<String, TableInfo.Column>(13);
        _columnsVelocityRoute.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVelocityRoute.put("route_id", new TableInfo.Column("route_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVelocityRoute.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVelocityRoute.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVelocityRoute.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVelocityRoute.put("active", new TableInfo.Column("active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVelocityRoute.put("finished", new TableInfo.Column("finished", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVelocityRoute.put("business_host_url", new TableInfo.Column("business_host_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVelocityRoute.put("business_name", new TableInfo.Column("business_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVelocityRoute.put("business_code", new TableInfo.Column("business_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVelocityRoute.put("token", new TableInfo.Column("token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVelocityRoute.put("phone", new TableInfo.Column("phone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVelocityRoute.put("load_table_id", new TableInfo.Column("load_table_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVelocityRoute = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVelocityRoute = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVelocityRoute = new TableInfo("velocity_route", _columnsVelocityRoute, _foreignKeysVelocityRoute, _indicesVelocityRoute);
        final TableInfo _existingVelocityRoute = TableInfo.read(_db, "velocity_route");
        if (!_infoVelocityRoute.equals(_existingVelocityRoute)) {
          return new RoomOpenHelper.ValidationResult(false, "velocity_route(com.caldetia.servicemanager.room.entity.VelocityRouteTable).\n"
                  + " Expected:\n" + _infoVelocityRoute + "\n"
                  + " Found:\n" + _existingVelocityRoute);
        }
        // The same 13 expected columns, checked against velocity_route_buffer.
        final HashMap<String, TableInfo.Column> _columnsVelocityRouteBuffer = new HashMap<String, TableInfo.Column>(13);
        _columnsVelocityRouteBuffer.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVelocityRouteBuffer.put("route_id", new TableInfo.Column("route_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVelocityRouteBuffer.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVelocityRouteBuffer.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVelocityRouteBuffer.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVelocityRouteBuffer.put("active", new TableInfo.Column("active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVelocityRouteBuffer.put("finished", new TableInfo.Column("finished", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVelocityRouteBuffer.put("business_host_url", new TableInfo.Column("business_host_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVelocityRouteBuffer.put("business_name", new TableInfo.Column("business_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVelocityRouteBuffer.put("business_code", new TableInfo.Column("business_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVelocityRouteBuffer.put("token", new TableInfo.Column("token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVelocityRouteBuffer.put("phone", new TableInfo.Column("phone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVelocityRouteBuffer.put("load_table_id", new TableInfo.Column("load_table_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVelocityRouteBuffer = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVelocityRouteBuffer = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVelocityRouteBuffer = new TableInfo("velocity_route_buffer", _columnsVelocityRouteBuffer, _foreignKeysVelocityRouteBuffer, _indicesVelocityRouteBuffer);
        final TableInfo _existingVelocityRouteBuffer = TableInfo.read(_db, "velocity_route_buffer");
        if (!_infoVelocityRouteBuffer.equals(_existingVelocityRouteBuffer)) {
          return new RoomOpenHelper.ValidationResult(false, "velocity_route_buffer(com.caldetia.servicemanager.room.entity.VelocityRouteBufferTable).\n"
                  + " Expected:\n" + _infoVelocityRouteBuffer + "\n"
                  + " Found:\n" + _existingVelocityRouteBuffer);
        }
        // 12 columns: the route shape without load_table_id.
        final HashMap<String, TableInfo.Column> _columnsVelocityLoadRoute = new HashMap<String, TableInfo.Column>(12);
        _columnsVelocityLoadRoute.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVelocityLoadRoute.put("route_id", new TableInfo.Column("route_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVelocityLoadRoute.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVelocityLoadRoute.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVelocityLoadRoute.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVelocityLoadRoute.put("active", new TableInfo.Column("active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVelocityLoadRoute.put("finished", new TableInfo.Column("finished", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVelocityLoadRoute.put("business_host_url", new TableInfo.Column("business_host_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVelocityLoadRoute.put("business_name", new TableInfo.Column("business_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVelocityLoadRoute.put("business_code", new TableInfo.Column("business_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVelocityLoadRoute.put("token", new TableInfo.Column("token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVelocityLoadRoute.put("phone", new TableInfo.Column("phone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVelocityLoadRoute = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVelocityLoadRoute = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVelocityLoadRoute = new TableInfo("velocity_load_route", _columnsVelocityLoadRoute, _foreignKeysVelocityLoadRoute, _indicesVelocityLoadRoute);
        final TableInfo _existingVelocityLoadRoute = TableInfo.read(_db, "velocity_load_route");
        if (!_infoVelocityLoadRoute.equals(_existingVelocityLoadRoute)) {
          return new RoomOpenHelper.ValidationResult(false, "velocity_load_route(com.caldetia.servicemanager.room.entity.VelocityLoadTable).\n"
                  + " Expected:\n" + _infoVelocityLoadRoute + "\n"
                  + " Found:\n" + _existingVelocityLoadRoute);
        }
        // Six columns, all nullable apart from id.
        final HashMap<String, TableInfo.Column> _columnsVelocityBusinessFlag = new HashMap<String, TableInfo.Column>(6);
        _columnsVelocityBusinessFlag.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVelocityBusinessFlag.put("route_id", new TableInfo.Column("route_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVelocityBusinessFlag.put("flags", new TableInfo.Column("flags", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVelocityBusinessFlag.put("business_host_url", new TableInfo.Column("business_host_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVelocityBusinessFlag.put("business_name", new TableInfo.Column("business_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVelocityBusinessFlag.put("business_code", new TableInfo.Column("business_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVelocityBusinessFlag = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVelocityBusinessFlag = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVelocityBusinessFlag = new TableInfo("velocity_business_flag", _columnsVelocityBusinessFlag, _foreignKeysVelocityBusinessFlag, _indicesVelocityBusinessFlag);
        final TableInfo _existingVelocityBusinessFlag = TableInfo.read(_db, "velocity_business_flag");
        if (!_infoVelocityBusinessFlag.equals(_existingVelocityBusinessFlag)) {
          return new RoomOpenHelper.ValidationResult(false, "velocity_business_flag(com.caldetia.servicemanager.room.entity.VelocityBusinessFlags).\n"
                  + " Expected:\n" + _infoVelocityBusinessFlag + "\n"
                  + " Found:\n" + _existingVelocityBusinessFlag);
        }
        // 11 columns; 11 fits a 16-slot map with threshold 12 without resizing.
        final HashMap<String, TableInfo.Column> _columnsServiceOrderServicesBufferV1 = new HashMap<String, TableInfo.Column>(11);
        _columnsServiceOrderServicesBufferV1.put("buffer_id", new TableInfo.Column("buffer_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderServicesBufferV1.put("service_order_id", new TableInfo.Column("service_order_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderServicesBufferV1.put("service_order_number", new TableInfo.Column("service_order_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderServicesBufferV1.put("items_list_str", new TableInfo.Column("items_list_str", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderServicesBufferV1.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderServicesBufferV1.put("lon", new TableInfo.Column("lon", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderServicesBufferV1.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderServicesBufferV1.put("num_tries", new TableInfo.Column("num_tries", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderServicesBufferV1.put("load_table_id", new TableInfo.Column("load_table_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderServicesBufferV1.put("items_details_str", new TableInfo.Column("items_details_str", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderServicesBufferV1.put("dtdl_order_id", new TableInfo.Column("dtdl_order_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysServiceOrderServicesBufferV1 = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesServiceOrderServicesBufferV1 = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoServiceOrderServicesBufferV1 = new TableInfo("service_order_services_buffer_v1", _columnsServiceOrderServicesBufferV1, _foreignKeysServiceOrderServicesBufferV1, _indicesServiceOrderServicesBufferV1);
        final TableInfo _existingServiceOrderServicesBufferV1 = TableInfo.read(_db, "service_order_services_buffer_v1");
        if (!_infoServiceOrderServicesBufferV1.equals(_existingServiceOrderServicesBufferV1)) {
          return new RoomOpenHelper.ValidationResult(false, "service_order_services_buffer_v1(com.caldetia.servicemanager.room.entity.ServiceOrderServicesRenderedBuffer).\n"
                  + " Expected:\n" + _infoServiceOrderServicesBufferV1 + "\n"
                  + " Found:\n" + _existingServiceOrderServicesBufferV1);
        }
        // Six columns; timestamp and num_tries are required alongside lat and lon.
        final HashMap<String, TableInfo.Column> _columnsGpsBuffer = new HashMap<String, TableInfo.Column>(6);
        _columnsGpsBuffer.put("buffer_id", new TableInfo.Column("buffer_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsBuffer.put("gps", new TableInfo.Column("gps", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsBuffer.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsBuffer.put("lon", new TableInfo.Column("lon", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsBuffer.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsBuffer.put("num_tries", new TableInfo.Column("num_tries", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGpsBuffer = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGpsBuffer = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGpsBuffer = new TableInfo("gps_buffer", _columnsGpsBuffer, _foreignKeysGpsBuffer, _indicesGpsBuffer);
        final TableInfo _existingGpsBuffer = TableInfo.read(_db, "gps_buffer");
        if (!_infoGpsBuffer.equals(_existingGpsBuffer)) {
          return new RoomOpenHelper.ValidationResult(false, "gps_buffer(com.caldetia.servicemanager.room.entity.GpsBuffer).\n"
                  + " Expected:\n" + _infoGpsBuffer + "\n"
                  + " Found:\n" + _existingGpsBuffer);
        }
        // Three columns; capacity 3 gives 4 slots with threshold 3, so no resize.
        final HashMap<String, TableInfo.Column> _columnsPreferences = new HashMap<String, TableInfo.Column>(3);
        _columnsPreferences.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // key_name is expected nullable and carries no unique index, in line with the empty index
        // set below.
        _columnsPreferences.put("key_name", new TableInfo.Column("key_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPreferences.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPreferences = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPreferences = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPreferences = new TableInfo("preferences", _columnsPreferences, _foreignKeysPreferences, _indicesPreferences);
        final TableInfo _existingPreferences = TableInfo.read(_db, "preferences");
        if (!_infoPreferences.equals(_existingPreferences)) {
          return new RoomOpenHelper.ValidationResult(false, "preferences(com.caldetia.servicemanager.room.entity.Preference).\n"
                  + " Expected:\n" + _infoPreferences + "\n"
                  + " Found:\n" + _existingPreferences);
        }
        // Eight columns.
        final HashMap<String, TableInfo.Column> _columnsServiceOrderChecklistReloadBuffer = new HashMap<String, TableInfo.Column>(8);
        _columnsServiceOrderChecklistReloadBuffer.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderChecklistReloadBuffer.put("service_order_number", new TableInfo.Column("service_order_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderChecklistReloadBuffer.put("item_id", new TableInfo.Column("item_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // driver_checked and the two quantity columns below are expected as required INTEGERs.
        _columnsServiceOrderChecklistReloadBuffer.put("driver_checked", new TableInfo.Column("driver_checked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderChecklistReloadBuffer.put("delivered_quantity", new TableInfo.Column("delivered_quantity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderChecklistReloadBuffer.put("checked_quantity", new TableInfo.Column("checked_quantity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderChecklistReloadBuffer.put("notes", new TableInfo.Column("notes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceOrderChecklistReloadBuffer.put("return_code", new TableInfo.Column("return_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysServiceOrderChecklistReloadBuffer = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesServiceOrderChecklistReloadBuffer = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoServiceOrderChecklistReloadBuffer = new TableInfo("service_order_checklist_reload_buffer", _columnsServiceOrderChecklistReloadBuffer, _foreignKeysServiceOrderChecklistReloadBuffer, _indicesServiceOrderChecklistReloadBuffer);
        final TableInfo _existingServiceOrderChecklistReloadBuffer = TableInfo.read(_db, "service_order_checklist_reload_buffer");
        if (!_infoServiceOrderChecklistReloadBuffer.equals(_existingServiceOrderChecklistReloadBuffer)) {
          return new RoomOpenHelper.ValidationResult(false, "service_order_checklist_reload_buffer(com.caldetia.servicemanager.room.entity.ServiceOrderChecklistReloadBuffer).\n"
                  + " Expected:\n" + _infoServiceOrderChecklistReloadBuffer + "\n"
                  + " Found:\n" + _existingServiceOrderChecklistReloadBuffer);
        }
        // Seven columns.
        final HashMap<String, TableInfo.Column> _columnsDriverLogEventBuffer = new HashMap<String, TableInfo.Column>(7);
        _columnsDriverLogEventBuffer.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDriverLogEventBuffer.put("log_event_id", new TableInfo.Column("log_event_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDriverLogEventBuffer.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDriverLogEventBuffer.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDriverLogEventBuffer.put("lng", new TableInfo.Column("lng", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDriverLogEventBuffer.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDriverLogEventBuffer.put("edit_type", new TableInfo.Column("edit_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDriverLogEventBuffer = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDriverLogEventBuffer = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDriverLogEventBuffer = new TableInfo("driver_log_event_buffer", _columnsDriverLogEventBuffer, _foreignKeysDriverLogEventBuffer, _indicesDriverLogEventBuffer);
        final TableInfo _existingDriverLogEventBuffer = TableInfo.read(_db, "driver_log_event_buffer");
        if (!_infoDriverLogEventBuffer.equals(_existingDriverLogEventBuffer)) {
          return new RoomOpenHelper.ValidationResult(false, "driver_log_event_buffer(com.caldetia.servicemanager.room.entity.DriverLogsBuffer).\n"
                  + " Expected:\n" + _infoDriverLogEventBuffer + "\n"
                  + " Found:\n" + _existingDriverLogEventBuffer);
        }
        // Three columns.
        final HashMap<String, TableInfo.Column> _columnsDriverLogCache = new HashMap<String, TableInfo.Column>(3);
        _columnsDriverLogCache.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDriverLogCache.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDriverLogCache.put("logs", new TableInfo.Column("logs", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDriverLogCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDriverLogCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDriverLogCache = new TableInfo("driver_log_cache", _columnsDriverLogCache, _foreignKeysDriverLogCache, _indicesDriverLogCache);
        final TableInfo _existingDriverLogCache = TableInfo.read(_db, "driver_log_cache");
        if (!_infoDriverLogCache.equals(_existingDriverLogCache)) {
          return new RoomOpenHelper.ValidationResult(false, "driver_log_cache(com.caldetia.servicemanager.room.entity.DriverLogsCache).\n"
                  + " Expected:\n" + _infoDriverLogCache + "\n"
                  + " Found:\n" + _existingDriverLogCache);
        }
        // Two columns: id and email.
        final HashMap<String, TableInfo.Column> _columnsDriverLogEmailLaterBuffer = new HashMap<String, TableInfo.Column>(2);
        _columnsDriverLogEmailLaterBuffer.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDriverLogEmailLaterBuffer.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDriverLogEmailLaterBuffer = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDriverLogEmailLaterBuffer = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDriverLogEmailLaterBuffer = new TableInfo("driver_log_email_later_buffer", _columnsDriverLogEmailLaterBuffer, _foreignKeysDriverLogEmailLaterBuffer, _indicesDriverLogEmailLaterBuffer);
        final TableInfo _existingDriverLogEmailLaterBuffer = TableInfo.read(_db, "driver_log_email_later_buffer");
        if (!_infoDriverLogEmailLaterBuffer.equals(_existingDriverLogEmailLaterBuffer)) {
          return new RoomOpenHelper.ValidationResult(false, "driver_log_email_later_buffer(com.caldetia.servicemanager.room.entity.DriverLogsEmailLaterBuffer).\n"
                  + " Expected:\n" + _infoDriverLogEmailLaterBuffer + "\n"
                  + " Found:\n" + _existingDriverLogEmailLaterBuffer);
        }
        // Eight columns; job_start and job_finish are required.
        final HashMap<String, TableInfo.Column> _columnsRouteDb = new HashMap<String, TableInfo.Column>(8);
        _columnsRouteDb.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRouteDb.put("route_id", new TableInfo.Column("route_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRouteDb.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRouteDb.put("job_start", new TableInfo.Column("job_start", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRouteDb.put("job_finish", new TableInfo.Column("job_finish", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRouteDb.put("truck_weight", new TableInfo.Column("truck_weight", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRouteDb.put("end_date", new TableInfo.Column("end_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRouteDb.put("read_only", new TableInfo.Column("read_only", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRouteDb = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRouteDb = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRouteDb = new TableInfo("route_db", _columnsRouteDb, _foreignKeysRouteDb, _indicesRouteDb);
        final TableInfo _existingRouteDb = TableInfo.read(_db, "route_db");
        if (!_infoRouteDb.equals(_existingRouteDb)) {
          return new RoomOpenHelper.ValidationResult(false, "route_db(com.caldetia.servicemanager.room.entity.ServiceRouteDb).\n"
                  + " Expected:\n" + _infoRouteDb + "\n"
                  + " Found:\n" + _existingRouteDb);
        }
        // Six columns, all nullable apart from id.
        final HashMap<String, TableInfo.Column> _columnsAdvanceFormTag = new HashMap<String, TableInfo.Column>(6);
        _columnsAdvanceFormTag.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdvanceFormTag.put("order_level_tag", new TableInfo.Column("order_level_tag", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdvanceFormTag.put("item_level_tag", new TableInfo.Column("item_level_tag", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdvanceFormTag.put("advanced_form_keys", new TableInfo.Column("advanced_form_keys", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdvanceFormTag.put("custom_field_keys", new TableInfo.Column("custom_field_keys", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdvanceFormTag.put("addition_field_keys", new TableInfo.Column("addition_field_keys", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAdvanceFormTag = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAdvanceFormTag = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAdvanceFormTag = new TableInfo("advance_form_tag", _columnsAdvanceFormTag, _foreignKeysAdvanceFormTag, _indicesAdvanceFormTag);
        final TableInfo _existingAdvanceFormTag = TableInfo.read(_db, "advance_form_tag");
        if (!_infoAdvanceFormTag.equals(_existingAdvanceFormTag)) {
          return new RoomOpenHelper.ValidationResult(false, "advance_form_tag(com.caldetia.servicemanager.room.entity.AdvanceFormTag).\n"
                  + " Expected:\n" + _infoAdvanceFormTag + "\n"
                  + " Found:\n" + _existingAdvanceFormTag);
        }
        // 20 columns, the last table checked; a mismatch here can only be reported once every
        // earlier table has passed.
        final HashMap<String, TableInfo.Column> _columnsMultiRoute = new HashMap<String, TableInfo.Column>(20);
        _columnsMultiRoute.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMultiRoute.put("route_id", new TableInfo.Column("route_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMultiRoute.put("route_date", new TableInfo.Column("route_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMultiRoute.put("route_end_date", new TableInfo.Column("route_end_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMultiRoute.put("route_date_timestamp", new TableInfo.Column("route_date_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMultiRoute.put("route_end_date_timestamp", new TableInfo.Column("route_end_date_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMultiRoute.put("route_name", new TableInfo.Column("route_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMultiRoute.put("route_start_location", new TableInfo.Column("route_start_location", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMultiRoute.put("route_end_location", new TableInfo.Column("route_end_location", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMultiRoute.put("no_of_orders", new TableInfo.Column("no_of_orders", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMultiRoute.put("route_status", new TableInfo.Column("route_status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMultiRoute.put("route_start_time", new TableInfo.Column("route_start_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMultiRoute.put("route_end_time", new TableInfo.Column("route_end_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // isSync keeps its camel-case name, unlike the snake_case names around it.
        _columnsMultiRoute.put("isSync", new TableInfo.Column("isSync", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMultiRoute.put("schedules_cache_key", new TableInfo.Column("schedules_cache_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMultiRoute.put("sr_route_start_time", new TableInfo.Column("sr_route_start_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMultiRoute.put("sr_route_end_time", new TableInfo.Column("sr_route_end_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMultiRoute.put("route_job_start", new TableInfo.Column("route_job_start", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMultiRoute.put("route_job_finish", new TableInfo.Column("route_job_finish", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMultiRoute.put("active_route", new TableInfo.Column("active_route", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMultiRoute = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMultiRoute = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMultiRoute = new TableInfo("multi_route", _columnsMultiRoute, _foreignKeysMultiRoute, _indicesMultiRoute);
        final TableInfo _existingMultiRoute = TableInfo.read(_db, "multi_route");
        if (!_infoMultiRoute.equals(_existingMultiRoute)) {
          return new RoomOpenHelper.ValidationResult(false, "multi_route(com.caldetia.servicemanager.room.entity.MultiRoute).\n"
                  + " Expected:\n" + _infoMultiRoute + "\n"
                  + " Found:\n" + _existingMultiRoute);
        }
        // Reached only when all 46 tables match; a null message signals success.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b916356570859d7a376ffdc30d2809f3", "efa4d6b3795c6b2a0976dbe42fbe22a0");
    // Configuration for the helper: the app context, the file name from the builder and the
    // RoomOpenHelper callback built above. A null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the builder configuration; Room uses its framework-backed factory
    // when none was set. The helper it makes opens the file later, and at that point the delegate
    // methods above run.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Room calls this once while setting up the database.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Empty because no FTS table has shadow tables in this schema.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    // Empty because the schema defines no views.
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Lists all 46 tables; a table missing from this list would change without notifying any
    // observers watching it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "scheduled_stop",
        "service_order_notes_buffer","service_order_image_buffer","instant_message","service_order_docs_buffer","track_service_buffer_v2","instant_message_buffer","service_order_signature_buffer","service_order_event_buffer","service_order_form_buffer","service_order_forms","dvir_buffer_am","dvir_buffer_pm","dvir_form_template","dvir_form_template_pm","service_order_cod_buffer","combined_custom_variable_buffer","service_order_survey_buffer","event_status_buffer","route_event_buffer","service_order_decline_survey_buffer","mandatory_route","mandatory_route_buffer","service_order_survey_later_buffer","service_order_customer_email_buffer","advance_form","advance_form_buffer","service_order_new_line_item_buffer","verify_buffer","mobile_stop_delay_option","gps_arrive_depart_buffer","service_order_line_item_edited","velocity_route","velocity_route_buffer","velocity_load_route","velocity_business_flag","service_order_services_buffer_v1","gps_buffer","preferences","service_order_checklist_reload_buffer","driver_log_event_buffer","driver_log_cache","driver_log_email_later_buffer","route_db","advance_form_tag","multi_route");
  }

  // Deletes every row from all 46 tables in one transaction, then compacts the file.
  // room_master_table is left alone, so schema identity and version survive.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    // May open and create the file on first use, running the delegate callbacks before any rows
    // are deleted.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // The finally block runs even when a DELETE throws, so the transaction is always ended.
    try {
      // Opened through RoomDatabase rather than on _db directly, so Room's own transaction
      // bookkeeping applies.
      super.beginTransaction();
      // DELETE without WHERE empties the table but does not reset sqlite_sequence: if the highest
      // table_id was 57, the next insert after clearing gets 58.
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
      // Last of the 46 deletes, in the same order as createAllTables.
      _db.execSQL("DELETE FROM `multi_route`");
      // Marks the transaction for commit; if any DELETE above throws, this is skipped and
      // endTransaction rolls every table back.
      super.setTransactionSuccessful();
    } finally {
      // Commits or rolls back, depending on whether setTransactionSuccessful was reached.
      super.endTransaction();
      // A FULL checkpoint copies the write-ahead log back into the main file; the returned cursor
      // is closed at once because its rows are not needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside a transaction, so when a caller's outer transaction is still
      // open the vacuum is skipped.
      if (!_db.inTransaction()) {
        // Rebuilds the file so pages freed by the deletes go back to the filesystem; this can take
        // a while on a large file.
        _db.execSQL("VACUUM");
      }
    }
  }

  // Room uses this map to check that every converter the DAOs need, including any the app must
  // supply on the builder, is available.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Keyed by DAO interface class; each value is the converter list that DAO's _Impl reports.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // One entry per DAO, 46 in all; entry order does not matter in a HashMap.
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
    // The last entry; a new DAO added to AppDatabase would also need an entry here to have its
    // converters checked.
    _typeConvertersMap.put(MultiRouteDao.class, MultiRouteDao_Impl.getRequiredConverters());
    // A fresh map is built on each call.
    return _typeConvertersMap;
  }

  /**
   * Supplies the DAO instances for AppDatabase. Every DAO getter below follows one pattern: on the
   * first call it creates the matching _Impl, passing this database, and every later call returns
   * that same instance. Unchecked and deprecation warnings are silenced for the whole class.
   */
  // Returns no auto-migrations, so Room applies none from here. Schema version changes rely on
  // whatever migrations or fallback the database builder is given. The autoMigrationSpecs map is
  // never read.
  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // A new, empty ArrayList each call, so callers may modify the result without touching shared
    // state.
    List<Migration> autoMigrations = new ArrayList<Migration>();
    return autoMigrations;
  }

  // Returns an empty set, so the builder does not need to be given any AutoMigrationSpec
  // instances.
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // A new empty HashSet on each call.
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Gives out the DAO cached in _serviceOrderNoteBufferDao; the _Impl constructor receives this
  // database instance.
  @Override
  public ServiceOrderNoteBufferDao serviceOrderNoteBufferDao() {
    // Lock-free fast path: after the first call every later caller returns here without entering
    // synchronized.
    if (_serviceOrderNoteBufferDao != null) {
      return _serviceOrderNoteBufferDao;
    } else {
      // The lock is this database object, shared with every other DAO getter, so first calls to
      // different getters from different threads wait for one another.
      synchronized(this) {
        // Checked again under the lock: two threads can both see null above, and without this
        // second test each would build its own _Impl.
        if(_serviceOrderNoteBufferDao == null) {
          _serviceOrderNoteBufferDao = new ServiceOrderNoteBufferDao_Impl(this);
        }
        // Returned from inside the lock, so the caller gets exactly the instance that ended up in
        // the field.
        return _serviceOrderNoteBufferDao;
      }
    }
  }

  // Caches the image-buffer DAO in _serviceOrderImageBufferDao; created once, on first call.
  @Override
  public ServiceOrderImageBufferDao serviceOrderImageBufferDao() {
    if (_serviceOrderImageBufferDao != null) {
      return _serviceOrderImageBufferDao;
    } else {
      synchronized(this) {
        if(_serviceOrderImageBufferDao == null) {
          _serviceOrderImageBufferDao = new ServiceOrderImageBufferDao_Impl(this);
        }
        return _serviceOrderImageBufferDao;
      }
    }
  }

  // Caches the document-buffer DAO in _serviceOrderDocBufferDao, with the same null check, lock
  // and recheck steps as above.
  @Override
  public ServiceOrderDocBufferDao serviceOrderDocBufferDao() {
    if (_serviceOrderDocBufferDao != null) {
      return _serviceOrderDocBufferDao;
    } else {
      synchronized(this) {
        if(_serviceOrderDocBufferDao == null) {
          _serviceOrderDocBufferDao = new ServiceOrderDocBufferDao_Impl(this);
        }
        return _serviceOrderDocBufferDao;
      }
    }
  }

  // Caches the scheduled-stop DAO in _scheduledStopDao; its converters are also listed under
  // ScheduledStopDao in getRequiredTypeConverters.
  @Override
  public ScheduledStopDao scheduledStopDao() {
    if (_scheduledStopDao != null) {
      return _scheduledStopDao;
    } else {
      synchronized(this) {
        if(_scheduledStopDao == null) {
          _scheduledStopDao = new ScheduledStopDao_Impl(this);
        }
        return _scheduledStopDao;
      }
    }
  }

  // Caches InstantMessageBufferDao_Impl in _instantMessageBufferDao, separate from the
  // instantMessageDao() instance.
  @Override
  public InstantMessageBufferDao instantMessageBufferDao() {
    if (_instantMessageBufferDao != null) {
      return _instantMessageBufferDao;
    } else {
      synchronized(this) {
        if(_instantMessageBufferDao == null) {
          _instantMessageBufferDao = new InstantMessageBufferDao_Impl(this);
        }
        return _instantMessageBufferDao;
      }
    }
  }

  // Caches TrackServiceBufferDao_Impl in _trackServiceBufferDao; only the first caller pays for
  // construction.
  @Override
  public TrackServiceBufferDao trackServiceBufferDao() {
    if (_trackServiceBufferDao != null) {
      return _trackServiceBufferDao;
    } else {
      synchronized(this) {
        if(_trackServiceBufferDao == null) {
          _trackServiceBufferDao = new TrackServiceBufferDao_Impl(this);
        }
        return _trackServiceBufferDao;
      }
    }
  }

  // Caches InstantMessageDao_Impl in _instantMessageDao.
  @Override
  public InstantMessageDao instantMessageDao() {
    if (_instantMessageDao != null) {
      return _instantMessageDao;
    } else {
      synchronized(this) {
        if(_instantMessageDao == null) {
          _instantMessageDao = new InstantMessageDao_Impl(this);
        }
        return _instantMessageDao;
      }
    }
  }

  // Caches ServiceOrderSignatureBufferDao_Impl in _serviceOrderSignatureBufferDao.
  @Override
  public ServiceOrderSignatureBufferDao serviceOrderSignatureBufferDao() {
    if (_serviceOrderSignatureBufferDao != null) {
      return _serviceOrderSignatureBufferDao;
    } else {
      synchronized(this) {
        if(_serviceOrderSignatureBufferDao == null) {
          _serviceOrderSignatureBufferDao = new ServiceOrderSignatureBufferDao_Impl(this);
        }
        return _serviceOrderSignatureBufferDao;
      }
    }
  }

  // Caches ServiceOrderEventBufferDao_Impl in _serviceOrderEventBufferDao.
  @Override
  public ServiceOrderEventBufferDao serviceOrderEventBufferDao() {
    if (_serviceOrderEventBufferDao != null) {
      return _serviceOrderEventBufferDao;
    } else {
      synchronized(this) {
        if(_serviceOrderEventBufferDao == null) {
          _serviceOrderEventBufferDao = new ServiceOrderEventBufferDao_Impl(this);
        }
        return _serviceOrderEventBufferDao;
      }
    }
  }

  // Caches ServiceOrderFormBufferDao_Impl in _serviceOrderFormBufferDao.
  @Override
  public ServiceOrderFormBufferDao serviceOrderFormBufferDao() {
    if (_serviceOrderFormBufferDao != null) {
      return _serviceOrderFormBufferDao;
    } else {
      synchronized(this) {
        if(_serviceOrderFormBufferDao == null) {
          _serviceOrderFormBufferDao = new ServiceOrderFormBufferDao_Impl(this);
        }
        return _serviceOrderFormBufferDao;
      }
    }
  }

  // Caches ServiceOrderFormTemplateDao_Impl in _serviceOrderFormTemplateDao.
  @Override
  public ServiceOrderFormTemplateDao serviceOrderFormTemplateDao() {
    if (_serviceOrderFormTemplateDao != null) {
      return _serviceOrderFormTemplateDao;
    } else {
      synchronized(this) {
        if(_serviceOrderFormTemplateDao == null) {
          _serviceOrderFormTemplateDao = new ServiceOrderFormTemplateDao_Impl(this);
        }
        return _serviceOrderFormTemplateDao;
      }
    }
  }

  // The method is named dvirAMBufferDao but caches into _dVIRAMBufferDao; both names refer to the
  // same DAO.
  @Override
  public DVIRAMBufferDao dvirAMBufferDao() {
    if (_dVIRAMBufferDao != null) {
      return _dVIRAMBufferDao;
    } else {
      synchronized(this) {
        if(_dVIRAMBufferDao == null) {
          _dVIRAMBufferDao = new DVIRAMBufferDao_Impl(this);
        }
        return _dVIRAMBufferDao;
      }
    }
  }

  // dvirPMBufferDao() caches into _dVIRPMBufferDao, separate from the AM buffer instance above.
  @Override
  public DVIRPMBufferDao dvirPMBufferDao() {
    if (_dVIRPMBufferDao != null) {
      return _dVIRPMBufferDao;
    } else {
      synchronized(this) {
        if(_dVIRPMBufferDao == null) {
          _dVIRPMBufferDao = new DVIRPMBufferDao_Impl(this);
        }
        return _dVIRPMBufferDao;
      }
    }
  }

  // dvirAMTemplateDao() caches into _dVIRAMTemplateDao.
  @Override
  public DVIRAMTemplateDao dvirAMTemplateDao() {
    if (_dVIRAMTemplateDao != null) {
      return _dVIRAMTemplateDao;
    } else {
      synchronized(this) {
        if(_dVIRAMTemplateDao == null) {
          _dVIRAMTemplateDao = new DVIRAMTemplateDao_Impl(this);
        }
        return _dVIRAMTemplateDao;
      }
    }
  }

  // dvirPMTemplateDao() caches into _dVIRPMTemplateDao.
  @Override
  public DVIRPMTemplateDao dvirPMTemplateDao() {
    if (_dVIRPMTemplateDao != null) {
      return _dVIRPMTemplateDao;
    } else {
      synchronized(this) {
        if(_dVIRPMTemplateDao == null) {
          _dVIRPMTemplateDao = new DVIRPMTemplateDao_Impl(this);
        }
        return _dVIRPMTemplateDao;
      }
    }
  }

  // Caches CombinedCustomVariableBufferDao_Impl in _combinedCustomVariableBufferDao.
  @Override
  public CombinedCustomVariableBufferDao combinedCustomVariableBufferDao() {
    if (_combinedCustomVariableBufferDao != null) {
      return _combinedCustomVariableBufferDao;
    } else {
      synchronized(this) {
        if(_combinedCustomVariableBufferDao == null) {
          _combinedCustomVariableBufferDao = new CombinedCustomVariableBufferDao_Impl(this);
        }
        return _combinedCustomVariableBufferDao;
      }
    }
  }

  // Caches ServiceOrderCodBufferDao_Impl in _serviceOrderCodBufferDao.
  @Override
  public ServiceOrderCodBufferDao serviceOrderCodBufferDao() {
    if (_serviceOrderCodBufferDao != null) {
      return _serviceOrderCodBufferDao;
    } else {
      synchronized(this) {
        if(_serviceOrderCodBufferDao == null) {
          _serviceOrderCodBufferDao = new ServiceOrderCodBufferDao_Impl(this);
        }
        return _serviceOrderCodBufferDao;
      }
    }
  }

  // Caches ServiceOrderSurveyBufferDao_Impl in _serviceOrderSurveyBufferDao.
  @Override
  public ServiceOrderSurveyBufferDao serviceOrderSurveyBufferDao() {
    if (_serviceOrderSurveyBufferDao != null) {
      return _serviceOrderSurveyBufferDao;
    } else {
      synchronized(this) {
        if(_serviceOrderSurveyBufferDao == null) {
          _serviceOrderSurveyBufferDao = new ServiceOrderSurveyBufferDao_Impl(this);
        }
        return _serviceOrderSurveyBufferDao;
      }
    }
  }

  // Caches EventStatusBufferDao_Impl in _eventStatusBufferDao.
  @Override
  public EventStatusBufferDao eventStatusBufferDao() {
    if (_eventStatusBufferDao != null) {
      return _eventStatusBufferDao;
    } else {
      synchronized(this) {
        if(_eventStatusBufferDao == null) {
          _eventStatusBufferDao = new EventStatusBufferDao_Impl(this);
        }
        return _eventStatusBufferDao;
      }
    }
  }

  // Caches RouteEventBufferDao_Impl in _routeEventBufferDao.
  @Override
  public RouteEventBufferDao routeEventBufferDao() {
    if (_routeEventBufferDao != null) {
      return _routeEventBufferDao;
    } else {
      synchronized(this) {
        if(_routeEventBufferDao == null) {
          _routeEventBufferDao = new RouteEventBufferDao_Impl(this);
        }
        return _routeEventBufferDao;
      }
    }
  }

  // Caches ServiceOrderSurveyLaterBufferDao_Impl in _serviceOrderSurveyLaterBufferDao.
  @Override
  public ServiceOrderSurveyLaterBufferDao serviceOrderSurveyLaterBufferDao() {
    if (_serviceOrderSurveyLaterBufferDao != null) {
      return _serviceOrderSurveyLaterBufferDao;
    } else {
      synchronized(this) {
        if(_serviceOrderSurveyLaterBufferDao == null) {
          _serviceOrderSurveyLaterBufferDao = new ServiceOrderSurveyLaterBufferDao_Impl(this);
        }
        return _serviceOrderSurveyLaterBufferDao;
      }
    }
  }

  // Caches ServiceOrderDeclineSurveyBufferDao_Impl in _serviceOrderDeclineSurveyBufferDao.
  @Override
  public ServiceOrderDeclineSurveyBufferDao serviceOrderDeclineSurveyBufferDao() {
    if (_serviceOrderDeclineSurveyBufferDao != null) {
      return _serviceOrderDeclineSurveyBufferDao;
    } else {
      synchronized(this) {
        if(_serviceOrderDeclineSurveyBufferDao == null) {
          _serviceOrderDeclineSurveyBufferDao = new ServiceOrderDeclineSurveyBufferDao_Impl(this);
        }
        return _serviceOrderDeclineSurveyBufferDao;
      }
    }
  }

  // Caches MandatoryRouteDao_Impl in _mandatoryRouteDao, separate from the buffer DAO below.
  @Override
  public MandatoryRouteDao mandatoryRouteDao() {
    if (_mandatoryRouteDao != null) {
      return _mandatoryRouteDao;
    } else {
      synchronized(this) {
        if(_mandatoryRouteDao == null) {
          _mandatoryRouteDao = new MandatoryRouteDao_Impl(this);
        }
        return _mandatoryRouteDao;
      }
    }
  }

  // Caches MandatoryRouteBufferDao_Impl in _mandatoryRouteBufferDao.
  @Override
  public MandatoryRouteBufferDao mandatoryRouteBufferDao() {
    if (_mandatoryRouteBufferDao != null) {
      return _mandatoryRouteBufferDao;
    } else {
      synchronized(this) {
        if(_mandatoryRouteBufferDao == null) {
          _mandatoryRouteBufferDao = new MandatoryRouteBufferDao_Impl(this);
        }
        return _mandatoryRouteBufferDao;
      }
    }
  }

  // Caches ServiceOrderCustomerEmailBufferDao_Impl in _serviceOrderCustomerEmailBufferDao.
  @Override
  public ServiceOrderCustomerEmailBufferDao serviceOrderCustomerEmailBufferDao() {
    if (_serviceOrderCustomerEmailBufferDao != null) {
      return _serviceOrderCustomerEmailBufferDao;
    } else {
      synchronized(this) {
        if(_serviceOrderCustomerEmailBufferDao == null) {
          _serviceOrderCustomerEmailBufferDao = new ServiceOrderCustomerEmailBufferDao_Impl(this);
        }
        return _serviceOrderCustomerEmailBufferDao;
      }
    }
  }

  // Caches AdvanceFormDao_Impl in _advanceFormDao.
  @Override
  public AdvanceFormDao advanceFormDao() {
    if (_advanceFormDao != null) {
      return _advanceFormDao;
    } else {
      synchronized(this) {
        if(_advanceFormDao == null) {
          _advanceFormDao = new AdvanceFormDao_Impl(this);
        }
        return _advanceFormDao;
      }
    }
  }

  // Caches AdvanceFormBufferDao_Impl in _advanceFormBufferDao.
  @Override
  public AdvanceFormBufferDao advanceFormBufferDao() {
    if (_advanceFormBufferDao != null) {
      return _advanceFormBufferDao;
    } else {
      synchronized(this) {
        if(_advanceFormBufferDao == null) {
          _advanceFormBufferDao = new AdvanceFormBufferDao_Impl(this);
        }
        return _advanceFormBufferDao;
      }
    }
  }

  // Caches VerifyAgeBufferDao_Impl in _verifyAgeBufferDao.
  @Override
  public VerifyAgeBufferDao verifyAgeBufferDao() {
    if (_verifyAgeBufferDao != null) {
      return _verifyAgeBufferDao;
    } else {
      synchronized(this) {
        if(_verifyAgeBufferDao == null) {
          _verifyAgeBufferDao = new VerifyAgeBufferDao_Impl(this);
        }
        return _verifyAgeBufferDao;
      }
    }
  }

  /**
   * Database implementation with lazily created, thread-safe accessors for
   * its data access objects.
   */
  @Override
  public NewLineItemBufferDao newLineItemBufferDao() {
    // Fast path for _newLineItemBufferDao; null only until the first call completes.
    if (_newLineItemBufferDao != null) {
      return _newLineItemBufferDao;
    } else {
      synchronized(this) {
        if(_newLineItemBufferDao == null) {
          _newLineItemBufferDao = new NewLineItemBufferDao_Impl(this);
        }
        return _newLineItemBufferDao;
      }
    }
  }

  // Caches MobileStopDelayOptionDbDao_Impl in _mobileStopDelayOptionDbDao.
  @Override
  public MobileStopDelayOptionDbDao mobileStopDelayOptionDbDao() {
    if (_mobileStopDelayOptionDbDao != null) {
      return _mobileStopDelayOptionDbDao;
    } else {
      synchronized(this) {
        if(_mobileStopDelayOptionDbDao == null) {
          _mobileStopDelayOptionDbDao = new MobileStopDelayOptionDbDao_Impl(this);
        }
        return _mobileStopDelayOptionDbDao;
      }
    }
  }

  // Caches GpsArriveDepartBufferDao_Impl in _gpsArriveDepartBufferDao.
  @Override
  public GpsArriveDepartBufferDao gpsArriveDepartBufferDao() {
    if (_gpsArriveDepartBufferDao != null) {
      return _gpsArriveDepartBufferDao;
    } else {
      synchronized(this) {
        if(_gpsArriveDepartBufferDao == null) {
          _gpsArriveDepartBufferDao = new GpsArriveDepartBufferDao_Impl(this);
        }
        return _gpsArriveDepartBufferDao;
      }
    }
  }

  // Caches ServiceOrderLineItemEditDao_Impl in _serviceOrderLineItemEditDao.
  @Override
  public ServiceOrderLineItemEditDao serviceOrderLineItemEditDao() {
    if (_serviceOrderLineItemEditDao != null) {
      return _serviceOrderLineItemEditDao;
    } else {
      synchronized(this) {
        if(_serviceOrderLineItemEditDao == null) {
          _serviceOrderLineItemEditDao = new ServiceOrderLineItemEditDao_Impl(this);
        }
        return _serviceOrderLineItemEditDao;
      }
    }
  }

  // Caches VelocityRouteTableDao_Impl in _velocityRouteTableDao.
  @Override
  public VelocityRouteTableDao velocityRouteTableDao() {
    if (_velocityRouteTableDao != null) {
      return _velocityRouteTableDao;
    } else {
      synchronized(this) {
        if(_velocityRouteTableDao == null) {
          _velocityRouteTableDao = new VelocityRouteTableDao_Impl(this);
        }
        return _velocityRouteTableDao;
      }
    }
  }

  // Caches VelocityRouteBufferTableDao_Impl in _velocityRouteBufferTableDao.
  @Override
  public VelocityRouteBufferTableDao velocityRouteBufferTableDao() {
    if (_velocityRouteBufferTableDao != null) {
      return _velocityRouteBufferTableDao;
    } else {
      synchronized(this) {
        if(_velocityRouteBufferTableDao == null) {
          _velocityRouteBufferTableDao = new VelocityRouteBufferTableDao_Impl(this);
        }
        return _velocityRouteBufferTableDao;
      }
    }
  }

  // Caches VelocityLoadTableDao_Impl in _velocityLoadTableDao.
  @Override
  public VelocityLoadTableDao velocityLoadTableDao() {
    if (_velocityLoadTableDao != null) {
      return _velocityLoadTableDao;
    } else {
      synchronized(this) {
        if(_velocityLoadTableDao == null) {
          _velocityLoadTableDao = new VelocityLoadTableDao_Impl(this);
        }
        return _velocityLoadTableDao;
      }
    }
  }

  // Caches VelocityBusinessFlagsDao_Impl in _velocityBusinessFlagsDao.
  @Override
  public VelocityBusinessFlagsDao velocityBusinessFlagsDao() {
    if (_velocityBusinessFlagsDao != null) {
      return _velocityBusinessFlagsDao;
    } else {
      synchronized(this) {
        if(_velocityBusinessFlagsDao == null) {
          _velocityBusinessFlagsDao = new VelocityBusinessFlagsDao_Impl(this);
        }
        return _velocityBusinessFlagsDao;
      }
    }
  }

  // Caches ServiceOrderServicesRenderedBufferDao_Impl in _serviceOrderServicesRenderedBufferDao.
  @Override
  public ServiceOrderServicesRenderedBufferDao serviceOrderServicesRenderedBufferDao() {
    if (_serviceOrderServicesRenderedBufferDao != null) {
      return _serviceOrderServicesRenderedBufferDao;
    } else {
      synchronized(this) {
        if(_serviceOrderServicesRenderedBufferDao == null) {
          _serviceOrderServicesRenderedBufferDao = new ServiceOrderServicesRenderedBufferDao_Impl(this);
        }
        return _serviceOrderServicesRenderedBufferDao;
      }
    }
  }

  // Caches GpsBufferDao_Impl in _gpsBufferDao, separate from the arrive/depart buffer DAO.
  @Override
  public GpsBufferDao gpsBufferDao() {
    if (_gpsBufferDao != null) {
      return _gpsBufferDao;
    } else {
      synchronized(this) {
        if(_gpsBufferDao == null) {
          _gpsBufferDao = new GpsBufferDao_Impl(this);
        }
        return _gpsBufferDao;
      }
    }
  }

  // Caches PreferenceDao_Impl in _preferenceDao.
  @Override
  public PreferenceDao preferenceDao() {
    if (_preferenceDao != null) {
      return _preferenceDao;
    } else {
      synchronized(this) {
        if(_preferenceDao == null) {
          _preferenceDao = new PreferenceDao_Impl(this);
        }
        return _preferenceDao;
      }
    }
  }

  // Caches ServiceOrderChecklistReloadBufferDao_Impl in _serviceOrderChecklistReloadBufferDao.
  @Override
  public ServiceOrderChecklistReloadBufferDao serviceOrderChecklistReloadBufferDao() {
    if (_serviceOrderChecklistReloadBufferDao != null) {
      return _serviceOrderChecklistReloadBufferDao;
    } else {
      synchronized(this) {
        if(_serviceOrderChecklistReloadBufferDao == null) {
          _serviceOrderChecklistReloadBufferDao = new ServiceOrderChecklistReloadBufferDao_Impl(this);
        }
        return _serviceOrderChecklistReloadBufferDao;
      }
    }
  }

  // Caches DriverLogsBufferDao_Impl in _driverLogsBufferDao.
  @Override
  public DriverLogsBufferDao driverLogsBufferDao() {
    if (_driverLogsBufferDao != null) {
      return _driverLogsBufferDao;
    } else {
      synchronized(this) {
        if(_driverLogsBufferDao == null) {
          _driverLogsBufferDao = new DriverLogsBufferDao_Impl(this);
        }
        return _driverLogsBufferDao;
      }
    }
  }

  // Caches DriverLogsCacheDao_Impl in _driverLogsCacheDao.
  @Override
  public DriverLogsCacheDao driverLogsCacheDao() {
    if (_driverLogsCacheDao != null) {
      return _driverLogsCacheDao;
    } else {
      synchronized(this) {
        if(_driverLogsCacheDao == null) {
          _driverLogsCacheDao = new DriverLogsCacheDao_Impl(this);
        }
        return _driverLogsCacheDao;
      }
    }
  }

  // Caches DriverLogsEmailLaterBufferDao_Impl in _driverLogsEmailLaterBufferDao.
  @Override
  public DriverLogsEmailLaterBufferDao driverLogsEmailLaterBufferDao() {
    if (_driverLogsEmailLaterBufferDao != null) {
      return _driverLogsEmailLaterBufferDao;
    } else {
      synchronized(this) {
        if(_driverLogsEmailLaterBufferDao == null) {
          _driverLogsEmailLaterBufferDao = new DriverLogsEmailLaterBufferDao_Impl(this);
        }
        return _driverLogsEmailLaterBufferDao;
      }
    }
  }

  // Caches ServiceRouteDbDao_Impl in _serviceRouteDbDao.
  @Override
  public ServiceRouteDbDao serviceRouteDbDao() {
    if (_serviceRouteDbDao != null) {
      return _serviceRouteDbDao;
    } else {
      synchronized(this) {
        if(_serviceRouteDbDao == null) {
          _serviceRouteDbDao = new ServiceRouteDbDao_Impl(this);
        }
        return _serviceRouteDbDao;
      }
    }
  }

  // Caches AdvanceFormTagDao_Impl in _advanceFormTagDao.
  @Override
  public AdvanceFormTagDao advanceFormTagDao() {
    if (_advanceFormTagDao != null) {
      return _advanceFormTagDao;
    } else {
      synchronized(this) {
        if(_advanceFormTagDao == null) {
          _advanceFormTagDao = new AdvanceFormTagDao_Impl(this);
        }
        return _advanceFormTagDao;
      }
    }
  }

  // Caches MultiRouteDao_Impl in _multiRouteDao; the last of the 46 getters, all built on the same
  // pattern.
  @Override
  public MultiRouteDao multiRouteDao() {
    if (_multiRouteDao != null) {
      return _multiRouteDao;
    } else {
      synchronized(this) {
        if(_multiRouteDao == null) {
          _multiRouteDao = new MultiRouteDao_Impl(this);
        }
        return _multiRouteDao;
      }
    }
  }
}
