/*
 * Defines the app's Room database, where the @Database annotation lists every entity table and
 * sets schema version 7, and the abstract getters hand out the DAOs Room generates for those
 * tables. The companion object keeps one lazily built instance, which getInstance creates with six
 * migrations chained from version 1 to 7. Each migration uses ALTER TABLE or CREATE TABLE so
 * existing rows survive an upgrade. Callers obtain the instance once and then reach every table
 * through its DAO getters.
 */
package com.caldetia.servicemanager.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.caldetia.servicemanager.room.dao.AdvanceFormBufferDao
import com.caldetia.servicemanager.room.dao.AdvanceFormDao
import com.caldetia.servicemanager.room.dao.AdvanceFormTagDao
import com.caldetia.servicemanager.room.dao.CombinedCustomVariableBufferDao
import com.caldetia.servicemanager.room.dao.DVIRAMBufferDao
import com.caldetia.servicemanager.room.dao.DVIRAMTemplateDao
import com.caldetia.servicemanager.room.dao.DVIRPMBufferDao
import com.caldetia.servicemanager.room.dao.DVIRPMTemplateDao
import com.caldetia.servicemanager.room.dao.DriverLogsBufferDao
import com.caldetia.servicemanager.room.dao.DriverLogsCacheDao
import com.caldetia.servicemanager.room.dao.DriverLogsEmailLaterBufferDao
import com.caldetia.servicemanager.room.dao.EventStatusBufferDao
import com.caldetia.servicemanager.room.dao.GpsArriveDepartBufferDao
import com.caldetia.servicemanager.room.dao.GpsBufferDao
import com.caldetia.servicemanager.room.dao.InstantMessageBufferDao
import com.caldetia.servicemanager.room.dao.InstantMessageDao
import com.caldetia.servicemanager.room.dao.MandatoryRouteBufferDao
import com.caldetia.servicemanager.room.dao.MandatoryRouteDao
import com.caldetia.servicemanager.room.dao.MobileStopDelayOptionDbDao
import com.caldetia.servicemanager.room.dao.MultiRouteDao
import com.caldetia.servicemanager.room.dao.NewLineItemBufferDao
import com.caldetia.servicemanager.room.dao.PreferenceDao
import com.caldetia.servicemanager.room.dao.RouteEventBufferDao
import com.caldetia.servicemanager.room.dao.ScheduledStopDao
import com.caldetia.servicemanager.room.dao.ServiceOrderChecklistReloadBufferDao
import com.caldetia.servicemanager.room.dao.ServiceOrderCodBufferDao
import com.caldetia.servicemanager.room.dao.ServiceOrderCustomerEmailBufferDao
import com.caldetia.servicemanager.room.dao.ServiceOrderDeclineSurveyBufferDao
import com.caldetia.servicemanager.room.dao.ServiceOrderDocBufferDao
import com.caldetia.servicemanager.room.dao.ServiceOrderEventBufferDao
import com.caldetia.servicemanager.room.dao.ServiceOrderFormBufferDao
import com.caldetia.servicemanager.room.dao.ServiceOrderFormTemplateDao
import com.caldetia.servicemanager.room.dao.ServiceOrderImageBufferDao
import com.caldetia.servicemanager.room.dao.ServiceOrderLineItemEditDao
import com.caldetia.servicemanager.room.dao.ServiceOrderNoteBufferDao
import com.caldetia.servicemanager.room.dao.ServiceOrderServicesRenderedBufferDao
import com.caldetia.servicemanager.room.dao.ServiceOrderSignatureBufferDao
import com.caldetia.servicemanager.room.dao.ServiceOrderSurveyBufferDao
import com.caldetia.servicemanager.room.dao.ServiceOrderSurveyLaterBufferDao
import com.caldetia.servicemanager.room.dao.ServiceRouteDbDao
import com.caldetia.servicemanager.room.dao.TrackServiceBufferDao
import com.caldetia.servicemanager.room.dao.VelocityBusinessFlagsDao
import com.caldetia.servicemanager.room.dao.VelocityLoadTableDao
import com.caldetia.servicemanager.room.dao.VelocityRouteBufferTableDao
import com.caldetia.servicemanager.room.dao.VelocityRouteTableDao
import com.caldetia.servicemanager.room.dao.VerifyAgeBufferDao
import com.caldetia.servicemanager.room.entity.*

