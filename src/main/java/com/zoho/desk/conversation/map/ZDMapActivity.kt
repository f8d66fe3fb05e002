/*
 * Lets the user pick a point on a map and writes it back into a chat message as "lat,lng" text.
 * onCreate themes the views, starts the Places client, loads the message named by the "messageId"
 * extra and asks for the map asynchronously. onMapReady then wires map taps, marker drags, the
 * map-type toggle and the location permission flow. Every pin placement goes through
 * selectLocation, whether it comes from a tap, an autocomplete pick or coordinates already stored
 * in the loaded message; selectLocation sets selectedLatLng, reverse-geocodes it and opens the
 * bottom sheet. Share writes the pin into the message's INPUT layouts, hands the message to the
 * view model and closes the activity.
 */
package com.zoho.desk.conversation.map

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.widget.ImageViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.Task
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.AutocompleteSupportFragment
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.safedk.android.utils.Logger
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.database.NewChatDataStoreFactory
import com.zoho.desk.conversation.chat.util.DrawableStyles
import com.zoho.desk.conversation.chat.view.CarouselMapViewModelFactory
import com.zoho.desk.conversation.pojo.Message
import com.zoho.desk.conversation.util.ZDColorUtil
import com.zoho.desk.conversation.util.ZDUIUtil
import com.zoho.gc.gc_base.ZDTheme
import com.zoho.gc.gc_base.ZDThemeUtil
import com.zoho.gc.gc_base.ZohoGCUtil
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Suppresses the lint permission check for the whole class. The runtime guard used before enabling
 * the my-location layer and reading the last location is locationPermissionGranted.
 */
@SuppressLint("MissingPermission")
class ZDMapActivity : AppCompatActivity(), OnMapReadyCallback {
    /**
     * Stays null until onMapReady. Map work uses safe calls, so anything that runs before then
     * changes only fields and views.
     */
    private var googleMap: GoogleMap? = null

    /**
     * Read again in onCreate after the night-mode flags are passed on. onMapReady reads isDarkMode
     * from it to pick the map style.
     */
    private var theme: ZDTheme = ZohoGCUtil.getCurrentThemeBuilder()

    private var myLocationButton: FloatingActionButton? = null

    private var mapTypeButton: FloatingActionButton? = null

    private var shareButton: Button? = null

    /**
     * The current pin, set by selectLocation and by the end of a marker drag, and read by share.
     * It is null until the first pick, which is why the share button starts disabled.
     */
    var selectedLatLng: LatLng? = null

    private var messageId: String? = null

    /**
     * Camera target used only when the last-location task fails.
     */
    private val defaultLatLng = LatLng(12.8313615, 80.0478366)

    private lateinit var fusedLocationProviderClient: FusedLocationProviderClient

    /**
     * Becomes true only once ACCESS_FINE_LOCATION is found granted, either up front or in the
     * permission result. It is reset to false at the start of every permission result.
     */
    private var locationPermissionGranted: Boolean = false

    /**
     * Restored from the "location" key, which onSaveInstanceState writes only while the map
     * exists.
     */
    private var lastLocation: Location? = null

    private var latLngText: TextView?=null

    private var addressText: TextView?=null

    /**
     * Built lazily from a data store created with this activity. It is used only as the factory
     * for viewModel below.
     */
    private val chatViewModel: CarouselMapViewModelFactory by lazy {
        CarouselMapViewModelFactory(
            NewChatDataStoreFactory.create(this)
        )
    }

    /**
     * Scoped to this activity through ViewModelProvider. It is first touched in onCreate, either
     * by loadMessage or by observeViewModel.
     */
    private val viewModel: ChatMessageViewModel by lazy {
        ViewModelProvider(this, chatViewModel).get(ChatMessageViewModel::class.java)
    }

    companion object {
        /**
         * Zoom level used after the last-location lookup. Pin selection and the my-location button
         * use 18 instead.
         */
        private const val DEFAULT_ZOOM = 15
        /**
         * Matched in onRequestPermissionsResult. Results with any other code go to super.
         */
        private const val LOCATION_PERMISSION_REQUEST_CODE = 1

        /**
         * Logs a debug line, then starts the intent. A null intent is ignored.
         */
        @JvmStatic
        fun startActivitySafely(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The night-mode bits of the current configuration are handed over before the theme is
        // fetched again on the next line.
        ZohoGCUtil.setNightModeFlags(resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
        theme = ZohoGCUtil.getCurrentThemeBuilder()
        // Status bar colour and decor fitting are applied around super.onCreate, before any layout
        // is set.
        window.statusBarColor = theme.colorPrimaryDark
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, true)

        // Restores the last known location saved by onSaveInstanceState.
        if (savedInstanceState != null) {
            lastLocation = savedInstanceState.getParcelable("location")
            val cameraPosition: CameraPosition? = savedInstanceState.getParcelable("camera_position")
        }

        setContentView(R.layout.activity_zdmap)

        // The load runs only when the extra is present. Its result arrives through messageUpdates,
        // which observeViewModel turns into pins from the stored coordinates.
        intent?.let { intent ->
            if (intent.hasExtra("messageId")) {
                messageId = intent.getStringExtra("messageId")
                viewModel.loadMessage(messageId)
            }
        }
        val title = findViewById<TextView>(R.id.title)
        title.text = "Dropped Pin"
        title.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))

