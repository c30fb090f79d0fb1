// Stand-in for LightCompressor com.abedelazizshe.lightcompressorlibrary.config.SharedStorageConfiguration (published only on JitPack, not served by Maven).
package com.abedelazizshe.lightcompressorlibrary.config

data class SharedStorageConfiguration(
    val saveAt: SaveLocation,
    val subFolderName: String? = null
)
