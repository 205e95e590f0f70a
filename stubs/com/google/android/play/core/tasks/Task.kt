// Stand-in for Play Core's tasks, whose library no registry serves here: a task that has
// already succeeded with its result, and calls each listener at once.
package com.google.android.play.core.tasks

class Task<ResultT> internal constructor(private val result: ResultT?) {

    fun addOnSuccessListener(listener: OnSuccessListener<in ResultT>): Task<ResultT> {
        @Suppress("UNCHECKED_CAST")
        listener.onSuccess(result as ResultT)
        return this
    }

    fun addOnCompleteListener(listener: OnCompleteListener<ResultT>): Task<ResultT> {
        // Unlike Play Core's Task, this one offers the listener no isSuccessful or getResult.
        listener.onComplete(this)
        return this
    }
}

fun interface OnSuccessListener<ResultT> {
    fun onSuccess(result: ResultT)
}

fun interface OnCompleteListener<ResultT> {
    fun onComplete(task: Task<ResultT>)
}
