/*
 * Compass directions in clockwise order, so the ordinals run from North 0 to West 3.
 */
package cn.lorleto.core.data

enum class SeatOrientation {
    North,
    East,
    South,
    West
}
