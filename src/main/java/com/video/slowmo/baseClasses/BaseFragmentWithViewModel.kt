/*
 * Gives every screen a binding and a view model before onViewCreated runs. onCreateView does three
 * things in order: it inflates fragmentId, binds the view by reflection, and then fetches the view
 * model. Because of that order, binding and viewModel can be used from onViewCreated onward and
 * not before.
 */
package com.video.slowmo.baseClasses

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import java.lang.reflect.ParameterizedType

/**
 * Inflates fragmentId, binds it to the binding class B named by the subclass, and creates its
 * view model of viewModelClass.
 */
abstract class BaseFragmentWithViewModel<B : Any, VM : BaseViewModel> : Fragment() {

    abstract val fragmentId: Int

    abstract val viewModelClass: Class<VM>

    lateinit var binding: B

    lateinit var viewModel: VM

    /**
     * Set in onAttach from requireActivity, so it holds the host for as long as the fragment is
     * attached.
     */
    lateinit var mActivity: Activity

    val lifecycleActivity: Activity?
        get() = activity

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = requireActivity()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(fragmentId, container, false)
        // B is read from the direct superclass's type arguments. A screen must therefore extend
        // this class directly with a concrete binding type; otherwise there is no
        // ParameterizedType here and the cast throws.
        val bindingClass = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<*>
        @Suppress("UNCHECKED_CAST")
        binding = bindingClass.getMethod("bind", View::class.java).invoke(null, view) as B
        // The view model is scoped to the fragment, so each screen gets its own instance, which
        // survives rotation.
        viewModel = ViewModelProvider(this).get(viewModelClass)
        return view
    }
}
