package cn.lorleto.core.manager

/** The signed-in member under the manager's other name. */
typealias UserManager = UserManager2
