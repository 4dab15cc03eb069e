/*
 * Adds replaceFragment to AppCompatActivity. It opens a transaction on the support
 * FragmentManager, replaces whatever sits in container frameId with the given fragment, and
 * commits.
 */
package cn.lorleto.core.common.util

import android.annotation.SuppressLint
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

private inline fun FragmentManager.transaction(action : FragmentTransaction.() -> Unit) {
    val trs = beginTransaction()
    action(trs)
    // commit schedules the work asynchronously and throws IllegalStateException once the
    // activity's state has been saved.
    trs.commit()
}

@SuppressLint("CommitTransaction")
fun AppCompatActivity.replaceFragment(fragment : Fragment, frameId : Int) {
    supportFragmentManager.transaction {
        replace(frameId, fragment)
    }
}
