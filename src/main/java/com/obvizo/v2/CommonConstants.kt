/*
 * Nests constants in one class; ImageSize holds only ORIGINAL.
 */
package com.obvizo.v2

/** App-wide constants. */
class CommonConstants {

    enum class ImageSize { ORIGINAL }
}
