// Stand-in for the Firebase Realtime Database, which no registry serves here: an in-memory tree,
// its values kept by path. Only a test's own call writes to it.
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseDatabase private constructor() {

    private val values = mutableMapOf<String, Any?>()

    val reference = DatabaseReference(values, "")

    companion object {
        private val instance = FirebaseDatabase()

        fun getInstance() = instance
    }
}

class DatabaseReference internal constructor(private val values: MutableMap<String, Any?>, private val path: String) {

    fun child(pathString: String) = DatabaseReference(values, "$path/$pathString")

    /**
     * Only values set at this exact path are seen; Firebase returns a parent's whole subtree.
     */
    fun get(): Task<DataSnapshot> = Tasks.forResult(DataSnapshot(values[path]))

    fun setValue(value: Any?) {
        values[path] = value
    }
}

class DataSnapshot internal constructor(val value: Any?)
