/*
 * Declares a final class with no fields or methods, so it offers no helpers.
 */
package cn.lorleto.core.data;

public final class SkuUtils {
}
