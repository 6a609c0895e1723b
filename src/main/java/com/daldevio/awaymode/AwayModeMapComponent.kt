/*
 * Shows a map for away mode that centres on a diffuser's saved location, or otherwise on the
 * user's current location, and zooms to a chosen radius. The composable first picks a starting
 * camera position, then draws the markers only after the map reports it has loaded. Two effects
 * then move the marker states and animate the camera whenever the locations, radius or load flag
 * change. The diffuser marker draws the radius circle and an address label whose measured line
 * count sets how far above the icon the label sits.
 */
package com.daldevio.awaymode

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.annotation.DrawableRes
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
import com.google.maps.android.compose.Circle
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.MapUiSettings
import com.google.maps.android.compose.MarkerComposable
import com.google.maps.android.compose.MarkerInfoWindow
import com.google.maps.android.compose.MarkerState
import com.google.maps.android.compose.rememberCameraPositionState
import com.google.maps.android.compose.rememberMarkerState
import com.daldevio.R
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.datasources.entity.Coordinates
import com.daldevio.datasources.entity.LocationRadius
import com.daldevio.datasources.entity.diffuser.DiffuserLocation
import com.daldevio.designsystem.theme.PuraTheme
import unnamed.AddressFormatter

/**
 * Maps each radius to a zoom level with no tilt or bearing, and a null radius counts as five
 * hundred feet. For example, null gives zoom 16 and ONE_MI gives 13.2. Callers mostly use only the
 * zoom from the result.
 */
fun zoomCameraPosition(latLng: LatLng, radius: LocationRadius?) = when (radius ?: LocationRadius.FIVE_HUNDRED_FT) {
    LocationRadius.FIVE_HUNDRED_FT -> CameraPosition(latLng, 16f, 0f, 0f)
    LocationRadius.ONE_THOUSAND_FIVE_HUNDRED_FT -> CameraPosition(latLng, 15f, 0f, 0f)
    LocationRadius.ONE_MI -> CameraPosition(latLng, 13.2f, 0f, 0f)
}

/**
 * Decodes the drawable at full size, then scales it to exactly width by height pixels with
 * filtering turned off.
 */
private fun Context.loadScaledBitmap(@DrawableRes resId: Int, width: Int, height: Int): Bitmap {
    val bitmap = BitmapFactory.decodeResource(resources, resId)
    return Bitmap.createScaledBitmap(bitmap, width, height, false)
}

/**
 * Only changes to the map's load flag and to the parameters drive camera moves after the first
 * frame. This is because the starting camera position is computed once, when its state is first
 * remembered.
 */
@Composable
fun AwayModeMapComponent(
    diffuserModel: DiffuserModel,
    modifier: Modifier = Modifier,
    diffuserLocation: DiffuserLocation? = null,
    selectedRadius: LocationRadius? = null,
    currentLocation: Coordinates? = null,
    showDiffuser: Boolean = true,
    mapInteractive: Boolean = true,
    onLoaded: (() -> Unit)? = null,
) {
    // Set only by onMapLoaded. It gates the markers, the dimming overlay and both camera effects.
    var isMapLoaded by remember { mutableStateOf(false) }
    // When no diffuser location is given, the marker starts at latitude and longitude zero until
    // the first effect sets the real position.
    val diffuserMarkerState = rememberMarkerState(diffuserModel.modelName, LatLng(diffuserLocation?.coordinates?.latitude ?: 0.0, diffuserLocation?.coordinates?.longitude ?: 0.0))
    val currentLocationMarkerState = rememberMarkerState("currentLocationMarkerState", LatLng(currentLocation?.latitude ?: 0.0, currentLocation?.longitude ?: 0.0))
    // This runs once, so later parameter changes reach the camera only through the effects below.
    // A diffuser location wins over the current location, and with neither the camera starts at a
    // fixed coordinate at the one-mile zoom.
    val cameraPositionState = rememberCameraPositionState {
        val radiusFirst = selectedRadius ?: diffuserLocation?.radius
        position = if (diffuserLocation != null && !isMapLoaded) CameraPosition(diffuserMarkerState.position, zoomCameraPosition(diffuserMarkerState.position, radiusFirst).zoom, 0f, 0f)
        else if (currentLocation != null) CameraPosition(currentLocationMarkerState.position, zoomCameraPosition(currentLocationMarkerState.position, selectedRadius ?: diffuserLocation?.radius).zoom, 0f, 0f)
        else CameraPosition(LatLng(34.0608483, -62.4390975), zoomCameraPosition(LatLng(34.0608483, -62.4390975), LocationRadius.ONE_MI).zoom, 0f, 0f)
    }
    Box(modifier = modifier) {
        GoogleMap(
            modifier = Modifier.fillMaxSize(),
            cameraPositionState = cameraPositionState,
            uiSettings = MapUiSettings(compassEnabled = false, indoorLevelPickerEnabled = false, mapToolbarEnabled = false, myLocationButtonEnabled = false, rotationGesturesEnabled = mapInteractive, scrollGesturesEnabled = mapInteractive, scrollGesturesEnabledDuringRotateOrZoom = mapInteractive, tiltGesturesEnabled = false, zoomControlsEnabled = false, zoomGesturesEnabled = mapInteractive),
            onMapLoaded = { isMapLoaded = true; onLoaded?.invoke() },
        ) {
            // Markers are left out until the map has loaded, so their states are positioned before
            // anything is drawn.
            if (isMapLoaded && currentLocation != null) CurrentLocationMarker(currentLocationMarkerState)
            if (isMapLoaded && diffuserLocation != null) DiffuserLocationMarker(diffuserModel, diffuserLocation, selectedRadius, diffuserMarkerState)
        }
        // The dimming overlay stays until the map has loaded and, when required, a diffuser location is known
        if (!(isMapLoaded && (!showDiffuser || diffuserLocation != null))) {
            // The content is empty, and the modifier's translucent background is what dims the
            // map.
            AnimatedVisibility(visible = !(isMapLoaded && (!showDiffuser || diffuserLocation != null)), modifier = Modifier.fillMaxSize().background(color = PuraTheme.colors.background.copy(alpha = 0.75f)), enter = EnterTransition.None, exit = fadeOut()) {}
        }
        // An empty click handler on a full-size box takes touches above the map, together with the
        // gesture settings turned off when the map is not interactive.
        if (!mapInteractive) Box(modifier = Modifier.fillMaxSize().clickable { })
    }
    // This effect reruns whenever any key changes, and it does nothing until the map has loaded
    // and a diffuser location exists.
    LaunchedEffect(diffuserLocation, currentLocation, isMapLoaded, selectedRadius) {
        if (isMapLoaded && diffuserLocation != null) {
            diffuserMarkerState.position = LatLng(diffuserLocation.coordinates.latitude, diffuserLocation.coordinates.longitude)
            // An explicitly selected radius takes precedence over the one stored with the diffuser
            // location.
            val cameraPositionPar = zoomCameraPosition(diffuserMarkerState.position, selectedRadius ?: diffuserLocation.radius)
            // The animation is skipped when the camera already matches. Because animate suspends,
            // the info window opens only after the move has finished.
            if (cameraPositionState.position != cameraPositionPar) cameraPositionState.animate(CameraUpdateFactory.newCameraPosition(cameraPositionPar), 500)
            diffuserMarkerState.showInfoWindow()
        }
    }
    // Both effects react to the same keys. The camera is moved to the current location only when
    // there is no diffuser location, so the two never animate together.
    LaunchedEffect(currentLocation, diffuserLocation, isMapLoaded, selectedRadius) {
        if (isMapLoaded && currentLocation != null) {
            currentLocationMarkerState.position = LatLng(currentLocation.latitude, currentLocation.longitude)
            // Only the selected radius is used here, so a null selection zooms as for five hundred
            // feet.
            val cameraPositionPar = zoomCameraPosition(currentLocationMarkerState.position, selectedRadius)
            if (diffuserLocation == null) cameraPositionState.animate(CameraUpdateFactory.newCameraPosition(cameraPositionPar), 1000)
        }
    }
}

