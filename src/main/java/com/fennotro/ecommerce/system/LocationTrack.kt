/*
 * Looks up the device position once, at construction, and offers it as latitude and longitude. The
 * constructor checks which providers are enabled and registers this object for updates from GPS
 * or, failing that, the network provider. It then copies that provider's last known fix into loc
 * and the coordinate fields. Callers read getLatitude and getLongitude, check canGetLocation, and
 * call stopListener to unregister. The listener callbacks are empty, so the coordinates never
 * change after construction.
 */
package com.fennotro.ecommerce.system

import android.Manifest
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.IBinder
import android.widget.Toast

import androidx.core.content.ContextCompat

/**
 * Uses the Context passed to the constructor, not its own Service context, for the system service,
 * the permission checks and the toasts.
 */
class LocationTrack(private val context: Context): Service(), LocationListener {

    /**
     * Set in init and null only if the lookup there throws; stopListener checks for that case.
     */
    var locationManager : LocationManager? = null

    /**
     * These hold the provider states seen at construction; canGetLocation() asks the providers
     * again instead of reading them.
     */
    internal var checkGPS = false
    internal var checkNetwork = false
    internal var canGetLocation = false

    internal var loc: Location? = null
    /**
     * Both stay 0.0 when the chosen provider has no last known fix, even when canGetLocation is
     * true.
     */
    internal var latitude: Double = 0.toDouble()
    internal var longitude: Double =0.toDouble()

    /**
     * Passed to requestLocationUpdates as metres, so a new update needs at least 10 m of movement.
     */
    private val minDistance:Long = 10
    /**
     * Milliseconds between updates: 1000 * 60 * 1 = 60000, which is one minute.
     */
    private val minTime:Long = 1000*60*1

    /**
     * Any exception here, including one from a missing location permission, is printed and clears
     * canGetLocation, so the 0.0 coordinates are not taken as a fix.
     */
    init {
        try {
            locationManager = context.getSystemService(LOCATION_SERVICE) as LocationManager
            checkGPS = locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
            checkNetwork = locationManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

            // With both providers off, nothing is requested and canGetLocation stays false.
            if (!checkGPS && !checkNetwork){
                Toast.makeText(context, "No Service Provider is available", Toast.LENGTH_LONG).show()
            }else{
                // Set before any request is made; the catch below clears it if a request throws.
                this.canGetLocation = true
                // GPS wins when it is enabled; the network provider is used only when GPS is off.
                if (checkGPS){
                    // The permission result is not acted on; a missing permission ends in the catch below
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    }

                    locationManager!!.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                            minTime, minDistance.toFloat(), this)

                    if (locationManager != null){
                        // getLastKnownLocation returns null when the provider has no cached fix,
                        // which leaves the 0.0 defaults in place.
                        loc = locationManager!!.getLastKnownLocation(LocationManager.GPS_PROVIDER)

                        if (loc != null){
                            latitude = loc!!.latitude
                            longitude = loc!!.longitude
                        }
                    }
                } else if (checkNetwork){
                    // The permission result is not acted on; a missing permission ends in the catch below
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    }
                    locationManager!!.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                            minTime, minDistance.toFloat(), this)

                    if (locationManager != null){
                        loc = locationManager!!.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                    }

                    if (loc != null){
                        latitude = loc!!.latitude
                        longitude = loc!!.longitude
                    }
                }
            }

        }catch (e: Exception){
            e.printStackTrace()
            this.canGetLocation = false
        }
    }

    /**
     * Re-reads loc, which is set only in init, so every call returns the same value.
     */
    fun getLatitude(): Double{
        if (loc != null){
            latitude = loc!!.latitude
        }
        return latitude
    }

    /**
     * Works the same way as getLatitude, for longitude.
     */
    fun getLongitude(): Double{
        if (loc != null){
            longitude = loc!!.longitude
        }
        return longitude
    }

    /**
     * False if init found no provider or could not request updates (the canGetLocation field);
     * otherwise asks the providers at call time.
     */
    fun canGetLocation(): Boolean{
        return canGetLocation && (locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
    }

    /**
     * Only shows a toast; it opens no settings screen.
     */
    fun showSettingsAlert(){
        Toast.makeText(context, "GPS is not enabled. Please enable it.", Toast.LENGTH_LONG).show()
    }

    fun stopListener(){
        if (locationManager != null){
            // Without either fine or coarse permission it returns early and leaves the listener
            // registered.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return
            }
            locationManager!!.removeUpdates(this@LocationTrack)
        }
    }

    /**
     * Returning null means no client can bind to this service.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Updates are ignored, so loc and the coordinates keep their construction values.
     */
    override fun onLocationChanged(location: Location) {
    }

    override fun onProviderDisabled(provider: String) {
    }

    override fun onProviderEnabled(provider: String) {
    }

    override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
    }

}
