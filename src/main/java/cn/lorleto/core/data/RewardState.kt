package cn.lorleto.core.data

/**
 * Invite reward: the invitee has not met the requirement yet, reward given, reward limit
 * reached, or the invitee does not qualify.
 */
enum class RewardState(val state: Int) {
    InComplete(0),
    Complete(1),
    Limited(2),
    NoRequirement(3);

    companion object {
        fun stateOf(state: Int?): RewardState = values().firstOrNull { it.state == state } ?: InComplete
    }
}
