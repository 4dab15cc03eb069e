/*
 * Converts between metres and degree spans, measures the straight-line distance between two
 * coordinates with AMapUtils, and turns metre values into short display text.
 * formatDistanceBetween passes its measured distance to formatDistance, so both follow the same
 * text rules. Null inputs give an empty string or 0.0 instead of throwing.
 */
package cn.lorleto.core.common.util

import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import kotlin.math.cos
import kotlin.math.sqrt

object GeoUtils {

    private const val EARTH_RADIUS = 6371004.0  //平均半径，单位：m

    /**
     * 距离格式化
     *
     * @param distance 距离，单位：米
     * @return 格式化字符串（千米或米）
     */
    fun formatDistance(distance: Double?): String {

        var distanceText = ""

        if (distance == null) return distanceText

        // The value is truncated toward zero before formatting, so 1999.9 becomes 1999 and then
        // "1.9km". Integer division keeps one decimal digit: for 1234, 1234/1000=1 and
        // 1234%1000/100=2, giving "1.2km". Negative distances match neither branch and return "".
        val value = distance.toInt()

        try {
            if (value >= 1000) {
                distanceText = "${value / 1000}.${value % 1000 / 100}km"
            } else if (distance < 1000 && distance >= 0) {
                distanceText = "${value}m"
            }
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }

        return distanceText
    }

    /**
     * 将距离（米）换算为纬度差（度）
     */
    fun metersToLatDegrees(distance: Double?): Double {

        if (distance == null) return 0.0

        return distance * 8.993210412845813e-06
    }

    /**
     * 将距离（米）换算为指定纬度处的经度差（度）
     */
    fun metersToLngDegrees(lat: Double, distance: Double?): Double {
        if (distance == null) return 0.0

        // Dividing by cos(lat) widens the span as latitude grows: at 60 degrees the same distance
        // gives twice the span it gives at the equator.
        return distance * (180 / (cos(Math.toRadians(lat)) * 2.0015099362391185E7))
    }

    /**
     * 根据经纬度计算两点距离
     *
     * @param latitude 当前位置纬度
     * @param longitude 当前位置经度
     * @param latitudeDes 目的地纬度
     * @param longitudeDes 目的地经度
     * @return 格式化的距离字符串
     */
    fun formatDistanceBetween(latitude: Double?,
                              longitude: Double?,
                              latitudeDes: Double?,
                              longitudeDes: Double?): String {

        if (latitude == null || longitude == null || longitudeDes == null || latitudeDes == null) {

            return ""
        }


        val distance = AMapUtils.calculateLineDistance(LatLng(latitude, longitude), LatLng(latitudeDes, longitudeDes))

        return formatDistance(distance.toDouble())
    }

    /**
     * sqrt(a^2+b^2) 未考虑溢出和不精确的情况
     */
    fun hypot(x: Double, y: Double): Double {

        return sqrt(x * x + y * y)
    }
}
