/*
 * Callback interface with one method, invoke, taking no arguments.
 */
package cn.lorleto.core.main.home

interface VoidCallback {
    fun invoke()
}
