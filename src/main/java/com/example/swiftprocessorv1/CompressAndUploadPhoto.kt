/*
 * Uploads a compressed copy of the photo, or the original file when compression returns null.
 */
package com.example.swiftprocessorv1

import java.io.File

internal suspend fun HomePayFragment.compressAndUploadPhoto(photoFile: File) {
    val compressedFile = compressImage(photoFile) ?: photoFile

    uploadToServer(compressedFile)
}
