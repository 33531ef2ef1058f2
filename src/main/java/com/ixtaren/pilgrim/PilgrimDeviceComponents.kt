package com.ixtaren.pilgrim

import com.ixtaren.internal.logging.PilgrimLogger

/**
 * The device-side parts the SDK shares between its services; it carries the logger they write to.
 */
class PilgrimDeviceComponents(val logger: PilgrimLogger)
