/*
 * Shows the member's point total and the point task list, both from one getPointTaskInfo call.
 * Taps on a row's child views are routed by view and by task status: the title opens the rule
 * dialog, and any other child either claims the reward or shows a tip with the task's logo, title
 * and subtitle. Claiming calls getPointTaskPoint, shows the points won, then reloads the whole
 * list so the total and the statuses match the server.
 */
package cn.lorleto.core.point

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.base.BaseActivity
import cn.lorleto.core.common.DialogTransformers
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.data.PointTaskGetBody
import cn.lorleto.core.data.PointTaskInfo
import cn.lorleto.core.data.PointTaskItem
import cn.lorleto.core.data.PointTaskStatus
import cn.lorleto.core.data.api.UserApi

/**
 * 点币任务: the member's points and the point tasks. A task's title opens its rules; its button tells
 * how to finish it, or takes the reward of a finished one.
 */
class PointTaskActivity : BaseActivity() {

    private val taskAdapter = PointTaskRecommendAdapter(false, null)

    override fun getLayoutId(): Int = R.layout.activity_point_task

    override fun initView() {
        initTitleBar(getString(R.string.title_point_task))
        val rvTask = findViewById<RecyclerView>(R.id.rv_point_task)
        rvTask.layoutManager = LinearLayoutManager(this)
        taskAdapter.bindToRecyclerView(rvTask)
        taskAdapter.setOnItemChildClickListener { _, view, position ->
            val task = taskAdapter.data[position]
            // Only the title view opens rules, and only when the task has them; a title tap on a
            // task without rules does nothing.
            if (view.id == R.id.txv_task_title) {
                if (task.hadRule()) PointTaskRuleDialog().setContent(task.getTaskRule()).showFragment(supportFragmentManager)
            } else if (task.getPointTaskStatus() == PointTaskStatus.WillGet) {
                takeReward(task)
            } else {
                TaskTipDialog().setContent(task.getPointTaskLogoUrl(), task.getPointTaskTitle(), task.getPointTaskSubTitle())
                    .showFragment(supportFragmentManager)
            }
        }
    }

    override fun initData() = loadTasks()

    private fun loadTasks() {
        addDisposable(UserApi.getPointTaskInfo().subscribeWith(object : ApiSubscriber2<PointTaskInfo>() {
            override fun onSuccess(t: PointTaskInfo?) {
                // A null response shows 0 points, and the adapter is handed the null task list.
                findViewById<TextView>(R.id.txv_task_point).text = "${t?.point ?: 0}"
                taskAdapter.setNewData(t?.taskList)
            }
        }))
    }

    /** The reward is shown, and the tasks come again with the new points. */
    private fun takeReward(task: PointTaskItem) {
        addDisposable(UserApi.getPointTaskPoint(task.getPointTaskId())
            .compose(DialogTransformers.createDialogTransformer(this))
            .subscribeWith(object : ApiSubscriber2<PointTaskGetBody>() {
                override fun onSuccess(t: PointTaskGetBody?) {
                    PointTaskSuccessDialog().setContent(getString(R.string.point_task_get_success, t?.point ?: 0))
                        .showFragment(supportFragmentManager)
                    // Reloaded after each reward, since both the point total and that task's
                    // status change on the server.
                    loadTasks()
                }
            }))
    }

    companion object {
        fun start(context: Context?) {
            context ?: return
            context.startActivity(Intent(context, PointTaskActivity::class.java))
        }
    }
}
