package cn.lorleto.core.common.widget

/** The common dialog, with its two buttons, under its other name. */
typealias ConfirmDialogBuilder = CommonDialogBuilder2
