/*
 * Exercises the Room layer by inserting rows through DAOs from db() and reading them back through
 * the static dataAccess objects, which must see the same database instance. Each test body runs
 * through onWorker on a single-thread executor, and get() blocks the test thread until the block
 * finishes. tearDown closes the database and clears AppDatabase's static "instance" field by
 * reflection, so the next getInstance opens a new database. The tests cover the buffers, DVIR
 * replacement, stops, routes, preferences, the velocity tables and lookups with null arguments.
 */
package com.caldetia.servicemanager.room

import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.model.DVIRBufferFields
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.servicemanager.room.dataAccess.DVIRAMBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.DVIRPMBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.DocsBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.GpsBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.ImagesBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.MultiRouteDataAccess
import com.caldetia.servicemanager.room.dataAccess.NotesBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.PreferenceDataAccess
import com.caldetia.servicemanager.room.dataAccess.ScheduledStopDataAccess
import com.caldetia.servicemanager.room.dataAccess.TrackServiceBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.VelocityLoadTableDataAccess
import com.caldetia.servicemanager.room.dataAccess.VelocityRouteTableDataAccess
import com.caldetia.servicemanager.room.entity.GpsBuffer
import com.caldetia.servicemanager.room.entity.MultiRoute
import com.caldetia.servicemanager.room.entity.Preference
import com.caldetia.servicemanager.room.entity.ScheduledStop
import com.caldetia.servicemanager.room.entity.ServiceOrderDoc
import com.caldetia.servicemanager.room.entity.ServiceOrderImage
import com.caldetia.servicemanager.room.entity.TrackServiceBuffer
import com.caldetia.servicemanager.room.entity.VelocityLoadTable
import com.caldetia.servicemanager.room.entity.VelocityRouteTable
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Opens the app database the way the app does (AppDatabase.getInstance with CacheData's context),
 * writes rows through the DAOs and reads them back through the dataAccess objects. Room refuses
 * queries on the main thread, which is the test thread under Robolectric, so each body runs on a
 * worker thread.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = CacheData::class)
class RoomDataLayerTest {

    /**
     * One thread for all of a test's work; tearDown shuts it down after closing the database.
     */
    private val worker = Executors.newSingleThreadExecutor()

    /**
     * get() waits for the block and rethrows any exception wrapped in ExecutionException, so an
     * assertion failing on the worker still fails the test.
     */
    private fun <T> onWorker(block: () -> T): T = worker.submit(Callable { block() }).get()

    /**
     * The instance is looked up on each call, so after tearDown clears the field, the next call
     * opens a fresh database.
     */
    private fun db(): AppDatabase = AppDatabase.getInstance(CacheData.instance.applicationContext)

    @After
    fun tearDown() {
        // The database is a process-wide singleton; close it and drop it so the next test opens
        // a fresh file in its own Robolectric data directory.
        onWorker { db().close() }
        // The string must match the field name in AppDatabase; if the field is renamed, tearDown
        // throws NoSuchFieldException. set(null, null) works because the field is static.
        val field = AppDatabase::class.java.getDeclaredField("instance")
        field.isAccessible = true
        field.set(null, null)
        worker.shutdown()
    }

    @Test
    fun buffersRoundTrip(): Unit = onWorker {
        db().trackServiceBufferDao().insertTrackService(TrackServiceBuffer().apply {
            lat = 12.5
            lon = -3.25
            timestamp = 1_700_000_000L
            type = "gps"
            active_route_id = "route-7"
        })
        assertEquals(1L, TrackServiceBufferDataAccess.fetchPendingCount())
        val pending = TrackServiceBufferDataAccess.fetchPending()
        assertEquals(1, pending.size)
        assertEquals("route-7", pending[0].active_route_id)
        assertEquals(12.5, pending[0].lat, 0.0)
        // Deleting by entity removes the row, and the pending count drops back to 0.
        TrackServiceBufferDataAccess.deleteTrackServiceBuffer(pending[0])
        assertEquals(0L, TrackServiceBufferDataAccess.fetchPendingCount())

        val id = db().gpsBufferDao().insertGps(GpsBuffer().apply { gps = "fix"; timestamp = 42L })
        // insertGps returns the new row id, which deleteGpsBuffer then takes as an Int.
        assertTrue(id > 0)
        assertEquals(listOf("fix"), GpsBufferDataAccess.fetchPending().map { it.gps })
        GpsBufferDataAccess.deleteGpsBuffer(id.toInt())
        assertTrue(GpsBufferDataAccess.fetchPending().isEmpty())
    }

    @Test
    fun dvirFormSavedAgainReplacesItsPendingCopy(): Unit = onWorker {
        val manager = ServiceOrderManager(CacheData.instance)
        // Each form type is saved twice, and only "second" stays pending, so a resave replaces the
        // pending copy instead of adding a row.
        for (value in listOf("first", "second")) {
            manager.saveDVIRBuffer(DVIRBufferFields().apply { form_type = "AM"; serverValue = value })
            manager.saveDVIRBufferPM(DVIRBufferFields().apply { form_type = "PM"; serverValue = value })
        }
        assertEquals(listOf("second"), DVIRAMBufferDataAccess.fetchPending().map { it.serverValue })
        assertEquals(listOf("second"), DVIRPMBufferDataAccess.fetchPending().map { it.serverValue })
    }

