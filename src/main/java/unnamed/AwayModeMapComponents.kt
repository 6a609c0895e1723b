/*
 * Shows a Google map for away mode with a diffuser's location, its radius circle and the user's
 * current position. AwayModeMapComponentNew owns the marker and camera states and sets the first
 * camera position from whichever coordinates are present. It keeps a translucent cover over the
 * map until onMapLoaded flips isVisible. That flag gates both markers and the two LaunchedEffects,
 * which move markers and animate the camera as inputs change. DiffuserLocationMarker draws the
 * circle and an icon whose info window shifts with the label's line count, buildCameraPosition
 * turns a CameraZoomLevel into a map zoom, and loadScaledBitmap supplies the icon.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.CameraPositionState
import com.google.maps.android.compose.Circle
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.MapUiSettings
import com.google.maps.android.compose.MarkerComposable
import com.google.maps.android.compose.MarkerInfoWindow
import com.google.maps.android.compose.MarkerState
import com.google.maps.android.compose.rememberCameraPositionState
import com.google.maps.android.compose.rememberMarkerState

/**
 * Missing coordinates fall back to 0.0 in the marker states. selectedAwayModeFit turns the zoom,
 * scroll and rotate gestures on or off together, and when it is false a transparent layer also
 * takes the taps. onSelectedAwayModeClick is called once the map has loaded, not on a click.
 */