@Composable
fun CurrentLocationMarker(currentLocationMarkerState: MarkerState) {
    // Returning true consumes the click, which stops the map's default marker-click behaviour.
    MarkerComposable(state = currentLocationMarkerState, onClick = {
        true
    }) {
        Box(Modifier.size(16.dp).background(color = Color.Blue, shape = CircleShape))
    }
}

@Composable
fun DiffuserLocationMarker(diffuserModel: DiffuserModel, diffuserLocation: DiffuserLocation, radius: LocationRadius?, diffuserMarkerState: MarkerState) {
    val context = LocalContext.current
    // Every model other than the two listed uses the wall marker image.
    val markerRes = when(diffuserModel) {
        DiffuserModel.PURA_PLUS -> R.drawable.marker_plus
        DiffuserModel.PURA_MINI -> R.drawable.marker_mini
        else -> R.drawable.marker_wall
    }
    // The dimension is rounded to whole pixels because the bitmap needs an integer size.
    val markerSize = with(LocalDensity.current) { dimensionResource(R.dimen.away_mode_map_marker_size).roundToPx() }
    // Decoding and scaling happen once per context and marker rather than on every recomposition.
    val markerBitmap = remember(context, markerRes) { context.loadScaledBitmap(markerRes, markerSize, markerSize) }
    val borderColor = colorResource(R.color.system_information_dark)
    val borderWidth = with(LocalDensity.current) { dimensionResource(R.dimen.away_mode_map_radius_stroke_width).toPx() }
    // Starts at one and is updated from the label's layout. It feeds the info window anchor below.
    var lineCount by remember { mutableIntStateOf(1) }
    // The circle shares the marker's position, and its radius in metres comes from the selected
    // radius, or else the stored one.
    Circle(center = diffuserMarkerState.position, fillColor = borderColor.copy(alpha = 0.15f), radius = (radius ?: diffuserLocation.radius).meters.toDouble(), strokeColor = borderColor, strokeWidth = borderWidth)
    val style = PuraTheme.typography.bodySmallSemiBold
    // The info window is lifted further above the marker for each extra line of the label
    MarkerInfoWindow(state = diffuserMarkerState, icon = BitmapDescriptorFactory.fromBitmap(markerBitmap), anchor = Offset(0.5f, 1.03f), infoWindowAnchor = Offset(0.5f, lineCount * 0.23f + 1f), onClick = {
        true
    }) {
        val text = AddressFormatter.formatAddress(diffuserLocation.details, diffuserLocation.coordinates)
        val textStrokeWidth = with(LocalDensity.current) { dimensionResource(R.dimen.away_mode_map_text_stroke_width).toPx() }
        // Both texts share one fixed-width box, so they wrap the same way and overlap exactly.
        Box(Modifier.width(dimensionResource(R.dimen.away_mode_map_text_box_width)), contentAlignment = Alignment.Center) {
            // Drawn first, so the white stroke forms an outline behind the filled text laid on
            // top.
            Text(text, style = style.copy(color = Color.White, drawStyle = Stroke(width = textStrokeWidth, miter = 10f, join = StrokeJoin.Round)), textAlign = TextAlign.Center)
            // Writing the state only when the count differs avoids a new recomposition after every
            // layout pass.
            Text(text, style = style, textAlign = TextAlign.Center, onTextLayout = { if (it.lineCount != lineCount) lineCount = it.lineCount })
        }
    }
}
