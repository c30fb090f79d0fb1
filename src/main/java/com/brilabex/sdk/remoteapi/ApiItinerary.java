/*
 * Static helpers for creating, editing, reading and computing routes through the service held by
 * Api.getInstance(). Api.init and a completed connect are needed first, or getService throws
 * IllegalStateException. Route points cross the process boundary as Bundles:
 * StopOffPoint.writeBundle converts outgoing points and readBundle converts returned ones. Each
 * call turns a RemoteException into GeneralException, or NavigationException for setRoute. It
 * throws the same type when the returned Bundle contains an "exception" key.
 */
package com.brilabex.sdk.remoteapi;

import android.os.Bundle;
import android.os.RemoteException;

import com.brilabex.sdk.remoteapi.exception.GeneralException;
import com.brilabex.sdk.remoteapi.exception.NavigationException;
import com.brilabex.sdk.remoteapi.model.StopOffPoint;

import java.util.ArrayList;

/**
 * Provides set methods for manipulating with routes, waypoints, whole-trip routes, etc.
 */
public class ApiItinerary {

    /**
     * Only static methods are offered, so instances are never created.
     */
    private ApiItinerary() {

    }

    public static void addItinerary(ArrayList<StopOffPoint> listOfStopOffPoints, String routeId,
                             int carRoute) throws GeneralException {
        // A null list returns quietly without contacting the service, while an empty list still
        // sends an empty array.
        if(listOfStopOffPoints == null)
            return;

        // Points keep their list order in the array; three points become parcel[0], parcel[1] and
        // parcel[2] in iteration order.
        Bundle[] parcel = new Bundle[listOfStopOffPoints.size()];
        int i = 0;
        for(StopOffPoint point : listOfStopOffPoints)
        {
            parcel[i] = StopOffPoint.writeBundle(point);
            i++;
        }

        Bundle result = new Bundle();

        try {
            result = Api.getInstance().getService().addItinerary(parcel,routeId,carRoute);
        } catch (RemoteException exception) {
            throw new GeneralException(exception);
        }

        // throw exception if error occured
        if (result.containsKey("exception")) {
            throw new GeneralException(result);
        }
    }

    /**
     * Creates new route to be accessible by the navigation. The route is passed as a JSON.
     * @param json route in json
     */
    public static void addItinerary(String routeId, String json, int carRoute) throws GeneralException {
        // Starts as null and is only checked when non-null, so a null reply from the service
        // counts as success here.
        Bundle result = null;

        try {
            result = Api.getInstance().getService().addJsonItinerary(routeId, json, carRoute);
        } catch (RemoteException exception) {
            throw new GeneralException(exception);
        }

        // throw exception if error occured
        if (result != null && result.containsKey("exception")) {
            throw new GeneralException(result);
        }
    }

    /**
     * Same flow as the other calls, but failures surface as NavigationException rather than
     * GeneralException.
     */
    public static void setRoute(String routeId, int typeOfRoute, int owner) throws NavigationException
    {

        Bundle result = new Bundle();
        try {
            result = Api.getInstance().getService().setRoute(routeId, typeOfRoute, owner);
        } catch (RemoteException exception) {
            throw new NavigationException(exception);
        }

        // throw exception if error occured
        if (result.containsKey("exception")) {
            throw new NavigationException(result);
        }
    }

    public static void addEntryToItinerary(String routeId, StopOffPoint point, int position, int owner)
            throws GeneralException {

        Bundle result = new Bundle();
        try{
            // The single point is converted to a Bundle and sent together with its target position
            // and owner, both passed through unchanged.
            result = Api.getInstance().getService().addEntryToItinerary(routeId,
                    StopOffPoint.writeBundle(point), position, owner);
        }catch(RemoteException exception){
            throw new GeneralException(exception);
        }
        if (result.containsKey("exception")) {
            throw new GeneralException(result);
        }
    }

    public static void deleteEntryInItinerary(String routeId, int position, int owner) throws GeneralException{

        Bundle result = new Bundle();
        try{
           result = Api.getInstance().getService().deleteEntryInItinerary(routeId,position, owner);
        }catch (RemoteException exception){
            throw new GeneralException(exception);
        }
        if (result.containsKey("exception")) {
            throw new GeneralException(result);
        }
    }

    public static void deleteItinerary(String routeId, int owner) throws GeneralException{

        Bundle result = new Bundle();
        try{
            result = Api.getInstance().getService().deleteItinerary(routeId,owner);
        }catch (RemoteException exception){
            throw new GeneralException(exception);
        }
        if (result.containsKey("exception")) {
            throw new GeneralException(result);
        }
    }


    public static ArrayList<StopOffPoint> getItineraryList(String routeId, int owner) throws GeneralException {


        // Returned empty when the service replies with null or an empty array, so callers see no
        // error in that case.
        ArrayList<StopOffPoint> listOfStopOffPoints = new ArrayList<>();
        Bundle[] result;
        try{
            result = Api.getInstance().getService().getItineraryList(routeId,owner);
        }catch (RemoteException exception){
            throw new GeneralException(exception);
        }
        // an error is reported in the first bundle
        if (result != null && result.length > 0) {
            if (result[0].containsKey("exception")) {
                throw new GeneralException(result[0]);
            }

            // Bundle to Object
            listOfStopOffPoints.ensureCapacity(result.length);   // ArrayList capacity set according to received result
            for (Bundle bundle:result) {
                // Bundles are converted one by one in the order received, so each list index
                // matches the service's array index.
                listOfStopOffPoints.add(StopOffPoint.readBundle(bundle));
            }
            listOfStopOffPoints.trimToSize();   // trim capacity to current size
        }

        return listOfStopOffPoints;
    }

    public static void skipNextWaypoint(int owner) throws GeneralException {

        Bundle result = new Bundle();
        try{
            result = Api.getInstance().getService().skipNextWaypoint(owner);
        }catch (RemoteException exception){
            throw new GeneralException(exception);
        }
        if (result.containsKey("exception")) {
            throw new GeneralException(result);
        }
    }

    public static boolean optimizeRoute(int routeId) throws GeneralException {

        Bundle result = new Bundle();
        try {
            result = Api.getInstance().getService().optimizeRoute(routeId);
        } catch (RemoteException exception) {
            throw new GeneralException(exception);
        }
        if(result.containsKey("exception"))
            throw new GeneralException(result);

        // A reply without a "value" entry reads as false.
        return result.getBoolean("value");
    }

    public static String calculateRoute(String routeRequest, int routeDescription) throws GeneralException {

        Bundle result = new Bundle();

        try {
            result = Api.getInstance().getService().calculateRoute(routeRequest,routeDescription);
        } catch (RemoteException exception) {
            throw new GeneralException(exception);
        }
        if(result.containsKey("exception"))
            throw new GeneralException(result);

        // The service's string result is returned as is; a missing "value" entry gives null.
        return result.getString("value");

    }

}
