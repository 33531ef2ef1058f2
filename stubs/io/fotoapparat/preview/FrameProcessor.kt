/*
 * Stand-in for Fotoapparat 2.x (not served by any registry): what the camera hands each preview
 * frame to, on the camera's own thread.
 */
package io.fotoapparat.preview

typealias FrameProcessor = (Frame) -> Unit
