// Stand-in for Fotoapparat (not served by the registry; the camera is a device): only the members this app calls.
package io.fotoapparat.configuration

import io.fotoapparat.parameter.Flash

data class UpdateConfiguration(val flashMode: (Iterable<Flash>.() -> Flash?)? = null)
