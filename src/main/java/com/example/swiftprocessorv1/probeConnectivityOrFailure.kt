package com.example.swiftprocessorv1

// Any failure is turned into a result with code -1 and the exception message.
fun probeConnectivityOrFailure(): NetworkClient.HealthProbeResult {
    // Same probe as probeHealthOrFailure, and every thrown failure becomes code -1.
    return runCatching { NetworkClient.executeHealthProbe() }
        .getOrElse { NetworkClient.HealthProbeResult(-1, it.message.orEmpty(), false, false) }
}