@Composable
internal fun AwayModeMapComponentNew(
    diffuserModel: DiffuserModel,
    modifier: Modifier = Modifier,
    diffuserLocation: DiffuserLocation? = null,
    awayModeMapZoom: CameraZoomLevel? = null,
    currentLocationCoords: Coordinates? = null,
    showDiffuserLocationMarker: Boolean = true,
    selectedAwayModeFit: Boolean = true,
    onSelectedAwayModeClick: (() -> Unit)? = null
) {

    // False until the map reports it has loaded. Markers, both effects and the cover overlay all
    // read it, so nothing is placed on the map before load.
    var isVisible by remember { mutableStateOf(false) }

    // Keyed by model name, so a different model gets fresh state. The position here is only a
    // starting value, 0.0, 0.0 when there is no location, and the first effect below writes the
    // real coordinates once the map is visible.
    val diffuserMarkerState = rememberMarkerState(
        key = diffuserModel.modelName,
        position = LatLng(diffuserLocation?.coordinates?.latitude ?: 0.0, diffuserLocation?.coordinates?.longitude ?: 0.0)
    )
    val currentLocationMarkerState = rememberMarkerState(
        key = "currentLocationMarkerState",
        position = LatLng(currentLocationCoords?.latitude ?: 0.0, currentLocationCoords?.longitude ?: 0.0),
    )

    // Runs from the camera state initializer while isVisible is still false, so a given diffuser
    // location wins there. Otherwise the camera centres on the current location, and with neither
    // it uses a fixed coordinate at ONE_MI. Zoom prefers awayModeMapZoom, then the diffuser
    // radius, and a null level becomes 500 ft in buildCameraPosition.
    fun CameraPositionState.updateCameraPosition() {
        if (diffuserLocation != null && !isVisible) {
            position = buildCameraPosition(
                latLng = diffuserMarkerState.position,
                customZoomLevel = awayModeMapZoom ?: diffuserLocation.radius
            )
        } else if (currentLocationCoords != null) {
            position = buildCameraPosition(
                latLng = currentLocationMarkerState.position,
                customZoomLevel = awayModeMapZoom ?: diffuserLocation?.radius
            )
        } else {
            position = buildCameraPosition(
                latLng = LatLng(34.060848300000000, -62.439097500000000),
                customZoomLevel = CameraZoomLevel.ONE_MI
            )
        }
    }

    // The initializer runs only when the state is first created, not on recomposition, so later
    // camera moves must come from the effects.
    val cameraPositionState = rememberCameraPositionState { updateCameraPosition() }

    Box(
        modifier = modifier
    ) {
        // Zoom buttons, tilt, compass, toolbar and the location button stay off in every case.
        // onMapLoaded is the only place isVisible becomes true.
        GoogleMap(
            modifier = Modifier
                .fillMaxSize(),
            uiSettings = MapUiSettings(
                zoomControlsEnabled = false,
                zoomGesturesEnabled = selectedAwayModeFit,
                scrollGesturesEnabled = selectedAwayModeFit,
                scrollGesturesEnabledDuringRotateOrZoom = selectedAwayModeFit,
                rotationGesturesEnabled = selectedAwayModeFit,
                indoorLevelPickerEnabled = false,
                tiltGesturesEnabled = false,
                compassEnabled = false,
                mapToolbarEnabled = false,
                myLocationButtonEnabled = false
            ),
            cameraPositionState = cameraPositionState,
            onMapLoaded = {
                isVisible = true
                onSelectedAwayModeClick?.invoke()
            }
        ) {
            // The dot needs current coordinates and the diffuser marker needs a location, and both
            // wait for the map to load.
            if (isVisible && currentLocationCoords != null) {
                CurrentLocationMarker(currentLocationMarkerState)
            }

            if (isVisible && diffuserLocation != null) {
                DiffuserLocationMarker(
                    diffuserModel = diffuserModel,
                    diffuserLocation = diffuserLocation,
                    awayModeMapZoom = awayModeMapZoom,
                    diffuserMarkerState = diffuserMarkerState
                )
            }
        }

        // Before load the cover shows the background colour at 75% alpha and fades out when
        // isVisible flips. After load this block stays composed only when there is no diffuser
        // location and the marker flag is set, and otherwise it leaves composition.
        if (!isVisible || (diffuserLocation == null && showDiffuserLocationMarker)) {
            AnimatedVisibility(
                visible = !isVisible,
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        MaterialTheme.colorScheme.background.copy(alpha = 0.75f)
                    ),
                enter = EnterTransition.None,
                exit = fadeOut()
            ) {}
        }

        // Swallows touches so the map can't be moved when gestures are off
        if (!selectedAwayModeFit) {
            // Comes after the map inside the Box, so it is drawn on top and gets touches first,
            // with no ripple.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clickable(interactionSource = null, indication = null, onClick = {})
            )
        }
    }

    // Restarts when the diffuser location, current coordinates, load state or zoom change. It
    // moves the marker, animates the camera over 500 ms, then opens the info window so the address
    // label shows.
    LaunchedEffect(
        diffuserLocation,
        currentLocationCoords,
        isVisible,
        awayModeMapZoom
    ) {
        if (isVisible && diffuserLocation != null) {
            diffuserMarkerState.position =
                LatLng(
                    diffuserLocation.coordinates.latitude,
                    diffuserLocation.coordinates.longitude
                )
            val newCameraPosition =
                buildCameraPosition(diffuserMarkerState.position, awayModeMapZoom ?: diffuserLocation.radius)
            // Whole CameraPosition values are compared: target, zoom, tilt and bearing. Right
            // after load the initializer has already centred on this location at this zoom, so no
            // animation runs.
            if (cameraPositionState.position != newCameraPosition) {
                cameraPositionState.animate(
                    CameraUpdateFactory.newCameraPosition(newCameraPosition),
                    500
                )
            }
            diffuserMarkerState.showInfoWindow()
        }
    }

    // Tracks the user's position. The camera follows it over 1000 ms only when there is no
    // diffuser location, so the diffuser view is not overridden.
    LaunchedEffect(
        currentLocationCoords,
        diffuserLocation,
        isVisible
    ) {
        if (isVisible && currentLocationCoords != null) {
            currentLocationMarkerState.position =
                LatLng(
                    currentLocationCoords.latitude,
                    currentLocationCoords.longitude
                )
            if (diffuserLocation == null) {
                val newCameraPosition =
                    buildCameraPosition(currentLocationMarkerState.position, awayModeMapZoom)
                cameraPositionState.animate(
                    CameraUpdateFactory.newCameraPosition(newCameraPosition),
                    1000
                )
            }
        }
    }
}

/**
 * A null level defaults to FIVE_HUNDRED_FT, so null gives zoom 16. Tilt and bearing are fixed at
 * 0, so two results differ only by target and zoom. The when has no else, so a new level needs a
 * case here.
 */
private fun buildCameraPosition(
    latLng: LatLng,
    customZoomLevel: CameraZoomLevel?
): CameraPosition =
    CameraPosition(
        latLng,
        when (customZoomLevel ?: CameraZoomLevel.FIVE_HUNDRED_FT) {
            CameraZoomLevel.FIVE_HUNDRED_FT -> 16f
            CameraZoomLevel.ONE_THOUSAND_FIVE_HUNDRED_FT -> 15f
            CameraZoomLevel.ONE_MI -> 13.2f
        },
        0f,
        0f
    )