@Database(
    entities = [
        ScheduledStop::class, ServiceOrderNote::class, ServiceOrderImage::class, InstantMessage::class,
        ServiceOrderDoc::class, TrackServiceBuffer::class, InstantMessageBuffer::class, ServiceOrderSignature::class,
        ServiceOrderEvent::class, ServiceOrderForm::class, ServiceOrderFormTemplate::class, DVIRAMBuffer::class,
        DVIRPMBuffer::class, DVIRAMTemplate::class, DVIRPMTemplate::class, ServiceOrderCodBuffer::class,
        CombinedCustomVariableBuffer::class, ServiceOrderSurveyBuffer::class, EventStatusBuffer::class, RouteEventBuffer::class,
        ServiceOrderDeclineSurveyBuffer::class, MandatoryRoute::class, MandatoryRouteBuffer::class, ServiceOrderSurveyLaterBuffer::class,
        ServiceOrderCustomerEmailBuffer::class, AdvanceForm::class, AdvanceFormBuffer::class, NewLineItemBuffer::class,
        VerifyAgeBuffer::class, MobileStopDelayOptionDb::class, GpsArriveDepartBuffer::class, ServiceOrderLineItemEdit::class,
        VelocityRouteTable::class, VelocityRouteBufferTable::class, VelocityLoadTable::class, VelocityBusinessFlags::class,
        ServiceOrderServicesRenderedBuffer::class, GpsBuffer::class, Preference::class, ServiceOrderChecklistReloadBuffer::class,
        DriverLogsBuffer::class, DriverLogsCache::class, DriverLogsEmailLaterBuffer::class, ServiceRouteDb::class,
        AdvanceFormTag::class, MultiRoute::class
    ],
    version = 7
)
/**
 * Room generates the concrete subclass at build time, so this class is never instantiated
 * directly. Any change to an entity's columns needs the version raised and a matching Migration
 * added, or an existing database will fail Room's schema check when it is opened.
 */
abstract class AppDatabase : RoomDatabase() {
    // Each getter returns the DAO implementation Room generates for this database, so all queries
    // through it share the same underlying SQLite file and connection pool.
    abstract fun scheduledStopDao(): ScheduledStopDao
    abstract fun trackServiceBufferDao(): TrackServiceBufferDao
    abstract fun gpsBufferDao(): GpsBufferDao
    abstract fun gpsArriveDepartBufferDao(): GpsArriveDepartBufferDao
    abstract fun velocityLoadTableDao(): VelocityLoadTableDao
    abstract fun velocityBusinessFlagsDao(): VelocityBusinessFlagsDao
    abstract fun velocityRouteTableDao():VelocityRouteTableDao
    abstract fun velocityRouteBufferTableDao():VelocityRouteBufferTableDao
    abstract fun dvirAMTemplateDao(): DVIRAMTemplateDao
    abstract fun dvirPMTemplateDao(): DVIRPMTemplateDao
    abstract fun dvirAMBufferDao(): DVIRAMBufferDao
    abstract fun dvirPMBufferDao(): DVIRPMBufferDao
    abstract fun eventStatusBufferDao(): EventStatusBufferDao
    abstract fun mandatoryRouteBufferDao(): MandatoryRouteBufferDao
    abstract fun mandatoryRouteDao(): MandatoryRouteDao
    abstract fun routeEventBufferDao(): RouteEventBufferDao
    abstract fun serviceOrderDocBufferDao(): ServiceOrderDocBufferDao
    abstract fun serviceOrderImageBufferDao(): ServiceOrderImageBufferDao
    abstract fun serviceOrderNoteBufferDao(): ServiceOrderNoteBufferDao
    abstract fun serviceOrderSignatureBufferDao(): ServiceOrderSignatureBufferDao
    abstract fun instantMessageDao(): InstantMessageDao
    abstract fun instantMessageBufferDao(): InstantMessageBufferDao
    abstract fun serviceOrderServicesRenderedBufferDao(): ServiceOrderServicesRenderedBufferDao
    abstract fun serviceOrderFormBufferDao(): ServiceOrderFormBufferDao
    abstract fun serviceOrderFormTemplateDao(): ServiceOrderFormTemplateDao
    abstract fun preferenceDao(): PreferenceDao
    abstract fun serviceOrderLineItemEditDao(): ServiceOrderLineItemEditDao
    abstract fun mobileStopDelayOptionDbDao(): MobileStopDelayOptionDbDao
    abstract fun serviceOrderCustomerEmailBufferDao(): ServiceOrderCustomerEmailBufferDao
    abstract fun advanceFormDao():AdvanceFormDao
    abstract fun advanceFormBufferDao():AdvanceFormBufferDao
    abstract fun serviceOrderSurveyBufferDao():ServiceOrderSurveyBufferDao
    abstract fun serviceOrderSurveyLaterBufferDao():ServiceOrderSurveyLaterBufferDao
    abstract fun verifyAgeBufferDao():VerifyAgeBufferDao

