package com.example.swiftprocessorv1

// Any failure is turned into a result with code -1 and the exception message.
fun probeHealthOrFailure(): NetworkClient.HealthProbeResult {
    // runCatching catches every Throwable, so this never throws; -1 is never an HTTP status.
    return runCatching { NetworkClient.executeHealthProbe() }
        .getOrElse { NetworkClient.HealthProbeResult(-1, it.message.orEmpty(), false, false) }
}
