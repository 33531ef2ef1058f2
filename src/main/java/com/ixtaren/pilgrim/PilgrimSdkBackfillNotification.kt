package com.ixtaren.pilgrim

/**
 * A visit whose venue was filled in after the arrival, once the server could be reached.
 */
class PilgrimSdkBackfillNotification(val visit: Visit)