        val dragHandler = findViewById<ImageView>(R.id.drag_handler)
        dragHandler.imageTintList = ZDUIUtil.getTintColorList(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.ICON_TINT))

        latLngText = findViewById<TextView>(R.id.latLang)
        addressText = findViewById<TextView>(R.id.address)
        addressText?.let {
            it.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
            it.setCompoundDrawablesWithIntrinsicBounds(R.drawable.zd_location_pin, 0, 0, 0)
            ZDUIUtil.setTextViewDrawableColor(it, ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.ICON_TINT))
        }

        latLngText?.let {
            it.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
            it.setCompoundDrawablesWithIntrinsicBounds(R.drawable.zd_latlang, 0, 0, 0)
            ZDUIUtil.setTextViewDrawableColor(it, ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.ICON_TINT))

        }

        myLocationButton = findViewById<FloatingActionButton>(R.id.my_location_custom_button)
        mapTypeButton = findViewById<FloatingActionButton>(R.id.map_type)
        myLocationButton?.let {
            ViewCompat.setBackgroundTintList(it, ZDUIUtil.getTintColorList(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT)))
            ImageViewCompat.setImageTintList(it, ZDUIUtil.getTintColorList(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY)))
        }

        mapTypeButton?.let {
            ViewCompat.setBackgroundTintList(it, ZDUIUtil.getTintColorList(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.LEFT_BUBBLE_COLOR)))
            ImageViewCompat.setImageTintList(it, ZDUIUtil.getTintColorList(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY)))
        }

        // Places is initialised with the API key before the autocomplete fragment gets its
        // listener. Place picks depend on this client.
        Places.initialize(applicationContext, getString(R.string.zoho_gc_places_api_key))
        Places.createClient(this)

        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)

        val mapFragment = supportFragmentManager
            .findFragmentById(R.id.map) as SupportMapFragment?
        mapFragment?.view?.findViewById<View>(R.id.map)
        shareButton = findViewById(R.id.share_button)
        // Always false on creation, because selectedLatLng starts null. selectLocation enables the
        // button.
        shareButton?.isEnabled = selectedLatLng != null
        DrawableStyles.createButtonBackground(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT), shareButton!!)
        shareButton?.setOnClickListener {onShareClicked(this,it)}
        val shareView = findViewById<View>(R.id.share_view)
        shareView.setBackgroundColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND))
        // A peek height of 0 together with the collapsed state hides the sheet completely until
        // selectLocation expands it.
        val bottomSheetBehavior = BottomSheetBehavior.from(shareView)
        bottomSheetBehavior.peekHeight = 0
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        ZDColorUtil.createConfirmTextSelector(shareButton!!,ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY),ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY))

        // onMapReady is called later with the map. Until then googleMap is null.
        mapFragment?.getMapAsync(this)

        // The observer may fire before onMapReady. In that case selectLocation still stores the
        // point and fills the texts, but adds no marker and moves no camera.
        observeViewModel()

        val autocompleteFragment = supportFragmentManager
            .findFragmentById(R.id.autocomplete_fragment) as AutocompleteSupportFragment

        // Only LAT_LNG and NAME are requested. selectPlace uses only the coordinates.
        autocompleteFragment.setPlaceFields(listOf(Place.Field.LAT_LNG, Place.Field.NAME))

        autocompleteFragment.setOnPlaceSelectedListener(object : PlaceSelectionListener {
            override fun onPlaceSelected(place: Place) {
                selectPlace(this@ZDMapActivity,place.latLng)
            }

            override fun onError(status: Status) {
            }
        })
        val search = findViewById<ConstraintLayout>(R.id.search)
        DrawableStyles.createLayoutBackground(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND),search)
        if(ZohoGCUtil.getHideLocationSearch()){
            search.visibility = View.GONE
        }
    }

    /**
     * Forwards to selectLocation. The non-null assertion throws if latLng is null.
     */
    private fun selectPlace(activity: ZDMapActivity, latLng: LatLng?) {
            activity.selectLocation(latLng!!)

    }

    fun setMapView(view : View) {
    }

    /**
     * This is the single path that moves the pin. It clears every overlay and adds one draggable
     * marker. It also stores selectedLatLng, enables sharing, zooms to level 18 over 500 ms,
     * refreshes the address text and expands the sheet. If the map is not ready yet (none where
     * Google Play services are missing), only the pin and the camera are left out.
     */
    fun selectLocation(notNullableLatLng: LatLng) {
        googleMap?.let { map ->
            map.clear()
            map.animateCamera(CameraUpdateFactory.newLatLng(notNullableLatLng))
            val markerOptions = MarkerOptions().position(notNullableLatLng).draggable(true)
            val marker = map.addMarker(markerOptions)
            marker?.hideInfoWindow()
            val latLngZoom =
                CameraUpdateFactory.newLatLngZoom(LatLng(notNullableLatLng.latitude, notNullableLatLng.longitude),18f)
            map.animateCamera(latLngZoom,500,null)
        }
            selectedLatLng = notNullableLatLng
            shareButton?.isEnabled = true
            val shareView = findViewById<View>(R.id.share_view)

            val bottomSheetBehavior = BottomSheetBehavior.from(shareView)
            // The coordinate text is filled at once. The street address arrives later from the
            // geocoder.
            updateAddress(selectedLatLng!!)
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED

    }

    private fun onShareClicked(activity: ZDMapActivity, root: View) {
        val message = activity.viewModel.messageUpdates.value
        message?.layouts?.forEachIndexed {index, lay ->
            if(lay.type == "INPUT"){
                message.chatLayouts[index].value = "${String.format(Locale.US, "%.5f",activity.selectedLatLng?.latitude).toDouble()},${String.format(Locale.US, "%.5f",activity.selectedLatLng?.longitude).toDouble()}"
            }
        }
        message?.let {updatedMessage->
            viewModel.updateChatLayouts(updatedMessage)
        }
        // The activity finishes even when no message was loaded.
        activity.finish()

    }

    private fun observeViewModel() {
        // The observer is bound to this activity's lifecycle. Each emitted message re-applies its
        // stored coordinates.
        viewModel.messageUpdates.observe(this) { message ->

            applyLayoutLocations(this@ZDMapActivity,message)

        }
    }

    /**
     * Parses "lat,lng" values from the message and schedules selectLocation for each valid pair,
     * 500 ms later, in lifecycleScope. These coroutines are cancelled if the activity is destroyed
     * first. Example: "12.5,80.25" becomes LatLng(12.5, 80.25). A value such as "abc" or "12.5" is
     * skipped. An INPUT layout holding coordinates is picked up by both loops, and both calls
     * place the same pin.
     */
    private fun applyLayoutLocations(activity: ZDMapActivity, message: Message) {
        message.chatLayouts.forEach { it ->
            if (it.value.isNotEmpty()) {
                val latLang = it.value.split(",")
                // return@forEach skips only this layout, like a continue.
                val latlng = LatLng(latLang.getOrNull(0)?.toDoubleOrNull() ?: return@forEach, latLang.getOrNull(1)?.toDoubleOrNull() ?: return@forEach)
                activity.lifecycleScope.launch {
                    delay(500)
                    selectPlace(activity, latlng)
                }
            } }

        message.layouts?.forEachIndexed {index, lay ->
            if(lay.type == "INPUT"){
                val currentLayout = message.chatLayouts[index]
                if (currentLayout.value.isNotEmpty()) {
                    val latLang = currentLayout.value.split(",")
                    val latlng = LatLng(latLang.getOrNull(0)?.toDoubleOrNull() ?: return@forEachIndexed, latLang.getOrNull(1)?.toDoubleOrNull() ?: return@forEachIndexed)

                    activity.lifecycleScope.launch {
                        delay(500)
                        selectPlace(activity, latlng)
                    }
                }
            }
        }
    }

    /**
     * On a grant, the my-location layer is enabled and the last location fetched. On a denial or
     * an empty result, the app-details settings screen opens instead of a new prompt.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        locationPermissionGranted = false
        when (requestCode) {
            LOCATION_PERMISSION_REQUEST_CODE -> {
                if (grantResults.isNotEmpty() && grantResults[0]
                    == PackageManager.PERMISSION_GRANTED
                ) {
                    locationPermissionGranted = true
                    enableMyLocation()
                    fetchLastLocation()
                } else {
                    startActivitySafely(
                        this,
                        Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", packageName, null)
                        )
                    )
                }
            }

            else -> super.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults
            )
        }
    }

    /**
     * A successful task with a location moves the camera there at zoom 15. A successful task with
     * a null result leaves the camera as it is. A failed task moves to defaultLatLng and turns off
     * the built-in my-location button.
     */
    private fun onLastLocationResult(task: Task<Location>) {
        if (task.isSuccessful) {
            lastLocation = task.result
            if (lastLocation != null) {
                googleMap?.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        LatLng(
                            lastLocation!!.latitude,
                            lastLocation!!.longitude
                        ), DEFAULT_ZOOM.toFloat()
                    )
                )
            }
        } else {
            googleMap?.moveCamera(
                CameraUpdateFactory
                    .newLatLngZoom(defaultLatLng, DEFAULT_ZOOM.toFloat())
            )
            googleMap?.uiSettings?.isMyLocationButtonEnabled = false
        }
    }

    /**
     * Does nothing without the permission flag. The activity-bound listener is removed when the
     * activity stops, so a late result after that is dropped. A SecurityException is swallowed.
     */
    private fun fetchLastLocation() {
        try {
            if (locationPermissionGranted) {

                val locationTask = fusedLocationProviderClient.lastLocation
                locationTask.addOnCompleteListener(this) { task ->
                    this@ZDMapActivity.onLastLocationResult(task)
                }
            }
        } catch (e: SecurityException) {
        }
    }


    /**
     * Called from onMapReady, and from enableMyLocation when the flag is false. If the permission
     * is already granted it proceeds at once; otherwise the answer arrives in
     * onRequestPermissionsResult.
     */
    private fun checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            locationPermissionGranted = true
            enableMyLocation()
            fetchLastLocation()
        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                LOCATION_PERMISSION_REQUEST_CODE
            )
        }
    }

    /**
     * Stores the map and applies the raw dark style when the theme is dark; a missing style
     * resource is ignored. It then installs the toggle, info-window, tap and drag handlers, and
     * only last starts the permission flow, so enableMyLocation sees a non-null map.
     */
    override fun onMapReady(map: GoogleMap) {

        this.googleMap = map
        if (theme.isDarkMode){
            try{
                this.googleMap?.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.style_json))
            }catch (e : Resources.NotFoundException){

            }
        }
        mapTypeButton?.setOnClickListener { onMapTypeToggle(this,it) }
        // Returning null from getInfoWindow keeps the default frame and makes the map use
        // getInfoContents for its body.
        googleMap?.setInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter {

            override fun getInfoWindow(arg0: Marker): View? {
                return null
            }

            override fun getInfoContents(marker: Marker): View? {
                // The map view is passed only for layout parameters. attachToRoot is false, so the
                // inflated view is returned unattached.
                val infoWindow: View = this@ZDMapActivity.layoutInflater.inflate(
                    R.layout.custom_info_contents,
                    this@ZDMapActivity.findViewById<ViewGroup>(R.id.map),
                    false
                )
                infoWindow.findViewById<TextView>(R.id.title).text = marker.title
                infoWindow.findViewById<TextView>(R.id.snippet).text = marker.snippet
                return infoWindow
            }
        })
        googleMap?.setOnMapClickListener { onMapClick(this, it) }

        googleMap?.setOnMarkerDragListener(object : GoogleMap.OnMarkerDragListener{
            override fun onMarkerDrag(p0: Marker) {

            }

            // Storing the dropped position makes share use the dragged point. The camera recentres
            // at zoom 18 over 500 ms.
            override fun onMarkerDragEnd(marker: Marker) {
                selectedLatLng = marker.position
                val latLngZoom =
                    CameraUpdateFactory.newLatLngZoom(LatLng(selectedLatLng!!.latitude, selectedLatLng!!.longitude),18f)
                map.animateCamera(latLngZoom,500,null)
            }

            override fun onMarkerDragStart(p0: Marker) {

            }
        })


        checkLocationPermission()


    }

    /**
     * Shows the coordinates right away with five decimals, for example "12.34568 , 80.1". It then
     * asks the geocoder for one result and shows its first address line. If no address comes back,
     * or the lookup fails, the previous address text stays.
     */
    private fun updateAddress(lng : LatLng){
        val geocoder = Geocoder(this@ZDMapActivity, Locale.getDefault())
        latLngText?.let {
            it.text = "${String.format(Locale.US, "%.5f",lng.latitude).toDouble()} , ${String.format(Locale.US, "%.5f",lng.longitude).toDouble()}"
        }
        try {
            // On API 33 and later the listener-based lookup is used, and its result arrives in
            // showAddress. Older versions run the blocking call on the IO dispatcher.
            if (Build.VERSION.SDK_INT >= 33) {
                val listener = Geocoder.GeocodeListener { addresses ->
                    showAddress(this@ZDMapActivity, addresses)
                }
                geocoder.getFromLocation(lng.latitude, lng.longitude, 1, listener)
            } else {
                lifecycleScope.launch {
                    val addresses = try {
                        // Any exception from the blocking lookup becomes null, which leaves the
                        // address text unchanged.
                        withContext(Dispatchers.IO) { geocoder.getFromLocation(lng.latitude, lng.longitude, 1) }
                    } catch (ex: Exception) {
                        null
                    }
                    if (addresses.isNullOrEmpty().not()) {
                        val address = addresses!![0].getAddressLine(0)
                        addressText?.let {
                            it.text = address
                        }
                    }
                }
            }
        } catch (ex: Exception) {

        }
    }

    /**
     * Receives the API 33 listener result and shows the first address line when the list is not
     * empty.
     */
    private fun showAddress(activity: ZDMapActivity, addresses: MutableList<Address>) {
        if (addresses.isNullOrEmpty().not()) {
            val address = addresses[0].getAddressLine(0)
            activity.addressText?.text = address
        }
    }

    /**
     * Returns early while the map is null, which is why onMapReady stores the map before calling
     * checkLocationPermission. The map's own my-location button is always hidden; the custom
     * button gets the click handler instead. Without the permission flag it clears the layer and
     * lastLocation and asks again.
     */
    @SuppressLint("MissingPermission")
    private fun enableMyLocation() {

            if (googleMap == null) {
                return
            }
        myLocationButton?.setOnClickListener { onMyLocationClick(this@ZDMapActivity,it) }
            try {
                if (locationPermissionGranted) {
                    googleMap?.isMyLocationEnabled = true
                    googleMap?.uiSettings?.isMyLocationButtonEnabled = false
                } else {
                    googleMap?.isMyLocationEnabled = false
                    googleMap?.uiSettings?.isMyLocationButtonEnabled = false
                    lastLocation = null
                    checkLocationPermission()
                }

            } catch (e: SecurityException) {
                com.zoho.gc.gc_base.Logger.checkAndLogMessage("Exception "+e.message)
            }

    }

    /**
     * A tap on the map moves the pin there. The non-null assertion throws on a null point.
     */
    private fun onMapClick(activity: ZDMapActivity, latLng: LatLng?) {

            activity.selectLocation(latLng!!)

    }

    /**
     * Switches normal to satellite. Any other map type, satellite included, becomes normal.
     */
    private fun onMapTypeToggle(activity: ZDMapActivity, view : View) {

            activity.googleMap?.let {
                if (it.mapType == GoogleMap.MAP_TYPE_NORMAL) {
                    it.mapType = GoogleMap.MAP_TYPE_SATELLITE
                } else {
                    it.mapType = GoogleMap.MAP_TYPE_NORMAL
                }
            }


    }


    /**
     * Both keys are written only when the map exists. onCreate reads them back from
     * savedInstanceState.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        googleMap?.let {
            outState.putParcelable("camera_position", it.cameraPosition)
            outState.putParcelable("location", lastLocation)
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Reads the fused last location and passes the finished task on to moveToLastLocation.
     */
    private fun onMyLocationClick(activity: ZDMapActivity,view: View) {

            activity.fusedLocationProviderClient.lastLocation.addOnCompleteListener { task ->
                moveToLastLocation(
                    activity,
                    task
                )
            }
    }

    /**
     * If both the GPS and network providers are off, opens the location settings screen. Otherwise
     * it animates to the task's location at zoom 18 over 500 ms. A failed task or a null location
     * throws inside the try, so the camera stays where it is.
     */
    private fun moveToLastLocation(activity: ZDMapActivity,task: Task<Location>){

        val service: LocationManager =
            activity.getSystemService(LOCATION_SERVICE) as LocationManager
        val isGpsEnabled: Boolean = try {
            service.isProviderEnabled(LocationManager.GPS_PROVIDER)
        } catch (e: Exception) {
            false
        }

        val isNetworkEnabled: Boolean = try {
            service.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        } catch (e: Exception) {
            false
        }

        if (!isGpsEnabled && !isNetworkEnabled) {
            startActivitySafely(activity,Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        } else {
            try{
                val latLngZoom =
                    CameraUpdateFactory.newLatLngZoom(LatLng(task.result.latitude, task.result.longitude),18f)
                activity.googleMap?.animateCamera(latLngZoom,500,null)
            }catch(ex : Exception){}
        }
    }

}