    @Test
    fun scheduledStopsAndRoutes(): Unit = onWorker {
        db().scheduledStopDao().insertScheduledStop(ScheduledStop().apply {
            stop_id = 11; route_id = "R1"; seq_number = 2; schedule_type = "order"
        })
        db().scheduledStopDao().insertScheduledStop(ScheduledStop().apply {
            stop_id = 12; route_id = "R1"; seq_number = 1; schedule_type = "event"
        })
        // The stops were inserted with seq_number 2 and then 1, and they come back as 12, 11,
        // ordered by seq_number rather than by insertion.
        val stops = ScheduledStopDataAccess.getScheduledStopsWithRouteID("R1", true)
        assertEquals(listOf(12, 11), stops.map { it.stop_id })
        assertEquals("order", ScheduledStopDataAccess.getScheduleStopByStopId(11)?.schedule_type)

        // runBlocking blocks the worker until the insert finishes, so the lookup below sees the
        // row.
        runBlocking { db().multiRouteDao().insertMultiRoute(MultiRoute().apply { route_id = "M1"; route_date = "01/02/2024" }) }
        assertEquals("01/02/2024", MultiRouteDataAccess.fetchRouteByRouteId("M1")?.route_date)
        assertNull(MultiRouteDataAccess.fetchRouteByRouteId("missing"))
    }

    @Test
    fun preferences(): Unit = onWorker {
        db().preferenceDao().writePreference(Preference().apply { key_name = "server"; value = "local" })
        assertEquals("local", PreferenceDataAccess.readStringPreference("server", ""))
        // Writing an existing key replaces its value; the record count for "server" stays 1.
        PreferenceDataAccess.writePreference("server", "other")
        assertEquals("other", PreferenceDataAccess.readPreference("server"))
        assertEquals(1, PreferenceDataAccess.getExistingRecordCount("server"))
        // % is the SQL LIKE wildcard, so "serv%" matches the key "server".
        assertEquals("other", PreferenceDataAccess.readPreferencePartialSearch("serv%"))
        PreferenceDataAccess.removePreference("server")
        assertNull(PreferenceDataAccess.readPreference("server"))
    }

    @Test
    fun velocityTables(): Unit = onWorker {
        db().velocityLoadTableDao().insertRoute(VelocityLoadTable().apply {
            route_id = "L1"; business_host_url = "https://host"; phone = "555"; active = true
        })
        // The lookup takes both the route id and the host URL.
        val load = VelocityLoadTableDataAccess.getByRouteId("L1", "https://host")
        assertNotNull(load)
        assertTrue(load!!.active)
        // The change is written through updateRoute and read back by the row's own id.
        load.finished = true
        VelocityLoadTableDataAccess.updateRoute(load)
        assertTrue(VelocityLoadTableDataAccess.getRouteByTableId(load.id)!!.finished)
        assertEquals(1, VelocityLoadTableDataAccess.getByPhone("555").size)

        db().velocityRouteTableDao().insertRoute(VelocityRouteTable().apply { route_id = "V1"; business_host_url = "h" })
        assertEquals(listOf("V1"), VelocityRouteTableDataAccess.fetchAll().map { it.route_id })
        // The delete names the host as well as the route id.
        VelocityRouteTableDataAccess.deleteByRouteId("V1", "h")
        assertNull(VelocityRouteTableDataAccess.getByRouteId("V1"))
    }

    @Test
    fun imageBufferLookupsWithoutAnOrderGiveNoImages(): Unit = onWorker {
        // The callers (ServiceOrderManager.saveEditImagesInBuffer, ServiceOrder.fromJSON) cast the
        // result to ArrayList.
        assertTrue((ImagesBufferDataAccess.fetchServiceOrderImageBufferByOrderId(null) as ArrayList<ServiceOrderImage>).isEmpty())
        assertTrue((ImagesBufferDataAccess.fetchServiceOrderImageBufferByOrderNumber(null) as ArrayList<ServiceOrderImage>).isEmpty())
    }

    @Test
    fun docNoteAndStopLookupsWithoutAnOrderOrRouteGiveEmptyLists(): Unit = onWorker {
        // ServiceOrder.fromJSON casts the docs to ArrayList.
        assertTrue((DocsBufferDataAccess.fetchServiceOrderDocBufferByOrderNumber(null) as ArrayList<ServiceOrderDoc>).isEmpty())
        // Null order numbers and a null route also give empty lists rather than null.
        assertTrue(NotesBufferDataAccess.fetchServiceOrder(null).isEmpty())
        assertTrue(ScheduledStopDataAccess.getScheduledStopsOrdersOnlyBySeq(true, null).isEmpty())
    }
}
