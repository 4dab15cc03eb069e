package cn.lorleto.core.common.widget

/** The common dialog under its other name; title/content/…Button are its short setters. */
typealias CommonDialogBuilder = CommonDialogBuilder2