    abstract fun serviceRouteDbDao():ServiceRouteDbDao
    abstract fun advanceFormTagDao():AdvanceFormTagDao
    abstract fun combinedCustomVariableBufferDao():CombinedCustomVariableBufferDao

    abstract fun newLineItemBufferDao():NewLineItemBufferDao
    abstract fun serviceOrderChecklistReloadBufferDao():ServiceOrderChecklistReloadBufferDao
    abstract fun serviceOrderCodBufferDao():ServiceOrderCodBufferDao
    abstract fun multiRouteDao():MultiRouteDao
    abstract fun serviceOrderDeclineSurveyBufferDao():ServiceOrderDeclineSurveyBufferDao
    abstract fun serviceOrderEventBufferDao():ServiceOrderEventBufferDao
    // Driver logs Cache
    abstract fun driverLogsCacheDao():DriverLogsCacheDao
    abstract fun driverLogsBufferDao():DriverLogsBufferDao
    abstract fun driverLogsEmailLaterBufferDao():DriverLogsEmailLaterBufferDao
    companion object {
        private var instance: AppDatabase? = null
        /**
         * Adds isOrder and isEvent to scheduled_stop. SQLite needs a default to add a NOT NULL
         * column to a table that already has rows, so every stop saved under version 1 gets 1 in
         * both columns. Each column needs its own statement because ALTER TABLE adds one column at
         * a time.
         */
        private val Migration_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE scheduled_stop  ADD COLUMN isOrder INTEGER DEFAULT 1 NOT NULL ")
                database.execSQL("ALTER TABLE scheduled_stop  ADD COLUMN isEvent INTEGER DEFAULT 1 NOT NULL")
            }
        }
        /**
         * Adds a nullable pallet_number, so existing new-line-item rows read NULL for it.
         */
        private val Migration_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE service_order_new_line_item_buffer  ADD COLUMN pallet_number TEXT DEFAULT NULL ")
            }
        }
        /**
         * Adds images_counter as NOT NULL with default 0, so every event buffer row saved before
         * version 4 starts its count at 0.
         */
        private val Migration_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE service_order_event_buffer  ADD COLUMN images_counter INTEGER DEFAULT 0 NOT NULL")
            }
        }
        /**
         * Runs four schema steps in order: it adds category to the line item buffer, creates
         * advance_form_tag, adds base64_s3 (default 0) to advance_form_buffer, and adds
         * config_type to advance_form.
         */
        private val Migration_4_5 = object : Migration(4, 5) {
            // The CREATE TABLE uses IF NOT EXISTS, so an existing advance_form_tag table does not
            // abort the migration. Its columns, types, nullability and autoincrement key must
            // match what Room expects for the entity, because Room compares the table after
            // migrating and throws on a mismatch.
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE service_order_new_line_item_buffer  ADD COLUMN category TEXT DEFAULT NULL ")
                // advance
                database.execSQL("CREATE TABLE IF NOT EXISTS  'advance_form_tag' ('id' INTEGER  PRIMARY KEY AUTOINCREMENT NOT NULL,'order_level_tag' TEXT  DEFAULT NULL," +
                        "'item_level_tag' TEXT  DEFAULT NULL,'advanced_form_keys' TEXT DEFAULT NULL,'custom_field_keys' TEXT DEFAULT NULL,'addition_field_keys' TEXT DEFAULT NULL) ")
                // base64_s3
                database.execSQL("ALTER TABLE advance_form_buffer  ADD COLUMN base64_s3  INTEGER DEFAULT 0 NOT NULL")
                //config_type
                database.execSQL("ALTER TABLE advance_form  ADD COLUMN config_type  TEXT DEFAULT NULL")
            }
        }
        /**
         * Extends service_order_cod_buffer with a nullable payment_amount, an is_sync flag
         * defaulting to 0, and a cod_id TEXT column that is NOT NULL. Existing rows therefore get
         * the text '0' for cod_id, not a number or NULL.
         */
        private val Migration_5_6 = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE service_order_cod_buffer  ADD COLUMN payment_amount TEXT DEFAULT NULL ")
                database.execSQL("ALTER TABLE service_order_cod_buffer  ADD COLUMN is_sync INTEGER DEFAULT 0 NOT NULL")
                database.execSQL("ALTER TABLE service_order_cod_buffer  ADD COLUMN cod_id TEXT DEFAULT '0' NOT NULL")
            }
        }
        /**
         * Adds a nullable route_id to the track service buffer and both DVIR buffers, so rows
         * saved before version 7 have no route, and then creates the multi_route table.
         */
        private val Migration_6_7 = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE track_service_buffer_v2  ADD COLUMN route_id TEXT DEFAULT NULL ")
                database.execSQL("ALTER TABLE dvir_buffer_am  ADD COLUMN route_id TEXT DEFAULT NULL ")
                database.execSQL("ALTER TABLE dvir_buffer_pm  ADD COLUMN route_id TEXT DEFAULT NULL ")
                // multi_route has 20 columns: an autoincrement id, seven INTEGER columns that are
                // NOT NULL with default 0, and twelve nullable TEXT columns. Room checks this
                // layout against the MultiRoute entity after the upgrade, so a column added to the
                // entity must also appear here.
                database.execSQL("CREATE TABLE IF NOT EXISTS  'multi_route' ('id' INTEGER  PRIMARY KEY AUTOINCREMENT NOT NULL,'route_date' TEXT  DEFAULT NULL,"
                +"'route_end_date' TEXT  DEFAULT NULL,'route_name' TEXT  DEFAULT NULL,'route_start_location' TEXT  DEFAULT NULL,'route_end_location' TEXT  DEFAULT NULL,"
                +"'route_status' TEXT  DEFAULT NULL,'route_start_time' INTEGER  NOT NULL DEFAULT(0),'route_end_time' INTEGER  NOT NULL DEFAULT(0),"
                +"'schedules_cache_key' TEXT  DEFAULT NULL,'sr_route_start_time' TEXT  DEFAULT NULL,'sr_route_end_time' TEXT  DEFAULT NULL,'route_job_start' TEXT  DEFAULT NULL,"
                +"'route_job_finish' TEXT  DEFAULT NULL,'no_of_orders' INTEGER NOT NULL DEFAULT(0),'isSync' INTEGER NOT NULL DEFAULT(0),"
                +"'route_id' TEXT  DEFAULT NULL,'active_route' INTEGER NOT NULL DEFAULT(0),'route_date_timestamp' INTEGER NOT NULL DEFAULT(0),"
                +"'route_end_date_timestamp' INTEGER NOT NULL DEFAULT(0) ) ")
            }
        }

        /**
         * Builds the database on the first call and returns the same object on every later call.
         * It uses the application context so the instance does not hold on to an Activity. Room
         * chooses the migration path from the version installed on the device: a device on version
         * 4, for example, runs 4→5, 5→6 and 6→7 in that order when the database is first opened.
         * No destructive fallback is set, so a version with no path to 7, or a file newer than 7,
         * makes Room throw instead of wiping data.
         */
        @Synchronized
        fun getInstance(context: Context): AppDatabase {
            if (instance == null) {
                // The database file name is fixed here, and changing it would open a new empty
                // database and leave the existing file and its buffered rows unused.
                instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java, "dispatchtrack3.db"
                ).addMigrations(Migration_1_2, Migration_2_3, Migration_3_4, Migration_4_5, Migration_5_6,Migration_6_7)
                    .build()
            }
            // The non-null assertion cannot fail, because the branch above assigns instance under
            // the same lock whenever it was null.
            return instance!!
        }
    }

}