@Composable
fun CurrentLocationMarker(currentLocationMarkerState: MarkerState) {
    // Returning true from onClick consumes the tap, so the map's default marker click handling
    // does not run.
    MarkerComposable(state = currentLocationMarkerState, onClick = { true }) {
        Box(
            modifier = Modifier
                .size(16.dp)
                .background(color = Color.Blue, shape = CircleShape)
        )
    }
}

@Composable
fun DiffuserLocationMarker(
    diffuserModel: DiffuserModel,
    diffuserLocation: DiffuserLocation,
    awayModeMapZoom: CameraZoomLevel?,
    diffuserMarkerState: MarkerState
) {
    val appContext = LocalContext.current
    // PURA_PLUS and PURA_MINI get their own drawables, and every other model uses the wall marker.
    val markerBase = remember(diffuserModel) {
        when (diffuserModel) {
            DiffuserModel.PURA_PLUS -> R.drawable.marker_plus
            DiffuserModel.PURA_MINI -> R.drawable.marker_mini
            else -> R.drawable.marker_wall
        }
    }

    // Square icon size in pixels, taken from a dimension resource and used for both width and
    // height.
    val iconSize = with(LocalDensity.current) { dimensionResource(R.dimen.away_mode_map_marker_size).roundToPx() }
    // The bitmap is decoded and scaled once per context and marker, not on each recomposition.
    val icon = remember(appContext, markerBase) {
        loadScaledBitmap(
            context = appContext,
            resId = markerBase,
            width = iconSize,
            height = iconSize
        )
    }

    val circleRadiusBorderColor = colorResource(R.color.system_information_dark)
    val circleRadiusStrokeWidth = with(LocalDensity.current) { dimensionResource(R.dimen.away_mode_map_radius_stroke_width).toPx() }
    // Line count of the laid-out label, starting at 1. It drives the info window anchor.
    var lineCount by remember { mutableIntStateOf(1) }
    // The circle size comes from the same level that picks the camera zoom: awayModeMapZoom if
    // set, else the diffuser's own radius.
    val circleRadius = remember(awayModeMapZoom, diffuserLocation.radius) {
        awayModeMapZoom ?: diffuserLocation.radius
    }

    // The fill is the border colour at 15% alpha. The centre reads the marker state, so it moves
    // when the first effect updates the position.
    Circle(
        center = diffuserMarkerState.position,
        fillColor = circleRadiusBorderColor.copy(alpha = 0.15f),
        radius = circleRadius.meters,
        strokeColor = circleRadiusBorderColor,
        strokeWidth = circleRadiusStrokeWidth
    )

    // The info window moves up with each line of its label
    MarkerInfoWindow(
        state = diffuserMarkerState,
        anchor = Offset(0.5f, 1.03f),
        infoWindowAnchor = Offset(0.5f, 1f + ((0.23f) * lineCount)),
        icon = BitmapDescriptorFactory.fromBitmap(icon),
        onClick = { true }
    ) {
        // The fixed width makes long addresses wrap, and that raises lineCount. One line gives an
        // info window anchor of 1.23 icon heights, and two lines give 1.46.
        Box(
            modifier = Modifier.width(dimensionResource(R.dimen.away_mode_map_text_box_width)),
            contentAlignment = Alignment.Center
        ) {
            // Both Text calls use this one string, so the outline and the fill line up.
            val text = formatAddress(diffuserLocation.address, diffuserLocation.coordinates)
            val textStrokeWidth = with(LocalDensity.current) { dimensionResource(R.dimen.away_mode_map_text_stroke_width).toPx() }
            // Outline drawn beneath the label
            Text(
                text = text,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium.copy(
                    color = Color.White,
                    drawStyle = Stroke(width = textStrokeWidth, miter = 10f, join = StrokeJoin.Round)
                )
            )
            // Only the filled label reports layout. Writing lineCount only when the count differs
            // avoids recomposing for an unchanged value.
            Text(
                text = text,
                textAlign = TextAlign.Center,
                onTextLayout = { textLayoutResult ->
                    if (textLayoutResult.lineCount != lineCount) {
                        lineCount = textLayoutResult.lineCount
                    }
                },
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}

/**
 * Decodes the resource at full size, then scales it to exactly width by height. Filtering is off,
 * so the scaling uses nearest-neighbour sampling with no smoothing.
 */
private fun loadScaledBitmap(context: Context, resId: Int, width: Int, height: Int): Bitmap {
    val b = BitmapFactory.decodeResource(context.resources, resId)
    return Bitmap.createScaledBitmap(b, width, height, false)
}
