/*
 * Result of a command: whether it succeeded, false by default, and its message.
 */
package cn.lorleto.core.data

data class CommandResult(
    val operationResult: Boolean = false,
    val message: String?
)
