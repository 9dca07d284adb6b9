/*
 * Runs startActivityForResult from a Fragment with no view and passes the outcome to an
 * Observable. startIntent adds the fragment with the intent and a subject. The fragment launches
 * the intent in onCreate, then in onActivityResult emits one Result, completes and removes itself.
 */
package com.qc.support.ext.rx_aty_result2

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * startActivityForResult 的结果以 Observable 发出：一个无界面的 Fragment 代为启动页面、接收结果，
 * 发出一次后结束并移除自己
 */
object RxActivityResult {

    fun on(fragment: Fragment): Builder = Builder(fragment.childFragmentManager)

    fun on(activity: AppCompatActivity): Builder = Builder(activity.supportFragmentManager)

    class Builder(private val manager: FragmentManager) {

        fun startIntent(intent: Intent): Observable<Result> {
            // A PublishSubject reaches only current subscribers, so subscribe to the returned
            // Observable before the launched page can return.
            val subject = PublishSubject.create<Result>()
            val holder = ResultFragment()
            holder.intent = intent
            holder.subject = subject
            manager.beginTransaction().add(holder, null).commitAllowingStateLoss()
            return subject
        }
    }

    class Result(private val resultCode: Int, private val data: Intent?) {
        fun resultCode(): Int = resultCode

        /**
         * A missing result Intent becomes an empty one, so callers need no null check.
         */
        fun data(): Intent = data ?: Intent()
    }

    class ResultFragment : Fragment() {
        var intent: Intent? = null
        var subject: PublishSubject<Result>? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Nothing is launched when no intent was set.
            intent?.let { startActivityForResult(it, REQUEST_CODE) }
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            // Results for other request codes are left alone.
            if (requestCode != REQUEST_CODE) return
            subject?.onNext(Result(resultCode, data))
            subject?.onComplete()
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }

    private const val REQUEST_CODE = 0x2e5
}
