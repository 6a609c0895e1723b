/*
 * Shows a Google Map for one diffuser and, once the map reports it has loaded, places a titled
 * marker and a radius circle at the diffuser's coordinates and animates the camera to them. A
 * single remembered flag, set only by onMapLoaded, gates the marker, the circle, the camera effect
 * and the loading overlay. Until it flips, a translucent overlay covers the map, then fades out.
 * The camera state is saveable, so its position survives recreation, while the flag is not and
 * starts false again.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.CameraPositionState
import com.google.maps.android.compose.Circle
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.rememberMarkerState

@Composable
fun AwayModeMapComponent(
    modifier: Modifier = Modifier,

    diffuserName: String,

    diffuserLocation: DiffuserLocation? = null,

    showOverlay: Boolean = true
) {
    // With no location or no coordinates, each axis falls back to 0.0; this value only seeds the
    // marker state below.
    val mapIconCoordinates = LatLng(
        diffuserLocation?.coordinates?.latitude ?: 0.0,
        diffuserLocation?.coordinates?.longitude ?: 0.0
    )

    val zoomLevel = 15f

    // Starts false and becomes true only in onMapLoaded, so everything keyed on it waits for the
    // map to finish loading.
    val bluetoothLocationIconGeneratedState = remember { mutableStateOf(false) }

    // The position passed here is read only when the state is first created; later moves come from
    // the effect below.
    val mapIconMarkerState = rememberMarkerState(diffuserName, mapIconCoordinates)

    // The initializer runs only when no saved state is restored, and the flag is still false then,
    // so the choice depends on diffuserLocation alone.
    val cameraPositionState = rememberSaveable(saver = CameraPositionState.Saver) {
        CameraPositionState().also { cameraPositionState ->
            if (diffuserLocation != null && !bluetoothLocationIconGeneratedState.value) {
                cameraPositionState.position =
                    CameraPosition(
                        mapIconMarkerState.position,
                        zoomLevel,
                        0f,
                        0f
                    )
            } else {
                // Fallback when there is no location: a fixed point at zoom 2, a wide view,
                // instead of the close-up zoom of 15.
                cameraPositionState.position =
                    CameraPosition(
                        LatLng(
                            34.0608483,
                            -62.4390975
                        ),
                        2f,
                        0f,
                        0f
                    )
            }
        }
    }

    // Restarts when the location changes or the flag flips; it does nothing until the map has
    // loaded and a location exists.
    LaunchedEffect(key1 = diffuserLocation, key2 = bluetoothLocationIconGeneratedState.value) {
        if (bluetoothLocationIconGeneratedState.value && diffuserLocation != null) {
            // The marker state kept its initial position, so it is moved to the current
            // coordinates before the camera targets it.
            mapIconMarkerState.position = LatLng(
                diffuserLocation.coordinates!!.latitude,
                diffuserLocation.coordinates!!.longitude
            )
            // Animates over 1000 ms and suspends until done, so the info window opens only after
            // the camera settles; a key change cancels the effect first.
            cameraPositionState.animate(
                CameraUpdateFactory.newCameraPosition(
                    CameraPosition(
                        mapIconMarkerState.position,
                        zoomLevel,
                        0f,
                        0f
                    )
                ),
                1_000
            )
            mapIconMarkerState.showInfoWindow()
        }
    }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        GoogleMap(
            modifier = Modifier.fillMaxSize(),

            cameraPositionState = cameraPositionState,

            onMapLoaded = {
                bluetoothLocationIconGeneratedState.value = true
            }
        ) {
            // Marker and circle are drawn only after load and only when a location is known.
            if (bluetoothLocationIconGeneratedState.value && diffuserLocation != null) {

                Marker(
                    state = mapIconMarkerState,

                    title = diffuserName
                )

                // Centred on the marker's position, with the location's radius in meters and
                // accent colours at low alpha.
                Circle(
                    center = mapIconMarkerState.position,
                    radius = diffuserLocation.radius.meters,

                    strokeWidth = 5f,

                    strokeColor = Color2.accent.copy(alpha = 0.22f),
                    fillColor = Color2.accent.copy(alpha = 0.18f)
                )
            }
        }

        // Composed while the map is still loading, or when the overlay is requested and there is
        // no location.
        if (!bluetoothLocationIconGeneratedState.value || (showOverlay && diffuserLocation == null)) {
            // Visibility follows the loaded flag alone: it appears with no animation and fades out
            // once onMapLoaded sets the flag.
            AnimatedVisibility(
                visible = !bluetoothLocationIconGeneratedState.value,

                modifier = Modifier
                    .fillMaxSize()

                    .background(color = AppTheme.colors.background.copy(alpha = 0.75f)),

                enter = EnterTransition.None,

                exit = fadeOut(),

                content = AwayModeMapComposables.instance.overlayLambda
            )
        }
    }
}
