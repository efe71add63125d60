/*
 * Runs the health probe and turns any thrown error into a result with code -1, the error message
 * and both flags false.
 */
package com.example.swiftprocessorv1

private fun probeHealthForConnectivity(): NetworkClient.HealthProbeResult {
    return runCatching {
        NetworkClient.executeHealthProbe()
    }.getOrElse {
        NetworkClient.HealthProbeResult(-1, it.message ?: "", false, false)
    }
}
