/*
 * Shows the away mode setup step as a bottom sheet with a map of the home location and its radius,
 * using the AwayHomeSetupViewModel shared with the parent fragment. After the sheet is configured,
 * a map fragment found by tag in the activity is asked for its map. Once the map is ready, each
 * homeLocation value is turned into bounds that span the radius and drawn as a marker and a
 * circle. The camera is then fitted to those bounds and re-centred. When the view is destroyed,
 * the map fragment is removed from the activity.
 */
package com.daldevio.devicesetup.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.maps.android.SphericalUtil
import com.daldevio.base.analytics.AwayModeScreenEvent
import com.daldevio.base.utility.dpToPx
import com.daldevio.baseui.dialog.BaseBottomSheetDialogDatabindingFragment
import com.daldevio.datasources.entity.DeviceLocationEntity
import com.daldevio.devicesetup.R
import com.daldevio.devicesetup.fragment.NonScrollableMapFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.AwayHomeSetupViewModel
import unnamed.ViewMapSetupDialogBinding
import unnamed.getNavigationBarHeight
import unnamed.setBottomPadding

class AwayModeBottomSheetDialog : BaseBottomSheetDialogDatabindingFragment<AwayHomeSetupViewModel>(),
    OnMapReadyCallback {

    companion object Factory {

        fun create(): AwayModeBottomSheetDialog {
            return AwayModeBottomSheetDialog()
        }
    }

    /**
     * Scoped to the parent fragment, so this sheet reads the same homeLocation and awaySetupState
     * that the parent holds.
     */
    override val viewModel: AwayHomeSetupViewModel by viewModel(ownerProducer = { requireParentFragment() })
    private lateinit var binding: ViewMapSetupDialogBinding
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<*>
    /**
     * Kept so that onDestroyView can remove the same fragment it configured.
     */
    private var mapFragment: NonScrollableMapFragment? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ViewMapSetupDialogBinding.inflate(requireActivity().layoutInflater)
        binding.viewModel = viewModel
        viewModel.logScreenEvent(AwayModeScreenEvent())
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        configureBottomSheet()
        // The lookup uses the activity's fragment manager, not this fragment's own. The safe cast
        // leaves the field null when the tag is missing or the type differs, and then no map is
        // set up.
        mapFragment = requireActivity().supportFragmentManager.findFragmentByTag("map") as? NonScrollableMapFragment
        mapFragment?.apply {
            setOnTapListener {
                // After a tap on the map, the scroll view stops intercepting touch events, so the
                // following gestures reach the map.
                binding.scrollview.requestDisallowInterceptTouchEvent(true)
            }
            getMapAsync(this@AwayModeBottomSheetDialog)
        }
    }

    private fun configureBottomSheet() {
        val bottomSheet = binding.root.parent as View

        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
        bottomSheetBehavior.apply {
            isDraggable = true
            isHideable = true
            // The peek height is converted from 500 dp, which is taller than the ambient sheet's
            // 300 dp.
            peekHeight = dpToPx(500)
            addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    when (newState) {
                        BottomSheetBehavior.STATE_EXPANDED -> {
                            // As in the ambient sheet, padding changes only on expansion and is
                            // left as it is in other states.
                            bottomSheet.setBottomPadding(requireContext().getNavigationBarHeight(bottomSheet))
                        }
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) { }
            })
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        with(googleMap) {
            // Panning, rotation and tilt are turned off and only zoom gestures stay on, so the
            // view cannot be dragged away from the home location.
            with(uiSettings) {
                isCompassEnabled = false
                isScrollGesturesEnabled = false
                isMapToolbarEnabled = false
                isZoomControlsEnabled = false
                isZoomGesturesEnabled = true
                isRotateGesturesEnabled = false
                isTiltGesturesEnabled = false
            }
            mapType = GoogleMap.MAP_TYPE_NORMAL
            // Every emitted location clears and redraws the map, and the observer follows the
            // dialog's own lifecycle.
            viewModel.homeLocation.observe(this@AwayModeBottomSheetDialog) { location ->
                updateMapLocation(googleMap, location)
            }
        }
    }

    private fun updateMapLocation(googleMap: GoogleMap, location: DeviceLocationEntity) {
        // Locations emitted while awaySetupState is not enabled are ignored, and nothing is drawn
        // for them.
        if (viewModel.awaySetupState.isEnabled().not()) return

        // The bounds take in the points radius metres due north (heading 0) and due south (heading
        // 180) of home. For a 100 m radius they span 200 m north to south along the home
        // longitude.
        val homeLocation = LatLng(location.latitude, location.longitude)
        val radius = location.radius
        // Update region to be inside radius
        val padding = LatLngBounds.Builder()
            .include(SphericalUtil.computeOffset(homeLocation, radius, 0.0))
            .include(SphericalUtil.computeOffset(homeLocation, radius, 180.0))
            .build()

        // Posted so the camera work runs after the map view has been laid out, because
        // newLatLngBounds with padding needs the view's size.
        binding.map.post {
            animateInitialCamera(
                googleMap = googleMap,
                radius = radius,
                latLng = homeLocation,
                padding = padding,
            )
        }
    }

    private fun animateInitialCamera(googleMap: GoogleMap, radius: Double, latLng: LatLng, padding: LatLngBounds) {
        showLocationOnMap(
            googleMap = googleMap,
            radius = radius,
            latLng = latLng,
            padding = padding,
            animate = true,
        )
    }

    private fun showLocationOnMap(
        googleMap: GoogleMap,
        radius: Double,
        latLng: LatLng,
        padding: LatLngBounds,
        animate: Boolean
    ) {
        // This is the pixel gap kept between the bounds and the map edges when the camera is
        // fitted.
        val radiusPadding = requireContext().resources.getDimensionPixelSize(R.dimen.away_mode_radius_padding)

        val mapCircleOption = CircleOptions()
            .center(latLng)
            .clickable(false)
            .fillColor(ContextCompat.getColor(requireContext(), R.color.away_mode_radius_inner_color))
            .strokeColor(ContextCompat.getColor(requireContext(), R.color.away_mode_radius_outer_color))
            .strokeWidth(1.5F)
            .radius(radius)

        // Removes the re-centre listener left by a previous update, so it cannot fire while the
        // new location is drawn.
        googleMap.setOnCameraIdleListener(null)
        // Clearing first stops repeated updates from stacking markers and circles.
        googleMap.clear()
        val markerOptions = MarkerOptions().position(latLng)
        googleMap.addMarker(markerOptions)
        googleMap.addCircle(mapCircleOption)
        val cameraUpdate = CameraUpdateFactory.newLatLngBounds(padding, radiusPadding)
        // The camera does not move until the map reports that it has finished loading.
        googleMap.setOnMapLoadedCallback {
            moveCameraTo(
                animate = animate,
                googleMap = googleMap,
                cameraUpdate = cameraUpdate,
                center = latLng
            )
        }
    }

    private fun moveCameraTo(animate: Boolean, googleMap: GoogleMap, cameraUpdate: CameraUpdate, center: LatLng) {
        if (animate) {
            // Animates over 800 ms with no completion callback.
            googleMap.animateCamera(cameraUpdate, 800, null)
        } else {
            googleMap.moveCamera(cameraUpdate)
        }
        // The listener stays set after re-centring. Later idle events, including the one after
        // animateToCenter, centre on the same point again until showLocationOnMap clears the
        // listener.
        googleMap.setOnCameraIdleListener {
            // Re-center on the location once the camera stops moving
            animateToCenter(googleMap, center)
        }
    }

    private fun animateToCenter(googleMap: GoogleMap, center: LatLng) {
        // newLatLng changes only the centre, so the zoom level reached by fitting the bounds is
        // kept.
        googleMap.animateCamera(CameraUpdateFactory.newLatLng(center))
    }

    override fun onDestroyView() {
        mapFragment?.let {
            // Removes the map fragment from the activity's manager so it does not stay behind
            // after this sheet, and the commit runs asynchronously.
            requireActivity().supportFragmentManager.beginTransaction().remove(it).commit()
        }
        super.onDestroyView()
    }
}
