// Stand-in for Fotoapparat (not served by the registry; the camera is a device): only the members this app calls.
package io.fotoapparat.exception.camera

class CameraException(message: String) : RuntimeException(message)
