/*
 * Holds a location fix with its coordinates and its region names and codes.
 */
package cn.lorleto.core.data

/**
 * A location fix; a fix at 0,0 counts as failed.
 */
data class MyLocation(
    val locationLatitude: Double,
    val locationLongitude: Double,
    val locationProvince: String?,
    val locationCity: String?,
    val locationDistrict: String?,
    val locationCityCode: String?,
    val locationDistrictCode: String?
) {
    /**
     * False only when both coordinates are exactly 0.0, so a fix with just one zero coordinate
     * still counts as a success.
     */
    val isLocationSuccess: Boolean
        get() = locationLatitude != 0.0 || locationLongitude != 0.0

    val locationLatitudeValue: Double
        get() = locationLatitude

    val locationLongitudeValue: Double
        get() = locationLongitude
}
